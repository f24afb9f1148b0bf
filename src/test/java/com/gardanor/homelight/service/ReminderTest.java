/*
 * Robolectric tests for the reminder that NotificationService posts when an alarm intent names an
 * area; the tests read the result back from the shadow NotificationManager. setUp gives each test
 * fresh process state and an intent carrying the first stored area. Each test then creates and
 * starts the service with start id 7.
 */
package com.gardanor.homelight.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reminder that the next-treatment alarm starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private Context mContext;
	private Intent mAlarm;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mContext = RuntimeEnvironment.getApplication();
		// The first stored area is the one the reminder text calls "Legs".
		Area legs = AreaManager.getInstance(mContext).getAreasFromDatabase().get(0);
		mAlarm = TestSupport.parcelled(new Intent(mContext, NotificationService.class).putExtra(NotificationService.ARG_AREA, legs));
	}

	private NotificationManager notifications() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void reminderNamesTheAreaAndOpensTheDashboard() {
		Robolectric.buildService(NotificationService.class, mAlarm).create().startCommand(0, 7);

		// The reminder is expected under id 7, the same number passed as the start id above.
		Notification notification = shadowOf(notifications()).getNotification(7);
		assertEquals("Treatment reminder", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your Legs area is ready for its next treatment.", notification.extras.getString(Notification.EXTRA_TEXT));
		// Masking checks only the auto-cancel bit, so other flags may be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noReminderWhenNotificationsAreOff() {
		// The preference is turned off before the service starts, so the service must read it at
		// start time.
		PreferencesHelper.setPushNotif(mContext, false);

		Robolectric.buildService(NotificationService.class, mAlarm).create().startCommand(0, 7);

		assertEquals(0, shadowOf(notifications()).size());
	}
}
