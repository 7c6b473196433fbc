/*
 * Speaks text through the Android TextToSpeech engine and tells a caller when its utterance has
 * finished. sayText gives each request a new utterance id. When a listener is given, it stores the
 * listener and the text under that id. The engine's progress callback, whether the utterance ended
 * normally or with an error, passes the id to completed, which removes both entries and calls the
 * listener with the text. The two maps are shared between the calling thread and the engine's
 * callback thread.
 */
package com.fenbevan.android.workers.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AnyMemoTTS over the device's TextToSpeech engine.
 */
public class AnyMemoTTSImpl implements AnyMemoTTS {
	private final TextToSpeech tts;
	private final Map<String, OnTextToSpeechCompletedListener> listeners = new ConcurrentHashMap<>();
	private final Map<String, String> texts = new ConcurrentHashMap<>();
	/**
	 * Source of utterance ids, raised only inside the synchronized sayText, so the ids run
	 * "utterance1", "utterance2" and so on without repeats.
	 */
	private int utteranceCount = 0;

	/**
	 * @param audioSearchPath folders of recorded audio; speech comes from the engine only, so it is
	 *                        not read
	 */
	public AnyMemoTTSImpl(Context context, List<String> audioSearchPath) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				completed(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				// An error also ends the utterance, so the listener still hears about it and its
				// map entries are removed.
				completed(utteranceId);
			}
		});
	}

	private void completed(String utteranceId) {
		OnTextToSpeechCompletedListener listener = listeners.remove(utteranceId);
		String text = texts.remove(utteranceId);
		// Listener is null when sayText was called without one or the id is unknown; then nothing
		// is reported.
		if (listener != null) {
			listener.onTextToSpeechCompleted(text);
		}
	}

	/** "en", "zh-CN", "pt_BR" etc. */
	private static Locale toLocale(String lang) {
		String[] parts = lang.split("[-_]");
		// "zh-CN" or "zh_CN" splits into language "zh" and country "CN"; "en" gives a
		// language-only locale; any parts after the second are ignored.
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public List getAvailableEngines() {
		return tts.getEngines();
	}

	public Set<Locale> getAvailableLanguages() {
		return tts.getAvailableLanguages();
	}

	public int isLanguageSupported(String lang) {
		return tts.isLanguageAvailable(toLocale(lang));
	}

	/** Returns TextToSpeech.setLanguage's result: LANG_MISSING_DATA (-1) and LANG_NOT_SUPPORTED (-2) are failures. */
	public int setLocale(String lang) {
		return tts.setLanguage(toLocale(lang));
	}

	public int setSpeechRate(float rate) {
		return tts.setSpeechRate(rate);
	}

	public synchronized void sayText(String text, OnTextToSpeechCompletedListener listener) {
		String utteranceId = "utterance" + (++utteranceCount);
		if (listener != null) {
			listeners.put(utteranceId, listener);
			texts.put(utteranceId, text);
		}
		// QUEUE_FLUSH replaces whatever the engine is speaking or has queued with this text.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	public void stop() {
		tts.stop();
	}

	public void destroy() {
		tts.shutdown();
	}
}
