/* Stand-in for the Fyber SDK's InterstitialAdCloseReason (SDK not served): why an ad activity closed. */
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
	ReasonUserClickedOnAd,
	ReasonUserClosedAd
}
