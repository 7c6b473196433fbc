/* Stand-in for Flurry's ad service (SDK not served): it has no ad to give, so a fetch reports
 * spaceDidFailToReceiveAd and display shows nothing. A test may offer an ad with setAdAvailable(true):
 * then a fetch reports spaceDidReceiveAd and display puts a plain banner view into the container. */
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class FlurryAds {
	private static FlurryAdListener listener;
	private static boolean adAvailable;

	/** Used by tests only: whether the ad service has an ad to give. */
	public static void setAdAvailable(boolean available) {
		adAvailable = available;
	}

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	/**
	 * Here the listener answers at once, inside fetchAd; the real SDK answers after a network
	 * fetch.
	 */
	public static void fetchAd(Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize adSize) {
		if (listener == null)
			return;
		if (adAvailable)
			listener.spaceDidReceiveAd(adSpace);
		else
			listener.spaceDidFailToReceiveAd(adSpace);
	}

	public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
		if (!adAvailable || viewGroup == null)
			return;
		// One banner per container, however often display is called.
		if (viewGroup.findViewWithTag(adSpace) != null)
			return;
		if (listener != null && !listener.shouldDisplayAd(adSpace, FlurryAdType.WEB_BANNER))
			return;
		View banner = new View(context);
		banner.setTag(adSpace);
		banner.setBackgroundColor(Color.LTGRAY);
		float density = context.getResources().getDisplayMetrics().density;
		viewGroup.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		if (listener != null)
			listener.onRendered(adSpace);
	}
}
