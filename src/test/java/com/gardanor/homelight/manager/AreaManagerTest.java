/*
 * These tests check the storage rules of AreaManager against the database. A new database holds
 * five default areas in a fixed order, with only the last one marked as face. A custom name can be
 * stored only once, and deleting an area also removes the history rows that point to it.
 */
package com.gardanor.homelight.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.helper.DatabaseHelper;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * The storage rules the area screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaManagerTest {

	private Context mContext;
	private AreaManager mManager;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mContext = RuntimeEnvironment.getApplication();
		mManager = AreaManager.getInstance(mContext);
	}

	@Test
	public void newDatabaseHoldsTheFiveDefaultAreasWithFaceNeedingTheFilter() {
		List<Area> areas = mManager.getAreasFromDatabase();

		// The order is Legs, Underarms, Bikini line, Arms, Face. The condition i == 4 means only
		// Face is marked as face.
		assertEquals(5, areas.size());
		String[] names = {"Legs", "Underarms", "Bikini line", "Arms", "Face"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], areas.get(i).getName(mContext));
			assertFalse(areas.get(i).getIsCustom());
			assertEquals(i == 4, areas.get(i).getIsFace());
		}
	}

	@Test
	public void aCustomNameIsRefusedTheSecondTime() {
		// Inserting returns 1 on success and -1 for a name that is already stored, and the list
		// then grows to six areas, not seven.
		assertEquals(1, mManager.insertAreaToDatabase(Area.createCustomArea("Back")));
		assertEquals(-1, mManager.insertAreaToDatabase(Area.createCustomArea("Back")));

		assertEquals(6, mManager.getAreasFromDatabase().size());
		// A custom area is placed after the five defaults, at index 5.
		assertTrue(mManager.getAreasFromDatabase().get(5).getIsCustom());
	}

	@Test
	public void deletingAnAreaDeletesItsHistory() {
		mManager.insertAreaToDatabase(Area.createCustomArea("Back"));
		// The area is read back from the database so that it carries the stored id the history
		// reference needs.
		Area back = mManager.getAreasFromDatabase().get(5);
		History history = new History();
		history.setDate(new Date());
		history.setRefArea(back);
		mManager.insertHistoryToDatabase(history);
		History other = new History();
		other.setDate(new Date());
		other.setRefArea(mManager.getAreasFromDatabase().get(0));
		// A second history row on Legs shows that the delete removes only the rows of the deleted
		// area.
		mManager.insertHistoryToDatabase(other);

		mManager.deleteAreaToDatabase(mManager.getAreasFromDatabase().get(5));

		assertEquals(5, mManager.getAreasFromDatabase().size());
		// The remaining history is read through a new DatabaseHelper DAO, not through the manager,
		// so the check reads the table directly.
		List<History> left = new DatabaseHelper(mContext).getHistoryRuntimeDao().queryForAll();
		assertEquals(1, left.size());
		assertEquals(other.getId(), left.get(0).getId());
	}
}
