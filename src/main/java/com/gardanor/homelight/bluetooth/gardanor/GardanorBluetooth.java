/*
 * Finds a device whose name starts with G94, connects to it through the Bluetooth singleton, and
 * turns each 5-byte frame it sends into listener callbacks on the UI thread. connect tries paired
 * devices first and falls back to a discovery whose receiver is registered on the stored Activity.
 * Bluetooth calls onBluetoothStateChanged and onBluetoothDataReceived from its connection threads.
 * These update mReady and the per-frame fields, then post listener calls with runOnUiThread.
 * getInstance must run before connect or any notification, since it stores the Activity these
 * need.
 */
package com.gardanor.homelight.bluetooth.gardanor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardanor.homelight.bluetooth.Bluetooth;
import com.gardanor.homelight.bluetooth.OnBluetoothListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GardanorBluetooth implements OnBluetoothListener {

	/**
	 * Matches any name beginning with "G94", such as "G94-A1"; "XG94" does not match.
	 */
	private static final String REGEX_DEVICE_NAME = "^G94(.)*$";

	private boolean deviceFound = false;

	private Bluetooth mBluetooth = Bluetooth.getInstance();

	private static final UUID SDP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Static, and replaced on every getInstance call, so receivers and UI posts use the Activity
	 * passed last.
	 */
	private static Activity mActivity;

	/**
	 * Instance
	 */
	private static GardanorBluetooth mInstance = null;

	private List<OnGardanorBluetoothListener> mListeners = new ArrayList<OnGardanorBluetoothListener>();

	private boolean mReady = false;

	/**
	 * The value -1 means no frame has arrived yet, so the first frame never reports flashing.
	 */
	private int mLifeCounter = -1;
	/**
	 * Counts consecutive frames with bit 5 clear. Because it starts at -1, the first such run
	 * needs 11 frames to reach 10; after a reset to 0, it needs 10.
	 */
	private int mCountVoltageAtZero = -1;
	/**
	 * Decoded power is always 1 to 8, so starting at 0 makes the first frame report a power
	 * change.
	 */
	private int mPower = 0;
	/**
	 * Defaults to 0. A value from 1 to 5 makes every frame whose power differs from it report a
	 * change, even when the power is steady.
	 */
	private int mForcePower;

	/**
	 * Return a singleton instance of GardanorBluetooth.
	 *
	 * @return GardanorBluetooth singleton instance
	 */
	public static GardanorBluetooth getInstance(Activity context) {
		// The Activity is stored even when the instance already exists.
		mActivity = context;

		if (mInstance == null) {
			synchronized (Bluetooth.class) {
				if (mInstance == null)
					mInstance = new GardanorBluetooth();
			}
		}

		return mInstance;
	}

	/**
	 * Constructor.
	 */
	private GardanorBluetooth() {
		// Runs once because the instance is a singleton. Registering here means every state and
		// data event from Bluetooth reaches this object.
		mBluetooth.init();
		mBluetooth.setOnBluetoothListener(this);
	}

	/**
	 * Try to check if a bonded device Bluetooth matches the Gardanor requirements (name and protocol), and connect it if found. Otherwise, it starts discovering Bluetooth devices on the
	 * air.
	 */
	public void connect() {
		boolean found = false;

		// Reset so the discovery receiver starts each search with no match recorded.
		deviceFound = false;

		// First we look on paired devices
		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

		for (BluetoothDevice device : devices) {
			if (device.getName() == null)
				continue;

			Pattern pattern = Pattern.compile(REGEX_DEVICE_NAME);
			Matcher matcher = pattern.matcher(device.getName());

			if (matcher.matches()) {
				found = true;
				deviceFound = true;
				mBluetooth.connect(device, SDP_UUID);
				break;
			}
		}

		// Not found? Let's try a discovery
		if (!found) {
			// On a matching ACTION_FOUND, it connects and cancels discovery. On
			// ACTION_DISCOVERY_FINISHED, it reports a failure if nothing matched, then unregisters
			// itself.
			BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String sAction = intent.getAction();
					if (BluetoothDevice.ACTION_FOUND.equals(sAction)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

						if (device != null && device.getName() != null) {
							Pattern pattern = Pattern.compile(REGEX_DEVICE_NAME);
							Matcher matcher = pattern.matcher(device.getName());

							if (matcher.matches()) {
								deviceFound = true;
								mBluetooth.connect(device, SDP_UUID);
								BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
							}
						}
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(sAction)) {
						if (!deviceFound) {
							// Called directly, so a failed search takes the same path as a
							// connection error: mReady becomes false and listeners are told.
							onBluetoothStateChanged(Bluetooth.STATE_ERROR_UNKNOWN);
						}
						// Each discovery ends here, so its receiver goes with it.
						context.unregisterReceiver(this);
					}
				};
			};

			// Register the BroadcastReceiver for ACTION_FOUND
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			// Nécessite l'accès au via l'activity en paramètre...
			mActivity.registerReceiver(broadcastReceiver, intentFilter);

			// Discovery runs asynchronously, and its results reach only the receiver above.
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
		}
	}

	public boolean isReady() {
		return mReady;
	}

	public void forcePower(int power) {
		mForcePower = power;
	}

	public void sendPower(int power) {
		// Level 1 is sent as byte 0 and level 8 as byte 7.
		int argumentPowerValue = power - 1;

		byte b[] = {(byte) argumentPowerValue};

		mBluetooth.write(b);
	}

	/**
	 * Close the GardanorBluetooth.
	 */
	public void close() {
		// Bluetooth.cancel also clears its singleton, but this object keeps the old reference in
		// mBluetooth.
		if (mBluetooth != null)
			mBluetooth.cancel();
	}

	public void setOnGardanorBluetoothListener(OnGardanorBluetoothListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void removeOnGardanorBluetoothListener(OnGardanorBluetoothListener listener) {
		mListeners.remove(listener);
	}

	public void notifyGardanorBluetoothFlashing() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothFlashing();
				}
			}
		});
	}

	/**
	 * lifeCounter is final so the posted Runnable can capture it.
	 */
	public void notifyGardanorBluetoothEndLife(final int lifeCounter) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothLifeEnd(lifeCounter);
				}
			}
		});
	}

	public void notifyGardanorBluetoothChargingFailure() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothChargingFailure();
				}
			}
		});
	}

	public void notifyGardanorBluetoothFanFailure() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothFanFailure();
				}
			}
		});
	}

	public void notifyGardanorBluetoothTemperatureHigh() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothTemperatureHigh();
				}
			}
		});
	}

	public void notifyGardanorBluetoothPowerChanged(final int newPower) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothPowerChanged(newPower);
				}
			}
		});
	}

	@Override
	public void onBluetoothStateChanged(final int state) {
		// Any other state leaves mReady unchanged but is still passed to listeners.
		switch (state) {
			case Bluetooth.STATE_ERROR_DISCONNECTED:
			case Bluetooth.STATE_ERROR_UNKNOWN:
				mReady = false;
				break;
			case Bluetooth.STATE_READY:
				mReady = true;
				break;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnGardanorBluetoothListener listener : mListeners) {
					listener.onGardanorBluetoothStateChanged(state);
				}
			}
		});
	}

	@Override
	public void onBluetoothDataReceived(byte[] bytes, int length) {
		int lifeCounter;
		boolean flashing = false;
		boolean lifeEnd = false;
		boolean fanFailure = false;
		boolean temperatureHigh = false;
		boolean chargingFailure = false;
		boolean powerChanged = false;
		int power;

		// A frame of any other length is ignored, and no state changes.
		if (length == 5) {
			// Reads bytes 0 to 3 as a little-endian 32-bit value. For example, bytes F4 01 00 00
			// in hex give 500. Byte 3 needs no mask because its bits fill the top of the int.
			lifeCounter = ((bytes[3] << 24) | ((bytes[2] & 0xFF) << 16) | ((bytes[1] & 0xFF) << 8) | (bytes[0] & 0xFF));

			// A counter that differs from the previous frame, such as 1200 then 1201, reports a
			// flash.
			if (mLifeCounter != -1 && mLifeCounter != lifeCounter) {
				flashing = true;
			}

			mLifeCounter = lifeCounter;

			// Reported again on every frame below 500, not only once.
			if (lifeCounter < 500) {
				lifeEnd = true;
			}

			if ((bytes[4] & (1 << 5)) == 0) {
				mCountVoltageAtZero++;

				// The test is equality, so the failure fires once per run of clear bits, on the
				// 10th frame.
				if (mCountVoltageAtZero == 10) {
					chargingFailure = true;
				}
			} else {
				mCountVoltageAtZero = 0;
			}

			if ((bytes[4] & (1 << 4)) == 0) {
				fanFailure = true;
			}

			if ((bytes[4] & (1 << 3)) == 0) {
				temperatureHigh = true;
			}

			// Bits 2 to 0 form a 3-bit number plus 1. For example, low bits 101 give 1 + 4 + 1 =
			// 6.
			power = 1 + ((bytes[4] & (1 << 2)) == 0 ? 0 : 4) + ((bytes[4] & (1 << 1)) == 0 ? 0 : 2) + ((bytes[4] & (1 << 0)) == 0 ? 0 : 1);

			// The mPower check never excludes a frame, because mPower only ever holds 0 or a
			// decoded value from 1 to 8.
			if (mPower != -1 && (mPower != power || (mForcePower >= 1 && mForcePower <= 5 && power != mForcePower))) {
				powerChanged = true;
			}

			mPower = power;

			// Launch listeners
			if (flashing)
				notifyGardanorBluetoothFlashing();

			if (lifeEnd)
				notifyGardanorBluetoothEndLife(lifeCounter);

			if (chargingFailure)
				notifyGardanorBluetoothChargingFailure();

			if (fanFailure)
				notifyGardanorBluetoothFanFailure();

			if (temperatureHigh)
				notifyGardanorBluetoothTemperatureHigh();

			// Each event is posted as its own UI-thread Runnable, in the order of the checks
			// above.
			if (powerChanged)
				notifyGardanorBluetoothPowerChanged(mPower);
		}
	}
}
