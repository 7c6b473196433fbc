package com.fenbevan.android.workers.language;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This component takes care of the base work and utility of speech recognition
 * work
 */
public class SpeechRecognitionManager implements RecognitionListener {

	/**
	 * request code for speech recognition activity
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	public static final int UNKNOWN_ERROR = -1;
	
	private static final String TAG = "SpeechReco";
	
	private SpeechRecognizer recognizer;
	
	/**
	 * Initialize this component. Checks for the availability of speech recognition
	 */
	public void init() {
		// Each check only calls its hook when the feature is missing. init() never throws or
		// disables anything, so callers must react in the overridden hooks.
		final boolean speechAvailable = SpeechRecognitionUtil.isSpeechAvailable(GfContextManager.getActivity());
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: init: speechAvailable = " + speechAvailable);
		if (!speechAvailable) {
			speechNotAvailable();
		}
		final boolean directSpeechAvailable = SpeechRecognizer.isRecognitionAvailable(GfContextManager.getActivity());
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: init: direct = " + directSpeechAvailable);
		if (directSpeechAvailable == false) {
			directSpeechNotAvailable();
		}
	}
	
	/**
	 * Checks the device for the availability of a certain language
	 * @param language
	 * @param speakButton - button to make visible when the selected language is present
	 */
	public void checkForLanguage(final Locale language, final View speakButton) {
		final OnLanguageDetailsListener languageDetailsListener = new OnLanguageDetailsListener() {
			@Override
			public void onLanguageDetailsReceived(LanguageDetailsChecker data) {
				// A null result means no supported match for the requested language. The button is
				// then left as it is, never hidden here.
				final String languageToUse = data.matchLanguage(language);
				if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: checkForLanguage: onLanguageDetailsReceived: language = " + language + ", languageToUse = " + languageToUse);
				languageCheckResult(languageToUse);
				
				if (languageToUse != null) {
					speakButton.setVisibility(View.VISIBLE);
				}
			}
		};
		SpeechRecognitionUtil.getLanguageDetails(GfContextManager.getActivity(), languageDetailsListener);
	}

	/**
	 * Tries to recognize speech.<br>
	 * <br>
	 * Check this response listener method: {@link #onActivityResult(int, int, Intent)}
	 *
	 */
	public void recognize(final Intent recognizerIntent) {
		GfContextManager.getActivity().startActivityForResult(recognizerIntent, VOICE_RECOGNITION_REQUEST_CODE);
	}
	
	/**
	 * Only works if the owning activity forwards its onActivityResult here. The requestCode filter
	 * ignores results for other requests.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			// Any code other than RESULT_OK, including a cancel, is reported as UNKNOWN_ERROR, and
			// the real code goes only to the log.
			if (resultCode == Activity.RESULT_OK) {
				// Populate the wordsList with the String values of the received from the voice recognizer
				final List<String> wordsList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				final float[] confidenceScores = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
				if (confidenceScores == null) {
					for (int i = 0; i < wordsList.size(); i++) {
						Log.d(TAG, i + ": " + wordsList.get(i));	
					}
				} else {
					// Assumes the scores array is at least as long as the words list. A shorter
					// array throws ArrayIndexOutOfBoundsException.
					for (int i = 0; i < wordsList.size(); i++) {
						Log.d(TAG, i + ": " + wordsList.get(i) + " score: " + confidenceScores[i]);
					}
				}
				
				receiveWhatWasHeard(wordsList, confidenceScores);
			} else {
				Log.d(TAG, "error code: " + resultCode);
				recognitionFailure(UNKNOWN_ERROR);
			}
		}
	}
	
	//- Protected methods
	
	/**
	 * Custom response on the fact that no speech recognizer was found on this device
	 */
	protected void speechNotAvailable() {
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: speechNotAvailable");
	}
	
	protected void directSpeechNotAvailable() {
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: directSpeechNotAvailable");
	}
	
