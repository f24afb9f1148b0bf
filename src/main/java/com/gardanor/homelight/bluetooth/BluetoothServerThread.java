package com.gardanor.homelight.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Listens under sdpName and sdpUuid and serves only the first accepted connection. The listening
 * socket stays open until cancel.
 */
public class BluetoothServerThread extends BluetoothClientServerThread {

	private final BluetoothServerSocket mServerSocket;

	public BluetoothServerThread(IBluetooth parent, String sdpName, UUID sdpUuid) {
		super(parent);

		// Use a temporary object that is later assigned to mServerSocket, because mServerSocket is final
		BluetoothServerSocket tmp = null;

		try {
			tmp = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(sdpName, sdpUuid);
		} catch (IOException e) {
			e.printStackTrace();
			notifyBluetoothStateChanged(Bluetooth.STATE_ERROR_UNKNOWN);
		}
		mServerSocket = tmp;
	}

	@Override
	public void cancel() {
		super.cancel();
		cancelMainThread();
	}

	@Override
	public void run() {
		BluetoothSocket socket;

		// The constructor has already reported a listening socket that could not be made.
		if (mServerSocket == null)
			return;

		// Keep listening until exception occurs or a socket is returned
		while (true) {
			try {
				// Blocks until a client connects; closing the server socket in cancel makes this
				// throw, which ends the loop.
				socket = mServerSocket.accept();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			// If a connection was accepted
			if (socket == null)
				continue;

			mBluetoothCommunicationThread = new BluetoothCommunicationThread(this, socket);
			mBluetoothCommunicationThread.start();

			// After one connection is handed off, listening stops.
			break;
		}
	}

	/**
	 * It will cancel the listening socket, and cause the thread to finish.
	 */
	private void cancelMainThread() {
		try {
			if (mServerSocket != null)
				mServerSocket.close();
		} catch (IOException e) {}
	}
}
