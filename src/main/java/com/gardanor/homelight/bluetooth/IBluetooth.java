package com.gardanor.homelight.bluetooth;

/**
 * Implemented at every layer, so notifications travel up through each parent and write and cancel
 * travel down to the open socket.
 */
public interface IBluetooth {

	/**
	 * Notify all listeners that the bluetooth line send data.
	 *
	 * @param bytes
	 *            the received data
	 * @param length
	 *            the bytes length
	 */
	public abstract void notifyBluetoothDataReceived(byte[] bytes, int length);

	/**
	 * Notify all listeners that the bluetooth state has changed.
	 *
	 * @param state
	 *            new Bluetooth state
	 */
	public abstract void notifyBluetoothStateChanged(int state);

	/**
	 * Writes a byte array into the Bluetooth.
	 *
	 * @param bytes
	 *            the byte array to write in
	 */
	public abstract void write(byte[] bytes);

	/**
	 * Cancels the Bluetooth connection.
	 */
	public abstract void cancel();

}
