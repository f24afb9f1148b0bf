/*
 * Started with an Area extra, it posts one reminder notification naming that area when push
 * notifications are enabled in preferences, then stops itself.
 */
package com.gardanor.homelight.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gardanor.homelight.R;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.util.NotificationUtils;

public class NotificationService extends Service{
	
	public static final String ARG_AREA = "ARG_AREA";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if (PreferencesHelper.getPushNotif(NotificationService.this)) {
			Area area = intent.getParcelableExtra(ARG_AREA);
			
			String title = getResources().getString(R.string.notif_title);
			String content = String.format(getResources().getString(R.string.notif_content), area.getName(NotificationService.this));
			
			// startId is passed on as the notification id argument.
			NotificationUtils.notification(NotificationService.this, startId, title, content);
		}

		// Stops only if no later start request has arrived since this one. START_NOT_STICKY keeps
		// the system from restarting the service after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
