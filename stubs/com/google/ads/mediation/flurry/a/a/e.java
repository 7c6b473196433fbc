/* Stand-in for the ad-space listener of Google's Flurry mediation adapter (library not served), as
 * a.a.c calls it: a = clicked / failed to receive, b = received, c = application exit, d = screen
 * opened, e = screen closed. */
package com.google.ads.mediation.flurry.a.a;

public interface e {
	void a(String adSpaceName);

	void a(String adSpaceName, d error);

	void b(String adSpaceName);

	void c(String adSpaceName);

	void d(String adSpaceName);

	void e(String adSpaceName);
}
