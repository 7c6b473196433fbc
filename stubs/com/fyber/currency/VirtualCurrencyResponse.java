/* Stand-in for the Fyber SDK's VirtualCurrencyResponse (SDK not served): the coins earned since the
 * last virtual currency request. */
package com.fyber.currency;

public final class VirtualCurrencyResponse {
	private final double deltaOfCoins;

	public VirtualCurrencyResponse(double deltaOfCoins) {
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}

	@Override
	public String toString() {
		return "VirtualCurrencyResponse{deltaOfCoins=" + deltaOfCoins + "}";
	}
}
