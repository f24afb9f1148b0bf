package com.sollevia.common.util;

import android.util.Log;

/**
 * Debug messages, written to the platform log under one tag.
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void i(String message) {
		Log.i(TAG, message);
	}
}
