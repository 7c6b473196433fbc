package com.fenbevan.android.translator;

import android.content.Context;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Process start-up that every entry point (activity, boot receiver) runs first.
 */
public class App {
	public static void initializeApplication(Context context) {
		GfContextManager.setAppContext(context);
		Utilities.setAppVersionInfo(context);
		Utilities.BuildConfig_FLAVOR = "google";
	}
}
