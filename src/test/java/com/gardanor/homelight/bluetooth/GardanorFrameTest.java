/*
 * These tests feed 5-byte frames straight into GardanorBluetooth.onBluetoothDataReceived, with no
 * socket involved, and check which listener events each frame raises. The test class itself is the
 * listener: every callback is recorded as a short string in call order. The frame helper clears
 * that record, builds the frame as a little-endian life counter followed by one status byte, and
 * idles the looper before copying the events, so callbacks posted to the main thread are counted
 * as well. GardanorBluetooth keeps state between frames (the last counter, the power, and the run
 * of cleared charging bits), so the order of calls within a test matters.
 */
package com.gardanor.homelight.bluetooth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.bluetooth.gardanor.GardanorBluetooth;
import com.gardanor.homelight.bluetooth.gardanor.OnGardanorBluetoothListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules by which GardanorBluetooth turns the device's 5-byte frames into events.
 */
@RunWith(RobolectricTestRunner.class)
public class GardanorFrameTest implements OnGardanorBluetoothListener {

	/**
	 * This list holds the events of the current frame only, because it is cleared at the start of
	 * each frame.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	private GardanorBluetooth mBluetooth;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		// GardanorBluetooth.getInstance needs a context, and a plain Activity built by Robolectric
		// is enough for that.
		mBluetooth = GardanorBluetooth.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		mBluetooth.setOnGardanorBluetoothListener(this);
	}

	/** Sends one frame and returns the events it raised. */
	private List<String> frame(int lifeCounter, int status) {
		mEvents.clear();
		// The counter is split least significant byte first. For example, 0x01020304 becomes 04 03
		// 02 01, and the status byte follows.
		byte[] bytes = {(byte) lifeCounter, (byte) (lifeCounter >> 8), (byte) (lifeCounter >> 16),
				(byte) (lifeCounter >> 24), (byte) status};
		mBluetooth.onBluetoothDataReceived(bytes, 5);
		TestSupport.idle();
		// A copy is returned so that the next frame's clear does not empty a list the test is
		// still comparing.
		return new ArrayList<String>(mEvents);
	}

	@Test
	public void counterSetsABaselineThenEachChangeIsAFlash() {
		// This first frame has no earlier counter, so it raises no flash. It reports power 1,
		// because STATUS_OK has its low bits at 0 and the power is 1 plus the low bits.
		assertEquals(Arrays.asList("power 1"), frame(0x01020304, Device.STATUS_OK));
		assertEquals(Arrays.asList("flash"), frame(0x01020305, Device.STATUS_OK));
		// A repeated counter with an unchanged status raises nothing.
		assertEquals(Arrays.asList(), frame(0x01020305, Device.STATUS_OK));

		// Only 5-byte frames count.
		mBluetooth.onBluetoothDataReceived(new byte[] {9, 9, 9, 9, 0, 0}, 6);
		// This 5-byte frame raises nothing, which shows that the 6-byte frame did not change the
		// stored counter.
		assertEquals(Arrays.asList(), frame(0x01020305, Device.STATUS_OK));

		// End of life is reported below 500, on every such frame.
		assertEquals(Arrays.asList("flash"), frame(500, Device.STATUS_OK));
		// The counter going from 500 to 499 is a change, so it raises a flash. Because 499 is
		// below 500, it also raises the end-of-life alert with that counter.
		assertEquals(Arrays.asList("flash", "life end 499"), frame(499, Device.STATUS_OK));
		// Repeating 499 raises no flash, but it raises the end-of-life alert again.
		assertEquals(Arrays.asList("life end 499"), frame(499, Device.STATUS_OK));
	}

	@Test
	public void clearedStatusBitsRaiseTheirAlerts() {
		// This frame sets the baseline, and its events are ignored.
		frame(1000, Device.STATUS_OK);
		assertEquals(Arrays.asList("fan"), frame(1000, Device.STATUS_OK & ~0x10));
		// The fan alert repeats on every frame with its bit cleared, unlike the charging alert.
		assertEquals(Arrays.asList("fan"), frame(1000, Device.STATUS_OK & ~0x10));
		assertEquals(Arrays.asList("temperature"), frame(1000, Device.STATUS_OK & ~0x08));

		// Charging fails once a run of cleared charging bits reaches ten, and only then.
		for (int i = 1; i < 10; i++) {
			assertEquals(Arrays.asList(), frame(1000, Device.STATUS_OK & ~0x20));
		}
		assertEquals(Arrays.asList("charging"), frame(1000, Device.STATUS_OK & ~0x20));
		// The eleventh cleared frame raises nothing, because the charging failure is reported once
		// per run.
		assertEquals(Arrays.asList(), frame(1000, Device.STATUS_OK & ~0x20));
		// A frame with the charging bit set ends the run, so the count starts again from one.
		frame(1000, Device.STATUS_OK);
		for (int i = 1; i < 10; i++) {
			frame(1000, Device.STATUS_OK & ~0x20);
		}
		assertEquals(Arrays.asList("charging"), frame(1000, Device.STATUS_OK & ~0x20));
	}

	@Test
	public void firstRunOfClearedChargingBitsNeedsElevenFrames() {
		// On a fresh instance the first run needs eleven frames (these ten plus the one checked
		// below), one more than a run that follows a frame with the bit set.
		for (int i = 0; i < 10; i++) {
			frame(1000, Device.STATUS_OK & ~0x20);
		}
		assertEquals(Arrays.asList("charging"), frame(1000, Device.STATUS_OK & ~0x20));
	}

	@Test
	public void powerIsOnePlusTheLowBitsAndAForcedPowerIsHeldTo() {
		frame(1000, Device.STATUS_OK);
		// A low-bits value of 0x05 gives a power of 1 + 5 = 6.
		assertEquals(Arrays.asList("power 6"), frame(1000, Device.STATUS_OK | 0x05));
		assertEquals(Arrays.asList(), frame(1000, Device.STATUS_OK | 0x05));

		// While a power of 1 to 5 is forced, any other reported power is raised again.
		mBluetooth.forcePower(3);
		// The same frame that raised nothing before now raises "power 6", because it differs from
		// the forced power of 3.
		assertEquals(Arrays.asList("power 6"), frame(1000, Device.STATUS_OK | 0x05));
		assertEquals(Arrays.asList("power 3"), frame(1000, Device.STATUS_OK | 0x02));
		assertEquals(Arrays.asList(), frame(1000, Device.STATUS_OK | 0x02));
		mBluetooth.forcePower(0);
		// After forcePower(0) removes the forced power, a report equal to the current power of 3
		// raises nothing.
		assertEquals(Arrays.asList(), frame(1000, Device.STATUS_OK | 0x02));
	}

	@Override
	public void onGardanorBluetoothStateChanged(int state) {
		// State events are recorded too, although none of these frames produces one.
		mEvents.add("state " + state);
	}

	@Override
	public void onGardanorBluetoothFlashing() {
		mEvents.add("flash");
	}

	@Override
	public void onGardanorBluetoothLifeEnd(int counter) {
		mEvents.add("life end " + counter);
	}

	@Override
	public void onGardanorBluetoothChargingFailure() {
		mEvents.add("charging");
	}

	@Override
	public void onGardanorBluetoothFanFailure() {
		mEvents.add("fan");
	}

	@Override
	public void onGardanorBluetoothTemperatureHigh() {
		mEvents.add("temperature");
	}

	@Override
	public void onGardanorBluetoothPowerChanged(int power) {
		mEvents.add("power " + power);
	}
}
