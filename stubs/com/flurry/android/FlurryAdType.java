/* Stand-in for Flurry's ad type (SDK not served): the type passed to shouldDisplayAd. */
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER
}
