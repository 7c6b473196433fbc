/*
 * Keeps a fixed table from display names to language codes and a sorted list of those names. It
 * also keeps per-name usage counts stored as strings in SharedPreferences. The picker array puts
 * names with a positive count first, highest count first, followed by the full alphabetical list.
 * Everything is static and shared. updateLanguagesMap must run before getLanguageArray,
 * updateLanguageUsageCount or the comparator, because _languageCountMap stays null until then.
 * Counts change through updateLanguageUsageCount, which writes the whole count map back to
 * preferences after each increment.
 */
package com.fenbevan.android.workers.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslationLanguageManager {
	/**
	 * Sorted copy of translationLanguagesMap's keys, built once in the static block.
	 */
	private static List translationLanguageList = null;
	/**
	 * Built from nativeNotSupportedMap's values at class load. The static block adds nothing to
	 * that map, so this list starts empty.
	 */
	public static List nativeNotSupportedList = null;
	private static HashMap<String, String> nativeNotSupportedMap = new HashMap<String, String>();
	private static HashMap<String, String> translationLanguagesMap = new HashMap<String, String>();
	/**
	 * Opened lazily by updateLanguagesMap or saveLanguagesMap, whichever runs first, and then
	 * reused.
	 */
	private static SharedPreferences _languagePickerPreferences;
	/**
	 * Maps a display name to its use count as decimal text, such as "French" to "3". It is null
	 * until updateLanguagesMap loads it.
	 */
	private static Map<String, String> _languageCountMap;

	static {
		translationLanguagesMap.put("Afrikaans", "af");
		translationLanguagesMap.put("Albanian", "sq");
		translationLanguagesMap.put("Arabic", "ar");
		translationLanguagesMap.put("Armenian", "hy");
		translationLanguagesMap.put("Azerbaijani", "az");
		translationLanguagesMap.put("Basque", "eu");
		translationLanguagesMap.put("Belarusian", "be");
		translationLanguagesMap.put("Bengali", "bn");
		translationLanguagesMap.put("Bosnian", "bs");
		translationLanguagesMap.put("Bulgarian", "bg");
		translationLanguagesMap.put("Catalan", "ca");
		translationLanguagesMap.put("Cebuano", "ceb");
		translationLanguagesMap.put("Chichewa", "ny");
		// Codes are not all two letters. Some are three letters ("ceb", "haw", "hmn") and some
		// carry a suffix ("zh-CN", "ja-romaji"), so callers should not assume a fixed length.
		translationLanguagesMap.put("Chinese Simple", "zh-CN");
		translationLanguagesMap.put("Chinese Trad.", "zh-TW");
		translationLanguagesMap.put("Chinese Pinyin", "zh-pinyin");
		translationLanguagesMap.put("Corsican", "co");
		translationLanguagesMap.put("Croatian", "hr");
		translationLanguagesMap.put("Czech", "cs");
		translationLanguagesMap.put("Danish", "da");
		translationLanguagesMap.put("Dutch", "nl");
		translationLanguagesMap.put("English", "en");
		translationLanguagesMap.put("Esperanto", "eo");
		translationLanguagesMap.put("Estonian", "et");
		translationLanguagesMap.put("Filipino", "tl");
		translationLanguagesMap.put("Finnish", "fi");
		translationLanguagesMap.put("French", "fr");
		translationLanguagesMap.put("Frisian", "fy");
		translationLanguagesMap.put("Galician", "gl");
		translationLanguagesMap.put("Georgian", "ka");
		translationLanguagesMap.put("German", "de");
		translationLanguagesMap.put("Greek", "el");
		translationLanguagesMap.put("Gujarati", "gu");
		translationLanguagesMap.put("Haitian Creole", "ht");
		translationLanguagesMap.put("Hausa", "ha");
		translationLanguagesMap.put("Hawaiian", "haw");
		translationLanguagesMap.put("Hebrew", "iw");
		translationLanguagesMap.put("Hindi", "hi");
		translationLanguagesMap.put("Hmong", "hmn");
		translationLanguagesMap.put("Hungarian", "hu");
		translationLanguagesMap.put("Icelandic", "is");
		translationLanguagesMap.put("Igbo", "ig");
		translationLanguagesMap.put("Indonesian", "id");
		translationLanguagesMap.put("Irish", "ga");
		translationLanguagesMap.put("Italian", "it");
		translationLanguagesMap.put("Japanese", "ja");
		translationLanguagesMap.put("Japanese-Hiragana", "ja-hiragana");
		translationLanguagesMap.put("Japanese-KataKana", "ja-katakana");
		translationLanguagesMap.put("Japanese-Romaji", "ja-romaji");
		translationLanguagesMap.put("Javanese", "jw");
		translationLanguagesMap.put("Kannada", "kn");
		translationLanguagesMap.put("Kazakh", "kk");
		translationLanguagesMap.put("Khmer", "km");
		translationLanguagesMap.put("Korean", "ko");
		translationLanguagesMap.put("Kurdish(Kurmanji)", "ku");
		translationLanguagesMap.put("Kyrgyz", "ky");
		translationLanguagesMap.put("Lao", "lo");
		translationLanguagesMap.put("Latin", "la");
		translationLanguagesMap.put("Latvian", "lv");
		translationLanguagesMap.put("Lithuanian", "lt");
		translationLanguagesMap.put("Luxembourgish", "lb");
		translationLanguagesMap.put("Macedonian", "mk");
		translationLanguagesMap.put("Malagasy", "mg");
		translationLanguagesMap.put("Malay", "ms");
		translationLanguagesMap.put("Malayalam", "ml");
		translationLanguagesMap.put("Maltese", "mt");
		translationLanguagesMap.put("Maori", "mi");
		translationLanguagesMap.put("Marathi", "mr");
		translationLanguagesMap.put("Mongolian", "mn");
		translationLanguagesMap.put("Myanmar/Burmese", "my");
		translationLanguagesMap.put("Nepali", "ne");
		translationLanguagesMap.put("Norwegian", "no");
		translationLanguagesMap.put("Pashto", "ps");
		translationLanguagesMap.put("Persian", "fa");
		translationLanguagesMap.put("Polish", "pl");
		translationLanguagesMap.put("Portuguese", "pt");
		translationLanguagesMap.put("Punjabi", "pa");
		translationLanguagesMap.put("Romanian", "ro");
		translationLanguagesMap.put("Russian", "ru");
		translationLanguagesMap.put("Samoan", "sm");
		translationLanguagesMap.put("Scots Gaelic", "gd");
		translationLanguagesMap.put("Serbian", "sr");
		translationLanguagesMap.put("Sesotho", "st");
		translationLanguagesMap.put("Shona", "sn");
		translationLanguagesMap.put("Sindhi", "sd");
		translationLanguagesMap.put("Sinhala", "si");
		translationLanguagesMap.put("Slovak", "sk");
		translationLanguagesMap.put("Slovenian", "sl");
		translationLanguagesMap.put("Somali", "so");
		translationLanguagesMap.put("Spanish", "es");
		translationLanguagesMap.put("Sundanese", "su");
		translationLanguagesMap.put("Swahili", "sw");
		translationLanguagesMap.put("Swedish", "sv");
		translationLanguagesMap.put("Tajik", "tg");
		translationLanguagesMap.put("Tamil", "ta");
		translationLanguagesMap.put("Telugu", "te");
		translationLanguagesMap.put("Thai", "th");
		translationLanguagesMap.put("Turkish", "tr");
		translationLanguagesMap.put("Ukrainian", "uk");
		translationLanguagesMap.put("Urdu", "ur");
		translationLanguagesMap.put("Uzbek", "uz");
		translationLanguagesMap.put("Vietnamese", "vi");
		translationLanguagesMap.put("Welsh", "cy");
		translationLanguagesMap.put("Xhosa", "xh");
		translationLanguagesMap.put("Yiddish", "yi");
		translationLanguagesMap.put("Yoruba", "yo");
		translationLanguagesMap.put("Zulu", "zu");
		
		// The sort uses String.compareTo, which compares char by char and is case-sensitive. So
		// "Chinese Pinyin" comes before "Chinese Simple", and "Japanese" comes before
		// "Japanese-Hiragana" because it is a prefix.
		translationLanguageList = new ArrayList<String>(translationLanguagesMap.keySet());
		Collections.sort(translationLanguageList);
		nativeNotSupportedList = new ArrayList<String>(nativeNotSupportedMap.values());
	}

	
	/**
	 * Shared buffer reused by every call to getLanguageArray. It is cleared first, and callers get
	 * a separate array from toArray.
	 */
	private static List list = new ArrayList();
	private static LanguagePickerComparator languagePickerComparator = new LanguagePickerComparator();
	
	/**
	 * A name with a positive count appears twice: once in the recent part and again at its
	 * alphabetical place. For example, counts {"French":"3","German":"5"} give German, French,
	 * Afrikaans, Albanian and so on. Any key found in the preferences file goes into the recent
	 * part, even a key that is not in translationLanguagesMap.
	 */
	public static String[] getLanguageArray() {
		// recently used languages first, followed by all languages
		List recentList = new ArrayList(_languageCountMap.keySet());
		// Collections.sort is stable, so names with equal counts keep the order they had in the
		// HashMap key set.
		Collections.sort(recentList, languagePickerComparator);
		list.clear();
		list.addAll(recentList);
		list.addAll(translationLanguageList);
		String[] languageArray = (String[])list.toArray(new String[list.size()]);
		return languageArray;
	}
	/**
	 * Returns the code for a display name, for example "Hebrew" gives "iw". Any name not in the
	 * table, including a differently cased one, gives null.
	 */
	public static String getLangName(String longName) {
		return translationLanguagesMap.get(longName);
	}
	/**
	 * Linear search by value. Each code appears once in this map, so the first match is the
	 * only one. An unknown code returns null, and a null shortName throws.
	 */
	public static String getLangLongName(String shortName) {
		for (Map.Entry<String, String> entry : translationLanguagesMap.entrySet()) {
			if (shortName.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null; // shortName not found
	}
	/**
	 * A name with no entry gives 0. Text that does not parse, such as "abc", prints the stack
	 * trace and also gives 0, because count keeps its initial value.
	 */
	private static int getLangCount(String name) {
		int count = 0;
		String countString = _languageCountMap.get(name);
		if (countString == null) {
			count = 0;
		} else {
			try {
				count = Integer.parseInt(countString, 10);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	
	/**
	 * Reads the count, adds one and stores the result as text, so "5" becomes "6". It then writes
	 * every entry of the map back to preferences, not just this one.
	 */
	public static void updateLanguageUsageCount(String name) {
		int count = getLangCount(name);
		_languageCountMap.put(name, ""+(count + 1));
		saveLanguagesMap(_languageCountMap);
	}
	/**
	 * Builds a new map and swaps it in, so the old map object is not changed. toString turns each
	 * stored value into text, so an integer stored under a key becomes its decimal form.
	 */
	public static void updateLanguagesMap() {
		Map<String, String> languageCountMap = new HashMap<String, String>();
		if (_languagePickerPreferences == null) {
			String languageNameString = TranslatorPreferences.getLanguagePickerPreferencesName();
			_languagePickerPreferences = GfContextManager.getAppContext().getSharedPreferences(languageNameString, Context.MODE_PRIVATE);
		}

		Map<String, ?> m = _languagePickerPreferences.getAll();
		for (Map.Entry<String, ?> entry : m.entrySet()) {
			languageCountMap.put(entry.getKey(), entry.getValue().toString());
		}		
		_languageCountMap = languageCountMap;
	}
	/**
	 * Only puts entries, so keys already in preferences but missing from languageCountMap are
	 * kept. commit writes synchronously on the calling thread.
	 */
	public static void saveLanguagesMap(Map<String, String> languageCountMap) {
		if (_languagePickerPreferences == null) {
			String languageNameString = TranslatorPreferences.getLanguagePickerPreferencesName();
			_languagePickerPreferences = GfContextManager.getAppContext().getSharedPreferences(languageNameString, Context.MODE_PRIVATE);
		}
		Editor languagePickerEditor = _languagePickerPreferences.edit();
		for (Map.Entry<String, String> entry : languageCountMap.entrySet()) {
			languagePickerEditor.putString(entry.getKey(), entry.getValue());
		}
		languagePickerEditor.commit();
	}
	/**
	 * Orders names with positive counts before names with none, higher counts first. Names with no
	 * positive count are ordered alphabetically.
	 */
	static private class LanguagePickerComparator implements Comparator<String> {
		public int compare(String lang1, String lang2) {
				int count1 = getLangCount(lang1);
				int count2 = getLangCount(lang2);
				// Both counts are positive here, so the subtraction cannot overflow. For French 3
				// and German 5, compare(French, German) returns 2, which puts German first.
				if (count1 > 0 && count2 > 0)
					return count2 - count1;
				else if (count1 > 0)
					return -1;
				else if (count2 > 0)
					return 1;
				else
					return lang1.compareTo(lang2);
		}
	}

}
