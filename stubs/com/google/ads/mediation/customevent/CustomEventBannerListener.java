/* Stand-in for the legacy AdMob SDK's CustomEventBannerListener (SDK not served). */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
	void onReceivedAd(View view);

	void onClick();
}
