package com.fenbevan.android.workers.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

/**
 * Checks for the device's speech recognizer and the languages it supports.
 */
public class SpeechRecognitionUtil {

	/**
	 * True when an activity handles RecognizerIntent.ACTION_RECOGNIZE_SPEECH.
	 */
	public static boolean isSpeechAvailable(Context context) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Any matching activity counts; an empty list means no recognizer.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Asks the recognizer for its languages (ordered broadcast ACTION_GET_LANGUAGE_DETAILS); the
	 * listener gets them through a LanguageDetailsChecker.
	 */
	static void getLanguageDetails(Context context, OnLanguageDetailsListener listener) {
		Intent detailsIntent = RecognizerIntent.getVoiceDetailsIntent(context);
		// getVoiceDetailsIntent returns null when no recognizer exposes details; the broadcast
		// then goes out with no target package.
		if (detailsIntent == null) {
			detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
		}
		// This receiver gets the result last, after the recognizer has added its languages to the
		// extras.
		context.sendOrderedBroadcast(detailsIntent, null, new LanguageDetailsChecker(listener), null,
				Activity.RESULT_OK, null, null);
	}
}
