package com.gardanor.homelight.bluetooth;

/**
 * Called on Bluetooth worker threads. Only the first length bytes are valid, and the array is
 * reused by the next read.
 */
public interface OnBluetoothListener {

	/**
	 * Called when the Bluetooth have received data.
	 *
	 * @param bytes
	 *            the data as bytes
	 * @param length
	 *            the length of the byte array
	 */
	public void onBluetoothDataReceived(byte[] bytes, int length);

	/**
	 * Called when the Bluetooth have changed its state.
	 *
	 * @param state
	 *            the new Bluetooth state
	 */
	public void onBluetoothStateChanged(int state);
}
