/* Stand-in for the legacy AdMob SDK's CustomEventListener (SDK not served). */
package com.google.ads.mediation.customevent;

public interface CustomEventListener {
	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
