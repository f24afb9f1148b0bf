package com.gardanor.homelight.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.gardanor.homelight.helper.BluetoothHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Opens an RFCOMM connection to one device and hands the connected socket to a
 * BluetoothCommunicationThread.
 */
public class BluetoothClientThread extends BluetoothClientServerThread {

	private final BluetoothSocket mSocket;

	private BluetoothSocket createSocketUsingFixChannel(BluetoothDevice device, UUID sdpUuid) {
		BluetoothSocket tmp = null;

		try {
			// On this path sdpUuid is not used; the socket targets channel 6 directly.
			int channel = 6;
			Class<?> clazz = device.getClass();
			Class<?>[] paramTypes = new Class<?>[] {Integer.TYPE};

			// Reached by reflection. Any failure is printed and returns null, so the constructor
			// falls back to the service-record socket.
			Method m = clazz.getMethod("createInsecureRfcommSocket", paramTypes);

			Object[] params = new Object[] {Integer.valueOf(channel)};

			tmp = (BluetoothSocket) m.invoke(device, params);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return tmp;
	}

	public BluetoothClientThread(IBluetooth parent, BluetoothDevice device, UUID sdpUuid) {
		super(parent);
		BluetoothSocket tmp = null;

		// Use a temporary object that is later assigned to mSocket, because mSocket is final
		if (BluetoothHelper.shouldUseFixChannel()) {
			tmp = createSocketUsingFixChannel(device, sdpUuid);
		}

		if (tmp == null) {
			try {
				if (BluetoothHelper.shouldUseSecure()) {
					tmp = device.createRfcommSocketToServiceRecord(sdpUuid);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(sdpUuid);
				}
			} catch (Exception e) {
				notifyBluetoothStateChanged(Bluetooth.STATE_ERROR_UNKNOWN);
			}
		}

		mSocket = tmp;
	}

	@Override
	public void cancel() {
		// The communication thread is closed first, then this socket. Closing the socket also
		// aborts a connect that is still blocking in run.
		super.cancel();
		cancelMainThread();
	}

	@Override
	public void run() {
		// Cancel discovery because it will slow down the connection
		while (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

			// Wait 500ms because the process is not instantaneous in the Bluetooth adapter!
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
		}

		// The constructor has already reported a socket that could not be made.
		if (mSocket == null)
			return;

		try {
			// Connect the device through the socket.
			// This will block until it succeeds or throws an exception
			mSocket.connect();
		} catch (IOException connectException) {
			// Unable to connect; close the socket and get out
			connectException.printStackTrace();
			// Listeners hear of the failure before the socket closes, and no communication thread
			// is started.
			notifyBluetoothStateChanged(Bluetooth.STATE_ERROR_UNKNOWN);
			cancelMainThread();
			return;
		}

		// Passing this as parent routes its callbacks through here up to Bluetooth.
		mBluetoothCommunicationThread = new BluetoothCommunicationThread(this, mSocket);
		mBluetoothCommunicationThread.start();
	}

	private void cancelMainThread() {
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {}
	}
}
