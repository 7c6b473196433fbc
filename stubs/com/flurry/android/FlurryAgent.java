/* Stand-in for Flurry's analytics agent (SDK not served): a session is started by Builder.build;
 * once it is, events and timed events go to the device log. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String apiKey;

	public static class Builder {
		// The SDK's own diagnostics switch; the stand-in has no diagnostics of its own.
		public Builder withLogEnabled(boolean logEnabled) {
			return this;
		}

		public void build(Context context, String apiKey) {
			FlurryAgent.apiKey = apiKey;
		}
	}

	public static void logEvent(String event) {
		log("event " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		log("event " + event + " " + parameters);
	}

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		log((timed ? "timed event " : "event ") + event + " " + parameters);
	}

	public static void endTimedEvent(String event) {
		log("end timed event " + event);
	}

	public static void endTimedEvent(String event, Map<String, String> parameters) {
		log("end timed event " + event + " " + parameters);
	}

	private static void log(String message) {
		// Nothing is recorded before a session was built, as the real agent drops such events.
		if (apiKey != null)
			Log.d(TAG, message);
	}
}
