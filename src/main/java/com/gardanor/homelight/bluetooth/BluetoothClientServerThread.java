/*
 * Base for the client and server connection threads. Its notify calls pass state and data up to
 * the parent IBluetooth, and write and cancel go down to the BluetoothCommunicationThread that a
 * subclass creates once a socket connects. Until that thread exists, write and cancel do nothing
 * here.
 */
package com.gardanor.homelight.bluetooth;

public abstract class BluetoothClientServerThread extends Thread implements IBluetooth {

	private IBluetooth mParent;
	protected BluetoothCommunicationThread mBluetoothCommunicationThread;

	public BluetoothClientServerThread(IBluetooth parent) {
		mParent = parent;
	}

	@Override
	public void notifyBluetoothDataReceived(byte[] bytes, int length) {
		if (mParent != null)
			mParent.notifyBluetoothDataReceived(bytes, length);
	}

	@Override
	public void notifyBluetoothStateChanged(int state) {
		if (mParent != null)
			mParent.notifyBluetoothStateChanged(state);
	}

	@Override
	public void write(byte[] bytes) {
		if (mBluetoothCommunicationThread != null)
			mBluetoothCommunicationThread.write(bytes);
	}

	@Override
	public void cancel() {
		if (mBluetoothCommunicationThread != null)
			mBluetoothCommunicationThread.cancel();
	}
}
