/*
 * Robolectric tests of the area details screen. Each test starts from a cleared process and takes
 * the area at database index 3 after three sessions at powers 1, 2 and 3. It sets that area's next
 * treatment two days ahead and opens the screen with the area in the intent. The pickers live in
 * the child fragment manager of the fragment tagged area_detail, while the calendar offer sits in
 * the activity's own fragment manager.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.dialogfragment.LimitedDatePickerDialogFragment;
import com.gardanor.homelight.dialogfragment.LimitedTimePickerDialog;
import com.gardanor.homelight.dialogfragment.SimpleMessageDialogFragment;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

/**
 * An area's details, its next treatment and its history.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaDetailsTest {

	private AreaManager mManager;
	/**
	 * The area read back from the database after the sessions; each test may change it before
	 * starting the screen.
	 */
	private Area mArea;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mManager = AreaManager.getInstance(RuntimeEnvironment.getApplication());
		mArea = TestSupport.areaAfterSessions(3, 1, 2, 3);
		// 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which is two days from now.
		mArea.setNextTreatment(new Date(System.currentTimeMillis() + 2L * 24 * 60 * 60 * 1000));
		// Saved so the database row matches the copy sent in the intent, since the tests read that
		// row back.
		mManager.updateAreaToDatabase(mArea);
	}

	private AreaDetailsActivity start() {
		// The area goes in as a Parcelable extra, which TestSupport marshals through a Parcel.
		return TestSupport.start(AreaDetailsActivity.class, new Intent().putExtra(AreaDetailsActivity.EXTRA_AREA, mArea));
	}

	private static Fragment details(AreaDetailsActivity activity) {
		return TestSupport.fragment(activity, "area_detail");
	}

	@Test
	public void nextTreatmentIsEditedThroughThePickersAndSaved() {
		AreaDetailsActivity activity = start();
		EditText date = (EditText) activity.findViewById(R.id.area_details_date);
		EditText time = (EditText) activity.findViewById(R.id.area_details_time);
		// The fields show the stored time as a medium date and a short time in the default locale.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(mArea.getNextTreatment()), date.getText().toString());
		assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(mArea.getNextTreatment()), time.getText().toString());

		Calendar chosen = Calendar.getInstance();
		// Ten days from today.
		chosen.add(Calendar.DAY_OF_YEAR, 10);
		date.performClick();
		TestSupport.idle();
		// Each picker dialog is tagged with its class name in the details fragment's child
		// fragment manager.
		LimitedDatePickerDialogFragment datePicker = (LimitedDatePickerDialogFragment) details(activity)
				.getChildFragmentManager().findFragmentByTag(LimitedDatePickerDialogFragment.class.getName());
		((DatePicker) datePicker.getView().findViewById(R.id.datePicker)).updateDate(chosen.get(Calendar.YEAR),
				chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
		datePicker.getView().findViewById(R.id.button1).performClick();
		TestSupport.idle();
		// The assertNotNull inside this helper checks that a calendar offer follows each confirmed
		// picker; the offer is answered with button2.
		answerCalendarOffer(activity);

		time.performClick();
		TestSupport.idle();
		LimitedTimePickerDialog timePicker = (LimitedTimePickerDialog) details(activity).getChildFragmentManager()
				.findFragmentByTag(LimitedTimePickerDialog.class.getName());
		TimePicker picker = (TimePicker) timePicker.getView().findViewById(R.id.timePicker);
		picker.setCurrentHour(15);
		picker.setCurrentMinute(30);
		timePicker.getView().findViewById(R.id.button1).performClick();
		TestSupport.idle();
		answerCalendarOffer(activity);

		Calendar saved = Calendar.getInstance();
		saved.setTime(mManager.getAreasFromDatabase().get(3).getNextTreatment());
		// The date and the time were saved by separate edits. The day must survive from the first
		// edit and 15:30 from the second.
		assertEquals(chosen.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
		assertEquals(15, saved.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, saved.get(Calendar.MINUTE));
	}

	@Test
	public void pickersOfAnAreaWithNoNextTreatmentStartFromNow() {
		// Clears the next treatment first, to check where the pickers start.
		mArea.setNextTreatment(null);
		mManager.updateAreaToDatabase(mArea);
		AreaDetailsActivity activity = start();
		Calendar now = Calendar.getInstance();

		activity.findViewById(R.id.area_details_date).performClick();
		TestSupport.idle();
		LimitedDatePickerDialogFragment datePicker = (LimitedDatePickerDialogFragment) details(activity)
				.getChildFragmentManager().findFragmentByTag(LimitedDatePickerDialogFragment.class.getName());
		// Only the day of the month is compared here, and only the hour for the time picker.
		assertEquals(now.get(Calendar.DAY_OF_MONTH), ((DatePicker) datePicker.getView().findViewById(R.id.datePicker)).getDayOfMonth());

		activity.findViewById(R.id.area_details_time).performClick();
		TestSupport.idle();
		LimitedTimePickerDialog timePicker = (LimitedTimePickerDialog) details(activity).getChildFragmentManager()
				.findFragmentByTag(LimitedTimePickerDialog.class.getName());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) ((TimePicker) timePicker.getView().findViewById(R.id.timePicker)).getCurrentHour());
	}

	private static void answerCalendarOffer(AreaDetailsActivity activity) {
		SimpleMessageDialogFragment offer = TestSupport.fragment(activity, SimpleMessageDialogFragment.class.getName());
		assertNotNull(offer);
		// button2 is the negative choice, the same one AreaTest uses to add no calendar event.
		offer.getView().findViewById(R.id.button2).performClick();
		TestSupport.idle();
	}

	@Test
	public void checkedHistoryRowsAreDeletedFromTheActionMode() {
		AreaDetailsActivity activity = start();
		ListView history = (ListView) activity.findViewById(R.id.area_details_listview);
		// One history row for each of the three sessions.
		assertEquals(3, history.getCount());

		history.performItemClick(history.getChildAt(0), 0, 0);
		// Tapping two rows checks them, and the action mode title shows the checked count.
		history.performItemClick(history.getChildAt(2), 2, 2);
		// The action mode is private to the fragment, so it is read by reflection.
		ActionMode mode = ReflectionHelpers.getField(details(activity), "mMode");
		assertEquals("2", mode.getTitle());
		mode.getMenu().performIdentifierAction(R.id.menu_trash, 0);
		TestSupport.idle();

		assertEquals(1, history.getCount());
		Area saved = mManager.getAreasFromDatabase().get(3);
		assertEquals(1, saved.getHistory().size());
		// The remaining row has power 2, so rows 0 and 2 held the sessions at powers 1 and 3.
		assertEquals(2, saved.getHistory().iterator().next().getPower());
	}
}
