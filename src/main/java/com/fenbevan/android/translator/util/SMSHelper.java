/*
 * Lets the user pick a recent inbox SMS and sends its body to the translator screen. getSMS counts
 * and logs each use, then either shows an alert with an install link or asks for READ_SMS. Once
 * the permission is held, getSMSWorker reads a capped number of inbox bodies and lists them in a
 * dialog. Picking an item fills the translator's source text and starts a translation, while
 * cancelling closes the timed "sms" analytics event with a cancelled flag.
 */
package com.fenbevan.android.translator.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SMSHelper {

	/**
	 * Preference key counting how many times getSMS has run; the value read before the increment
	 * is also sent with the analytics event.
	 */
	public static final String SMS_USAGE_COUNT = "smsUsageCount";

	private static final int RC_SETTINGS_SCREEN = 8910;

	public static void getSMS() {

		// The default of 1 makes the first call log 1 and store 2, so the logged value is the
		// number of this use.
		int usageCountSMS = TranslatorPreferences.getInt(SMS_USAGE_COUNT, 1);

		TranslatorPreferences.saveInt(SMS_USAGE_COUNT, usageCountSMS + 1);

		// flurryMap is a shared static map, so it is cleared first to drop parameters left over
		// from an earlier event.
		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("package", Utilities.PACKAGE_NAME);
		AnalyticsManager.flurryMap.put("build", Build.VERSION.SDK_INT + "");
		AnalyticsManager.flurryMap.put("sms-usage-count", usageCountSMS + "");

		AnalyticsManager.logTimedEvent("sms", AnalyticsManager.flurryMap);

		final String freeVersion = "com.fenbevan.android.translator.enes.b";

		// Only the package equal to freeVersion goes on to read SMS; any other package gets the
		// alert and returns here.
		if (!Utilities.PACKAGE_NAME.equals(freeVersion)) {

			String message = "SMS Translation feature is available on 'Talking Translator Pro' from App store!";
			AlertManager.showAlertOnUiThread(message, Utilities.getAppInstallUri(true));
			return;
		}

		handleMarshMellowOrNewer();
	}

	private static void handleMarshMellowOrNewer() {

		if (Utilities.debug) {
			Utilities.log("##### SMSHelper: handleMarshMellowOrNewer");
		}

		String rationale = "To translate SMS, the app needs permission to read SMS.";

		// Both the just-granted and the already-held paths lead to getSMSWorker; a denial only
		// logs, so no dialog appears.
		PermissionsManager.requestPermission(Manifest.permission.READ_SMS, rationale, new PermissionsManager.PermissionsCallback() {
			@Override
			public void onPermissionDenied(boolean permanentlyDenied) {
				if (Utilities.debug) {
					Utilities.log("##### SMSHelper: onPermissionDenied: permanentlyDenied = " + permanentlyDenied);
				}
			}

			@Override
			public void onPermissionGranted() {
				if (Utilities.debug) {
					Utilities.log("##### SMSHelper: onPermissionGranted");
				}

				getSMSWorker();
			}

			@Override
			public void hasPermissions() {
				if (Utilities.debug) {
					Utilities.log("##### SMSHelper: hasPermissions");
				}

				getSMSWorker();
			}
		});
	}

	private static void getSMSWorker() {
		List<String> sms;
		try {
			// With limit 15 this returns at most 16 bodies, as traced in readInboxSMSBody; any
			// exception while reading leaves an empty list.
			sms = readInboxSMSBody(GfContextManager.getAppContext(), 15);
		} catch (Exception e) {
			sms = new ArrayList<String>();
			e.printStackTrace();
		}

		// An empty list gets one not-found message so the dialog always has an item; picking it
		// translates that message text.
		if (sms.size() == 0) {
			sms.add(GfContextManager.getActivity().getString(R.string.message_sms_no_found));
		}

		final String items[] = sms.toArray(new String[]{});

		AlertDialog.Builder builder = new AlertDialog.Builder(GfContextManager.getActivity());
		builder.setTitle(GfContextManager.getActivity().getString(R.string.message_pick_message));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				String text = items[item];
				AnalyticsManager.endTimedEvent("translate-sms", null);
				PagerRootFragment.getTranslatorFragment().setSourceText(text);
				PagerRootFragment.getTranslatorFragment().performTranslation();
				dialog.dismiss();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("cancelled", "true");
				AnalyticsManager.endTimedEvent("sms", AnalyticsManager.flurryMap);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reads the body column in the order the inbox cursor returns rows. The size check runs after
	 * each add, so with limit 15 the loop breaks once 16 bodies are held. The finally block closes
	 * the cursor even if a read throws.
	 */
	private static List<String> readInboxSMSBody(Context context, int limit) {
		Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);

		List<String> sms = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				sms.add(c.getString(c.getColumnIndex("body")));

				if (sms.size() > limit) {
					break;
				}
			}
		} finally {
			c.close();
		}
		return sms;
	}
}
