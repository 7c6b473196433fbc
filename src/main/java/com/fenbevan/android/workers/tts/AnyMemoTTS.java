/*
 * Declares a text-to-speech contract covering engine and language queries, locale and speech-rate
 * settings, speaking text with a completion listener, and stopping or releasing the speaker.
 */
package com.fenbevan.android.workers.tts;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Simple interface for text to speech.
 */
public interface AnyMemoTTS {
  /**
   * Callback type that sayText takes, whose single method receives a String.
   */
  public static interface OnTextToSpeechCompletedListener{
    public void onTextToSpeechCompleted(String text);
  }

  public List getAvailableEngines();
  public Set<Locale> getAvailableLanguages();
  public int isLanguageSupported(String lang);
  public int setLocale(String lang);
  public int setSpeechRate(float rate);
  public void sayText(String text, OnTextToSpeechCompletedListener listener);
  public void stop();
  public void destroy();
}
