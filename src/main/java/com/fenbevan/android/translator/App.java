package com.fenbevan.android.translator;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Locale;

/**
 * Process start-up that every entry point (activity, boot receiver) runs first.
 */
public class App {
	public static void initializeApplication(Context context) {
		// Set first: the resources loop below reads this app context.
		GfContextManager.setAppContext(context);
		Utilities.setAppVersionInfo(context);
		Utilities.BuildConfig_FLAVOR = "google";
		// The language chosen in Settings -> App language (a long name such as "Spanish")
		String appLanguage = TranslatorPreferences.getString("appLanguage", null);
		// Null means no app language was chosen, and the device locale stays.
		if (appLanguage != null) {
			Locale locale = new Locale(TranslationLanguageManager.getLangName(appLanguage));
			// Both resource objects are updated, since the given context and the app context may
			// hold separate ones.
			for (Resources res : new Resources[] {context.getResources(), GfContextManager.getAppContext().getResources()}) {
				Configuration config = res.getConfiguration();
				config.setLocale(locale);
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
	}
}
