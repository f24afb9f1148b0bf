/*
 * These tests drive the connect screen, the dashboard and the treatment form against a device
 * simulated by Device through Robolectric's Bluetooth shadows. A test bonds a device by name,
 * starts an activity through TestSupport, then uses Device.awaitConnection to wait until the app's
 * communication thread is running before it sends frames or checks the result. Outcomes are read
 * from what the user would see: the connect screen's status text and retry button, toasts,
 * dialogs, the next started activity, and the bytes the app wrote to the socket.
 */
package com.gardanor.homelight.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.activity.ConnectActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.activity.TreatmentActivity;
import com.gardanor.homelight.bluetooth.gardanor.GardanorBluetooth;
import com.gardanor.homelight.dialogfragment.FailureDialogFragment;
import com.gardanor.homelight.dialogfragment.MessageDialogFragment;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connecting to the device, its alerts, and the power sent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Before
	public void setUp() {
		// Called before every test, so each test starts from the state TestSupport.newProcess sets
		// up, with nothing left over from an earlier test.
		TestSupport.newProcess();
	}

	private static String state(Activity activity) {
		// Tests compare this text to string resources rather than literals, so the checks do not
		// depend on the wording or the locale.
		return ((TextView) activity.findViewById(R.id.connect_tv_state)).getText().toString();
	}

	/**
	 * The retry button is visible after a failure and hidden again once it is clicked.
	 */
	private static View retry(Activity activity) {
		return activity.findViewById(R.id.connect_btn_retry);
	}

	@Test
	public void pairedDeviceConnectsThenTheDashboardOpens() {
		// The device is bonded before the activity starts, because the test expects the connecting
		// state right after start.
		Device.pair("G940E");
		ConnectActivity activity = TestSupport.start(ConnectActivity.class, null);
		assertEquals(activity.getString(R.string.connect_bluetooth_state_connecting), state(activity));

		Device.awaitConnection();
		// The connect screen finishes itself once the link is up, so the intent for the next
		// activity is checked only after that.
		TestSupport.await(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void bluetoothOffIsTurnedOnOnRequestThenConnects() {
		Device.pair("G946E");
		// With the adapter off at start, the activity's first step is a request to enable
		// Bluetooth, which the next lines read back.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ConnectActivity activity = TestSupport.start(ConnectActivity.class, null);

		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// The shadow adapter is switched on before RESULT_OK is delivered, because delivering the
		// result does not itself turn the adapter on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

		Device.awaitConnection();
		TestSupport.await(() -> activity.isFinishing());
	}

	@Test
	public void refusingToTurnBluetoothOnShowsTheFailure() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ConnectActivity activity = TestSupport.start(ConnectActivity.class, null);

		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// With RESULT_CANCELED the adapter stays off, and the screen must show the failure with
		// the retry button visible.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);

		assertEquals(activity.getString(R.string.connect_bluetooth_state_failed), state(activity));
		assertEquals(View.VISIBLE, retry(activity).getVisibility());
	}

	@Test
	public void noDeviceFoundShowsTheFailureAndRetryTriesAgain() {
		Device.pair("Headset");
		ConnectActivity activity = TestSupport.start(ConnectActivity.class, null);
		// Only a device named "Headset" is bonded, and the test expects discovery to be running
		// after start.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		// The end of discovery is simulated by broadcasting ACTION_DISCOVERY_FINISHED. Idling the
		// looper lets the receiver run before the status text is read.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		TestSupport.idle();
		assertEquals(activity.getString(R.string.connect_bluetooth_state_failed), state(activity));
		// After the failure, no receiver for ACTION_FOUND may still be registered on the
		// application.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());

		// A recognised model is bonded before the retry, so the second attempt can connect.
		Device.pair("G940E");
		retry(activity).performClick();
		assertEquals(View.GONE, retry(activity).getVisibility());
		Device.awaitConnection();
		TestSupport.await(() -> activity.isFinishing());
	}

	@Test
	public void recreatedConnectScreenStillShowsTheOutcome() {
		Device.pair("Headset");
		// The controller lets the test recreate the activity before the outcome arrives.
		// controller.get() then returns the new instance, which must still show the failure.
		ActivityController<ConnectActivity> controller = TestSupport.controller(ConnectActivity.class, null);
		controller.recreate();

		controller.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		TestSupport.idle();
		assertEquals(controller.get().getString(R.string.connect_bluetooth_state_failed), state(controller.get()));
	}

	@Test
	public void socketRefusedWithBluetoothOffIsReportedAndReconnectWorks() {
		Device.pair("G940E");
		DashboardActivity activity = TestSupport.start(DashboardActivity.class, null);
		// A concurrent list is used because the handler can be called from Bluetooth threads while
		// the test thread reads it.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from background threads are collected here instead of ending the
		// run. The previous handler is restored in finally, so other tests are not affected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The treatment form's reconnect goes to the device directly.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
			// When the adapter is off, the refused socket must show up as a toast with the generic
			// failure text, not as an uncaught exception.
			GardanorBluetooth.getInstance(activity).connect();
			TestSupport.await(() -> ShadowToast.getLatestToast() != null);
			assertEquals(activity.getString(R.string.dialog_failure_unknown), ShadowToast.getTextOfLatestToast());

			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			// The second connect must succeed, which shows that the earlier failure left nothing
			// that blocks a new attempt.
			GardanorBluetooth.getInstance(activity).connect();
			Device.awaitConnection();
			assertTrue(crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void serverKeepsTheSharedBluetooth() {
		Bluetooth bluetooth = Bluetooth.getInstance();
		// Starting a server must not replace the shared instance. Calling cancel stops the server
		// so it does not outlive the test.
		bluetooth.startServer("G94", UUID.randomUUID());
		assertSame(bluetooth, Bluetooth.getInstance());
		bluetooth.cancel();
	}

	@Test
	public void deviceAlertsOpenTheFailureDialog() throws Exception {
		Device.pair("G940E");
		DashboardActivity activity = TestSupport.start(DashboardActivity.class, null);
		activity.bluetoothConnect();
		Device device = Device.awaitConnection();
		// This first good frame sets the life-counter baseline, so the later frames raise only the
		// alerts being checked.
		device.send(1000, Device.STATUS_OK);

		// A counter of 499 is below 500, so it raises the end-of-life alert. STATUS_OK (0x38) has
		// the 0x20, 0x10 and 0x08 bits set, and clearing 0x10 raises the fan alert while clearing
		// 0x08 raises the temperature alert.
		assertFailure(activity, device, 499, Device.STATUS_OK, R.string.dialog_failure_lifeend);
		assertFailure(activity, device, 1000, Device.STATUS_OK & ~0x10, R.string.dialog_failure_fan);
		assertFailure(activity, device, 1000, Device.STATUS_OK & ~0x08, R.string.dialog_failure_temperature);
		// The earlier frames had the charging bit set, so a new run starts here. Nine cleared
		// frames open no dialog, and the tenth, sent inside assertFailure, opens the charging
		// failure.
		for (int i = 0; i < 9; i++) {
			device.send(1000, Device.STATUS_OK & ~0x20);
		}
		assertEquals(null, TestSupport.fragment(activity, "DIALOG_FAILURE"));
		assertFailure(activity, device, 1000, Device.STATUS_OK & ~0x20, R.string.dialog_failure_charging);
	}

	private static void assertFailure(DashboardActivity activity, Device device, int counter, int status, int message)
			throws Exception {
		// Device.send waits until the app has read and handled the frame, so the dialog can be
		// looked up straight away.
		device.send(counter, status);
		FailureDialogFragment dialog = TestSupport.fragment(activity, "DIALOG_FAILURE");
		TextView content = (TextView) dialog.getDialog().findViewById(R.id.dialog_content);
		assertEquals(activity.getString(message), content.getText().toString());
		// Pressing OK and idling dismisses the dialog, so the next call finds the new dialog and
		// not this one.
		dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
		TestSupport.idle();
	}

	@Test
	public void lostConnectionGoesBackToTheConnectScreen() throws Exception {
		Device.pair("G940E");
		DashboardActivity activity = TestSupport.start(DashboardActivity.class, null);
		activity.bluetoothConnect();
		// Dropping the link makes the app's next read fail, and that failure must produce the
		// disconnect toast.
		Device.awaitConnection().disconnect();

		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.dialog_failure_disconnected), ShadowToast.getTextOfLatestToast());
		Intent next = TestSupport.nextStarted(activity);
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
		// The flags must equal exactly NEW_TASK | CLEAR_TASK, so the connect screen replaces the
		// whole back stack and no other flag is set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}

	@Test
	public void powerSetInTheTreatmentFormIsSentAsPowerMinusOne() throws Exception {
		Device.pair("G940E");
		DashboardActivity dashboard = TestSupport.start(DashboardActivity.class, null);
		dashboard.bluetoothConnect();
		Device device = Device.awaitConnection();

		// Index 0 is Legs, the first of the default areas in database order.
		Area legs = AreaManager.getInstance(dashboard).getAreasFromDatabase().get(0);
		Intent intent = new Intent().putExtra(TreatmentActivity.ARG_AREA, legs);
		TreatmentActivity form = TestSupport.start(TreatmentActivity.class, intent);
		RatingBar power = (RatingBar) form.findViewById(R.id.rb_power);
		power.setRating(3);
		// The listener is called with fromUser set to true, as it would be for a change made by
		// the user, which is what opens the power-change confirmation.
		power.getOnRatingBarChangeListener().onRatingChanged(power, 3, true);
		TestSupport.idle();
		// The confirmation is a child fragment of the form's "treatment" fragment, so it is found
		// through that fragment's child manager.
		MessageDialogFragment confirm = (MessageDialogFragment) form.getSupportFragmentManager()
				.findFragmentByTag("treatment").getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_POWER_CHANGE");
		confirm.getView().findViewById(R.id.warning_btn_ok).performClick();

		// The form's first power (1) on opening, then the confirmed 3.
		assertArrayEquals(new byte[] {0, 2}, device.received());
	}
}
