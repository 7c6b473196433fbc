/*
 * Converts between Chinese characters and Hanyu Pinyin, and between tone-mark and tone-number
 * pinyin spellings. zhToPinyin looks up each character through pinyin4j with the shared tone-mark
 * format and joins the first readings with spaces. pinyinToZh first rewrites marks as digits with
 * toneToNumber. It then cuts each whitespace-separated token after every digit and maps each
 * numbered syllable to one character through pinyin4j's reverse resource. numberToTone turns
 * numbered syllables back into marked ones; the only state is the static output format, set once
 * when the class loads.
 */
package com.fenbevan.android.workers.translator;

import com.fenbevan.android.workers.utils.Utilities;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.PinyinToChineseResource;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

class PinyinHandler {

	/**
	 * Used by every zhToPinyin(char) call; the static block below sets it once so lookups come
	 * back with tone marks and the ü letter.
	 */
	private static HanyuPinyinOutputFormat _outputFormat = null;

	static {
		_outputFormat = new HanyuPinyinOutputFormat();
		_outputFormat.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		_outputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE); //ü
	}
	
	private static void chineseToPinyin(String zhString) {
		String str = "水";
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
		    char c = str.charAt(i);
		    // If it is non-ASCII, append its hex code.
		    if (c > 0x7f) {
		        String s = Integer.toHexString(c);
		        s = s.toUpperCase();
		        sb.append(s);
		    }
		    else {
		        sb.append(c);
		    }
		}
		System.out.println("##### unicode = " + sb);
	}
	
	/**
	 * Returns Chinese text for pinyin written with tone marks or tone digits; case does not matter
	 * because toneToNumber lowercases. For "shui3 shi4" the tokens "shui3" and "shi4" are each cut
	 * after their digit and looked up, and the characters are joined with no separator. A syllable
	 * with no digit, such as an unmarked neutral-tone "de", or any text after a token's last digit
	 * never reaches the lookup and is left out. Input that Utilities.isEmpty reports as empty is
	 * returned as given.
	 */
	public static String pinyinToZh(String pinyinString) {
		if (!Utilities.isEmpty(pinyinString)) {
			pinyinString = toneToNumber(pinyinString);
			// Splits on whitespace runs only; one token may hold several numbered syllables, such
			// as "fei1chang2", which the inner loop takes apart.
			String[] pinyins = pinyinString.split("(\\s+)");
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < pinyins.length; i++) {
				String pinyin = pinyins[i];
				// start marks where the current syllable begins; each digit closes one syllable
				// ("fei1chang2" yields "fei1", then "chang2") and moves start past it.
				int start = 0;
				for (int j = 0; j < pinyin.length(); j++) {
					char ch = pinyin.charAt(j);
					if (Character.isDigit(ch)) {
						int end = j + 1;
						String onePinyin = pinyin.substring(start, end);
						start = end;
						// When a syllable has several candidate characters, only the first is
						// used.
						char[] zh = PinyinToChineseResource.getInstance().pinyinToChinese(onePinyin);
						if (zh != null && zh.length > 0) {
							b.append(zh[0]);
						} else {
							// With no match, the numbered syllable itself, digit included, stays
							// in the output as text.
							b.append(onePinyin);
						}
					}
				}
			}
			pinyinString = b.toString();
		}
		return pinyinString;
	}

	/**
	 * Spells the text one char at a time, each followed by a space, so two characters give two
	 * syllables and a trailing space. Characters without a reading are copied unchanged.
	 */
	public static String zhToPinyin(String zhString) {
		if (!Utilities.isEmpty(zhString)) {
			StringBuilder pinyin = new StringBuilder();
			for (int i = 0; i < zhString.length(); i++) {
				char ch = zhString.charAt(i);
				pinyin.append(zhToPinyin(ch)).append(" ");
			}
			zhString = pinyin.toString();
		}
		return zhString;
	}

	private static String zhToPinyin(char chineseCharacter) {
		try {
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chineseCharacter, _outputFormat);
			if (pinyinArray != null && pinyinArray.length > 0) {
				// Only the first reading of a character with several readings is used. pinyin4j marks
				// the third tone with a breve (ă); pinyin, and toneToNumber, use the caron (ǎ).
				return pinyinArray[0].replace('ă', 'ǎ').replace('ĕ', 'ě').replace('ĭ', 'ǐ').replace('ŏ', 'ǒ').replace('ŭ', 'ǔ');
			}
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		// Reached when pinyin4j gives no reading or rejects the format; the character is returned
		// as a one-character string.
		return chineseCharacter + "";
	}

	/**
	 * Rewrites tone-mark pinyin as numbered pinyin by plain text replacement, so the order of the
	 * replace calls is the algorithm. After lowercasing, nasal finals (ang, eng, ing, ong, then
	 * an, en, in, un) and er take the digit after the whole final: "lěng" becomes "leng3". For ao,
	 * ou, ai and ei the mark first moves to the second vowel, so "ǎo" becomes "aǒ", and the
	 * single-vowel rules later make it "ao3".
	 */
	public static String toneToNumber(String pinyin) {
		// The later rules repair syllable boundaries that the final rules guessed. A digit before
		// "ng" plus a vowel is moved so the g starts the next syllable: "xīngān" gives "xing1an1",
		// then "xin1gan1". A digit between n and a nasal final moves before the n. The fixed word
		// rules split known pairs: "hénán" becomes "hénan2", then "hen2an2", and finally
		// "he2nan2".
		pinyin = pinyin.toLowerCase()
				.replace("āng", "ang1")
				.replace("áng", "ang2")
				.replace("ǎng", "ang3")
				.replace("àng", "ang4")
				.replace("ēng", "eng1")
				.replace("éng", "eng2")
				.replace("ěng", "eng3")
				.replace("èng", "eng4")
				.replace("īng", "ing1")
				.replace("íng", "ing2")
				.replace("ǐng", "ing3")
				.replace("ìng", "ing4")
				.replace("ōng", "ong1")
				.replace("óng", "ong2")
				.replace("ǒng", "ong3")
				.replace("òng", "ong4")
				.replace("ān", "an1")
				.replace("án", "an2")
				.replace("ǎn", "an3")
				.replace("àn", "an4")
				.replace("ēn", "en1")
				.replace("én", "en2")
				.replace("ěn", "en3")
				.replace("èn", "en4")
				.replace("īn", "in1")
				.replace("ín", "in2")
				.replace("ǐn", "in3")
				.replace("ìn", "in4")
				.replace("ūn", "un1")
				.replace("ún", "un2")
				.replace("ǔn", "un3")
				.replace("ùn", "un4")
				.replace("ér", "er2")
				.replace("ěr", "er3")
				.replace("èr", "er4")
				.replace("āo", "aō")
				.replace("áo", "aó")
				.replace("ǎo", "aǒ")
				.replace("ào", "aò")
				.replace("ōu", "oū")
				.replace("óu", "oú")
				.replace("ǒu", "oǔ")
				.replace("òu", "où")
				.replace("āi", "aī")
				.replace("ái", "aí")
				.replace("ǎi", "aǐ")
				.replace("ài", "aì")
				.replace("ēi", "eī")
				.replace("éi", "eí")
				.replace("ěi", "eǐ")
				.replace("èi", "eì")
				.replace("ā", "a1")
				.replace("á", "a2")
				.replace("ǎ", "a3")
				.replace("à", "a4")
				.replace("ē", "e1")
				.replace("é", "e2")
				.replace("ě", "e3")
				.replace("è", "e4")
				.replace("ī", "i1")
				.replace("í", "i2")
				.replace("ǐ", "i3")
				.replace("ì", "i4")
				.replace("ō", "o1")
				.replace("ó", "o2")
				.replace("ǒ", "o3")
				.replace("ò", "o4")
				.replace("ū", "u1")
				.replace("ú", "u2")
				.replace("ǔ", "u3")
				.replace("ù", "u4")
				.replace("ǖ", "ü1")
				.replace("ǘ", "ü2")
				.replace("ǚ", "ü3")
				.replace("ǜ", "ü4")
				.replace("ng1a", "n1ga")
				.replace("ng2a", "n2ga")
				.replace("ng3a", "n3ga")
				.replace("ng4a", "n4ga")
				.replace("ng1e", "n1ge")
				.replace("ng2e", "n2ge")
				.replace("ng3e", "n3ge")
				.replace("ng4e", "n4ge")
				.replace("ng1o", "n1go")
				.replace("ng2o", "n2go")
				.replace("ng3o", "n3go")
				.replace("ng4o", "n4go")
				.replace("ng1u", "n1gu")
				.replace("ng2u", "n2gu")
				.replace("ng3u", "n3gu")
				.replace("ng4u", "n4gu")
				.replace("n1ang", "1nang")
				.replace("n2ang", "2nang")
				.replace("n3ang", "3nang")
				.replace("n4ang", "4nang")
				.replace("n1eng", "1neng")
				.replace("n2eng", "2neng")
				.replace("n3eng", "3neng")
				.replace("n4eng", "4neng")
				.replace("n1ing", "1ning")
				.replace("n2ing", "2ning")
				.replace("n3ing", "3ning")
				.replace("n4ing", "4ning")
				.replace("n1ong", "1nong")
				.replace("n2ong", "2nong")
				.replace("n3ong", "3nong")
				.replace("n4ong", "4nong")
				.replace("hen2an2", "he2nan2")
				.replace("hun2an2", "hu2nan2")
				.replace("zhun2an2", "zhu2nan2")
				.replace("hun3an2", "hu3nan2")
				.replace("lin3an2", "li3nan2")
				.replace("zhin3an2", "zhi3nan2")
				.replace("bun4an2", "bu4nan2")
				.replace("chin4an2", "chi4nan2")
				.replace("shin4an2", "shi4nan2")
				.replace("man3an3", "ma3nan3")
				.replace("ban1en4", "ba1nen4")
				.replace("jin2an4", "ji2nan4")
				.replace("yin2an4", "yi2nan4")
				.replace("hen2an4", "he2nan4")
				.replace("lin2an4", "li2nan4")
				.replace("zen2an4", "ze2nan4")
				.replace("kun3an4", "ku3nan4")
				.replace("sin3an4", "si3nan4")
				.replace("yun4an4", "yu4nan4")
				.replace("qun4ian2", "qu4nian2")
				.replace("ner4en3", "ne4ren3")
				.replace("er4an2", "e4ran2")
				.replace("ger4en2", "ge4ren2")
				.replace("her2en2", "he2ren2")
				.replace("zher2en2", "zhe2ren2")
				.replace("zer2en2", "ze2ren2")
				.replace("zer2en4", "ze2ren4")
				.replace("der2en2", "de2ren2")
				.replace("ker4en2", "ke4ren2")
				.replace("ser4en2", "se4ren2")
				.replace("ker4an2", "ke4ran2");

		return pinyin;
	}

	/**
	 * Reverses toneToNumber: lowercases, drops the neutral-tone digit 5, then turns vowel plus
	 * digit into a marked vowel. Finals ending in n or ng, and er, are handled after the single
	 * vowels because there the digit follows the consonant: "fan1" becomes "fān" and "leng3"
	 * becomes "lěng". The last rules move a mark from the second vowel of ao, ou, ai and ei to the
	 * first, so "hao3" becomes "haǒ" and then "hǎo".
	 */
	public static String numberToTone(String pinyin) {
		pinyin = pinyin.toLowerCase()
				.replace("a5", "a")
				.replace("e5", "e")
				.replace("i5", "i")
				.replace("o5", "o")
				.replace("u5", "u")
					.replace("ü5", "ü")
					.replace("a1", "ā")
					.replace("a2", "á")
					.replace("a3", "ǎ")
					.replace("a4", "à")
					.replace("e1", "ē")
					.replace("e2", "é")
					.replace("e3", "ě")
					.replace("e4", "è")
					.replace("i1", "ī")
					.replace("i2", "í")
					.replace("i3", "ǐ")
					.replace("i4", "ì")
					.replace("o1", "ō")
					.replace("o2", "ó")
					.replace("o3", "ǒ")
					.replace("o4", "ò")
					.replace("u1", "ū")
					.replace("u2", "ú")
					.replace("u3", "ǔ")
					.replace("u4", "ù")
					.replace("ü1", "ǖ")
					.replace("ü2", "ǘ")
					.replace("ü3", "ǚ")
					.replace("ü4", "ǜ")
					.replace("an1", "ān")
					.replace("an2", "án")
					.replace("an3", "ǎn")
					.replace("an4", "àn")
					.replace("ang1", "āng")
					.replace("ang2", "áng")
					.replace("ang3", "ǎng")
					.replace("ang4", "àng")
					.replace("en1", "ēn")
					.replace("en2", "én")
					.replace("en3", "ěn")
					.replace("en4", "èn")
					.replace("eng1", "ēng")
					.replace("eng2", "éng")
					.replace("eng3", "ěng")
					.replace("eng4", "èng")
					.replace("in1", "īn")
					.replace("in2", "ín")
					.replace("in3", "ǐn")
					.replace("in4", "ìn")
					.replace("ing1", "īng")
					.replace("ing2", "íng")
					.replace("ing3", "ǐng")
					.replace("ing4", "ìng")
					.replace("ong1", "ōng")
					.replace("ong2", "óng")
					.replace("ong3", "ǒng")
					.replace("ong4", "òng")
					.replace("un1", "ūn")
					.replace("un2", "ún")
					.replace("un3", "ǔn")
					.replace("un4", "ùn")
					.replace("er2", "ér")
					.replace("er3", "ěr")
					.replace("er4", "èr")
					.replace("aō", "āo")
					.replace("aó", "áo")
					.replace("aǒ", "ǎo")
					.replace("aò", "ào")
					.replace("oū", "ōu")
					.replace("oú", "óu")
					.replace("oǔ", "ǒu")
					.replace("où", "òu")
					.replace("aī", "āi")
					.replace("aí", "ái")
					.replace("aǐ", "ǎi")
					.replace("aì", "ài")
					.replace("eī", "ēi")
					.replace("eí", "éi")
					.replace("eǐ", "ěi")
					.replace("eì", "èi");
		return pinyin;
	}
	
	/**
	 * Prints each result next to its expected value on standard error; the assert lines only take
	 * effect when the JVM runs with assertions enabled.
	 */
	public static void main(String[] args) {
		String input  = "Shuǐ shì fēicháng hánlěng de hé";
		String expectedOutput = "";
		String output = PinyinHandler.pinyinToZh(input);
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);
		
		input  = "shui3 shi4 fei1chang2 leng3";
		expectedOutput = "水是非常冷";
		output = PinyinHandler.pinyinToZh(input);
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);
		
		input  = "Shuǐ shì fēicháng lěng";
		expectedOutput = "水是非常冷";
		output = PinyinHandler.pinyinToZh(input);
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);
		
		output = PinyinHandler.zhToPinyin("水是非常冷");
		expectedOutput = "Shuǐ shì fēicháng lěng";
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);

		output = PinyinHandler.zhToPinyin("水是非常冷");
		expectedOutput = "Shuǐ shì fēicháng lěng";
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);
		
		output = PinyinHandler.numberToTone("shui3 shi4 fei1chang2 leng3");
		expectedOutput = "Shuǐ shì fēicháng lěng";
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);
		
		input  = "Shuǐ shì fēicháng lěng";
		expectedOutput = "shui3 shi4 fei1chang2 leng3";
		output = PinyinHandler.toneToNumber(input);
		assert(output.equals(expectedOutput));
		System.err.println("expected = " + expectedOutput + ", output = " + output);
	}
}
