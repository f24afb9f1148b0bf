/*
 * Process-wide singleton that keeps an in-memory list of Area objects mirrored from the database
 * through DatabaseHelper. Insert and update write through the helper and then reload the whole
 * list. Delete removes the row and drops the matching object from the list without reloading.
 * History writes pass straight to the helper and leave the cached list as it is.
 */
package com.gardanor.homelight.manager;

import android.content.Context;

import com.gardanor.homelight.helper.DatabaseHelper;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaManager {

	private static AreaManager mInstance;
    private List<Area> mAreas;
    private DatabaseHelper mDatabaseHelper;

	private AreaManager(Context context) {
    	mAreas = new ArrayList<Area>();
    	// One helper is made for the singleton's lifetime, from the Context given to the first
    	// getInstance call.
    	mDatabaseHelper = new DatabaseHelper(context);
    }
	
    public static AreaManager getInstance(Context context) {
        // Only the first call creates the instance; the contexts passed to later calls are
        // ignored.
        if (mInstance == null) {
            synchronized (AreaManager.class) {
                if (mInstance == null) {
                    mInstance = new AreaManager(context);
                }
            }
        }
        return mInstance;
    }
	
	public void setAreas(List<Area> areas) {
		// The elements are copied, so later changes to the caller's list do not affect the cache.
		mAreas.clear();
		for (Area area : areas) {
			mAreas.add(area);
		}
	}
	
	public void addArea(Area area) {
		mAreas.add(area);
	}
    
	public List<Area> getAreas() {
		// This is a live read-only view: it reflects later reloads but rejects changes made
		// through it.
		return Collections.unmodifiableList(mAreas);
	}
	
	public void removeArea(Area area) {
		mAreas.remove(area);
	}
    
	public List<Area> getAreasFromDatabase() {
		setAreas(mDatabaseHelper.selectAreas());
		return getAreas();
	}

    public int insertAreaToDatabase(Area area) {
    	int result = mDatabaseHelper.insertArea(area);
    	setAreas(mDatabaseHelper.selectAreas());
    	return result;
    }

    public int updateAreaToDatabase(Area area) {
    	int result = mDatabaseHelper.updateArea(area);
    	setAreas(mDatabaseHelper.selectAreas());
    	return result;
    }

    public int deleteAreaToDatabase(Area area) {
    	int result = mDatabaseHelper.deleteArea(area);
    	// The cached entry is matched with Area.equals rather than being reloaded from the
    	// database.
    	mAreas.remove(area);
    	return result;
    }
    
    public int insertHistoryToDatabase(History history) {
    	return mDatabaseHelper.insertHistory(history);
    }

    public int deleteHistoryToDatabase(History history) {
    	return mDatabaseHelper.deleteHistory(history);
    }
    
}
