/*
 * Parses a Baidu translation response in JSON and maps language codes to the codes Baidu uses.
 * extractTranslation clears three static buffers and then runs the worker, which fills only the
 * translation buffer from the "trans_result" and "data" sections. The buffers are static, so every
 * call shares them, and the returned string is copied out before the next call clears them.
 */
package com.fenbevan.android.workers.translator;

import com.fenbevan.android.workers.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BaiduTranslation {

    private static boolean debug = Utilities.debug;

    /**
     * Accumulates the text of one response. extractTranslation empties it and returns its
     * contents.
     */
    private static StringBuilder translation = new StringBuilder();

    private static StringBuilder romanization = new StringBuilder();

    private static StringBuilder typoSuggestion = new StringBuilder();

    public static String extractTranslation(String baiduTranslation, boolean isRomanizationCall) throws JSONException {
        // Clearing all three buffers first keeps text from an earlier response out of this result.
        translation.setLength(0);
        romanization.setLength(0);
        typoSuggestion.setLength(0);
        extractTranslationWorker(baiduTranslation);
        return translation.toString();
    }

    private static void extractTranslationWorker(String baiduTranslation) throws JSONException {

        if (debug) log("extractTranslation: html = " + baiduTranslation);

        JSONObject jsonObject = new JSONObject(baiduTranslation);

        if (debug) log("extractTranslation: jsonObject = " + jsonObject);

        // When both sections are present, the dictionary meaning is appended before the data
        // translation with no separator. For example, "a" and then "b" gives "ab".
        if (jsonObject.has("trans_result")) {
            handleDictionaryMeaning(jsonObject);
        }

        if (jsonObject.has("data")) {
            handleTranslation(jsonObject);
        }
        // TODO: Handle typo and romanization.
    }

    private static void handleTranslation(JSONObject jsonObject) throws JSONException {
        // Only the first element of "data" is read. An empty array or a missing key throws
        // JSONException to the caller.
        JSONObject firstJsonObject = jsonObject.getJSONArray("data").getJSONObject(0);

        if (debug) log("extractTranslation: data = " + firstJsonObject);

        // get accepts any value type, and append adds its string form, so a non-string "dst" is
        // still appended rather than rejected.
        Object dst = firstJsonObject.get("dst");

        if (debug) log("extractTranslation: dst = " + dst);

        translation.append(dst);

    }

    private static void handleDictionaryMeaning(JSONObject jsonObject) throws JSONException {
        // Follows the path trans_result.data[0].dst. If any step is missing or has the wrong type,
        // a JSONException is thrown.
        JSONObject transResultJsonObj = jsonObject.getJSONObject("trans_result");
        JSONArray dataJsonArray = transResultJsonObj.getJSONArray("data");
        JSONObject dataJsonObject = dataJsonArray.getJSONObject(0);
        String meaning = dataJsonObject.getString("dst");
        if (debug) log("handleDictionaryMeaning: meaning = " + meaning);
        translation.append(meaning);
    }

    public static String getBaiduLangShortCode(String googleShortCode) {
        // Prefixes are checked in order and the first match wins, so "zh-TW" gives "zh", "ja"
        // gives "jp" and "es" gives "spa". Any code not listed, "en" included, falls back to "en".
        return googleShortCode.startsWith("zh") ? "zh" :
                googleShortCode.startsWith("ja") ? "jp" :
                        googleShortCode.startsWith("es") ? "spa" :
                                googleShortCode.startsWith("fr") ? "fra" :
                                        googleShortCode.startsWith("th") ? "th" :
                                                googleShortCode.startsWith("ar") ? "ara" :
                                                        googleShortCode.startsWith("ko") ? "kor" :
                                                                googleShortCode.startsWith("ru") ? "ru" :
                                                                        googleShortCode.startsWith("pt") ? "pt" :
                                                                                googleShortCode.startsWith("de") ? "de" :
                                                                                        googleShortCode.startsWith("it") ? "it" :
                                                                                                googleShortCode.startsWith("nl") ? "nl" :
                                                                                                        googleShortCode.startsWith("el") ? "el" :
                                                                                                                "en";
    }

    private static void log(String text) {
        // The tag is a fixed string, and output goes to standard error rather than the Android
        // log.
        String logLine = "### " + "HandleTranslation" + ": " + text;
        System.err.println(logLine);
    }

    /**
     * Runs the worker on each sample and logs all three buffers. Because it calls the worker
     * directly, the buffers are never cleared, and text builds up across samples.
     */
    public static void main(String[] args) {
        String jsonFromBaidu[] = new String[0];

        debug = true;

        try {
            for (int i = 0; i < jsonFromBaidu.length; i++) {
                extractTranslationWorker(jsonFromBaidu[i]);
                if (debug) log("extractTranslation: results: = " +
                        "main.translatedTextString = " + translation);
                if (debug) log("extractTranslation: results: = " +
                        "main.romanizationText = " + romanization);
                if (debug) log("extractTranslation: results: = " +
                        "main.typoSuggestion = " + typoSuggestion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
