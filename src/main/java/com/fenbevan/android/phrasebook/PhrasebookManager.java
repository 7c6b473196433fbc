/*
 * Loads a JSON asset named after a language pair and turns each non-blank top-level entry into a
 * Phrase, with its key cleaned into a title. init reads and parses the file, then parsePhrases
 * rebuilds the single shared static list, sorted by title, which getPhrases returns by reference
 * to the fragment and adapter.
 */
package com.fenbevan.android.phrasebook;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookManager {

	private static JSONObject jsonObject;
	private static List<Phrase> phrases = new ArrayList<Phrase>();

	/**
	 * Matched as substrings of a key, so "verbs" or "irregular verb forms" both count as grammar.
	 */
	private static final String[] grammarHeaders = {"adjective", "alphabet", "articles", "consonant",
		"aspiration", "grammar", "basics", "cardinal",
		"digraphs", "vowel", "diacritics", "diphthong",
		"sentence", "gender", "introduction", "language",
		"letter", "nouns", "prepositions", "pronoun",
		"pronunciation", "stress", "syllable", "syntax",
		"tones", "verb"};

	public static void init(Context context, String lang, String inLang) throws IOException, JSONException {
		// Emptied first, so a language without an asset shows no phrases rather than the old ones.
		phrases.clear();
		// For lang Spanish and inLang English this opens phrases/Spanish_English.json.
		InputStream is = context.getAssets().open(getFileName(lang, inLang));
		int size = is.available();
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		// The whole file is decoded as UTF-8 before the JSON parser sees it.
		String json = new String(buffer, "UTF-8");
		jsonObject = new JSONObject(json);

		parsePhrases();
	}

	private static void dumpJson() {
		System.err.println("##### dumpJson: jsonObject = " + jsonObject);
	}

	public static List<Phrase> getPhrases() {
		return phrases;
	}

	private static void parsePhrases() {
		phrases.clear();
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String header = it.next();
			processHeader(header);
		}
		// String.compareTo orders by character code, so a leading space sorts before any letter
		// and uppercase before lowercase.
		Collections.sort(phrases, new Comparator<Phrase>() {
			@Override
			public int compare(Phrase lhs, Phrase rhs) {
					return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
	}

	private static void processHeader(String header) {
		String content = jsonObject.optString(header);
		// Keys with empty or whitespace-only values yield no row.
		if (content == null || "".equals(content.trim())) {
			return;
		}

		String sanitizedHeader = sanitizeHeader(header);

		Phrase phrase = new Phrase(sanitizedHeader, content);
		phrases.add(phrase);
	}

	private static String sanitizeHeader(String header) {
		// Checked before the grammar list, so a key like "introduction" becomes " Introduction"
		// and sorts first instead of getting the grammar prefix.
		if (header.contains("troducti")) {
			return " Introduction";  // to make it sorted
		}
		
		if (containsGrammarHeader(header)) {
			// The key keeps its case here, e.g. "verbs" becomes "Grammar - verbs".
			return "Grammar - " + header;
		}
		
		// Any other key only has its first letter raised, e.g. "greetings" becomes "Greetings".
		String firstChar = header.substring(0, 1);
		firstChar = firstChar.toUpperCase();
		header = firstChar + header.substring(1);
		return header;
	}

	private static String getFileName(String lang, String inLang) {
		return "phrases/" + lang + "_" + inLang + ".json";
	}

	private static boolean containsGrammarHeader(String header) {
		for (int i = 0; i < grammarHeaders.length; i++) {
			if (header.contains(grammarHeaders[i])) {
				return true;
			}
		}
		return false;
	}

}
