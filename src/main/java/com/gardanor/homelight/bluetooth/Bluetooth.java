package com.gardanor.homelight.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single shared object owning at most one client or server thread; every data or state callback
 * from that thread is passed to all registered listeners in order.
 */
public class Bluetooth implements IBluetooth {

	public static final int STATE_READY = 0;
	public static final int STATE_ERROR_UNKNOWN = 1;
	public static final int STATE_ERROR_DISCONNECTED = 2;

	/**
	 * Bluetooth instance
	 */
	private static Bluetooth mInstance = null;

	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private List<OnBluetoothListener> mListeners = new CopyOnWriteArrayList<OnBluetoothListener>();

	private BluetoothClientServerThread mThread;

	/**
	 * Return a singleton instance of Bluetooth.
	 *
	 * @return Bluetooth singleton instance
	 */
	public static Bluetooth getInstance() {
		if (mInstance == null) {
			synchronized (Bluetooth.class) {
				if (mInstance == null)
					mInstance = new Bluetooth();
			}
		}

		return mInstance;
	}

	/**
	 * Constructor.
	 */
	private Bluetooth() {}

	/**
	 * Add an OnBluetoothListener.
	 *
	 * @param listener
	 *            an OnBluetoothListener
	 */
	public void setOnBluetoothListener(OnBluetoothListener listener) {
		// Duplicates are ignored, so a listener never receives the same callback twice.
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	@Override
	public void notifyBluetoothDataReceived(byte[] bytes, int length) {
		for (int i = 0; i < mListeners.size(); ++i)
			mListeners.get(i).onBluetoothDataReceived(bytes, length);
	}

	@Override
	public void notifyBluetoothStateChanged(int state) {
		for (int i = 0; i < mListeners.size(); ++i)
			mListeners.get(i).onBluetoothStateChanged(state);
	}

	@Override
	public void write(byte[] bytes) {
		if (mThread != null)
			mThread.write(bytes);
	}

	@Override
	public void cancel() {
		if (mThread != null)
			mThread.cancel();

		// The next getInstance call builds a new object with an empty listener list; holders of
		// this reference keep using the old one.
		mInstance = null;
	}

	/**
	 * Initialize the Bluetooth.
	 *
	 * @return true if success
	 */
	public boolean init() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// False when the device has no Bluetooth adapter; getPairedDevices then throws
		// NullPointerException.
		return mBluetoothAdapter != null;
	}

	/**
	 * Get a set of paired devices.
	 *
	 * @return a set of device
	 */
	public Set<BluetoothDevice> getPairedDevices() {
		return mBluetoothAdapter.getBondedDevices();
	}


	/**
	 * Start a new server in order to communicate.
	 *
	 * @param sdpName
	 *            the server SDP name
	 * @param sdpUuid
	 *            the server SDP UUID
	 */
	public void startServer(String sdpName, UUID sdpUuid) {
		// Cancelling the earlier thread first leaves only one connection open; the singleton and
		// its listeners stay.
		if (mThread != null)
			mThread.cancel();
		mThread = new BluetoothServerThread(this, sdpName, sdpUuid);
		mThread.start();
	}

	/**
	 * Try to connect to a device.
	 *
	 * @param device
	 *            Bluetooth device to connect
	 * @param sdpUuid
	 *            the server SDP UUID
	 */
	public void connect(BluetoothDevice device, UUID sdpUuid) {
		// As in startServer, the earlier thread is cancelled before it is replaced.
		if (mThread != null)
			mThread.cancel();
		mThread = new BluetoothClientThread(this, device, sdpUuid);
		mThread.start();
	}

	/**
	 * Write a string.
	 *
	 * @param text
	 *            text to send
	 */
	public void write(String text) {
		// Encodes with the platform default charset.
		write(text.getBytes());
	}
}
