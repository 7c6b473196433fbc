/* Stand-in for the ad error codes of Google's Flurry mediation adapter (library not served). */
package com.google.ads.mediation.flurry.a.a;

public enum d {
	INTERNAL_ERROR,
	INVALID_REQUEST,
	NO_FILL
}
