/* Stand-in for the Fyber SDK's InterstitialRequester (SDK not served): there is no interstitial to
 * show, so a request answers onAdNotAvailable(INTERSTITIAL). */
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public final class InterstitialRequester {
	private RequestCallback callback;

	private InterstitialRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static InterstitialRequester create(RequestCallback callback) {
		return new InterstitialRequester(callback);
	}

	public InterstitialRequester withCallback(RequestCallback callback) {
		this.callback = callback;
		return this;
	}

	public void request(Context context) {
		if (!Fyber.isStarted())
			callback.onRequestError(RequestError.SDK_NOT_STARTED);
		else
			callback.onAdNotAvailable(AdFormat.INTERSTITIAL);
	}
}
