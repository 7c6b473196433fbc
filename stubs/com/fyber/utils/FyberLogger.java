/* Stand-in for the Fyber SDK's logger (SDK not served): debug lines go to the device log once logging
 * is enabled. */
package com.fyber.utils;

import android.util.Log;

public final class FyberLogger {
	private static boolean enabled;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String message) {
		if (enabled)
			Log.d(tag, message);
	}
}
