/*
 * Controls one ad view. It starts an ad project session, schedules the ad space, and shows or
 * hides the ad container once the ad space has started. This class sets sessionStarted itself. The
 * schedule listener d sets adSpaceStarted when the ad space starts or stops, and d() and e() do
 * nothing until that flag is true. Errors and ad events reach the view listener through a weak
 * reference, so each callback first checks that the listener is still reachable. The e listener
 * calls c() after a failed ad, which tears the session down.
 */
package com.google.ads.mediation.flurry.a.d;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.mediation.flurry.a.a.h;
import com.google.ads.mediation.flurry.a.a.j;
import com.google.ads.mediation.flurry.a.a.l;

import java.lang.ref.WeakReference;

public final class b {
    static final String TAG = b.class.getSimpleName();
    private final a session;
    final l container;
    private final h scheduler;
    private final com.google.ads.mediation.flurry.a.b.a scheduleListener;
    final com.google.ads.mediation.flurry.a.a.a adManager;
    final com.google.ads.mediation.flurry.a.a.e adSpaceListener;
    /**
     * Weak reference: the controller does not keep the view listener reachable, and get() can
     * return null at any callback.
     */
    final WeakReference adViewListenerRef;
    // true while the ad space is started and its listener is registered
    boolean adSpaceStarted;
    // true once the ad project session has been started
    private boolean sessionStarted;
    // thread that last showed the container
    private Thread showingThread;

    /**
     * Builds the session from the descriptor's h() value and the container from the descriptor and
     * view group; b() is what starts the session.
     */
    public b(Context context, String adProjectId, j adSpaceDescriptor, ViewGroup viewGroup, f adViewListener) {
        this.session = new a(context, adProjectId, adSpaceDescriptor.h());
        this.container = new l(context, adSpaceDescriptor, viewGroup);
        this.scheduler = h.a();
        this.scheduleListener = new d(this);
        this.adManager = com.google.ads.mediation.flurry.a.a.a.a();
        this.adSpaceListener = new e(this);
        this.adViewListenerRef = new WeakReference(adViewListener);
    }

    public j a() {
        return container.b();
    }

    /**
     * Starts the session and then schedules the ad space. Once the session is started, further
     * calls have no effect.
     */
    public void b() {
        if (!this.sessionStarted) {
            com.google.ads.mediation.flurry.a.e.a.a(TAG, "start");

            try {
                this.session.b();
            } catch(com.google.ads.mediation.flurry.a.a.f e) {
                com.google.ads.mediation.flurry.a.e.a.a(TAG, "failed to start ad project session", e);

                f adViewListener = (f) this.adViewListenerRef.get();
                if (adViewListener != null) {
                    adViewListener.a(this, com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST);
                }

                // Returning before sessionStarted is set leaves the controller unstarted, so a
                // later b() call tries the session again.
                return;
            } catch(Exception e) {
                com.google.ads.mediation.flurry.a.e.a.a(TAG, "failed to start ad project session", e);

                f adViewListener = (f) this.adViewListenerRef.get();
                if (adViewListener != null) {
                    adViewListener.a(this, com.google.ads.mediation.flurry.a.a.d.INTERNAL_ERROR);
                }

                return;
            }

            // Set before scheduling, so c() will unschedule and stop the session even if the
            // schedule listener has not fired yet.
            this.sessionStarted = true;

            com.google.ads.mediation.flurry.a.e.a.a(TAG, "schedule ad space: " + a().a());

            this.scheduler.a(a(), this.scheduleListener);
        }
    }

    /**
     * Unschedules the ad space before stopping the session, the reverse of the order in b(). Does
     * nothing unless the session was started.
     */
    public void c() {
        if (this.sessionStarted) {
            com.google.ads.mediation.flurry.a.e.a.a(TAG, "unschedule ad space: " + a().a());

            this.scheduler.b(a(), this.scheduleListener);
            this.sessionStarted = false;

            com.google.ads.mediation.flurry.a.e.a.a(TAG, "stop");

            this.session.c();
        }
    }

    public void d() {
         if (this.adSpaceStarted) {
            com.google.ads.mediation.flurry.a.e.a.a(TAG, "show");

            // Remembered so that e() can ignore hide calls made from any other thread.
            this.showingThread = Thread.currentThread();

            this.adManager.c(this.container);
        }
    }

    public void e() {
        if (this.adSpaceStarted) {
            com.google.ads.mediation.flurry.a.e.a.a(TAG, "hide");

            // only the thread that showed the container hides it
            if (this.showingThread == Thread.currentThread()) {
                this.adManager.d(this.container);
                // Cleared so that a second hide from the same thread does nothing until the next
                // show.
                this.showingThread = null;
            }
        }
    }
}
