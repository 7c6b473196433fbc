package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.workers.GfContextManager;

/**
 * Alert dialogs on the current activity. Every method may be called from any thread: the dialog
 * is built on the UI thread, and nothing is shown when no activity is there.
 */
public class AlertManager {
	private static AlertDialog internetDialog;

	public static void showAlert(String message) {
		// Not cancelable: only OK closes it.
		showAlert(message, false);
	}

	/**
	 * @param cancelable true if back or a tap outside may close it (long notes such as "What's new")
	 */
	public static void showAlert(final String message, final boolean cancelable) {
		show(new DialogMaker() {
			public AlertDialog create(Activity activity) {
				return new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
						.setPositiveButton("OK", null).create();
			}
		});
	}

	/** One "no internet" alert at a time, however often the request fails. */
	public static void showInternetDialog() {
		show(new DialogMaker() {
			public AlertDialog create(Activity activity) {
				// Runs on the UI thread like every DialogMaker, so this check and the assignment
				// below never race.
				if (internetDialog != null && internetDialog.isShowing()) {
					// Null tells show to display nothing.
					return null;
				}
				internetDialog = new AlertDialog.Builder(activity)
						.setTitle("Internet connection required")
						.setMessage("Please check your internet connection and try again.")
						.setPositiveButton("OK", null).create();
				// Stays referenced after dismissal; isShowing is then false, so the next failure
				// builds a new dialog.
				return internetDialog;
			}
		});
	}

	/** The text colour does not stand out from the background: offers the colour setting. */
	public static void showFontNotCompatibleDialog() {
		show(new DialogMaker() {
			public AlertDialog create(Activity activity) {
				return new AlertDialog.Builder(activity)
						.setMessage("The text color is hard to read on the background color. Please choose another text color.")
						.setPositiveButton("Change color", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PagerRootFragment.showPreferences(true);
							}
						})
						.setNegativeButton("Close", null).create();
			}
		});
	}

	/** An alert whose button opens uri (e.g. a store link). */
	public static void showAlertOnUiThread(final String message, final String uri) {
		show(new DialogMaker() {
			public AlertDialog create(final Activity activity) {
				return new AlertDialog.Builder(activity).setMessage(message)
						.setPositiveButton("Open", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Uses the activity the alert was built on.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
							}
						})
						.setNegativeButton("Close", null).create();
			}
		});
	}

	private interface DialogMaker {
		AlertDialog create(Activity activity);
	}

	private static void show(final DialogMaker dialog) {
		final Activity activity = GfContextManager.getActivity();
		// With no activity, or one that is finishing, the alert is dropped, not queued for later.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Runs at once when already on the UI thread, otherwise posted to it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alert = dialog.create(activity);
				if (alert != null) {
					alert.show();
				}
			}
		});
	}
}
