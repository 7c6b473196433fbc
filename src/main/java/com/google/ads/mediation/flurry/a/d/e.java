/*
 * Forwards ad space events for the controller b to its weakly held view listener, mapping each
 * method to the matching listener call with the controller as argument. Every event is logged, and
 * it is dropped if the view listener is no longer reachable. A failed ad also stops the
 * controller.
 */
package com.google.ads.mediation.flurry.a.d;

final class e implements com.google.ads.mediation.flurry.a.a.e {
    final b controller;

    e(b controller) {
        this.controller = controller;
    }

    @Override
    public void a(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.TAG, "onAdClicked received");

        // Read from the weak reference on each call rather than cached, so a collected listener
        // shows up as null here.
        f adViewListener = (f) this.controller.adViewListenerRef.get();
        if (adViewListener != null) {
            adViewListener.a(this.controller);
        }
    }

    @Override
    public void a(String adSpaceName, com.google.ads.mediation.flurry.a.a.d error) {
        com.google.ads.mediation.flurry.a.e.a.a(b.TAG, "onAdContentFailedToReceive received");

        f adViewListener = (f) this.controller.adViewListenerRef.get();
        if (adViewListener != null) {
            adViewListener.a(this.controller, error);
        }

        // Runs even when the view listener is gone, so a failed ad ends any running session.
        this.controller.c();
    }

    @Override
    public void b(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.TAG, "onAdContentReceived received");

        f adViewListener = (f) this.controller.adViewListenerRef.get();
        if (adViewListener != null) {
            adViewListener.b(this.controller);
        }
    }

    @Override
    public void c(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.TAG, "onAdApplicationExited received");

        f adViewListener = (f) this.controller.adViewListenerRef.get();
        if (adViewListener != null) {
            adViewListener.c(this.controller);
        }
    }

    @Override
    public void d(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.TAG, "onAdScreenOpened received");

        f adViewListener = (f) this.controller.adViewListenerRef.get();
        if (adViewListener != null) {
            adViewListener.d(this.controller);
        }
    }

    @Override
    public void e(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.TAG, "onAdScreenClosed received");

        f adViewListener = (f) this.controller.adViewListenerRef.get();
        if (adViewListener != null) {
            adViewListener.e(this.controller);
        }
    }
}
