/* Stand-in for EasyPermissions (not served): runtime permission check, request (with the rationale shown
 * first when the system says so) and dispatch of the result to PermissionCallbacks, over the framework's
 * Activity permission calls. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {
	/** The activity of the last request; it answers whether a denial is permanent. */
	private static Activity requestingActivity;

	public interface PermissionCallbacks {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	/** Before Android 6 every permission is granted at install. */
	public static boolean hasPermissions(Context context, String... perms) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		for (String perm : perms) {
			if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/** Asks the system for the permissions; shows the rationale first (on the UI thread) when the system says it should be shown. */
	public static void requestPermissions(final Activity activity, final String rationale, final int requestCode, final String... perms) {
		requestingActivity = activity;
		boolean showRationale = false;
		for (String perm : perms) {
			showRationale |= activity.shouldShowRequestPermissionRationale(perm);
		}
		if (showRationale && rationale != null) {
			// the caller may be a worker thread; a dialog needs the UI thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(activity)
							.setMessage(rationale)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.requestPermissions(perms, requestCode);
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
				}
			});
		} else {
			activity.requestPermissions(perms, requestCode);
		}
	}

	/** Splits the result into granted and denied permissions and tells each receiver that is a PermissionCallbacks. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				granted.add(permissions[i]);
			else
				denied.add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty())
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				if (!denied.isEmpty())
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
			}
		}
	}

	/**
	 * True when a denied permission may no longer be asked for ("don't ask again"): the system then
	 * gives no rationale for it. The object is the activity asked, or any other receiver, in which case
	 * the activity of the last request answers.
	 */
	public static boolean somePermissionPermanentlyDenied(Object object, List<String> deniedPermissions) {
		Activity activity = object instanceof Activity ? (Activity) object : requestingActivity;
		if (activity == null)
			return false;
		for (String perm : deniedPermissions) {
			if (!activity.shouldShowRequestPermissionRationale(perm))
				return true;
		}
		return false;
	}
}
