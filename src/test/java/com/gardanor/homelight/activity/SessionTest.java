/*
 * Robolectric tests of SessionActivity, which is started with an area and a power in its intent.
 * Timer tests sleep the test thread so the real timer ticks, then read the time back through
 * seconds. Device tests pair and connect a Device through the dashboard before the session opens,
 * then feed it counter frames. Save and finish tests press buttons in the finish dialog, then
 * check the stored area, its history, the alarm and the next screen.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.bluetooth.Device;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;
import com.gardanor.homelight.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The session, timed or counted by the device, and how it is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private Context mContext;
	private AreaManager mManager;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mContext = RuntimeEnvironment.getApplication();
		mManager = AreaManager.getInstance(mContext);
	}

	private static Intent intent(Area area, int power) {
		return new Intent().putExtra(SessionActivity.ARG_AREA, area).putExtra(SessionActivity.ARG_POWER, power);
	}

	private static SessionActivity start(Area area, int power) {
		return TestSupport.start(SessionActivity.class, intent(area, power));
	}

	private static String shown(SessionActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Lets the session's one-second timer run for real. */
	private static void wait(int millis) throws InterruptedException {
		Thread.sleep(millis);
		TestSupport.idle();
	}

	/**
	 * Presses Finish and returns the dialog tagged "tag" in the child fragment manager of the
	 * fragment tagged "session". It returns null if no such dialog is showing.
	 */
	private static Fragment finishDialog(SessionActivity activity) {
		activity.findViewById(R.id.session_btn_finish).performClick();
		TestSupport.idle();
		return TestSupport.fragment(activity, "session").getChildFragmentManager().findFragmentByTag("tag");
	}

	/** The session time shown, in seconds. */
	private static int seconds(SessionActivity activity) {
		// Reads mm:ss as two digits of minutes before index 2 and the seconds from index 3, so
		// "01:07" gives 1 * 60 + 7 = 67.
		String time = shown(activity, R.id.session_tv_flashes);
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	@Test
	public void timerCountsPausesAndResumes() throws Exception {
		SessionActivity activity = start(TestSupport.areaAfterSessions(0), 3);
		assertEquals(3, (int) ((RatingBar) activity.findViewById(R.id.session_rb_power)).getRating());
		assertEquals(activity.getString(R.string.dashboard_no_previous_session), shown(activity, R.id.session_tv_previous_flashes));

		// After 1.2 s at least one second must be shown. Once paused, the switcher shows its
		// second child, and 3.2 s more must leave the time unchanged.
		wait(1200);
		int counted = seconds(activity);
		assertTrue(counted >= 1);
		ViewSwitcher pause = (ViewSwitcher) activity.findViewById(R.id.session_play_pause);
		pause.performClick();
		assertEquals(1, pause.getDisplayedChild());
		wait(3200);
		assertEquals(counted, seconds(activity));

		pause.performClick();
		// TestSupport.await waits until the shown time differs from the paused value, which proves
		// the timer restarted.
		TestSupport.await(() -> seconds(activity) != counted);
		// The paused seconds are left out: without the pause it would show at least 3 more.
		assertTrue(seconds(activity) <= counted + 2);
	}

	/** The session timers running in this process. */
	private static long timers() {
		// java.util.Timer names its threads "Timer-" followed by a number, so this counts every
		// live Timer thread in the process, not only the session's.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	@Test
	public void recreatedSessionKeepsOneTimer() {
		ActivityController<SessionActivity> controller = TestSupport.controller(SessionActivity.class,
				intent(TestSupport.areaAfterSessions(0), 3));
		long running = timers();

		// After recreate the count must settle back to its earlier value, so the new activity's
		// timer must not run beside the old one.
		controller.recreate();
		TestSupport.await(() -> timers() == running);
	}

	@Test
	public void deviceFlashesAreCountedAndAPowerChangeWarns() throws Exception {
		// Pairing, connecting through the dashboard, waiting for the connection and setting the
		// Bluetooth flag all come before the session starts.
		Device.pair("G940E");
		DashboardActivity dashboard = TestSupport.start(DashboardActivity.class, null);
		dashboard.bluetoothConnect();
		Device device = Device.awaitConnection();
		BaseActivity.setIsBluetoothDevice(true);
		SessionActivity activity = start(TestSupport.areaAfterSessions(0, 3), 3);
		assertEquals("Previous session: 30 flashes", shown(activity, R.id.session_tv_previous_flashes));

		// Three frames with the same status and a counter of 1000, 999 and then 998 show 2
		// flashes, the drop from 1000 to 998.
		device.send(1000, Device.STATUS_OK | 0x02);
		device.send(999, Device.STATUS_OK | 0x02);
		device.send(998, Device.STATUS_OK | 0x02);
		assertEquals("2", shown(activity, R.id.session_tv_flashes));

		// The same counter with another status value moves the power rating to 5 and opens the
		// overrated dialog. Cancelling restores 3, and the device has then received exactly one
		// byte, 2.
		device.send(998, Device.STATUS_OK | 0x04);
		RatingBar power = (RatingBar) activity.findViewById(R.id.session_rb_power);
		assertEquals(5, (int) power.getRating());
		TreatmentTest.press(TestSupport.fragment(activity, "session").getChildFragmentManager()
				.findFragmentByTag("overrated_dialog"), R.id.warning_btn_cancel);
		assertEquals(3, (int) power.getRating());
		assertArrayEquals(new byte[] {2}, device.received());
	}

	@Test
	public void saveRecordsTheSessionAndSchedulesTheFourthTreatmentFourWeeksOn() throws Exception {
		// Legs with three earlier sessions, so saving makes this the fourth treatment. The history
		// holds four entries, and index 3 is the new one at power 3.
		SessionActivity activity = start(TestSupport.areaAfterSessions(0, 2, 2, 3), 3);
		wait(1200);

		TreatmentTest.press(finishDialog(activity), R.id.save);

		Area saved = mManager.getAreasFromDatabase().get(0);
		assertEquals(4, saved.getTreatmentNumber());
		// The last treatment is today, and the next one is 28 days later, the time the alarm must
		// fire.
		assertEquals(0, DateUtils.daysBetween(new Date(), saved.getLastTreatment()));
		assertEquals(28, DateUtils.daysBetween(saved.getLastTreatment(), saved.getNextTreatment()));
		List<History> history = new ArrayList<History>(saved.getHistory());
		assertEquals(4, history.size());
		assertEquals(3, history.get(3).getPower());
		// At least 1000 because the session ran about 1.2 s, so the session time is kept in
		// milliseconds.
		assertTrue(history.get(3).getTimeSession() >= 1000);
		assertEquals(saved.getNextTreatment().getTime(),
				shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("EXTRA_SHOW_CALENDAR_DIALOG", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void continueResumesAndFinishSchedulesTheSecondTreatmentTwoWeeksOn() throws Exception {
		SessionActivity activity = start(TestSupport.areaAfterSessions(0, 2), 2);
		wait(1200);

		// button2 continues the session, and the await proves its timer runs again before Finish
		// is pressed in a second dialog.
		TreatmentTest.press(finishDialog(activity), R.id.button2);
		int counted = seconds(activity);
		TestSupport.await(() -> seconds(activity) != counted);
		TreatmentTest.press(finishDialog(activity), R.id.finish);

		Area saved = mManager.getAreasFromDatabase().get(0);
		// With one earlier session this is treatment 2, and the next date is 14 days after the
		// last. Finishing here goes to the dashboard with the calendar area extra.
		assertEquals(2, saved.getTreatmentNumber());
		assertEquals(14, DateUtils.daysBetween(saved.getLastTreatment(), saved.getNextTreatment()));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getParcelableExtra("EXTRA_CALENDAR_AREA"));
	}
}
