package com.google.ads.mediation.flurry.a.d;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.mediation.flurry.a.a.h;
import com.google.ads.mediation.flurry.a.a.j;
import com.google.ads.mediation.flurry.a.a.l;

import java.lang.ref.WeakReference;

public final class b {
    static final String a_3 = b.class.getSimpleName();
    private final a b;
    final l c;
    private final h e;
    private final com.google.ads.mediation.flurry.a.b.a f;
    final com.google.ads.mediation.flurry.a.a.a g;
    final com.google.ads.mediation.flurry.a.a.e h_3;
    final WeakReference d_3;
    // true while the ad space is started and its listener is registered
    boolean j;
    // true once the ad project session has been started
    private boolean i;
    // thread that last showed the container
    private Thread k;

    /**
     * Only a weak reference to the listener is held, so callbacks are skipped once it has been
     * collected.
     */
    public b(Context context, String adProjectId, j adSpaceDescriptor, ViewGroup viewGroup, f adViewListener) {
        this.b = new a(context, adProjectId, adSpaceDescriptor.h());
        this.c = new l(context, adSpaceDescriptor, viewGroup);
        this.e = h.a();
        this.f = new d(this);
        this.g = com.google.ads.mediation.flurry.a.a.a.a();
        this.h_3 = new e(this);
        this.d_3 = new WeakReference(adViewListener);
    }

    public j a() {
        return c.b();
    }

    /**
     * Does nothing if the session is already started; on failure the flag stays false so a later
     * call can retry.
     */
    public void b() {
        if (!this.i) {
            com.google.ads.mediation.flurry.a.e.a.a(a_3, "start");

            try {
                this.b.b();
            } catch(com.google.ads.mediation.flurry.a.a.f e) {
                com.google.ads.mediation.flurry.a.e.a.a(a_3, "failed to start ad project session", e);

                f adViewListener = (f) this.d_3.get();
                if (adViewListener != null) {
                    adViewListener.a(this, com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST);
                }

                return;
            } catch(Exception e) {
                com.google.ads.mediation.flurry.a.e.a.a(a_3, "failed to start ad project session", e);

                f adViewListener = (f) this.d_3.get();
                if (adViewListener != null) {
                    adViewListener.a(this, com.google.ads.mediation.flurry.a.a.d.INTERNAL_ERROR);
                }

                return;
            }

            // Set only after the session starts successfully, before the ad space is scheduled.
            this.i = true;

            com.google.ads.mediation.flurry.a.e.a.a(a_3, "schedule ad space: " + a().a());

            this.e.a(a(), this.f);
        }
    }

    /**
     * Unschedules the ad space before stopping the session, the reverse of the start order.
     */
    public void c() {
        if (this.i) {
            com.google.ads.mediation.flurry.a.e.a.a(a_3, "unschedule ad space: " + a().a());

            this.e.b(a(), this.f);
            this.i = false;

            com.google.ads.mediation.flurry.a.e.a.a(a_3, "stop");

            this.b.c();
        }
    }

    /**
     * Ignored until the ad space has been started and its listener registered.
     */
    public void d() {
         if (this.j) {
            com.google.ads.mediation.flurry.a.e.a.a(a_3, "show");

            // Records the showing thread so that hiding from any other thread has no effect.
            this.k = Thread.currentThread();

            this.g.c(this.c);
        }
    }

    public void e() {
        if (this.j) {
            com.google.ads.mediation.flurry.a.e.a.a(a_3, "hide");

            // only the thread that showed the container hides it
            if (this.k == Thread.currentThread()) {
                this.g.d(this.c);
                this.k = null;
            }
        }
    }
}
