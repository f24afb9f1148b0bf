/*
 * Robolectric tests of the dashboard screen. setUp reads the seeded areas through AreaManager and
 * stores next-treatment dates relative to now for four of them, so every test starts
 * DashboardActivity with the same order of due dates. The list, name and tap helpers find the area
 * list, read a row's name and send a real touch to a row's view. The tests check the rows, the
 * screens those touches start, the one-time manual popup, deletion by long press, the plus menu
 * item and the calendar extras.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.dialogfragment.SimpleMessageDialogFragment;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/**
 * The dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DashboardTest {

	/**
	 * One day in milliseconds, 86,400,000. The long type keeps days * DAY in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Areas in the order getAreasFromDatabase returns them; schedule indexes into this list.
	 */
	private List<Area> mAreas;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		// Seeded: legs, underarms, bikini line, arms, face. Face gets no next treatment.
		mAreas = AreaManager.getInstance(RuntimeEnvironment.getApplication()).getAreasFromDatabase();
		// Worked order: bikini line is 3 days overdue, arms are due now, underarms in 1 day and
		// legs in 5. Face keeps no date, which is why the first test expects four rows in exactly
		// that order.
		schedule(0, 5);
		schedule(1, 1);
		schedule(2, -3);
		schedule(3, 0);
	}

	/**
	 * Sets the area's next treatment to now plus the given days, where a negative count means a
	 * past date. It writes the area back so the activity started afterwards reads it from the
	 * database.
	 */
	private void schedule(int index, int days) {
		Area area = mAreas.get(index);
		area.setNextTreatment(new Date(System.currentTimeMillis() + days * DAY));
		AreaManager.getInstance(RuntimeEnvironment.getApplication()).updateAreaToDatabase(area);
	}

	private static ListView list(DashboardActivity activity) {
		return (ListView) activity.findViewById(R.id.container).findViewById(R.id.list);
	}

	/**
	 * getChildAt counts laid-out rows, so a child index equals the list position only while every
	 * row sits on screen from the top. The tall h1000dp qualifier on the class gives room for
	 * that.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.area_name)).getText().toString();
	}

	/** A finger's tap at the middle of the view's place on screen, as the window receives it. */
	private static void tap(View view) {
		// Both events share one down time, so they form one gesture that goes through the root
		// view's hit testing. For example, a view at (100, 200) sized 80 by 40 is touched at (140,
		// 220). The up comes 50 ms after the down, which keeps it a tap rather than a long press.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle(20);
	}

	@Test
	public void dueAreasAreListedInDateOrderAndOpenTheirScreen() {
		DashboardActivity activity = TestSupport.start(DashboardActivity.class, null);
		ListView list = list(activity);

		assertEquals(4, list.getCount());
		assertEquals("Bikini line", name(list, 0));
		assertEquals("Arms", name(list, 1));
		assertEquals("Underarms", name(list, 2));
		assertEquals("Legs", name(list, 3));

		// Row 1 is arms, due today, and opens TreatmentActivity. Row 3 is legs, due in five days,
		// and opens AreaDetailsActivity with the area as an extra.
		tap(list.getChildAt(1).findViewById(R.id.dashboard_button_layout));
		Intent ready = shadowOf(activity).getNextStartedActivity();
		assertEquals(TreatmentActivity.class.getName(), ready.getComponent().getClassName());
		tap(list.getChildAt(3).findViewById(R.id.dashboard_button_layout));
		Intent later = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaDetailsActivity.class.getName(), later.getComponent().getClassName());
		Area area = TestSupport.parcelled(later).getParcelableExtra(AreaDetailsActivity.EXTRA_AREA);
		assertEquals("Legs", area.getName(activity));
	}

	@Test
	public void readTheManualPopupShowsOncePerProcess() {
		TestSupport.start(DashboardActivity.class, null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_read_manual),
				((TextView) popup.findViewById(R.id.dialog_content)).getText().toString());
		popup.findViewById(R.id.ok).performClick();

		TestSupport.start(DashboardActivity.class, null);
		// getShownDialogs counts every dialog since the test began, so 1 means the second start
		// showed no popup.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void longPressThenDeleteTakesTheAreaOffTheDashboard() {
		DashboardActivity activity = TestSupport.start(DashboardActivity.class, null);
		ListView list = list(activity);
		// Calls the long-click listener directly for row 3, legs, with position and id both 3.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3);
		TestSupport.idle(20);

		View delete = list.getChildAt(3).findViewById(R.id.dashboard_btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		tap(delete);

		assertEquals(3, list.getCount());
		// Legs is still stored, but its next treatment is now null, the same state that keeps face
		// off the dashboard.
		Area legs = AreaManager.getInstance(activity).getAreasFromDatabase().get(0);
		assertEquals("Legs", legs.getName(activity));
		assertNull(legs.getNextTreatment());
	}

	@Test
	public void plusOpensTheAreaList() {
		DashboardActivity activity = TestSupport.start(DashboardActivity.class, null);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_menu_plus));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void calendarExtrasOfferTheCalendar() {
		Activity session = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain activity builds the calendar intent through DashboardActivity.startActivity with
		// true and legs. Starting the dashboard from that intent must show a
		// SimpleMessageDialogFragment.
		DashboardActivity.startActivity(session, true, mAreas.get(0));
		Intent intent = shadowOf(session).getNextStartedActivity();

		DashboardActivity activity = TestSupport.start(DashboardActivity.class, intent);

		assertNotNull(TestSupport.fragment(activity, SimpleMessageDialogFragment.class.getName()));
	}
}
