/* Stand-in for the ad-space schedule listener of Google's Flurry mediation adapter (library not
 * served): told when its ad space is scheduled (a) and unscheduled (b). */
package com.google.ads.mediation.flurry.a.b;

public interface a {
	void a();

	void b();
}
