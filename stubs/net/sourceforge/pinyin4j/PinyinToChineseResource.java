/* Stand-in for PinyinToChineseResource, which the served pinyin4j 2.5.1 lacks: numbered pinyin such as
 * "shui3" to the characters read that way, built from the jar's own data by reversing
 * pinyindb/unicode_to_hanyu_pinyin.txt (lines like "4E01 (ding1,zheng1)"). The characters read that way
 * most often in the words of pinyindb/multi_pinyin.txt (lines like "一丁点儿 (yi1,ding1,dian3,er5)") come
 * first; among equals, those whose first reading it is come before those where it is a further reading,
 * each in code order. */
package net.sourceforge.pinyin4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinyinToChineseResource {
	private static PinyinToChineseResource instance;

	private final Map<String, String> chineseByPinyin = new HashMap<String, String>();

	private PinyinToChineseResource() {
		// "好hao3" -> number of words in which 好 is read hao3
		final Map<String, Integer> wordCounts = new HashMap<String, Integer>();
		for (String[] word : read("/pinyindb/multi_pinyin.txt")) {
			for (int i = 0; i < word[0].length() && i + 1 < word.length; i++) {
				String key = word[0].charAt(i) + word[i + 1];
				Integer count = wordCounts.get(key);
				wordCounts.put(key, count == null ? 1 : count + 1);
			}
		}
		Map<String, List<Character>> firstReadings = new HashMap<String, List<Character>>();
		Map<String, List<Character>> furtherReadings = new HashMap<String, List<Character>>();
		for (String[] line : read("/pinyindb/unicode_to_hanyu_pinyin.txt")) {
			char ch = (char) Integer.parseInt(line[0], 16);
			for (int i = 1; i < line.length; i++) {
				if (!line[i].startsWith("none"))
					add(i == 1 ? firstReadings : furtherReadings, line[i], ch);
			}
		}
		for (Map.Entry<String, List<Character>> entry : furtherReadings.entrySet()) {
			for (Character ch : entry.getValue())
				add(firstReadings, entry.getKey(), ch);
		}
		for (final Map.Entry<String, List<Character>> entry : firstReadings.entrySet()) {
			List<Character> chars = entry.getValue();
			Collections.sort(chars, new Comparator<Character>() {
				private int count(Character ch) {
					Integer count = wordCounts.get(ch + entry.getKey());
					return count == null ? 0 : count;
				}

				@Override
				public int compare(Character a, Character b) {
					return count(b) - count(a);
				}
			});
			StringBuilder b = new StringBuilder();
			for (Character ch : chars)
				b.append(ch);
			chineseByPinyin.put(entry.getKey(), b.toString());
		}
	}

	private static void add(Map<String, List<Character>> map, String pinyin, char ch) {
		List<Character> chars = map.get(pinyin);
		if (chars == null)
			map.put(pinyin, chars = new ArrayList<Character>());
		chars.add(ch);
	}

	/** The lines "key (a,b,c)" of a table in the jar, as {key, a, b, c}. */
	private static List<String[]> read(String resource) {
		List<String[]> lines = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				PinyinHelper.class.getResourceAsStream(resource), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int open = line.indexOf('(');
				int close = line.indexOf(')', open);
				if (open < 0 || close < 0)
					continue;
				String[] readings = line.substring(open + 1, close).split(",");
				String[] fields = new String[readings.length + 1];
				fields[0] = line.substring(0, open).trim();
				System.arraycopy(readings, 0, fields, 1, readings.length);
				lines.add(fields);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	public static synchronized PinyinToChineseResource getInstance() {
		if (instance == null)
			instance = new PinyinToChineseResource();
		return instance;
	}

	/** The characters for a numbered syllable ("lü4" and "lu:4" alike, any case), or null when none. */
	public char[] pinyinToChinese(String pinyin) {
		String chars = chineseByPinyin.get(pinyin.toLowerCase().replace("ü", "u:"));
		return chars == null ? null : chars.toCharArray();
	}
}
