package com.fenbevan.android.translator.util;

import android.os.AsyncTask;

/** We need this class to call AsyncTask.execute() on pre-Honeycomb installations */
public class GfAsyncTask  {

	/**
	 * On SDK 11 and later the runnable goes straight to AsyncTask.execute; older devices go
	 * through OlderAsyncTask.
	 */
	public static void execute(Runnable r) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			AsyncTask.execute(r);
		}  else {
			OlderAsyncTask task = new OlderAsyncTask(r);
			task.execute();
		}
	}

}
