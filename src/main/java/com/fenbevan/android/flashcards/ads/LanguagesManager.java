/*
 * Maps the running app's package name to a short language code, and builds a preferences tag from
 * that code. Two static maps keyed by the same 29 package names are filled once, in the static
 * initializer, when the class loads. getPreferencesTag calls getDefaultLocaleShort, which reads
 * only the locale map and throws for an unknown package instead of falling back to a default. The
 * maps are private and written only in that block, so every call gives the same answer for the
 * same package.
 */
package com.fenbevan.android.flashcards.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LanguagesManager {

    /**
     * Package name to the language's English name, filled in the same static block and with the
     * same keys as the locale map.
     */
    private static final Map<String, String> packageNamesToLangNames = new HashMap<String, String>();
    /**
     * Package name to language code. This is the only map the methods below read, and its value
     * becomes the suffix of the preferences tag.
     */
    private static final Map<String, String> packageNamesToLocaleShorts = new HashMap<String, String>();

    static {

        // Several packages share a language, for example four Spanish entries all map to "es", so
        // locale codes are not unique per package.
        packageNamesToLangNames.put("com.fenbevan.android.translator.enar.a", "Arabic");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enar.a", "ar");
        packageNamesToLangNames.put("com.fenbevan.android.translator.asian.a", "Chinese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.asian.a", "zh");
        packageNamesToLangNames.put("com.fenbevan.android.translator.ennl.a", "Dutch");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.ennl.a", "nl");
        packageNamesToLangNames.put("com.fenbevan.android.translator.ind.a", "Hindi");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.ind.a", "hi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enru.c", "Russian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enru.c", "ru");
        packageNamesToLangNames.put("com.fenbevan.android.translator.euro.a", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.euro.a", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enid.c", "Indonesian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enid.c", "id");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enth.a", "Thai");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enth.a", "th");
        packageNamesToLangNames.put("com.fenbevan.android.translator.eniw.a", "Hebrew");
        // Hebrew is stored as "iw", the older ISO 639 code, not "he", so a caller comparing this
        // value with "he" will not match.
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.eniw.a", "iw");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enuk.a", "Ukrainian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enuk.a", "uk");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enpt.a", "Portuguese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enpt.a", "pt");
        packageNamesToLangNames.put("com.fenbevan.android.translator.entr.a", "Turkish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.entr.a", "tr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.envi.b", "Vietnamese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.envi.b", "vi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.entl.a", "Filipino");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.entl.a", "tl");

        packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.c", "French");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.c", "fr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.a", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.a", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.b", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.b", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.b", "Chinese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.b", "zh");
        packageNamesToLangNames.put("com.fenbevan.android.translator.deen.a", "German");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.deen.a", "de");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enhi.c", "Hindi");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enhi.c", "hi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enit.a", "Italian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enit.a", "it");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enja.c", "Japanese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.c", "ja");
        // enkr.b here and enko.a below both map to Korean "ko", even though their package suffixes
        // differ.
        packageNamesToLangNames.put("com.fenbevan.android.translator.enkr.b", "Korean");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enkr.b", "ko");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.c", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.c", "es");

        packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.a", "French");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.a", "fr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enru.a", "Russian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enru.a", "ru");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enja.a", "Japanese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.a", "ja");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enko.a", "Korean");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enko.a", "ko");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.a", "Chinese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.a", "zh");
    }

    /**
     * Appends the language code to a fixed prefix. For example, package
     * com.fenbevan.android.translator.enth.a gives "th" and so "gf.translator.en.th". Packages of
     * one language share a tag: enes.a, enes.b, enes.c and euro.a all give "gf.translator.en.es".
     */
    public static String getPreferencesTag(Context activity) {
        // A RuntimeException from the lookup passes straight through, so no tag is built for an
        // unknown package.
        return "gf.translator.en." + getDefaultLocaleShort(activity);
    }

    /**
     * Only the package name is taken from the Context, so any Context of the same app gives the
     * same result. The result is never null or empty, since every stored code is a nonempty
     * string.
     */
    public static String getDefaultLocaleShort(Context activity) {
        String localeShort;
        String packageName = activity.getPackageName();
        // HashMap.get returns null for a missing key, and that null is the only signal used to
        // detect an unsupported package.
        String packageNameToLocaleShort = packageNamesToLocaleShorts.get(packageName);
        // Any package not listed above ends in a RuntimeException whose message names that
        // package.
        if (packageNameToLocaleShort != null) {
            localeShort = packageNameToLocaleShort;
        } else
            throw new RuntimeException("Default language not defined for " + packageName);

        return localeShort;
    }
}
