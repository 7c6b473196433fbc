package com.google.ads.mediation.flurry.a.d;

/**
 * Relays ad space events to the controller's listener, dropping them once that listener has been
 * collected.
 */
final class e implements com.google.ads.mediation.flurry.a.a.e {
    final b a_3;

    e(b controller) {
        this.a_3 = controller;
    }

    @Override
    public void a(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.a_3, "onAdClicked received");

        f adViewListener = (f) this.a_3.d_3.get();
        if (adViewListener != null) {
            adViewListener.a(this.a_3);
        }
    }

    @Override
    public void a(String adSpaceName, com.google.ads.mediation.flurry.a.a.d error) {
        com.google.ads.mediation.flurry.a.e.a.a(b.a_3, "onAdContentFailedToReceive received");

        f adViewListener = (f) this.a_3.d_3.get();
        if (adViewListener != null) {
            adViewListener.a(this.a_3, error);
        }

        // After any content failure the controller is stopped, so a new start is needed to request
        // again.
        this.a_3.c();
    }

    @Override
    public void b(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.a_3, "onAdContentReceived received");

        f adViewListener = (f) this.a_3.d_3.get();
        if (adViewListener != null) {
            adViewListener.b(this.a_3);
        }
    }

    @Override
    public void c(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.a_3, "onAdApplicationExited received");

        f adViewListener = (f) this.a_3.d_3.get();
        if (adViewListener != null) {
            adViewListener.c(this.a_3);
        }
    }

    @Override
    public void d(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.a_3, "onAdScreenOpened received");

        f adViewListener = (f) this.a_3.d_3.get();
        if (adViewListener != null) {
            adViewListener.d(this.a_3);
        }
    }

    @Override
    public void e(String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(b.a_3, "onAdScreenClosed received");

        f adViewListener = (f) this.a_3.d_3.get();
        if (adViewListener != null) {
            adViewListener.e(this.a_3);
        }
    }
}
