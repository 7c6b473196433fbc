/*
 * Shows a short toast with the application context. It runs at once on the main thread and is
 * posted to the main looper from any other thread.
 */
package com.fenbevan.android.translator.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenbevan.android.workers.GfContextManager;

/**
 * Short toasts, from any thread.
 */
public class ToastManager {
	public static void showToast(final String message) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(GfContextManager.getAppContext(), message, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
