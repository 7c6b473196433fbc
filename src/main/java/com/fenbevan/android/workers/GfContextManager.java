package com.fenbevan.android.workers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Process-wide holder of the application context and the activity currently shown.
 */
public class GfContextManager {
	private static Context appContext;
	private static FragmentActivity activity;

	/**
	 * The registered activity, or null when none is (e.g. in the alarm service).
	 */
	public static FragmentActivity getActivity() {
		return activity;
	}

	public static void setActivity(FragmentActivity pActivity) {
		activity = pActivity;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		// Keeps the application context, not the one passed in, so an activity given here is not
		// retained.
		appContext = context.getApplicationContext();
	}
}
