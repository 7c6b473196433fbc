package com.fenbevan.android.workers.translator;

import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Routes a translation request: Japanese script conversions and Chinese pinyin pairs are handled
 * locally, everything else goes to TranslationManager.
 */
public class TranslatorManager {

	public static void initializeTranslationEngine() {
		TranslationManager.setupWebView();
	}
	
	public static void performTranslation(final Entry entry, TranslationCallback callback) {
		// Cleared first so a handler that returns false, or finds an empty conversion, leaves no
		// stale success from a previous request, and a local conversion no language that an
		// earlier web translation identified.
		Entry.success = false;
		Entry.langIdentified.clear();
		// The empty branches are deliberate: a true return means the callback was already fired
		// locally, or the entry already forwarded, and the web translation must be skipped.
		if (handleJapanese(entry, callback)) {
		}
		else if (handleChinese(entry, callback)) {
		}
		else {
			TranslationManager.performTranslation(entry, callback);
		}
	}
	
	//
	//  !!!!!!!!!!!!!!!!!  JAPANESE
	//
	//  => conversions between romaji, hiragana and katakana
	private static boolean handleJapanese(Entry entry, TranslationCallback callback) {
		// Stays false on every path that only rewrites the entry, so the caller still runs the
		// general translation.
		boolean success = false;
		
		String translation = null;
		if ("ja-romaji".equals(entry.getLangFrom()) && "ja-katakana".equals(entry.getLangTo())) {
			// convert fills the static JapaneseRomaji.Output fields; each branch reads the field
			// for its target script right after the call.
			JapaneseRomaji.convert(entry.getFromText());
			translation = JapaneseRomaji.Output.katakana;
		}
		else if ("ja-romaji".equals(entry.getLangFrom()) && "ja-hiragana".equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.getFromText());
			translation = JapaneseRomaji.Output.hiragana;
		}
		else if ("ja-katakana".equals(entry.getLangFrom()) && "ja-hiragana".equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.getFromText());
			translation = JapaneseRomaji.Output.hiragana;
		}
		else if ("ja-hiragana".equals(entry.getLangFrom()) && "ja-katakana".equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.getFromText());
			translation = JapaneseRomaji.Output.katakana;
		}
		
		//  => from non-roman ja to romaji
		else if (("ja-hiragana".equals(entry.getLangFrom()) || "ja-katakana".equals(entry.getLangFrom())) && "ja-romaji".equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.getFromText());
			translation = JapaneseRomaji.Output.romaji;
		}
		
		//  => from romaji ja to another language
		else if ("ja-romaji".equals(entry.getLangFrom())) {
			JapaneseRomaji.convert(entry.getFromText());
			translation = JapaneseRomaji.Output.hiragana;
			// An empty conversion keeps the original romaji text rather than sending blank input
			// on.
			if (!Utilities.isEmpty(translation)) {
				entry.setFromText(translation);
			}
			entry.setLangFrom("ja");
			entry.setLangFromLong("Japanese");
			// Forwarded here with the source relabelled as plain Japanese; the true return keeps the
			// caller from sending it again.
			TranslationManager.performTranslation(entry, callback);
			return true;
		}

		//  => from non-roman ja to another language
		else if ("ja-hiragana".equals(entry.getLangFrom()) || "ja-katakana".equals(entry.getLangFrom())) {
			entry.setLangFrom("ja");
			entry.setLangFromLong("Japanese");
			return success;
		}

		//  => from another language to non-roman ja
		else if ("ja-hiragana".equals(entry.getLangTo()) || "ja-katakana".equals(entry.getLangTo())) {
			return success;
		}
		
		// An empty or null result falls through with no callback and a false return, leaving the
		// request to the general translator.
		if (!Utilities.isEmpty(translation)) {
			Entry.success = true;
			Entry.translatedTextString = translation;
			Entry.romanizationFromText = null;
			Entry.romanizationToText = null;
			Entry.typoSuggestionString = null;
			success = true;
			callback.translationSuccessful();
		}
		
		return success;
	}

	
	//
	//  !!!!!!!!!!!!!!!!!  CHINESE
	//
	private static boolean handleChinese(final Entry entry, final TranslationCallback callback) {
		boolean success = false;
		
		if (Utilities.debug) {
			Utilities.log("##### TranslationManager: handleChinese: entry = " + entry);
		}
		
		String translation = null;
		if (("zh-CN".equals(entry.getLangFrom()) || "zh-TW".equals(entry.getLangFrom())) && "zh-pinyin".equals(entry.getLangTo())) {
			translation = PinyinHandler.zhToPinyin(entry.getFromText());
		}
		else if ("zh-pinyin".equals(entry.getLangFrom()) && (entry.getLangTo().equals("zh-CN") || (entry.getLangTo().equals("zh-TW")))) {
			translation = PinyinHandler.pinyinToZh(entry.getFromText());
		}
		else if ("zh-pinyin".equals(entry.getLangFrom())) {
			translation = PinyinHandler.pinyinToZh(entry.getFromText());
			if (Utilities.debug) {
				Utilities.log("##### TranslationManager: handleChinese: entry.FromText = " + entry.getFromText() + ", translation = " + translation);
			}
			if (!Utilities.isEmpty(translation)) {
				entry.setFromText(translation);
			}
			
			return success;
		}
		else if ("zh-pinyin".equals(entry.getLangTo())) {
			// Only the target is changed to simplified Chinese; the pinyin result itself is not
			// produced here.
			entry.setLangTo("zh-CN");
			return success;
		}
		
		if (!Utilities.isEmpty(translation)) {
			Entry.success = true;
			Entry.translatedTextString = translation;
			Entry.romanizationFromText = null;
			Entry.romanizationToText = null;
			Entry.typoSuggestionString = null;
			success = true;
			callback.translationSuccessful();
		}
		
		return success;
	}
		
}
