/*
 * Two helpers pass text out of the app. One starts a share chooser from the given activity; the
 * other puts plain text on the system clipboard through the application context.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.workers.GfContextManager;

public class SharingUtilities {

	/** Lets the user pick an app to send text to (subject e.g. the word shared). */
	public static void showShareOptionsDialog(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "Share via"));
	}

	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) GfContextManager.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the current clip; "text" is only the clip's label.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
