/* Stand-in for the banner view listener of Google's Flurry mediation adapter (library not served), as
 * a.d.b and a.d.e call it: a = clicked / failed, b = received, c = application exit, d = screen opened,
 * e = screen closed. */
package com.google.ads.mediation.flurry.a.d;

public interface f {
	void a(b controller);

	void a(b controller, com.google.ads.mediation.flurry.a.a.d error);

	void b(b controller);

	void c(b controller);

	void d(b controller);

	void e(b controller);
}
