/*
 * Shows one-time startup messages the first time each app version name runs, tracked by a boolean
 * in TranslatorPreferences whose key includes the version. runOnce checks color compatibility on
 * every call. Only on a version's first run does it schedule a delayed billing check, show the
 * changes alert, possibly show the layout choice and the font alert, and then save the flag.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;

import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.TimerTask;

public class RunOnce {

	/**
	 * Built once when the class loads; the offline dictionary line is included only where that
	 * feature is supported.
	 */
	private static final String message =
			"What's new: \n\n" +
			"- New - Visual translator!\n\n" +
			"- New: Flashcards - build your vocabulary\n" +
			(Utilities.isOfflineDictionarySupported() ? "- Offline dictionary - remember to download the free language packs!\n\n" : "") +
			"- New and cleaner look!\n" +
			"-- Turn off auto translation in settings.\n\n" +
			"- 'Word of the Day' - plus widget and wallpaper!\n\n" +
			"- 'Phrasebook' - in many languages!\n\n" +
			"- New white background - Change to dark background under three-dot menu => Preferences => Background color\n\n" +
			"- 'Tutorial' - Learn the features of translator. You can always access tutorial later via three dot menu in top right of the app!\n" ;

	public static void runOnce() {
		// The key includes the version name, so each new version name shows these dialogs once
		// more.
		String ranOnceKey = "ranOnce-" + Utilities.APP_VERSION_NAME;
		boolean ranOnce = TranslatorPreferences.getBoolean(ranOnceKey, false);

		// Called before the flag check, so it runs on every launch, not only the first.
		boolean isFontColorCompatible = TranslatorPreferences.checkColorCompatibilityIfUpgrading();

		if ( ! ranOnce) {
			// The billing check runs 3000 ms later on the shared timer. Its exceptions are caught,
			// because an uncaught exception would end the timer's thread.
			Utilities.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						BillingHelper.getPaidApp(true, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 3000);
			
			showRecentChangesDialog();
			if (DynamicLayoutDialog.shouldShowUseDynamicLayoutDialog())
				DynamicLayoutDialog.showDynamicLayoutDialog();
			if (!isFontColorCompatible)
				AlertManager.showFontNotCompatibleDialog();
			
			// Saved once the dialogs have been requested, regardless of how the user answers them.
			TranslatorPreferences.saveBoolean(ranOnceKey, true);			
		}
	}

	private static void showRecentChangesDialog() {
		try {
			// Exceptions are printed and logged rather than thrown, so runOnce still goes on to
			// save its flag.
			AlertManager.showAlert(message, true);
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsManager.logException("Exception", "showRecentChangesDialog", e);

		}
	}

	public static void showMarketingDialog(Activity activity) {
	}
}
