package com.google.ads.mediation.flurry.a.d;

import com.google.ads.mediation.flurry.a.a.g;

/**
 * Reacts to the ad space being scheduled or unscheduled by registering or removing the
 * controller's listener and container.
 */
final class d implements com.google.ads.mediation.flurry.a.b.a {
    final b a_3;
    private final String b_3;

    d(b controller) {
        this.a_3 = controller;
        this.b_3 = d.class.getSimpleName();
    }

    @Override
    public void a() {
        // Guarded so a repeated start does not register the listener twice.
        if (!this.a_3.j) {
            com.google.ads.mediation.flurry.a.e.a.a(this.b_3, "start ad space: " + this.a_3.a().a());

            try {
                this.a_3.g.a(this.a_3.a().a(), this.a_3.h_3);
            } catch(g e) {
                com.google.ads.mediation.flurry.a.e.a.a(this.b_3, "failed to register listener for ad space notification", e);

                f adViewListener = (f) this.a_3.d_3.get();
                if (adViewListener != null) {
                    adViewListener.a(this.a_3, com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST);
                }

                return;
            } catch(Exception e) {
                com.google.ads.mediation.flurry.a.e.a.a(this.b_3, "failed to register listener for ad space notification", e);

                f adViewListener = (f) this.a_3.d_3.get();
                if (adViewListener != null) {
                    adViewListener.a(this.a_3, com.google.ads.mediation.flurry.a.a.d.INTERNAL_ERROR);
                }

                return;
            }

            // The container is added and the flag set only after listener registration succeeds.
            this.a_3.g.a(this.a_3.c);
            this.a_3.j = true;
        }
    }

    @Override
    public void b() {
        if (this.a_3.j) {
            com.google.ads.mediation.flurry.a.e.a.a(this.b_3, "stop ad space: " + this.a_3.a().a());

            // The flag is cleared before teardown, so shows and hides that arrive meanwhile are
            // ignored.
            this.a_3.j = false;

            this.a_3.g.b(this.a_3.c);
            this.a_3.g.b(this.a_3.a().a(), this.a_3.h_3);
        }
    }
}
