/*
 * Converts text among romaji, hiragana and katakana by going through hiragana. convert first
 * normalizes the input to hiragana, shifts that to katakana by a fixed code-point offset, and
 * rebuilds romaji from the hiragana. Two lookup tables filled in the static block serve the two
 * directions, and a small table maps a few whole words. Every call overwrites the three static
 * Output fields.
 */
package com.fenbevan.android.workers.translator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts Japanese text between romaji (Hepburn), hiragana and katakana. Input may be in any of
 * the three scripts (mixed too); other characters are kept.
 */
public class JapaneseRomaji {

	/** Results of the last convert call. */
	public static class Output {
		public static String romaji;
		public static String hiragana;
		public static String katakana;
	}

	private static final String VOWELS = "aiueo";
	private static final String MACRONS = "āīūēō";
	private static final char SMALL_TSU = 'っ', N = 'ん', LONG = 'ー';
	private static final Map<String, String> romajiToKana = new HashMap<>();
	private static final Map<String, String> kanaToRomaji = new HashMap<>();
	/** Words with the particle は (read "wa"). */
	private static final Map<String, String> words = new HashMap<>();

	static {
		// Hepburn spellings first: the first romaji given for a kana is the one written back
		add("shi:し chi:ち tsu:つ fu:ふ ji:じ a:あ i:い u:う e:え o:お ya:や yu:ゆ yo:よ wa:わ wo:を vu:ゔ");
		// Each row is a consonant followed by its five kana for a, i, u, e, o. Spellings such as
		// si, ti and hu are kept for input only, because し, ち and ふ already map back to shi, chi
		// and fu.
		String[] rows = "k:かきくけこ g:がぎぐげご s:さしすせそ z:ざじずぜぞ t:たちつてと d:だぢづでど n:なにぬねの h:はひふへほ b:ばびぶべぼ p:ぱぴぷぺぽ m:まみむめも r:らりるれろ".split(" ");
		for (String row : rows) {
			for (int v = 0; v < 5; v++) {
				add(row.charAt(0) + "" + VOWELS.charAt(v) + ":" + row.charAt(2 + v));
			}
		}
		// yōon: consonant + i-kana + small ya/yu/yo
		for (String prefix : "ky:き gy:ぎ sh:し j:じ ch:ち ny:に hy:ひ by:び py:ぴ my:み ry:り sy:し zy:じ jy:じ ty:ち cy:ち".split(" ")) {
			String[] p = prefix.split(":");
			// "ky:き" adds kya, kyu and kyo. The sy, zy, jy, ty and cy spellings only work as
			// input, since sh, j and ch were added first.
			add(p[0] + "a:" + p[1] + "ゃ " + p[0] + "u:" + p[1] + "ゅ " + p[0] + "o:" + p[1] + "ょ");
		}
		add("she:しぇ je:じぇ che:ちぇ fa:ふぁ fi:ふぃ fe:ふぇ fo:ふぉ va:ゔぁ vi:ゔぃ ve:ゔぇ vo:ゔぉ");
		add("xa:ぁ xi:ぃ xu:ぅ xe:ぇ xo:ぉ xya:ゃ xyu:ゅ xyo:ょ xwa:ゎ xtsu:っ");
		words.put("wa", "は");
		words.put("konnichiwa", "こんにちは");
		words.put("konbanwa", "こんばんは");
	}

	private static void add(String pairs) {
		for (String pair : pairs.split(" ")) {
			String[] p = pair.split(":");
			if (!romajiToKana.containsKey(p[0])) romajiToKana.put(p[0], p[1]);
			if (!kanaToRomaji.containsKey(p[1])) kanaToRomaji.put(p[1], p[0]);
		}
	}

	public static void convert(String text) {
		String hiragana = toHiragana(text == null ? "" : text);
		Output.hiragana = hiragana;
		Output.katakana = shift(hiragana, 'ぁ', 'ゖ', 'ァ' - 'ぁ');
		Output.romaji = toRomaji(hiragana);
	}

