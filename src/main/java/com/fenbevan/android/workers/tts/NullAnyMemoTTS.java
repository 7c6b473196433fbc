/*
 * Do-nothing speech engine: every call succeeds or returns a fixed value without speaking, except
 * that sayText reports completion at once.
 */
package com.fenbevan.android.workers.tts;

import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NullAnyMemoTTS implements AnyMemoTTS {
    public void stop() {

    }

    public void destroy() {
    
    }
    
    public int setLocale(String localeString) {
    	return 0;
    }

	/**
	 * The callback fires immediately with the same text, so callers waiting for completion go on
	 * at once; a null callback is skipped.
	 */
	public void sayText(String text,
			OnTextToSpeechCompletedListener callback) {

		if(callback != null){
			callback.onTextToSpeechCompleted(text);
		}
	}

	/**
	 * Every locale is reported as not supported.
	 */
	public int isLanguageSupported(String localeString) {
		return TextToSpeech.LANG_NOT_SUPPORTED;
	}

	public int setSpeechRate(float rate) {
		return 0;
	}

	@Override
	public List getAvailableEngines() {
		return null;
	}

	@Override
	public Set<Locale> getAvailableLanguages() { return null; }
}
