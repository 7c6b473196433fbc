/*
 * Bridges Flurry banner ads into the Google mediation custom-event banner API. requestBannerAd
 * stores the mediation listener, registers this object as Flurry's listener, then fetches and
 * displays an ad into the layout's bottom ad view. Flurry callbacks are forwarded to the stored
 * listener. requestBannerAd must run before any of them fires, because every forwarding method
 * dereferences bannerListener.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.utils.Utilities;

public class FlurryAdapter implements CustomEventBanner, FlurryAdListener
{
	private CustomEventBannerListener bannerListener;
	private ViewGroup mBanner;
	private Activity activity;

	@Override
	public void requestBannerAd(CustomEventBannerListener customEventBannerListener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object extra)
	{
		this.bannerListener = customEventBannerListener;
		// The listener is set before fetchAd, so that spaceDidReceiveAd or spaceDidFailToReceiveAd
		// for this fetch reaches this instance.
		FlurryAds.setAdListener(this);
		this.activity = activity;
		mBanner = activity.findViewById(R.id.adview_bottom);
		// Fetch and display use the same fixed ad space name; getAdSize ignores its argument and
		// always returns the top banner size.
		FlurryAds.fetchAd(this.activity.getApplicationContext(), "translator spanish", mBanner, getAdSize(this.activity));
		FlurryAds.displayAd(this.activity, "translator spanish", mBanner);
	}

	@Override
	public void destroy()
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: destroy");
		// the global listener no longer points at this adapter, its activity and banner
		FlurryAds.setAdListener(null);
	}

	@Override
	public void onAdClicked(String adSpace)
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: onAdClicked");
		bannerListener.onClick();
	}

	@Override
	public void onAdClosed(String adSpace)
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: onAdOpened");
		bannerListener.onDismissScreen();
	}

	@Override
	public void onAdOpened(String adSpace)
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: onAdOpened");
		// Opening the ad is reported to mediation as a click followed by a full-screen
		// presentation, and onAdClosed reports the matching dismissal.
		bannerListener.onClick();
		bannerListener.onPresentScreen();
	}

	@Override
	public void onApplicationExit(String adSpace)
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: onApplicationExit");
		bannerListener.onLeaveApplication();
	}

	@Override
	public void onRenderFailed(String adSpace)
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: onRenderFailed");
		bannerListener.onFailedToReceiveAd();
	}

	@Override
	public void onRendered(String adSpace)
	{
	}

	@Override
	public void onVideoCompleted(String adSpace)
	{
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace)
	{
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: spaceDidFailToReceiveAd");
		bannerListener.onFailedToReceiveAd();
	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType adType)
	{
		// Accepts every ad space and ad type.
		return true;
	}

	@Override
	public void spaceDidReceiveAd(String adSpace)
	{
		// Displays into the ad space named by the callback, then hands the same banner container
		// to mediation as the received view.
		FlurryAds.displayAd(activity, adSpace, mBanner);
		if (Utilities.debug)
			Utilities.log("##### FlurryAdaper: spaceDidReceiveAd: adSpace = " + adSpace);
		bannerListener.onReceivedAd(mBanner);
	}

	static FlurryAdSize getAdSize(Activity activity)
	{
		return FlurryAdSize.BANNER_TOP;
	}
}