	/** Moves the characters in [from, to] by offset (hiragana ↔ katakana). */
	private static String shift(String text, char from, char to, int offset) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			sb.append(c >= from && c <= to ? (char) (c + offset) : c);
		}
		return sb.toString();
	}

	private static boolean isLetter(char c) {
		return c >= 'a' && c <= 'z';
	}

	private static String toHiragana(String text) {
		// "Tōkyō" enters the loop as "toーkyoー" and becomes とーきょー.
		String s = shift(text, 'ァ', 'ヶ', 'ぁ' - 'ァ').toLowerCase(Locale.US);
		for (int v = 0; v < 5; v++) {
			s = s.replace(MACRONS.charAt(v) + "", VOWELS.charAt(v) + "" + LONG);
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (!isLetter(c)) {
				sb.append(c);
				i++;
				continue;
			}
			// Only at the start of a run of letters is the whole run looked up, so "konnichiwa"
			// becomes こんにちは in one step.
			if (i == 0 || !isLetter(s.charAt(i - 1))) {
				int end = i;
				while (end < s.length() && isLetter(s.charAt(end))) end++;
				String word = words.get(s.substring(i, end));
				if (word != null) {
					sb.append(word);
					i = end;
					continue;
				}
			}
			char next = i + 1 < s.length() ? s.charAt(i + 1) : 0;
			if (c == 'n' && next == '\'') {
				sb.append(N);
				i += 2;
			} else if ((c == 'n' && VOWELS.indexOf(next) < 0 && next != 'y') || (c == 'm' && "bmp".indexOf(next) >= 0)) {
				// n before a consonant or at the end (m before b, m, p); "nn" there is one ん
				boolean doubleN = c == 'n' && next == 'n' && (i + 2 >= s.length() || (VOWELS.indexOf(s.charAt(i + 2)) < 0 && s.charAt(i + 2) != 'y'));
				sb.append(N);
				i += doubleN ? 2 : 1;
			} else if ((c == next && VOWELS.indexOf(c) < 0) || (c == 't' && s.startsWith("ch", i + 1))) {
				// Only the first letter becomes っ: "kitte" gives きって, and "matcha" gives まっちゃ
				// through the tch case.
				sb.append(SMALL_TSU);	// double consonant
				i++;
			} else {
				// Tries the longest key first, up to 4 letters as in "xtsu". A letter with no key,
				// such as l, is copied as it is.
				int len = Math.min(4, s.length() - i);
				while (len > 0 && !romajiToKana.containsKey(s.substring(i, i + len))) len--;
				if (len == 0) {
					sb.append(c);
					i++;
				} else {
					sb.append(romajiToKana.get(s.substring(i, i + len)));
					i += len;
				}
			}
		}
		return sb.toString();
	}

	/** Romaji of the kana syllable at i (2 kana for yōon), or null. */
	private static String syllable(String s, int i) {
		// Two kana are tried first, so きょ reads "kyo" and not "ki" followed by "xyo".
		if (i + 2 <= s.length() && kanaToRomaji.containsKey(s.substring(i, i + 2))) {
			return kanaToRomaji.get(s.substring(i, i + 2));
		}
		return i < s.length() ? kanaToRomaji.get(s.substring(i, i + 1)) : null;
	}

	private static String toRomaji(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			String syllable = syllable(s, i);
			String next = c == SMALL_TSU || c == N ? syllable(s, i + 1) : null;
			if (c == SMALL_TSU && next != null && VOWELS.indexOf(next.charAt(0)) < 0) {
				// っ doubles the next syllable's first letter, or writes t before ch, so きって gives
				// "kitte". Before a vowel or at the end it falls through and is written "xtsu".
				sb.append(next.startsWith("ch") ? 't' : next.charAt(0));
			} else if (c == N) {
				// The apostrophe keeps ん apart from a vowel or y, as in "kin'en" for きんえん.
				sb.append(next != null && (VOWELS.indexOf(next.charAt(0)) >= 0 || next.charAt(0) == 'y') ? "n'" : "n");
			} else if (c == LONG && sb.length() > 0 && VOWELS.indexOf(sb.charAt(sb.length() - 1)) >= 0) {
				// ー after a vowel turns that vowel into its macron, so こーひー gives "kōhī"; anywhere
				// else ー is copied.
				sb.setCharAt(sb.length() - 1, MACRONS.charAt(VOWELS.indexOf(sb.charAt(sb.length() - 1))));
			} else if (syllable != null) {
				sb.append(syllable);
				i += i + 2 <= s.length() && kanaToRomaji.containsKey(s.substring(i, i + 2)) ? 2 : 1;
				continue;
			} else {
				sb.append(c);
			}
			i++;
		}
		return sb.toString();
	}
}