	/**
	 * Custom response on the result of the language detail check
	 * @param languageToUse
	 */
	protected void languageCheckResult(String languageToUse) {
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: languageCheckResult: languageToUse = " + languageToUse);
	}
	
	/**
	 * Custom response on the fact that the words were received
	 * @param wordsList
	 */
	protected void receiveWhatWasHeard(List<String> wordsList, float[] confidenceScores) {
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: receiveWhatWasHeard: heard = " + wordsList);
	}
	
	protected void recognitionFailure(int errorCode) {
		if (Utilities.debug) Utilities.log("##### SpeechRecognitionManager: recognitionFailure errorCode = " + errorCode);
	}
	
	/**
	 * The recognizer needs a calling-package extra. A placeholder is filled in only when the
	 * caller gave none, so a caller's value is kept.
	 */
	public void recognizeDirectly(final Intent recognizerIntent) {
		if (!recognizerIntent.hasExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE)) {
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.dummy");
		}
		
		// The recognizer is created lazily on first use, so this must run on a thread where an
		// activity is available from GfContextManager.
		final SpeechRecognizer recognizer = getSpeechRecognizer();
		recognizer.startListening(recognizerIntent);
	}
	
	@Override
	public void onResults(final Bundle results) {		
		Log.d(TAG, "full results");
		receiveResults(results);
	}

	@Override
	public void onPartialResults(final Bundle results) {
		Log.d(TAG, "partial results");
		// Partial and full results go through the same path, so receiveWhatWasHeard can fire
		// several times for one utterance.
		receiveResults(results);
	}

	/**
	 * A null bundle or one with no recognition key is dropped silently. The scores array may be
	 * null and is passed on as is.
	 */
	private void receiveResults(final Bundle bundle) {
    	if (bundle != null && bundle.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
    		// Populate the wordsList with the String values the recognition engine thought it heard
    		final List<String> wordsList = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    		// confidence scores may be missing
    		final float[] confidenceScores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
    		
    		receiveWhatWasHeard(wordsList, confidenceScores);
		}
	}
	
	@Override
	public void onError(int error) {
		recognitionFailure(error);
	}
	
	/**
	 * The recognizer is destroyed and the field cleared, so getSpeechRecognizer() creates a new one
	 * on the next use.
	 */
	protected void onPause() {
		if (recognizer != null) {
			getSpeechRecognizer().stopListening();
            getSpeechRecognizer().cancel();
            getSpeechRecognizer().destroy();
            recognizer = null;
		}
	}
	
	/**
	 * Creates the recognizer on first use and after each onPause, and registers this object as its
	 * listener, so every callback above goes to this instance.
	 */
	private SpeechRecognizer getSpeechRecognizer() {
    	if (recognizer == null) {
    		recognizer = SpeechRecognizer.createSpeechRecognizer(GfContextManager.getActivity());
    		recognizer.setRecognitionListener(this);
    	}
    	return recognizer;
    }
	
	//- Remaining RecognitionListener callbacks
	
	@Override
	public void onReadyForSpeech(Bundle params) {
		Log.d(TAG, "ready for speech " + params);
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
    public void onRmsChanged(float rmsdB) {
    }

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
	
	/**
	 * Not a RecognitionListener override, so it only runs when called explicitly. It falls back to
	 * the standard results key when the vendor key is absent.
	 */
	public void onPartialResultsUnsupported(final Bundle results) {
		Log.d(TAG, "partial results");
		if (results.containsKey("com.google.android.voicesearch.UNSUPPORTED_PARTIAL_RESULTS")) {
	    	final String[] textArray = results.getStringArray("com.google.android.voicesearch.UNSUPPORTED_PARTIAL_RESULTS");
	    	final float[] confidenceArray = results.getFloatArray("com.google.android.voicesearch.UNSUPPORTED_PARTIAL_RESULTS_CONFIDENCE");
	    	
	    	receiveWhatWasHeard(Arrays.asList(textArray), confidenceArray);
		} else {
			receiveResults(results);
		}
	}
}
