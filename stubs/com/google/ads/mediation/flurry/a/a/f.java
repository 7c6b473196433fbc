/* Stand-in for the exception of Google's Flurry mediation adapter (library not served) that an ad
 * project session throws when it cannot start. */
package com.google.ads.mediation.flurry.a.a;

public class f extends Exception {
	public f(String message) {
		super(message);
	}
}
