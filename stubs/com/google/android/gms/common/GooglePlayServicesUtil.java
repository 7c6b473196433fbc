/* Stand-in for Google Play services' GooglePlayServicesUtil (Play services not served): the stand-in
 * services are always available; an error dialog is a plain alert whose cancel calls the listener. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		if (errorCode == ConnectionResult.SUCCESS || activity == null)
			return false;
		new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setOnCancelListener(cancelListener)
				.show();
		return true;
	}
}
