package com.fenbevan.ocr.language;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import com.fenbevan.android.translator.R;

/**
 * Runs Translator.translator off the UI thread and shows the result in the given view of the OCR
 * or handwriting screen; a translation that arrives later comes through translationCallback.
 */
public class TranslateAsyncTask extends AsyncTask<String, Void, String> {
	/**
	 * The last task started; a late translationCallback goes to its view. Written on the UI
	 * thread, read from any thread.
	 */
	private static TranslateAsyncTask current;

	private final Activity activity;
	private final TextView translationView;
	private final String langFrom, langTo;

	public TranslateAsyncTask(Activity activity, TextView translationView, String langFrom, String langTo) {
		this.activity = activity;
		this.translationView = translationView;
		this.langFrom = langFrom;
		this.langTo = langTo;
	}

	@Override
	protected void onPreExecute() {
		current = this;
		translationView.setText(R.string.ocr_translating);
	}

	@Override
	protected String doInBackground(String... text) {
		return Translator.translator.performTranslation(langFrom, langTo, text[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// The marker means the result comes later through translationCallback, so "translating"
		// stays shown. A null result shows as failed.
		if (!Translator.ASYNC_TRANSLATION_MSG.equals(result)) {
			show(result != null, result);
		}
	}

	private void show(final boolean success, final String text) {
		// show is also reached from translationCallback on any thread, so the view is only touched
		// on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					translationView.setText(text);
				} else {
					translationView.setText(R.string.ocr_translation_failed);
				}
			}
		});
	}

	/**
	 * Called from any thread with the result of an ASYNC_TRANSLATION_MSG translation.
	 */
	public static void translationCallback(boolean success, String text) {
		if (current != null) {
			current.show(success, text);
		}
	}
}
