package com.fenbevan.ocr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenbevan.android.translator.R;

/**
 * Settings of the visual translator and handwriting screens, kept in the default preferences.
 */
public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Read by CaptureActivity with default true. It must match the key in ocr_preferences for the
	 * setting to take effect.
	 */
	public static final String KEY_TRANSLATE = "ocr_translate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ocr_preferences);
	}
}
