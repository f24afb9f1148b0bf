/*
 * Robolectric tests of the checks that treatment_btn_start runs in TreatmentActivity. Each check
 * opens a warning dialog as a child fragment, which the tests find and answer through
 * TreatmentTest's helpers. After the last answer, SessionActivity starts with the area and the
 * power, and the treatment screen finishes, as assertSessionStarted checks.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.bluetooth.Device;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The checklist that the Start button runs before the session opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSessionTest {

	private Context mContext;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mContext = RuntimeEnvironment.getApplication();
		// Every test here runs as a G940E.
		PreferencesHelper.setLastDeviceModel(mContext, R.string.G940E);
	}

	/**
	 * Passes only if the last started activity is SessionActivity carrying this area and power,
	 * and the treatment screen is finishing.
	 */
	private static void assertSessionStarted(TreatmentActivity activity, String areaName, int power) {
		Intent session = shadowOf(activity).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
		// The area extra is read through TestSupport.parcelled and compared by its shown name.
		Area area = TestSupport.parcelled(session).getParcelableExtra(SessionActivity.ARG_AREA);
		assertEquals(areaName, area.getName(activity));
		assertEquals(power, session.getIntExtra(SessionActivity.ARG_POWER, -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutADeviceTheManualPowerWarningComesLast() {
		// Legs after two earlier sessions, both at 2, so the session opens at power 2 once the
		// manual-power warning is accepted.
		TreatmentActivity activity = TreatmentTest.start(TestSupport.areaAfterSessions(0, 2, 2));
		TreatmentTest.chooseSkinType(activity, 3);

		activity.findViewById(R.id.treatment_btn_start).performClick();
		TreatmentTest.press(TreatmentTest.child(activity, "FRAGMENT_TAG_DEFINE_POWER_MANUALY"), R.id.warning_btn_ok);

		assertSessionStarted(activity, "Legs", 2);
		// Starting also stored the chosen skin type 3 as the last one.
		assertEquals(3, PreferencesHelper.getLastSkinType(activity));
	}

	@Test
	public void withAConnectedDeviceTheSessionOpensAtOnce() {
		// With a paired, connected device flagged as Bluetooth, no manual-power dialog is pressed,
		// and the click alone starts the session.
		Device.pair("G940E");
		DashboardActivity dashboard = TestSupport.start(DashboardActivity.class, null);
		dashboard.bluetoothConnect();
		Device.awaitConnection();
		BaseActivity.setIsBluetoothDevice(true);
		TreatmentActivity activity = TreatmentTest.start(TestSupport.areaAfterSessions(0, 2));
		TreatmentTest.chooseSkinType(activity, 3);

		activity.findViewById(R.id.treatment_btn_start).performClick();

		assertSessionStarted(activity, "Legs", 2);
	}

	@Test
	public void checksRunInOrderAndEachDialogResumesTheList() {
		PreferencesHelper.setLastSkinType(mContext, 3);
		// Face after one earlier session at power 1; accepting one power upgrade makes the session
		// open at 2.
		TreatmentActivity activity = TreatmentTest.start(TestSupport.areaAfterSessions(4, 1));
		// The face needs its filter: told on opening, outside the checklist.
		TreatmentTest.press(TreatmentTest.child(activity, "FRAGMENT_TAG_FACE_FILTER"), R.id.warning_btn_ok);
		((CompoundButton) activity.findViewById(R.id.treatment_switcher_cream_usedcosmeticcream)).setChecked(true);
		activity.findViewById(R.id.treatment_btn_start).performClick();

		// 1. skin type
		TreatmentTest.press(TreatmentTest.child(activity, "FRAGMENT_TAG_DEFINE_SKIN"), R.id.warning_btn_cancel);
		// Cancelling the skin-type check ends the run before the cream check, so Start must be
		// pressed again after a skin type is chosen.
		assertNull(TreatmentTest.child(activity, TreatmentTest.NOT_RECOMMENDED));
		TreatmentTest.chooseSkinType(activity, 3);
		activity.findViewById(R.id.treatment_btn_start).performClick();
		// 2. cosmetic cream, continued anyway
		TreatmentTest.press(TreatmentTest.child(activity, TreatmentTest.NOT_RECOMMENDED), R.id.warning_btn_cancel);
		// 3. one power level more, accepted
		TreatmentTest.press(TreatmentTest.child(activity, "FRAGMENT_TAG_UPGRADE_POWER"), R.id.warning_btn_ok);
		// 4. face filter
		TreatmentTest.press(TreatmentTest.child(activity, "FRAGMENT_TAG_FACE_FILTER"), R.id.warning_btn_ok);
		// 5. no device: power set by hand
		assertNotNull(TreatmentTest.child(activity, "FRAGMENT_TAG_DEFINE_POWER_MANUALY"));
		TreatmentTest.press(TreatmentTest.child(activity, "FRAGMENT_TAG_DEFINE_POWER_MANUALY"), R.id.warning_btn_ok);

		assertSessionStarted(activity, "Face", 2);
	}
}
