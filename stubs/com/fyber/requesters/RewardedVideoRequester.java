/* Stand-in for the Fyber SDK's RewardedVideoRequester (SDK not served): there is no video to show, so
 * a request answers onAdNotAvailable(REWARDED_VIDEO), unless a test offered one with
 * setAdAvailable(true): then onAdAvailable gets the Intent that shows it, and the attached
 * VirtualCurrencyRequester reports the coins a test credited (there is no video to watch first). */
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public final class RewardedVideoRequester {
	private static boolean adAvailable;
	private final RequestCallback callback;
	private VirtualCurrencyRequester virtualCurrencyRequester;

	/** Used by tests only: whether a rewarded video is available. */
	public static void setAdAvailable(boolean available) {
		adAvailable = available;
	}

	private RewardedVideoRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
		this.virtualCurrencyRequester = requester;
		return this;
	}

	public void request(Context context) {
		if (!Fyber.isStarted()) {
			callback.onRequestError(RequestError.SDK_NOT_STARTED);
		} else if (adAvailable) {
			callback.onAdAvailable(AdFormat.REWARDED_VIDEO.toIntent(context));
			if (virtualCurrencyRequester != null)
				virtualCurrencyRequester.request(context);
		} else {
			callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
		}
	}
}
