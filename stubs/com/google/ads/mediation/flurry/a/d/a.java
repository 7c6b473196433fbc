/* Stand-in for the ad project session of Google's Flurry mediation adapter (library not served):
 * starting it starts a Flurry session for the project id; it cannot start without one. */
package com.google.ads.mediation.flurry.a.d;

import android.content.Context;

import com.flurry.android.FlurryAgent;

final class a {
	private final Context context;
	private final String adProjectId;
	private final boolean logEnabled;
	private boolean started;

	a(Context context, String adProjectId, boolean logEnabled) {
		this.context = context;
		this.adProjectId = adProjectId;
		this.logEnabled = logEnabled;
	}

	void b() throws com.google.ads.mediation.flurry.a.a.f {
		if (started)
			return;
		if (context == null || adProjectId == null || adProjectId.length() == 0)
			throw new com.google.ads.mediation.flurry.a.a.f("no context or ad project id");
		new FlurryAgent.Builder().withLogEnabled(logEnabled).build(context, adProjectId);
		started = true;
	}

	void c() {
		started = false;
	}
}
