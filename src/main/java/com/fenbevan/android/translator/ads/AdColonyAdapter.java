package com.fenbevan.android.translator.ads;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.util.ToastManager;

/**
 * Rewarded video button of the currency tab. No video SDK is part of this build, so there is never
 * a video to play: the user is told so and the button is hidden.
 */
public class AdColonyAdapter {

	public void playVideoAd() {
		ToastManager.showToast("No video available right now");
		// Hidden so the button is not offered again.
		PagerRootFragment.getCurrencyFragment().toggleAdColonyButtonInUIThread(false);
	}
}
