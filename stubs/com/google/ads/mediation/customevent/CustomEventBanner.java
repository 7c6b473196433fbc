/* Stand-in for the legacy AdMob SDK's CustomEventBanner (SDK not served): the banner request a
 * mediation custom event answers. */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner extends CustomEvent {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);
}
