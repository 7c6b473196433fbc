/* Stand-in for the logger of Google's Flurry mediation adapter (its library is not served): writes
 * the adapter's debug lines to the device log. */
package com.google.ads.mediation.flurry.a.e;

import android.util.Log;

public final class a {
	public static void a(String tag, String message) {
		Log.d(tag, message);
	}

	public static void a(String tag, String message, Throwable throwable) {
		Log.d(tag, message, throwable);
	}
}
