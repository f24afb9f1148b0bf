/*
 * Robolectric tests of the sectioned area list: adding and deleting custom areas, starting a
 * treatment, and the calendar offer. Each test starts with TestSupport.newProcess(). The h1000dp
 * qualifier makes the screen tall enough for every row to be attached, so getChildAt(position)
 * finds the row at that list position.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.dialogfragment.AddAreaDialogFragment;
import com.gardanor.homelight.dialogfragment.MessageDialogFragment;
import com.gardanor.homelight.dialogfragment.SimpleMessageDialogFragment;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/**
 * The area list and the calendar entry it offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AreaTest {

	/**
	 * Tag of the add dialog in the area fragment's child fragment manager.
	 */
	private static final String ADD = AddAreaDialogFragment.class.getName();

	@Before
	public void setUp() {
		TestSupport.newProcess();
	}

	private static ListView list(AreaActivity activity) {
		return (ListView) activity.findViewById(R.id.area_lv_treat_area);
	}

	private static Fragment areaFragment(AreaActivity activity) {
		return TestSupport.fragment(activity, "area");
	}

	private static String row(ListView list, int position) {
		View row = list.getChildAt(position);
		TextView name = (TextView) row.findViewById(R.id.area_name);
		// Header rows are plain TextViews with no area_name, so the row itself gives the text.
		return (name != null ? name : (TextView) row).getText().toString();
	}

	/**
	 * Also checks that the create button stays disabled for empty and blank input and becomes
	 * enabled once a name is typed.
	 */
	private static void add(AreaActivity activity, String name) {
		activity.findViewById(R.id.area_btn_add).performClick();
		TestSupport.idle();
		AddAreaDialogFragment dialog = (AddAreaDialogFragment) areaFragment(activity).getChildFragmentManager()
				.findFragmentByTag(ADD);
		View create = dialog.getView().findViewById(R.id.button1);
		assertFalse(create.isEnabled());
		EditText input = (EditText) dialog.getView().findViewById(R.id.dialog_input);
		input.setText("  ");
		assertFalse(create.isEnabled());
		input.setText(name);
		assertTrue(create.isEnabled());
		create.performClick();
		// 20 ms lets delayed posted work run after the click.
		TestSupport.idle(20);
	}

	@Test
	public void addingACustomAreaListsItInItsSectionForGood() {
		AreaActivity activity = TestSupport.start(AreaActivity.class, null);
		ListView list = list(activity);
		assertEquals("Body areas", row(list, 0));
		assertEquals("Face", row(list, 5));
		assertEquals("My areas", row(list, 6));
		// Rows 1 to 5 are the five built-in areas, with Face last. The custom section is empty, so
		// its header ends the list: 1 + 5 + 1 = 7 rows.
		assertEquals(7, list.getCount());

		add(activity, "Back");

		assertEquals("Back", row(list, 7));
		// A second activity reads the list from the database, which shows that Back was stored and
		// not only displayed.
		AreaActivity again = TestSupport.start(AreaActivity.class, null);
		assertEquals("Back", row(list(again), 7));

		add(again, "Back");
		assertEquals(activity.getString(R.string.error_already_exist, "Back"), ShadowToast.getTextOfLatestToast());
		// A duplicate name gives the error toast, and the count stays at 8: the seven rows plus
		// Back.
		assertEquals(8, list(again).getCount());
	}

	@Test
	public void longPressDeletesACustomAreaOnly() {
		AreaActivity activity = TestSupport.start(AreaActivity.class, null);
		add(activity, "Back");
		ListView list = list(activity);

		// The listener returns false for built-in row 1, leaving the press unconsumed, and true
		// for custom row 7.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(7), 7, 7));
		TestSupport.idle(20);
		View delete = list.getChildAt(7).findViewById(R.id.area_btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Only the long-pressed row shows its delete button.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.area_btn_delete).getVisibility());
		delete.performClick();
		TestSupport.idle(20);

		assertEquals(7, list.getCount());
		// Back is gone from the list, and the database keeps the five built-in areas.
		assertEquals(5, AreaManager.getInstance(activity).getAreasFromDatabase().size());
	}

	@Test
	public void dueAreaOpensTheTreatmentAndALaterOneWarnsFirst() {
		List<Area> areas = AreaManager.getInstance(RuntimeEnvironment.getApplication()).getAreasFromDatabase();
		// Database index 1 is list row 2, one past the header. With its next treatment three days
		// ahead, the area is not yet due.
		areas.get(1).setNextTreatment(new Date(System.currentTimeMillis() + 3L * 24 * 60 * 60 * 1000));
		AreaManager.getInstance(RuntimeEnvironment.getApplication()).updateAreaToDatabase(areas.get(1));
		AreaActivity activity = TestSupport.start(AreaActivity.class, null);
		ListView list = list(activity);

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Row 1 opens the treatment at once, without a warning.
		Intent treatment = shadowOf(activity).getNextStartedActivity();
		assertEquals(TreatmentActivity.class.getName(), treatment.getComponent().getClassName());
		// Parcelled first, so the extra is read back the way the platform would deliver it.
		Area legs = TestSupport.parcelled(treatment).getParcelableExtra(TreatmentActivity.ARG_AREA);
		assertEquals("Legs", legs.getName(activity));

		list.performItemClick(list.getChildAt(2), 2, 2);
		TestSupport.idle();
		// Nothing starts until the warning is confirmed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		MessageDialogFragment warning = (MessageDialogFragment) areaFragment(activity).getChildFragmentManager()
				.findFragmentByTag("warning");
		assertEquals(activity.getString(R.string.warning_respect_schedule_text),
				((TextView) warning.getView().findViewById(R.id.warning_tv_content)).getText().toString());
		warning.getView().findViewById(R.id.warning_btn_ok).performClick();
		// Confirming with OK starts the treatment for that area after all.
		treatment = shadowOf(activity).getNextStartedActivity();
		Area underarms = TestSupport.parcelled(treatment).getParcelableExtra(TreatmentActivity.ARG_AREA);
		assertEquals("Underarms", underarms.getName(activity));
	}

	@Test
	public void calendarYesAddsTheNextTreatmentAndNoAddsNothing() {
		Area legs = AreaManager.getInstance(RuntimeEnvironment.getApplication()).getAreasFromDatabase().get(0);
		Date next = new Date(System.currentTimeMillis() + 14L * 24 * 60 * 60 * 1000);
		legs.setNextTreatment(next);
		// The extras are keyed by plain strings and carry Legs with a next treatment 14 days
		// ahead.
		Intent offer = new Intent().putExtra("EXTRA_SHOW_CALENDAR_DIALOG", true).putExtra("EXTRA_CALENDAR_AREA", legs);

		// Each start gets its own copy, since TestSupport sets the class on the intent it is
		// given.
		AreaActivity activity = TestSupport.start(AreaActivity.class, new Intent(offer));
		SimpleMessageDialogFragment dialog = TestSupport.fragment(activity, SimpleMessageDialogFragment.class.getName());
		// button2 declines, so no intent is started.
		dialog.getView().findViewById(R.id.button2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = TestSupport.start(AreaActivity.class, new Intent(offer));
		dialog = TestSupport.fragment(activity, SimpleMessageDialogFragment.class.getName());
		dialog.getView().findViewById(R.id.button1).performClick();
		Intent event = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		// beginTime, endTime and title are the CalendarContract extra names; the end lies one
		// hour, 3,600,000 ms, after the begin.
		assertEquals(next.getTime(), event.getLongExtra("beginTime", 0));
		assertEquals(next.getTime() + 60 * 60 * 1000, event.getLongExtra("endTime", 0));
		assertTrue(event.getStringExtra("title").contains("Legs"));
	}
}
