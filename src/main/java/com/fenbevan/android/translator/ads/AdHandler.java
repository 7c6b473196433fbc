/*
 * Manages the bottom banner and interstitial ads. Each public method gets the current activity
 * from GfContextManager, returns if there is none, and does its view work inside runOnUiThread.
 * setupAds hides the banner for ad-free users; for other users it requests a banner through a
 * FlurryAdapter tied to that activity. disableAds hides the banner and destroys the adapter, so a
 * later setupAds call starts a new request. The flurryAdapter and bannerActivity statics are
 * shared between these calls.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAds;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Shows the bottom banner (R.id.adview_bottom, filled through FlurryAdapter) and interstitials for
 * free users; paid users and users in ad-free time (isProVersion) get none. Safe off the UI thread.
 */
public class AdHandler {
	/**
	 * The Flurry ad space that showInterstitial asks for.
	 */
	private static final String INTERSTITIAL_AD_SPACE = "translator spanish interstitial";
	private static FlurryAdapter flurryAdapter;
	/**
	 * The activity the current flurryAdapter requested its banner for. A different activity, such
	 * as a recreated one, triggers a new request.
	 */
	private static Activity bannerActivity;

	/**
	 * One listener shared by every banner request. Only onReceivedAd acts: it makes the view it is
	 * passed visible. The other callbacks do nothing.
	 */
	private static final CustomEventBannerListener bannerListener = new CustomEventBannerListener() {
		public void onReceivedAd(View view) {
			if (Utilities.debug)
				Utilities.log("##### AdHandler: onReceivedAd");
			// the banner container, hidden until it has an ad
			view.setVisibility(View.VISIBLE);
		}

		public void onClick() {
		}

		public void onFailedToReceiveAd() {
			if (Utilities.debug)
				Utilities.log("##### AdHandler: onFailedToReceiveAd");
		}

		public void onPresentScreen() {
		}

		public void onDismissScreen() {
		}

		public void onLeaveApplication() {
		}
	};

	private static boolean isAdFree() {
		// Read on every call, so a purchase or ad-free time takes effect at the next setupAds or
		// showInterstitial call.
		return TranslatorPreferences.isPaidVersion || TranslatorPreferences.isProVersion;
	}

	public static void setupAds() {
		final Activity activity = GfContextManager.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup banner = activity.findViewById(R.id.adview_bottom);
				if (banner == null) {
					return;
				}
				// Ad-free users get the container hidden, and no request is made.
				if (isAdFree()) {
					banner.setVisibility(View.GONE);
					return;
				}
				// One banner request per activity
				if (flurryAdapter == null || bannerActivity != activity) {
					flurryAdapter = new FlurryAdapter();
					bannerActivity = activity;
					flurryAdapter.requestBannerAd(bannerListener, activity, "flurry", null, null, null, null);
				}
			}
		});
	}

	public static void disableAds() {
		final Activity activity = GfContextManager.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View banner = activity.findViewById(R.id.adview_bottom);
				if (banner != null) {
					banner.setVisibility(View.GONE);
				}
				if (flurryAdapter != null) {
					flurryAdapter.destroy();
					// Cleared so that the next setupAds call builds a new adapter and requests
					// again.
					flurryAdapter = null;
				}
			}
		});
	}

	public static void showInterstitial() {
		final Activity activity = GfContextManager.getActivity();
		// Unlike setupAds, the ad-free check runs on the calling thread, before anything is
		// posted.
		if (activity == null || isAdFree()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The interstitial is shown over the activity's root content view.
				FlurryAds.displayAd(activity, INTERSTITIAL_AD_SPACE,
						(ViewGroup) activity.findViewById(android.R.id.content));
			}
		});
	}
}
