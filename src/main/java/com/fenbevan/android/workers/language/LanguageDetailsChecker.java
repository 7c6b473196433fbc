package com.fenbevan.android.workers.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.List;
import java.util.Locale;

/**
 * Receives the recognizer's language details and passes them to the listener.
 */
public class LanguageDetailsChecker extends BroadcastReceiver {
	private final OnLanguageDetailsListener listener;
	private List<String> supportedLanguages;

	LanguageDetailsChecker(OnLanguageDetailsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// true makes an empty bundle when there is none; the list stays null if the recognizer
		// added none, and matchLanguage then returns null.
		Bundle results = getResultExtras(true);
		supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		listener.onLanguageDetailsReceived(this);
	}

	/**
	 * The supported recognizer language for locale: the same tag (e.g. "en-US"), else the first
	 * with the same language ("es" matches "es-ES"); null when none.
	 */
	public String matchLanguage(Locale locale) {
		if (supportedLanguages == null) {
			return null;
		}
		// E.g. Locale("es", "ES") gives "es-es" and Locale("en") gives "en".
		String tag = (locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry()))
				.replace('_', '-').toLowerCase(Locale.US);
		for (String supported : supportedLanguages) {
			if (supported.replace('_', '-').equalsIgnoreCase(tag)) {
				return supported;
			}
		}
		String language = baseLanguage(tag);
		// The first in the recognizer's order wins.
		for (String supported : supportedLanguages) {
			if (baseLanguage(supported).equals(language)) {
				return supported;
			}
		}
		return null;
	}

	/** Language part, with the old codes iw, in, ji read as he, id, yi. */
	private static String baseLanguage(String tag) {
		String language = tag.split("[-_]")[0].toLowerCase(Locale.US);
		// Locale.getLanguage can return the old codes, so both sides are read the same way.
		return language.equals("iw") ? "he" : language.equals("in") ? "id" : language.equals("ji") ? "yi" : language;
	}
}
