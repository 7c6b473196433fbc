/* Stand-in for the ad manager of Google's Flurry mediation adapter (library not served): keeps one
 * listener per ad space and the containers in use, relays Flurry's callbacks through a.a.c, and
 * shows a container by fetching and displaying its ad space with FlurryAds. */
package com.google.ads.mediation.flurry.a.a;

import android.view.View;

import com.flurry.android.FlurryAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {
	static final String TAG = a.class.getSimpleName();
	private static a instance;
	private final Map<String, e> listeners = new HashMap<>();
	private final List<l> containers = new ArrayList<>();
	private final c flurryListener = new c(this);

	public static synchronized a a() {
		if (instance == null)
			instance = new a();
		return instance;
	}

	public synchronized e a(String adSpaceName) {
		return listeners.get(adSpaceName);
	}

	public synchronized void a(String adSpaceName, e listener) throws g {
		if (adSpaceName == null || listener == null)
			throw new g("ad space name and listener are required");
		if (listeners.containsKey(adSpaceName))
			throw new g("a listener is already registered for ad space " + adSpaceName);
		listeners.put(adSpaceName, listener);
		FlurryAds.setAdListener(flurryListener);
	}

	public synchronized void b(String adSpaceName, e listener) {
		if (listeners.get(adSpaceName) == listener)
			listeners.remove(adSpaceName);
	}

	public synchronized void a(l container) {
		if (!containers.contains(container))
			containers.add(container);
	}

	public synchronized void b(l container) {
		containers.remove(container);
	}

	public void c(l container) {
		if (!containers.contains(container))
			return;
		container.viewGroup.setVisibility(View.VISIBLE);
		String adSpaceName = container.b().a();
		FlurryAds.fetchAd(container.context, adSpaceName, container.viewGroup, container.b().adSize);
		FlurryAds.displayAd(container.context, adSpaceName, container.viewGroup);
	}

	public void d(l container) {
		if (containers.contains(container))
			container.viewGroup.setVisibility(View.GONE);
	}
}
