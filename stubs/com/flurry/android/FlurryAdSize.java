/* Stand-in for Flurry's ad size (SDK not served): only the size the code requests. */
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_TOP
}
