/*
 * Runs a Runnable on a newly started thread from AsyncTask's background step; GfAsyncTask uses it
 * below Honeycomb.
 */
package com.fenbevan.android.translator.util;

import android.os.AsyncTask;

class OlderAsyncTask extends AsyncTask<Object, Object, Void> {
	private Runnable _r = null;

	OlderAsyncTask(final Runnable r) {
		_r = r;
	}

	@Override
	protected Void doInBackground(final Object... params) {
		// doInBackground returns as soon as the thread starts, without waiting for the Runnable.
		Thread thread = new Thread(_r);
		thread.start();
		return null;
	}
}
