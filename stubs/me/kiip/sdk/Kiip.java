/* Stand-in for the Kiip rewards SDK (SDK not served): saving a moment answers "no reward" (a null
 * Poptart) unless a test offered one with setRewardQuantity(n > 0); claiming a shown reward calls the
 * OnContentListener with that quantity. */
package me.kiip.sdk;

import android.app.Application;

public final class Kiip {
	private static Kiip instance;
	private static int rewardQuantity;

	OnContentListener onContentListener;

	public interface Callback {
		void onFinished(Kiip kiip, Poptart poptart);

		void onFailed(Kiip kiip, Exception exception);
	}

	public interface OnContentListener {
		void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature);
	}

	/** Used by tests only: the quantity of the reward that saving a moment offers; 0 offers none. */
	public static void setRewardQuantity(int quantity) {
		rewardQuantity = quantity;
	}

	public static Kiip init(Application application, String appKey, String appSecret) {
		instance = new Kiip();
		return instance;
	}

	public static Kiip getInstance() {
		return instance;
	}

	public void setTestMode(boolean testMode) {
		// Test mode only marks requests as tests on Kiip's servers, which the stand-in does not reach.
	}

	public void setOnContentListener(OnContentListener listener) {
		this.onContentListener = listener;
	}

	public void saveMoment(String momentId, Callback callback) {
		callback.onFinished(this, rewardQuantity > 0 ? new Poptart(momentId, rewardQuantity) : null);
	}
}
