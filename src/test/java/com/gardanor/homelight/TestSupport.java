package com.gardanor.homelight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;

import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.bluetooth.Bluetooth;
import com.gardanor.homelight.bluetooth.gardanor.GardanorBluetooth;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh process for each test, intents marshalled as Android does, and the
 * main looper run on demand.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Clears the app's process-wide state, as a new process starts with. */
	public static void newProcess() {
		setStatic(AreaManager.class, "mInstance", null);
		setStatic(GardanorBluetooth.class, "mInstance", null);
		setStatic(Bluetooth.class, "mInstance", null);
		setStatic(DashboardActivity.class, "mShowWarning", false);
		BaseActivity.setIsBluetoothDevice(false);
	}

	/** The area at index in the database, after sessions at these powers, read back from it. */
	public static Area areaAfterSessions(int index, int... powers) {
		AreaManager manager = AreaManager.getInstance(RuntimeEnvironment.getApplication());
		Area area = manager.getAreasFromDatabase().get(index);
		area.setTreatmentNumber(powers.length);
		manager.updateAreaToDatabase(area);
		for (int power : powers) {
			History history = new History();
			history.setDate(new Date());
			history.setPower(power);
			history.setFlashNumber(30);
			history.setRefArea(area);
			manager.insertHistoryToDatabase(history);
		}
		return manager.getAreasFromDatabase().get(index);
	}

	/** Starts an activity with the extras passed through a Parcel first, as the platform does. */
	public static <T extends Activity> ActivityController<T> controller(Class<T> activityClass, Intent intent) {
		Intent launch = intent == null ? new Intent() : intent;
		launch.setClass(RuntimeEnvironment.getApplication(), activityClass);
		return Robolectric.buildActivity(activityClass, parcelled(launch)).setup();
	}

	/** Starts an activity as controller does, and lets it draw. */
	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = controller(activityClass, intent).get();
		// One frame, so the views are laid out.
		idle(20);
		return activity;
	}

	public static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(TestSupport.class.getClassLoader());
		return copy;
	}

	/** Runs what is posted to the main looper, with the given delay passed first. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity started from this one, opened the way Android would open it. */
	public static Intent nextStarted(Activity activity) {
		idle(500);
		return shadowOf(activity).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, String tag) {
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void setStatic(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
