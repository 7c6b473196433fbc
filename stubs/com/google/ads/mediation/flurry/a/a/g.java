/* Stand-in for the exception of Google's Flurry mediation adapter (library not served) thrown when a
 * listener cannot be registered for an ad space. */
package com.google.ads.mediation.flurry.a.a;

public class g extends Exception {
	public g(String message) {
		super(message);
	}
}
