/*
 * Maps a fixed set of package-name strings to a default language, using two static tables filled
 * once at class load. One table gives a capitalized language name and the other gives a short
 * language code. Both public getters look up the same key, Utilities.PACKAGE_NAME, each in its own
 * table. Each getter throws a RuntimeException when the key is absent, so a package works only
 * when it has an entry in both tables. Several keys can lead to the same language, and nothing
 * changes either table after the static block.
 */
package com.fenbevan.android.workers.language;

import com.fenbevan.android.workers.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the class directly and the tables are shared by every
 * caller.
 */
public class LanguagesManager {

	/**
	 * Values are lowercase codes such as "es", mostly two letters, keyed by the same package
	 * strings as packageNamesToLangNames.
	 */
	private static final Map<String,String> packageNamesToLocaleShorts;
	/**
	 * Values are capitalized names such as "Spanish". They match keys of
	 * TranslationLanguageManager's language map, so they can be looked up there.
	 */
	private static final Map<String,String> packageNamesToLangNames;
	
	static {
		// There can be multiple package names for one language
		packageNamesToLangNames = new HashMap<>();
		// A HashMap keeps one value per key, so putting an existing key again replaces its
		// language instead of adding a second one.
		packageNamesToLangNames.put("com.fenbevan.android.translator.enar.a", "Arabic");
		packageNamesToLangNames.put("com.fenbevan.android.translator.asian.a", "Chinese");
		packageNamesToLangNames.put("com.fenbevan.android.translator.ennl.a", "Dutch");
		packageNamesToLangNames.put("com.fenbevan.android.translator.ind.a", "Hindi");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enru.c", "Russian");
		packageNamesToLangNames.put("com.fenbevan.android.translator.euro.a", "Spanish");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enid.c", "Indonesian");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enth.a", "Thai");
		packageNamesToLangNames.put("com.fenbevan.android.translator.eniw.a", "Hebrew");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enuk.a", "Ukrainian");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enpt.a", "Portuguese");
		packageNamesToLangNames.put("com.fenbevan.android.translator.entr.a", "Turkish");
		packageNamesToLangNames.put("com.fenbevan.android.translator.envi.b", "Vietnamese");
		packageNamesToLangNames.put("com.fenbevan.android.translator.entl.a", "Filipino");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.c", "French");
		// Four keys (euro.a, enes.a, enes.b and enes.c) all give "Spanish", so the getters return
		// the same name for any of them.
		packageNamesToLangNames.put("com.fenbevan.android.translator.enes.a", "Spanish");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enes.b", "Spanish");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.b", "Chinese");
		packageNamesToLangNames.put("com.fenbevan.android.translator.deen.a", "German");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enhi.c", "Hindi");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enit.a", "Italian");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enja.c", "Japanese");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enkr.b", "Korean");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enes.c", "Spanish");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.a", "French");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enru.a", "Russian");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enja.a", "Japanese");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enko.a", "Korean");
		packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.a", "Chinese");
		
		// Keep the same key set as packageNamesToLangNames. A package present in only one map
		// makes just one of the two getters fail.
		packageNamesToLocaleShorts = new HashMap<>();
		// Insertion order has no effect, since lookups only use get on the HashMap.
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enar.a", "ar");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.asian.a", "zh");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.ennl.a", "nl");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.ind.a", "hi");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enru.c", "ru");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.euro.a", "es");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enid.c", "id");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enth.a", "th");
		// Hebrew uses "iw", the same code TranslationLanguageManager stores for its "Hebrew"
		// entry.
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.eniw.a", "iw");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enuk.a", "uk");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enpt.a", "pt");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.entr.a", "tr");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.envi.b", "vi");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.entl.a", "tl");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.c", "fr");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.a", "es");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.b", "es");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.b", "zh");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.deen.a", "de");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enhi.c", "hi");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enit.a", "it");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.c", "ja");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enkr.b", "ko");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.c", "es");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.a", "fr");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enru.a", "ru");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.a", "ja");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enko.a", "ko");
		packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.a", "zh");
		
	}
	
	/**
	 * For example, with Utilities.PACKAGE_NAME equal to "com.fenbevan.android.translator.enes.b"
	 * the lookup yields "es". For a key missing from this table it throws rather than returning
	 * null.
	 */
	public static String getDefaultLocaleShort() {
	    final String defaultLocaleShort = packageNamesToLocaleShorts.get(Utilities.PACKAGE_NAME);
	    // No entry stores a null value, so null here can only mean the key is absent.
	    if (defaultLocaleShort == null) {
	    	throw new RuntimeException("Default language not defined for " + Utilities.PACKAGE_NAME);
	    } else {
	    	return defaultLocaleShort;
	    }
	}
	
	/**
	 * Does the same lookup against the name table. For "com.fenbevan.android.translator.enkr.b" it
	 * returns "Korean".
	 */
	public static String getDefaultLangName() {
	    final String defaultLangName = packageNamesToLangNames.get(Utilities.PACKAGE_NAME);
	    if (defaultLangName == null) {
	    	throw new RuntimeException("Default language not defined for " + Utilities.PACKAGE_NAME);
	    } else {
	    	return defaultLangName;
	    }
	}
	
}
