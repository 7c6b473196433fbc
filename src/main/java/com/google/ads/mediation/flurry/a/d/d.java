/*
 * Schedule listener for the controller b: a() starts the ad space and b() stops it. Both are
 * guarded by the controller's adSpaceStarted flag, so repeated calls have no effect. Starting
 * registers the controller's ad space listener under the ad space name and then passes the
 * container to the manager. Stopping undoes both steps in the reverse order.
 */
package com.google.ads.mediation.flurry.a.d;

import com.google.ads.mediation.flurry.a.a.g;

final class d implements com.google.ads.mediation.flurry.a.b.a {
    final b controller;
    private final String tag;

    d(b controller) {
        this.controller = controller;
        this.tag = d.class.getSimpleName();
    }

    @Override
    public void a() {
        if (!this.controller.adSpaceStarted) {
            com.google.ads.mediation.flurry.a.e.a.a(this.tag, "start ad space: " + this.controller.a().a());

            try {
                // If registration throws, the flag stays false and the container is not passed on,
                // so a later a() call retries. An exception of type g is reported as
                // INVALID_REQUEST and any other as INTERNAL_ERROR.
                this.controller.adManager.a(this.controller.a().a(), this.controller.adSpaceListener);
            } catch(g e) {
                com.google.ads.mediation.flurry.a.e.a.a(this.tag, "failed to register listener for ad space notification", e);

                f adViewListener = (f) this.controller.adViewListenerRef.get();
                if (adViewListener != null) {
                    adViewListener.a(this.controller, com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST);
                }

                return;
            } catch(Exception e) {
                com.google.ads.mediation.flurry.a.e.a.a(this.tag, "failed to register listener for ad space notification", e);

                f adViewListener = (f) this.controller.adViewListenerRef.get();
                if (adViewListener != null) {
                    adViewListener.a(this.controller, com.google.ads.mediation.flurry.a.a.d.INTERNAL_ERROR);
                }

                return;
            }

            this.controller.adManager.a(this.controller.container);
            // Set only after both manager calls succeed; from then on b.d() and b.e() show and
            // hide the container.
            this.controller.adSpaceStarted = true;
        }
    }

    @Override
    public void b() {
        if (this.controller.adSpaceStarted) {
            com.google.ads.mediation.flurry.a.e.a.a(this.tag, "stop ad space: " + this.controller.a().a());

            // Cleared first, so show and hide calls on the controller stop acting before the
            // manager calls below run.
            this.controller.adSpaceStarted = false;

            this.controller.adManager.b(this.controller.container);
            this.controller.adManager.b(this.controller.a().a(), this.controller.adSpaceListener);
        }
    }
}
