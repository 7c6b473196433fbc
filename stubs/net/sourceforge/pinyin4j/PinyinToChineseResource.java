/* Stand-in for PinyinToChineseResource, which the served pinyin4j 2.5.1 lacks: numbered pinyin such as
 * "shui3" to the characters read that way, built by reversing the jar's own
 * pinyindb/unicode_to_hanyu_pinyin.txt (lines like "4E01 (ding1,zheng1)"). Characters whose first
 * reading it is come before those where it is a further reading, each in code order. */
package net.sourceforge.pinyin4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PinyinToChineseResource {
	private static PinyinToChineseResource instance;

	private final Map<String, StringBuilder> chineseByPinyin = new HashMap<String, StringBuilder>();

	private PinyinToChineseResource() {
		Map<String, StringBuilder> furtherReadings = new HashMap<String, StringBuilder>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				PinyinHelper.class.getResourceAsStream("/pinyindb/unicode_to_hanyu_pinyin.txt"), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int open = line.indexOf('(');
				int close = line.indexOf(')', open);
				if (open < 0 || close < 0)
					continue;
				char ch = (char) Integer.parseInt(line.substring(0, open).trim(), 16);
				String[] readings = line.substring(open + 1, close).split(",");
				for (int i = 0; i < readings.length; i++) {
					if (!readings[i].startsWith("none"))
						add(i == 0 ? chineseByPinyin : furtherReadings, readings[i], String.valueOf(ch));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Map.Entry<String, StringBuilder> entry : furtherReadings.entrySet()) {
			add(chineseByPinyin, entry.getKey(), entry.getValue());
		}
	}

	private static void add(Map<String, StringBuilder> map, String pinyin, CharSequence chars) {
		StringBuilder b = map.get(pinyin);
		if (b == null)
			map.put(pinyin, b = new StringBuilder());
		b.append(chars);
	}

	public static synchronized PinyinToChineseResource getInstance() {
		if (instance == null)
			instance = new PinyinToChineseResource();
		return instance;
	}

	/** The characters for a numbered syllable ("lü4" and "lu:4" alike, any case), or null when none. */
	public char[] pinyinToChinese(String pinyin) {
		StringBuilder chars = chineseByPinyin.get(pinyin.toLowerCase().replace("ü", "u:"));
		return chars == null ? null : chars.toString().toCharArray();
	}
}
