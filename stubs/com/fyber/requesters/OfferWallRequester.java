/* Stand-in for the Fyber SDK's OfferWallRequester (SDK not served): there is no offer wall to show,
 * so a request answers onAdNotAvailable(OFFER_WALL). */
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public final class OfferWallRequester {
	private RequestCallback callback;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public OfferWallRequester withCallback(RequestCallback callback) {
		this.callback = callback;
		return this;
	}

	public void request(Context context) {
		if (!Fyber.isStarted())
			callback.onRequestError(RequestError.SDK_NOT_STARTED);
		else
			callback.onAdNotAvailable(AdFormat.OFFER_WALL);
	}
}
