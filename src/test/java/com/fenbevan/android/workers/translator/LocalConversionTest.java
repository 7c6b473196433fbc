/*
 * Checks conversions between Japanese scripts, and between Chinese characters and pinyin, done
 * through TranslatorManager.performTranslation. The result is read from the static
 * Entry.translatedTextString. convert resets that static and a callback counter before each call,
 * so each assertion sees only one conversion's result and callbacks.
 */
package com.fenbevan.android.workers.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbevan.android.workers.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalConversionTest {

	/**
	 * Counts callbacks of either kind for the latest convert call.
	 */
	private int calls;

	private String convert(String text, String from, String to) {
		Entry entry = new Entry();
		entry.setFromText(text);
		entry.setLangFrom(from);
		entry.setLangTo(to);
		calls = 0;
		Entry.translatedTextString = null;
		TranslatorManager.performTranslation(entry, new TranslationCallback() {
			@Override
			public void translationSuccessful() {
				calls++;
			}

			@Override
			public void translationFailed(String message) {
				calls++;
			}
		});
		return Entry.translatedTextString;
	}

	@Test
	public void japaneseScripts() {
		// a web translation's identified language is not this one's
		Entry.langIdentified.add("en");
		assertEquals("こんにちは", convert("konnichiwa", "ja-romaji", "ja-hiragana"));
		assertEquals("コンニチハ", convert("konnichiwa", "ja-romaji", "ja-katakana"));
		assertEquals("かたかな", convert("カタカナ", "ja-katakana", "ja-hiragana"));
		assertEquals("katakana", convert("かたかな", "ja-hiragana", "ja-romaji"));
		// calls is reset by each convert, so this checks that the last conversion reported exactly
		// once.
		assertEquals(1, calls);
		// The identified language added above is gone after converting.
		assertTrue(Entry.langIdentified.isEmpty());
	}

	@Test
	public void chinesePinyin() {
		// The pinyin output is trimmed before comparing, so spaces around it do not matter.
		assertEquals("nǐ hǎo", convert("你好", "zh-CN", "zh-pinyin").trim());
		assertEquals("你好", convert("ni3 hao3", "zh-pinyin", "zh-CN"));
		// Pinyin with tone marks gives the same characters as the tone-number form above.
		assertEquals("你好", convert("nǐ hǎo", "zh-pinyin", "zh-CN"));
	}

	@Test
	public void pinyinRules() {
		assertEquals("个人", convert("gèrén", "zh-pinyin", "zh-CN"));
		assertEquals("客人", convert("kèrén", "zh-pinyin", "zh-CN"));
	}

	@Test
	public void emptySourceConvertsNothing() {
		// An empty source calls neither callback, and the result stays at the null that convert
		// set.
		assertNull(convert("", "ja-romaji", "ja-katakana"));
		assertEquals(0, calls);
		assertNull(convert("", "zh-CN", "zh-pinyin"));
		assertEquals(0, calls);
		// Entry.success stays false after an empty source.
		assertFalse(Entry.success);
	}
}
