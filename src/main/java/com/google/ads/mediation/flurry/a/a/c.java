/*
 * Adapts FlurryAgent ad listener callbacks to per-ad-space listeners of type e. Each callback
 * logs, looks up the listener for the ad space name through the owner's a(String), and calls the
 * matching method on that listener if one is found. Render failures are passed on as
 * INTERNAL_ERROR and failed ad requests as NO_FILL, while display requests are always allowed. The
 * class holds no state besides its owner.
 */
package com.google.ads.mediation.flurry.a.a;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

// Forwards FlurryAgent ad callbacks to the listener registered for the ad space
final class c implements FlurryAdListener {
    /**
     * Owner used for every listener lookup; set once by the constructor.
     */
    final a adManager;

    c(a owner) {
        this.adManager = owner;
    }

    @Override
    public void onAdClicked(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "onAdClicked recevied from low level FlurryAgent session");

        // A null result means no listener is registered for this name, and the callback is then
        // dropped.
        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            adSpaceListener.a(adSpaceName);
        }
    }

    @Override
    public void onAdClosed(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "onAdClosed recevied from low level FlurryAgent session");

        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            adSpaceListener.e(adSpaceName);
        }
    }

    @Override
    public void onAdOpened(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "onAdOpened recevied from low level FlurryAgent session");

        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            adSpaceListener.d(adSpaceName);
        }
    }

    @Override
    public void onApplicationExit(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "onApplicationExit recevied from low level FlurryAgent session");

        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            adSpaceListener.c(adSpaceName);
        }
    }

    @Override
    public void onRenderFailed(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "onRenderFailed recevied from low level FlurryAgent session");

        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            // Render failure and no-fill both go to the same two-argument method and differ only
            // in the error value.
            adSpaceListener.a(adSpaceName, d.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean shouldDisplayAd(String adSpaceName, FlurryAdType flurryAdType) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "shouldDisplayAd recevied from low level FlurryAgent session");

        // Returns true for every ad space and ad type, so no ad is held back here.
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "spaceDidFailToReceiveAd recevied from low level FlurryAgent session");

        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            adSpaceListener.a(adSpaceName, d.NO_FILL);
        }
    }

    @Override
    public void spaceDidReceiveAd(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.TAG, "spaceDidReceiveAd recevied from low level FlurryAgent session");

        e adSpaceListener = this.adManager.a(adSpaceName);
        if (adSpaceListener != null) {
            adSpaceListener.b(adSpaceName);
        }
    }
}
