/* Stand-in for the ad-space scheduler of Google's Flurry mediation adapter (library not served): an ad
 * space is scheduled at once, so its listener is started on a(...) and stopped on b(...). */
package com.google.ads.mediation.flurry.a.a;

import java.util.HashMap;
import java.util.Map;

public final class h {
	private static h instance;
	private final Map<String, com.google.ads.mediation.flurry.a.b.a> scheduled = new HashMap<>();

	public static synchronized h a() {
		if (instance == null)
			instance = new h();
		return instance;
	}

	public void a(j adSpace, com.google.ads.mediation.flurry.a.b.a listener) {
		scheduled.put(adSpace.a(), listener);
		listener.a();
	}

	public void b(j adSpace, com.google.ads.mediation.flurry.a.b.a listener) {
		if (scheduled.get(adSpace.a()) == listener)
			scheduled.remove(adSpace.a());
		listener.b();
	}
}
