package com.gardanor.homelight.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns a connected socket. Reads run on this thread and each chunk is passed up; writes run on the
 * caller's thread.
 */
public class BluetoothCommunicationThread extends Thread implements IBluetooth {

	private static final int BUFFER_LENGTH = 512;

	/**
	 * Represents the upper class
	 */
	private final IBluetooth mParent;

	/**
	 * Represents the socket
	 */
	private final BluetoothSocket mSocket;

	/**
	 * Represents the input stream
	 */
	private final InputStream mInStream;

	/**
	 * Represents the output stream
	 */
	private final OutputStream mOutStream;

	/**
	 * Constructor
	 *
	 * @param parent
	 *            the upper class
	 * @param socket
	 *            the socket
	 */
	public BluetoothCommunicationThread(IBluetooth parent, BluetoothSocket socket) {
		mParent = parent;
		mSocket = socket;

		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the input and output streams
		// Use temporary object because member streams are final
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			// This notification runs on the constructing thread, not on this one.
			notifyBluetoothStateChanged(Bluetooth.STATE_ERROR_UNKNOWN);
		}

		mInStream = tmpIn;
		mOutStream = tmpOut;
	}

	@Override
	public void run() {
		// One buffer is reused for every read. Listeners get the same array each time, so they
		// must copy the first length bytes if they keep them.
		byte[] buffer = new byte[BUFFER_LENGTH];
		int bytes;

		// Notify the connection is established
		notifyBluetoothStateChanged(Bluetooth.STATE_READY);

		// Keep listening to the InputStream while connected
		while (true) {
			try {
				// Read from the InputStream
				bytes = mSocket.getInputStream().read(buffer);

				// Only non-negative counts are forwarded. A count of 0 is forwarded as an empty
				// chunk.
				if (bytes > -1)
					notifyBluetoothDataReceived(buffer, bytes);
			} catch (IOException e) {
				// Any read error ends the thread, including the one a local cancel causes by
				// closing the socket, and it is always reported as STATE_ERROR_DISCONNECTED.
				notifyBluetoothStateChanged(Bluetooth.STATE_ERROR_DISCONNECTED);
				break;
			}
		}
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
		try {
			// Errors are swallowed, so the caller never learns that a write failed.
			mOutStream.write(bytes);
		} catch (Exception e) {}
	}

	@Override
	public void cancel() {
		try {
			mInStream.close();
			mOutStream.close();
			mSocket.close();
		} catch (IOException e) {}
	}
}
