/*
 * Answers two questions about a language code by searching fixed, space-separated code lists:
 * whether spoken pronunciation is offered, and whether the language is written right to left.
 */
package com.fenbevan.android.workers.language;

import com.fenbevan.android.workers.utils.Utilities;

public class TtsManager {

    /**
     * Check if (TTS) pronunciation is available for this language
     */
    public static boolean isTTS(String lang) {
        // The appended space limits matches to whole codes: "ja" matches "ja " but "j" does not.
        // The list's trailing space lets its last code, "zh-TW", match too.
        boolean isTts = ttsLanguages.contains(lang + " ");

        if (Utilities.debug) Utilities.log("##### TtsManager: isTTS: lang = " + lang + ", isTts = " + isTts);

        return isTts;
    }

    private static final String ttsLanguages = "af ar bs ca cs cy da de el en en eo es fi fr hi hr" +
            " ht hu hy id is it ja ja-hiragana ja-katakana ja-romaji ko la lv mk nl no pl pt ro ru sk" +
            " sq sr sv sw ta th tr vi zh zh-CN zh-pinyin zh-TW ";

    public static boolean isRToLLanguage(String lang) {
        boolean isRToL = rToLLanguages.contains(lang);

        if (Utilities.debug) Utilities.log("##### TtsManager: isRToLLanguage: lang = " + lang + ", isRToL = " + isRToL);

        return isRToL;
    }

    private static final String rToLLanguages = "yi ar iw ur fa ps sd";
}
