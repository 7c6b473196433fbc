/*
 * Offers existing users a one-time choice between the dynamic translation layout and the older
 * button layout, and stores the answer through TranslatorPreferences.useDynamicLayout.
 * shouldShowUseDynamicLayoutDialog decides whether to ask, using a shown flag and the usage count.
 * showDynamicLayoutDialog then posts the dialog to the UI thread of the activity held by
 * GfContextManager.
 */
package com.fenbevan.android.translator.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

class DynamicLayoutDialog {
	private static final String DYNAMIC_LAYOUT_ALERT_SHOWN = "DYNAMIC_LAYOUT_ALERT_SHOWN";
	private static final String message = "- New and cleaner look!\n\n- 'Phrasebook' - in many languages!\n\n" +
			"Would you like to try the new dynamic translation? \n* Yes - New UI, automatic translation.\n* No - Old style UI - translate button on screen\n\n" +
			"You can change it any time in 'Preferences' under three dot menu in top right of the app.";

	static void showDynamicLayoutDialog() {
		// The dialog is posted with runOnUiThread, so callers on any thread can request it.
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				showDialog();
			}
		});
	}

	private static void showDialog() {
		// The flag is saved before the dialog is displayed, so a cancelled dialog is not offered
		// again. Cancelling with Back leaves the layout setting unchanged.
		TranslatorPreferences.saveBoolean(DYNAMIC_LAYOUT_ALERT_SHOWN, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(GfContextManager.getActivity());

		builder.setMessage(message)
		.setCancelable(true)
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TranslatorPreferences.useDynamicLayout(false);
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TranslatorPreferences.useDynamicLayout(true);
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** Existing users get the choice to stay with the old layout; new users (no usage yet) are marked as already asked. */
	static boolean shouldShowUseDynamicLayoutDialog() {
		boolean shouldShow = false;
		if ( ! TranslatorPreferences.getBoolean(DYNAMIC_LAYOUT_ALERT_SHOWN, false)) {
			int usageCount = TranslatorPreferences.getInt("usageCount", 0);
			// For example, a usage count of 3 with the flag unset returns true. A count of 0 sets
			// the flag and returns false, and once the flag is set the result is false whatever
			// the count.
			if (usageCount < 1 ) {
				TranslatorPreferences.saveBoolean(DYNAMIC_LAYOUT_ALERT_SHOWN, true);
			} else {
				shouldShow = true;
			}
		}
		return shouldShow;		
	}
}
