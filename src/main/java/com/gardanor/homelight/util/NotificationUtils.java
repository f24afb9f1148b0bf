/*
 * Posts a reminder notification that opens the dashboard. The caller's id keys both the
 * notification and its pending intent.
 */
package com.gardanor.homelight.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.gardanor.homelight.activity.DashboardActivity;

public class NotificationUtils {

	/**
	 * Posts a notification under id; a tap opens the dashboard and removes the notification.
	 */
	public static void notification(Context context, int id, String title, String content) {
		Intent intent = new Intent(context, DashboardActivity.class);
		// The id is also the request code, so each id gets its own PendingIntent; with flags 0, an
		// existing one for the same id is reused as it is.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifying again with the same id replaces the notification already shown.
		manager.notify(id, builder.build());
	}
}
