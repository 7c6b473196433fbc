package com.fenbevan.ocr;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.ocr.language.TranslateAsyncTask;

import standin.ocr.TextRecognizer;

/**
 * Visual translator (extras langFrom, langTo): the capture button takes a picture, recognises its
 * text and translates it through TranslateAsyncTask.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taking the picture and recognising it both run on the UI thread inside the
				// click.
				handleRecognisedText(CaptureActivity.this, TextRecognizer.recognise(TextRecognizer.takePicture()));
			}
		});
	}

	/**
	 * Shows the recognised text in ocr_source_text and, when the setting allows, its translation in
	 * ocr_translation_text; shared with FingerPaint, whose layout has the same ids.
	 */
	static void handleRecognisedText(Activity activity, String text) {
		TextView sourceView = activity.findViewById(R.id.ocr_source_text);
		TextView translationView = activity.findViewById(R.id.ocr_translation_text);
		// Cleared first, so an earlier translation never stays beside new source text, even when
		// nothing is recognised.
		translationView.setText("");
		if (Utilities.isEmpty(text)) {
			sourceView.setText(R.string.ocr_nothing_recognised);
			return;
		}
		sourceView.setText(text);
		// Translation is on unless the setting is turned off. Missing langFrom or langTo extras
		// reach the task as null.
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PreferencesActivity.KEY_TRANSLATE, true)) {
			new TranslateAsyncTask(activity, translationView, activity.getIntent().getStringExtra("langFrom"),
					activity.getIntent().getStringExtra("langTo")).execute(text);
		}
	}
}
