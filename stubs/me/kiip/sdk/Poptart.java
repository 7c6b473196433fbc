/* Stand-in for Kiip's Poptart (SDK not served): a reward offer, shown as a dialog whose "Claim" button
 * hands the reward to Kiip's OnContentListener; the show and dismiss listeners follow the dialog. */
package me.kiip.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class Poptart {
	private static int transactions;

	private final String momentId;
	private final int quantity;
	private DialogInterface.OnShowListener onShowListener;
	private DialogInterface.OnDismissListener onDismissListener;

	Poptart(String momentId, int quantity) {
		this.momentId = momentId;
		this.quantity = quantity;
	}

	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		this.onShowListener = listener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	void show(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Reward")
				.setMessage("You earned " + quantity + " for " + momentId)
				.setPositiveButton("Claim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Kiip kiip = Kiip.getInstance();
						if (kiip != null && kiip.onContentListener != null)
							kiip.onContentListener.onContent(kiip, momentId, quantity, "transaction-" + (++transactions), "");
					}
				})
				.setNegativeButton("Later", null)
				.create();
		dialog.setOnShowListener(onShowListener);
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}
}
