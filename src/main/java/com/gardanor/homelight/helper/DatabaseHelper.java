/*
 * Stores Area records and their History records in SQLite through ORMLite and offers simple
 * insert, update, delete and select calls over them. On first creation it builds both tables and
 * seeds five default areas. An upgrade drops both tables and runs the same creation again, so
 * stored rows are replaced by the defaults. Inserting or deleting an Area also inserts or deletes
 * each History in its getHistory collection. The create, read, update and delete wrappers all go
 * through the runtime-exception DAOs.
 */
package com.gardanor.homelight.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.DefaultAreaName;
import com.gardanor.homelight.model.History;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite helper for the Area and History tables in "gardanor.db". The DAOs are fetched once,
 * cached in fields, and dropped again on close.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "gardanor.db";
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs, which discards
	 * all stored areas and histories.
	 */
	private static final int DATABASE_VERSION = 1;

	private Context mContext;
	private Dao<Area, Integer> areaDao = null;
	/**
	 * The runtime-exception DAOs wrap SQLException in an unchecked exception, so the wrapper
	 * methods below declare no checked exceptions.
	 */
	private RuntimeExceptionDao<Area, Integer> areaRuntimeDao = null;

	private Dao<History, Integer> historyDao = null;
	private RuntimeExceptionDao<History, Integer> historyRuntimeDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the cached DAOs means the next getter call fetches a new DAO instead of reusing
		// one from before close.
		areaDao = null;
		areaRuntimeDao = null;
		historyDao = null;
		historyRuntimeDao = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Both tables must exist before createDefaultAreas runs, because insertArea writes to
			// Area and History rows alike.
			TableUtils.createTable(connectionSource, Area.class);
			TableUtils.createTable(connectionSource, History.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		createDefaultAreas();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag makes ORMLite ignore errors such as a missing table, so an upgrade
			// still proceeds when a table was never created.
			TableUtils.dropTable(connectionSource, Area.class, true);
			TableUtils.dropTable(connectionSource, History.class, true);
			// This recreates both tables and reseeds the defaults, whatever the old and new
			// versions are.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<Area, Integer> getAreaDao() throws SQLException {
		// The DAO is fetched on the first call and the same instance is returned afterwards until
		// close clears it.
		if (areaDao == null) {
			areaDao = getDao(Area.class);
		}
		return areaDao;
	}

	public RuntimeExceptionDao<Area, Integer> getAreaRuntimeDao() {
		if (areaRuntimeDao == null) {
			areaRuntimeDao = getRuntimeExceptionDao(Area.class);
		}
		return areaRuntimeDao;
	}

	public Dao<History, Integer> getHistoryDao() throws SQLException {
		if (historyDao == null) {
			historyDao = getDao(History.class);
		}
		return historyDao;
	}

	public RuntimeExceptionDao<History, Integer> getHistoryRuntimeDao() {
		if (historyRuntimeDao == null) {
			historyRuntimeDao = getRuntimeExceptionDao(History.class);
		}
		return historyRuntimeDao;
	}

	// Select

	public List<Area> selectAreas() {
		// No ordering is requested, so the list comes back in whatever order SQLite returns the
		// rows.
		return getAreaRuntimeDao().queryForAll();
	}

	// Insert
	
	public int insertArea(Area area) {
		// The result stays -1 if anything in the try block throws; otherwise it is the row count
		// returned by create.
		int resultCode = -1;
        try {
        	resultCode = getAreaRuntimeDao().create(area);
            // Each History in the area's collection becomes its own row; an empty collection
            // inserts only the area.
            for (History history : area.getHistory()) {
            	insertHistory(history);
            }
        }
        catch (Exception exception) {}
        return resultCode;
    }

	// Update

	public int updateArea(Area area) {
		// Only the area row is written; changes to its History objects need updateHistory.
		return getAreaRuntimeDao().update(area);
    }

	// Delete

	public int deleteArea(Area area) {
		// Histories are removed before the area itself, and only the area's delete count is
		// returned.
		for (History history : area.getHistory()) {
        	deleteHistory(history);
        }
        return getAreaRuntimeDao().delete(area);
    }

	
	
	public int insertHistory(History history) {
		// This is a single-row call with no cascade to other tables.
		return getHistoryRuntimeDao().create(history);
	}

	public int updateHistory(History history) {
		return getHistoryRuntimeDao().update(history);
	}

	public int deleteHistory(History history) {
		return getHistoryRuntimeDao().delete(history);
	}

	private void createDefaultAreas() {
		// Only FACE passes true as the second argument, and the insert results are ignored.
		insertArea(Area.createDefaultArea(DefaultAreaName.LEGS, false));
		insertArea(Area.createDefaultArea(DefaultAreaName.UNDERARMS, false));
		insertArea(Area.createDefaultArea(DefaultAreaName.BIKINI_LINE, false));
		insertArea(Area.createDefaultArea(DefaultAreaName.ARMS, false));
		insertArea(Area.createDefaultArea(DefaultAreaName.FACE, true));
	}
}
