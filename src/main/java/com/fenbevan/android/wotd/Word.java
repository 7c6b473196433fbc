/*
 * Holds one word of the day for a language pair: the word and an example phrase in each language
 * with their romanizations, a word type, a date string and the time it was fetched.
 * getWord(JSONObject) builds one from a server response and stamps it with the current time, while
 * DbHelper fills one through the setters from a stored row. Fetch times are whole seconds counted
 * from timeOffset rather than from the Unix epoch, and isOld compares them with the current time
 * on that same scale.
 */
package com.fenbevan.android.wotd;

import org.json.JSONException;
import org.json.JSONObject;

public class Word {

  private String langFromWord, langToWord, langFrom, langTo,
                 langFromPhrase, langToPhrase, langFromWordRomanization,
                 langFromPhraseRomanization, langToWordRomanization, langToPhraseRomanization;

  public String wordType, date;
  /**
   * Seconds since timeOffset, as computed by setFetchTime(), and stored and restored as is by
   * DbHelper.
   */
  private long fetchTime;
  private static final long MILLIS_PER_SECOND = 1000;
  private static final long timeOffset = 1481499000; // epoch offset in seconds
  private static final long ONE_DAY = 24 * 60 * 60; // in seconds


  /**
   * Used by the debug logging in DbHelper and WordManager.
   */
  public String toString() {

    return "date = " + date + ", wordType = " + wordType +
          ", getLangFrom = " + getLangFrom() + ", getLangTo = " + getLangTo() +
          ", getLangFromWord = " + getLangFromWord() + ", getLangToWord = "
          + getLangToWord() + ", getLangFromPhrase = " + getLangFromPhrase() + ", getLangToPhrase =  " + getLangToPhrase() +
          ", langFromPhraseRomanization = " + getLangFromPhraseRomanization() +
          ", langToPhraseRomanization = " + getLangToPhraseRomanization() +
          ", wordFromRomanization = " + getLangFromWordRomanization() +
          ", wordToRomanization = " + getLangToWordRomanization() +
          ", fetchTime = " + getFetchTime();
  }

  public String getLangFromWord() {
    return langFromWord;
  }

  public void setLangFromWord(String langFromWord) {
    this.langFromWord = langFromWord;
  }

  public String getLangToWord() {
    return langToWord;
  }

  public void setLangToWord(String langToWord) {
    this.langToWord = langToWord;
  }

  public String getLangFrom() {
    return langFrom;
  }

  public String getLangTo() {
    return langTo;
  }

  public void setLangFrom(String lang) {
    this.langFrom = lang;
  }

  public void setLangTo(String lang) {
    this.langTo = lang;
  }

  public String getLangFromPhrase() {
    return langFromPhrase;
  }

  public void setLangFromPhrase(String phrase) {
    this.langFromPhrase = phrase;
  }

  public String getLangToPhrase() {
    return langToPhrase;
  }

  public void setLangToPhrase(String phrase) {
    this.langToPhrase = phrase;
  }

  public String getLangFromWordRomanization() {
    return langFromWordRomanization;
  }

  public void setLangFromWordRomanization(String wordRomanization) {
    this.langFromWordRomanization = wordRomanization;
  }

  public String getLangToWordRomanization() {
    return langToWordRomanization;
  }

  public void setLangToWordRomanization(String wordRomanization) {
    this.langToWordRomanization = wordRomanization;
  }

  public String getLangFromPhraseRomanization() {
    return langFromPhraseRomanization;
  }

  public void setLangFromPhraseRomanization(String phraseRomanization) {
    this.langFromPhraseRomanization = phraseRomanization;
  }

  public String getLangToPhraseRomanization() {
    return langToPhraseRomanization;
  }

  public void setLangToPhraseRomanization(String phraseRomanization) {
    this.langToPhraseRomanization = phraseRomanization;
  }

  public static Word getWord(JSONObject json) throws JSONException {
    Word word = new Word();

    // getString throws JSONException if any of these keys is missing, so a partial response
    // produces no Word at all.
    word.date = json.getString("wotdDate");
    word.wordType = json.getString("wordType");
    // The fetch time comes from the device clock at parse time, not from the response.
    word.setFetchTime();
    word.langFrom = json.getString("langFrom");
    word.langFromWord = json.getString("langFromWord");
    word.langFromPhrase = json.getString("langFromPhrase");
    word.langFromWordRomanization = json.getString("langFromWordRom");
    word.langFromPhraseRomanization = json.getString("langFromPhraseRom");
    word.langTo = json.getString("langTo");
    word.langToWord = json.getString("langToWord");
    word.langToPhrase = json.getString("langToPhrase");
    word.langToWordRomanization = json.getString("langToWordRom");
    word.langToPhraseRomanization = json.getString("langToPhraseRom");

    return word;
  }

  public boolean isOld() {
	  // True once more than ONE_DAY (86,400 seconds) has passed since the fetch: with fetchTime
	  // 1000, a current value of 87,400 is not old and 87,401 is.
	  return (System.currentTimeMillis() / MILLIS_PER_SECOND - timeOffset) > (getFetchTime() + ONE_DAY);
  }

  public long getFetchTime() {
    return fetchTime;
  }

  public void setFetchTime() {
    // Subtracting timeOffset keeps the value on the same scale that isOld uses.
    this.fetchTime = (System.currentTimeMillis() / MILLIS_PER_SECOND - timeOffset);
  }

  public void setFetchTime(long fetchTime) {
    // A negative value is replaced by the current time, so a stored value below zero yields a Word
    // stamped as just fetched and not old.
    if (fetchTime < 0) {
      setFetchTime();
    } else {
      this.fetchTime = fetchTime;
    }
  }

}
