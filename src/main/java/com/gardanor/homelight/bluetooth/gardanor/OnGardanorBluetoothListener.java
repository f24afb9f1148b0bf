package com.gardanor.homelight.bluetooth.gardanor;

/**
 * Every callback runs on the UI thread of the Activity last passed to
 * GardanorBluetooth.getInstance. Power values range from 1 to 8.
 */
public interface OnGardanorBluetoothListener {
	/**
	 * Called on a device state changes (successfully connected, failure...).
	 *
	 * @param state
	 *            the Bluetooth state
	 */
	public void onGardanorBluetoothStateChanged(int state);

	/**
	 * Called on a flash received.
	 */
	public void onGardanorBluetoothFlashing();

	/**
	 * Called on the device lifetime is reached.
	 *
	 * @param counter
	 *            the lifetime counter value
	 */
	public void onGardanorBluetoothLifeEnd(int counter);

	/**
	 * Called on the device charging failure.
	 */
	public void onGardanorBluetoothChargingFailure();

	/**
	 * Called on the device fan failure.
	 */
	public void onGardanorBluetoothFanFailure();

	/**
	 * Called on the device temperature reached.
	 */
	public void onGardanorBluetoothTemperatureHigh();

	/**
	 * Called on the device power changed.
	 */
	public void onGardanorBluetoothPowerChanged(int power);
}
