/* Stand-in for the ad-space descriptor of Google's Flurry mediation adapter (library not served): the
 * ad space name (a), its banner size, and whether the session logs (h). */
package com.google.ads.mediation.flurry.a.a;

import com.flurry.android.FlurryAdSize;

public final class j {
	private final String adSpaceName;
	final FlurryAdSize adSize;
	private final boolean logEnabled;

	public j(String adSpaceName, FlurryAdSize adSize, boolean logEnabled) {
		this.adSpaceName = adSpaceName;
		this.adSize = adSize;
		this.logEnabled = logEnabled;
	}

	public String a() {
		return adSpaceName;
	}

	public boolean h() {
		return logEnabled;
	}
}
