/* Stand-in for Flurry's ad listener (SDK not served). onRendered and onVideoCompleted are default
 * methods: only FlurryAdapter overrides them, while the mediation listener a.a.c implements the rest. */
package com.flurry.android;

public interface FlurryAdListener {
	void onAdClicked(String adSpace);

	void onAdClosed(String adSpace);

	void onAdOpened(String adSpace);

	void onApplicationExit(String adSpace);

	void onRenderFailed(String adSpace);

	default void onRendered(String adSpace) {
	}

	default void onVideoCompleted(String adSpace) {
	}

	boolean shouldDisplayAd(String adSpace, FlurryAdType adType);

	void spaceDidFailToReceiveAd(String adSpace);

	void spaceDidReceiveAd(String adSpace);
}
