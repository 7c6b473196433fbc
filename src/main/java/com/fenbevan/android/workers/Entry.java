package com.fenbevan.android.workers;

import com.fenbevan.android.workers.language.LanguagesManager;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One translation: source text, language pair and the results. The static fields carry the result
 * of the last request from the engines to the callbacks.
 */
public class Entry implements Cloneable {
	private static final String LANG_FROM = "translatorLangFrom";
	private static final String LANG_FROM_LONG = "translatorLangFromLong";
	private static final String LANG_TO = "translatorLangTo";
	private static final String LANG_TO_LONG = "translatorLangToLong";

	// result of the last request, filled by the engines
	public static boolean success = false;
	/**
	 * Static, so shared by every Entry: the next request overwrites them, whichever Entry started
	 * it.
	 */
	public static String translatedTextString;
	public static String romanizationFromText;
	public static String romanizationToText;
	public static String typoSuggestionString;
	/**
	 * Copy-on-write lists can be iterated while another thread changes them, without
	 * ConcurrentModificationException.
	 */
	public static List<String> langIdentified = new CopyOnWriteArrayList<>();
	public static List<Double> langIdentifiedConfidence = new CopyOnWriteArrayList<>();
	public static String translationEngine = "none";
	public static boolean alreadyShownLanguageMismatchAlert = false;

	public String TranslatedText;
	public String RomanizedFromText;
	public String RomanizedToText;
	public String TypoSuggestion;

	private String fromText;
	private String langFrom;
	private String langTo;
	private String langFromLong;
	private String langToLong;
	private long fetchStartTime;
	private long fetchTime;

	public Entry() {
	}

	/**
	 * A new request for fromText with the languages of prev and no results yet.
	 */
	public Entry(Entry prev, String fromText) {
		// Results, romanization and timings are not copied; fetchStartTime starts at 0.
		this.langFrom = prev.langFrom;
		this.langTo = prev.langTo;
		this.langFromLong = prev.langFromLong;
		this.langToLong = prev.langToLong;
		this.fromText = fromText;
	}

	@Override
	public Entry clone() {
		try {
			// A field-by-field copy; every field is a String or a primitive, so the two share
			// nothing that can change.
			return (Entry) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: this class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * Maps the app-only codes to the code the services know: zh-pinyin to zh-CN, the Japanese
	 * scripts (ja-romaji, ja-hiragana, ja-katakana) to ja.
	 */
	public static String getConvertedLang(String lang) {
		// Null comes back as null and other codes unchanged, e.g. "ja-katakana" gives "ja", "en"
		// stays "en".
		if ("zh-pinyin".equals(lang)) {
			return "zh-CN";
		}
		if (lang != null && lang.startsWith("ja-")) {
			return "ja";
		}
		return lang;
	}

	/**
	 * Prepares the device speech engine before a language is spoken.
	 */
	public static void setupLanguage(String lang) {
		GfTTSUtil.createTtsEngine();
	}

	public String getFromText() {
		return fromText;
	}

	public void setFromText(String fromText) {
		this.fromText = fromText;
	}

	public String getLangFrom() {
		return langFrom;
	}

	public void setLangFrom(String langFrom) {
		this.langFrom = langFrom;
	}

	public String getLangTo() {
		return langTo;
	}

	public void setLangTo(String langTo) {
		this.langTo = langTo;
	}

	public String getLangFromLong() {
		return langFromLong;
	}

	public void setLangFromLong(String langFromLong) {
		this.langFromLong = langFromLong;
	}

	public String getLangToLong() {
		return langToLong;
	}

	public void setLangToLong(String langToLong) {
		this.langToLong = langToLong;
	}

	public String getLangFromForTranslation() {
		return getConvertedLang(langFrom);
	}

	public String getLangToForTranslation() {
		return getConvertedLang(langTo);
	}

	public String getLangFromLongForTranslation() {
		String lang = getLangFromForTranslation();
		// Keeps the stored long name when no conversion applied; otherwise asks
		// TranslationLanguageManager for the name of the service code, e.g. of "ja" for ja-romaji.
		return lang.equals(langFrom) ? langFromLong : TranslationLanguageManager.getLangLongName(lang);
	}

	/**
	 * The text read from a picture is in the language's own script, so the app-only script codes
	 * become the service code the OCR screen translates with.
	 */
	public String getLangFromForOCR() {
		return getLangFromForTranslation();
	}

	public void readSelectedLanguagesFromPrefs() {
		// Until languages are saved: from English, to the device's default language.
		langFrom = TranslatorPreferences.getString(LANG_FROM, "en");
		langFromLong = TranslatorPreferences.getString(LANG_FROM_LONG, "English");
		langTo = TranslatorPreferences.getString(LANG_TO, LanguagesManager.getDefaultLocaleShort());
		langToLong = TranslatorPreferences.getString(LANG_TO_LONG, LanguagesManager.getDefaultLangName());
	}

	public void writeSelectedLanguagesToPrefs() {
		TranslatorPreferences.saveString(LANG_FROM, langFrom);
		TranslatorPreferences.saveString(LANG_FROM_LONG, langFromLong);
		TranslatorPreferences.saveString(LANG_TO, langTo);
		TranslatorPreferences.saveString(LANG_TO_LONG, langToLong);
	}

	public void setFetchStartTime() {
		// Wall-clock time; fetchTime only measures a fetch when setFetchStartTime ran first on
		// this Entry.
		fetchStartTime = System.currentTimeMillis();
	}

	public void updateFetchTime() {
		fetchTime = System.currentTimeMillis() - fetchStartTime;
	}

	public void logTranslationEventStart() {
		// flurryMap is shared: it is cleared first so keys from an earlier event are not sent with
		// this one.
		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("lang", langFrom + " to " + langTo);
		AnalyticsManager.logTimedEvent("translate", AnalyticsManager.flurryMap);
	}

	public void logTranslationEventEnd() {
		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("lang", langFrom + " to " + langTo);
		// engine and success are the static results of the last request, not necessarily of this
		// Entry.
		AnalyticsManager.flurryMap.put("engine", translationEngine);
		AnalyticsManager.flurryMap.put("success", "" + success);
		AnalyticsManager.flurryMap.put("fetchTime", "" + fetchTime);
		AnalyticsManager.endTimedEvent("translate", AnalyticsManager.flurryMap);
	}

	@Override
	public String toString() {
		return "Entry[" + langFrom + " -> " + langTo + ": '" + fromText + "' -> '" + TranslatedText
				+ "', romanized = '" + RomanizedFromText + "' / '" + RomanizedToText + "', typo = '" + TypoSuggestion + "']";
	}
}
