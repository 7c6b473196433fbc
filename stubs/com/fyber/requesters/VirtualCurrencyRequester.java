/* Stand-in for the Fyber SDK's VirtualCurrencyRequester (SDK not served): a request reports, through
 * onSuccess, the coins credited since the last request. Nothing is ever credited unless a test does
 * it with setDeltaOfCoins(amount); with nothing new, no callback is made. */
package com.fyber.requesters;

import android.content.Context;
import android.widget.Toast;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;

public final class VirtualCurrencyRequester {
	private static double deltaOfCoins;
	private final VirtualCurrencyCallback callback;
	private boolean notifyUserOnReward;
	private String currencyId;

	/** Used by tests only: coins credited on the server, reported by the next request. */
	public static void setDeltaOfCoins(double coins) {
		deltaOfCoins = coins;
	}

	private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
		this.callback = callback;
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
		return new VirtualCurrencyRequester(callback);
	}

	public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
		this.notifyUserOnReward = notify;
		return this;
	}

	public VirtualCurrencyRequester forCurrencyId(String currencyId) {
		this.currencyId = currencyId;
		return this;
	}

	/**
	 * Package-private here, so only RewardedVideoRequester runs it; the real SDK's
	 * request(Context) is public.
	 */
	void request(Context context) {
		if (!Fyber.isStarted()) {
			callback.onRequestError(RequestError.SDK_NOT_STARTED);
			return;
		}
		if (deltaOfCoins <= 0)
			return;
		double coins = deltaOfCoins;
		deltaOfCoins = 0;
		if (notifyUserOnReward && context != null)
			Toast.makeText(context, "You earned " + coins + " " + currencyId, Toast.LENGTH_SHORT).show();
		callback.onSuccess(new VirtualCurrencyResponse(coins));
	}
}
