package com.gardanor.homelight.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.gardanor.homelight.TestSupport;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The G94x device, played by Robolectric's Bluetooth shadows: a bonded device whose socket's input
 * is fed with 5-byte status frames and whose output is read back.
 */
public final class Device {

	/** Charging, fan and temperature bits set, power 1: nothing to report. */
	public static final int STATUS_OK = 0x38;

	private final BluetoothSocket mSocket;

	private Device(BluetoothSocket socket) {
		mSocket = socket;
	}

	/** Turns Bluetooth on and pairs one device with that name. */
	public static void pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** Waits until the app's connection is up, running the main looper meanwhile. */
	public static Device awaitConnection() {
		TestSupport.await(() -> communicationThread() != null
				&& communicationThread().getState() != Thread.State.NEW);
		return new Device((BluetoothSocket) field(clientThread(), "mSocket"));
	}

	/** Sends one frame and waits until the app has read and handled it. */
	public void send(int lifeCounter, int status) throws IOException {
		OutputStream feeder = shadowOf(mSocket).getInputStreamFeeder();
		feeder.write(new byte[] {(byte) lifeCounter, (byte) (lifeCounter >> 8), (byte) (lifeCounter >> 16),
				(byte) (lifeCounter >> 24), (byte) status});
		feeder.flush();
		InputStream in = mSocket.getInputStream();
		TestSupport.await(() -> {
			try {
				Thread.State state = communicationThread().getState();
				return in.available() == 0 && (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING);
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** The device drops the link: the writing end goes away, so the app's next read fails. */
	public void disconnect() throws InterruptedException {
		Thread lastWriter = new Thread(() -> {
			try {
				shadowOf(mSocket).getInputStreamFeeder().write(0);
				shadowOf(mSocket).getInputStreamFeeder().flush();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		lastWriter.start();
		lastWriter.join();
	}

	/** The bytes the app wrote to the device so far. */
	public byte[] received() throws IOException {
		InputStream sink = shadowOf(mSocket).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return bytes;
	}

	private static Object clientThread() {
		return field(Bluetooth.getInstance(), "mThread");
	}

	private static Thread communicationThread() {
		Object client = clientThread();
		return client == null ? null : (Thread) field(client, "mBluetoothCommunicationThread");
	}

	private static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
