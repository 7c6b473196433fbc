/* Stand-in for EasyPermissions' AppSettingsDialog (not served): a dialog explaining why a permission is
 * needed, whose positive button opens this app's page in the system Settings. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
	private final Activity activity;
	private final String rationale;
	private final String title;
	private final String positiveButton;
	private final String negativeButton;
	private final DialogInterface.OnClickListener negativeListener;
	private final int requestCode;

	private AppSettingsDialog(Builder builder) {
		activity = builder.activity;
		rationale = builder.rationale;
		title = builder.title;
		positiveButton = builder.positiveButton;
		negativeButton = builder.negativeButton;
		negativeListener = builder.negativeListener;
		requestCode = builder.requestCode;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(rationale)
				.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivityForResult(intent, requestCode);
					}
				})
				.setNegativeButton(negativeButton, negativeListener)
				.show();
	}

	public static class Builder {
		private final Activity activity;
		private final String rationale;
		private String title;
		private String positiveButton;
		private String negativeButton;
		private DialogInterface.OnClickListener negativeListener;
		private int requestCode;

		public Builder(Activity activity, String rationale) {
			this.activity = activity;
			this.rationale = rationale;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text) {
			positiveButton = text;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButton = text;
			negativeListener = listener;
			return this;
		}

		public Builder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(this);
		}
	}
}
