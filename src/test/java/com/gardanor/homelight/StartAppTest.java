/*
 * Finds the launcher activity by resolving the MAIN/LAUNCHER intent against the app's manifest,
 * runs it through setup, and counts the items in the model list. The test therefore follows
 * whichever activity the manifest marks.
 */
package com.gardanor.homelight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;

/**
 * Starts the app as Android does: the manifest's launcher activity, which shows the model list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherShowsTheModelList() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is used; if nothing matches, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher).setup();
		// Runs the work posted to the main looper during startup, such as fragment transactions.
		shadowOf(Looper.getMainLooper()).idle();

		RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
		// Measuring and laying out at 1080 by 1920 lets the recycler attach rows, and the printed
		// child count reports them; the asserted count comes from the adapter and does not depend
		// on layout.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		assertEquals(15, list.getAdapter().getItemCount());
		System.out.println("Launcher " + launcher.getSimpleName() + " shows " + list.getChildCount() + " rows of models");
	}
}
