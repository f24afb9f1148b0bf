package com.gardanor.homelight.helper;

import android.os.Build;

/**
 * The public insecure service-record socket exists only from API 10 (GINGERBREAD_MR1). Below it the
 * hidden channel socket is tried first, with the secure service-record socket as the fallback.
 */
public class BluetoothHelper {

	public static boolean shouldUseFixChannel() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public static boolean shouldUseSecure() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;
	}
}
