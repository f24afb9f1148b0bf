/*
 * Static getters and setters over the app's default SharedPreferences for four values: a first-use
 * flag, a push notification switch, the last skin type and the last device model. Each setter
 * writes with commit, which blocks until the value is saved, and each getter supplies a fixed
 * default when the key was never written. The class holds no state; callers pass any Context.
 */
package com.gardanor.homelight.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

	// ************************************************************************
	// *                               PREFERENCES                            *
	// ************************************************************************

	private static final String PREFERENCE_FIRSTUSE = "PREFERENCE_FIRSTUSE";
	/**
	 * The keys are stored as given, so renaming one leaves values already saved under the old name
	 * unread.
	 */
	private static final String PREFERENCE_GENERAL_PUSH_NOTIFICATIONS = "PREFERENCE_GENERAL_PUSH_NOTIFICATIONS";
	private static final String PREFERENCE_LAST_SKIN_TYPE = "PREFERENCE_LAST_SKIN_TYPE";
	private static final String PREFERENCE_LASTDEVICE_MODEL = "PREFERENCE_LASTDEVICE_MODEL";

	public static void setIsNotFirstUse(Context context, boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The boolean is stored exactly as passed, and getIsNotFirstUse reads the same key back.
		sharedPrefs.edit().putBoolean(PREFERENCE_FIRSTUSE, value).commit();
	}

	public static boolean getIsNotFirstUse(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so a fresh install reads false until setIsNotFirstUse is called with
		// true.
		return sharedPrefs.getBoolean(PREFERENCE_FIRSTUSE, false);
	}

	public static void setPushNotif(Context context, boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPrefs.edit().putBoolean(PREFERENCE_GENERAL_PUSH_NOTIFICATIONS, value).commit();
	}

	public static boolean getPushNotif(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so notifications count as enabled until a false value is saved.
		return sharedPrefs.getBoolean(PREFERENCE_GENERAL_PUSH_NOTIFICATIONS, true);
	}

	public static void setLastSkinType(Context context, int value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPrefs.edit().putInt(PREFERENCE_LAST_SKIN_TYPE, value).commit();
	}

	public static int getLastSkinType(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 means no skin type was ever saved. TreatmentRulesManager only uses a previous skin
		// type above 0, so -1 counts as unknown there.
		return sharedPrefs.getInt(PREFERENCE_LAST_SKIN_TYPE, -1);
	}

	public static void setLastDeviceModel(Context context, int value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPrefs.edit().putInt(PREFERENCE_LASTDEVICE_MODEL, value).commit();
	}

	public static int getLastDeviceModel(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 means no device model was ever saved.
		return sharedPrefs.getInt(PREFERENCE_LASTDEVICE_MODEL, -1);
	}
}
