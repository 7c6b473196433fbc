/*
 * Turns a nested JSON array reply into display strings and stores them in static fields of Entry.
 * extractTranslation walks the top-level elements and hands each nested array to handleArray2.
 * handleArray2 collects marked-up suggestion strings and passes each inner array to
 * handleTranslation, which builds the translation and romanization text. handleLanguageName then
 * reads the detected languages and their confidences from top-level element 8. The four
 * StringBuilders are shared down this chain, so results build up in the order the elements appear,
 * and Entry is written only after the walk ends, with success set last.
 */
package com.fenbevan.android.workers.translator;

import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;

class HandleTranslation {
    /**
     * Appended after every translation piece, and used by cleanTranslation in place of each double
     * quote.
     */
    private static char SPACE = ' ';
    /**
     * Copied from Utilities.debug once, when the class initializes, so later changes there are not
     * seen here; main sets this field directly.
     */
    private static boolean debug = Utilities.debug;

    private static final char QUOTE = '"';

    public static void extractTranslation(String theJson) throws JSONException {
        // set once a top-level string is seen; later arrays are then not read as translations
        boolean string = false;
        // One builder per Entry output field, created fresh on each call so nothing carries over
        // between replies.
        final StringBuilder tranBuilder, romanBuilder, tranRomanBuilder, suggestedBuilder;
        tranBuilder = new StringBuilder();
        romanBuilder = new StringBuilder();
        tranRomanBuilder = new StringBuilder();
        suggestedBuilder = new StringBuilder();

        if (debug) log("extractTranslation: " + "html = " + theJson);
        // Any parse failure throws here or inside the loop, before any Entry field is assigned, so
        // Entry keeps the values from the previous reply.
        JSONArray jsonArray = new JSONArray(theJson);
        if (debug) log("extractTranslation: " + "jsonArray = " + jsonArray);
        // Stops one short of the last element, so the final top-level entry is never examined; an
        // empty array runs no iterations.
        for (int i = 0; i < jsonArray.length() - 1; i++) {
            // org.json reads empty slots such as ",," as null, so gaps in the reply are skipped
            // here.
            if (jsonArray.isNull(i)) continue;
            Object o = jsonArray.get(i);

            if (debug)
                log("extractTranslation: " + "o.getClass = " + o.getClass() + ", o = " + o);
            // The flag affects only later arrays, so arrays placed before the first top-level
            // string are still parsed as translations. In the first sample the string at index 2
            // means only the arrays at index 0 and 1 feed the translation.
            if (o instanceof String) {
                if (debug) log("extractTranslation: " + "string = " + o);
                string = true;
            } else if (o instanceof JSONArray) {
                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                handleArray2(jsonArray2, tranBuilder, romanBuilder, tranRomanBuilder, suggestedBuilder, string);
            } else {
                if (debug) log("extractTranslation: " + "else: " + "o = " + o);
            }
        }
        // Runs after the loop and ignores the string flag, so element 8 is read even when the loop
        // passed over it.
        handleLanguageName(jsonArray);
        // Only the translation is trimmed, which drops the space handleTranslation adds after
        // every piece; the romanization and suggestion strings keep their raw form.
        Entry.translatedTextString = tranBuilder.toString().trim();
        Entry.romanizationFromText = romanBuilder.toString();
        Entry.romanizationToText = tranRomanBuilder.toString();
        Entry.typoSuggestionString = suggestedBuilder.toString();
        // Set even when handleLanguageName failed, because that method catches its own exceptions.
        Entry.success = true;
        if (debug) log("extractTranslation: results: = translatedTextString = " + Entry.translatedTextString);
        if (debug) log("extractTranslation: results: = romanizationFromText = " + Entry.romanizationFromText);
        if (debug) log("extractTranslation: results: = romanizationToText = " + Entry.romanizationToText);
        if (debug) log("extractTranslation: results: = typoSuggestion = " + Entry.typoSuggestionString);
        if (debug) log("extractTranslation: results: = langIdentified = " + Entry.langIdentified);
    }

    private static void handleLanguageName(JSONArray jsonArray) {
        try {
            // Both lists are cleared before reading, so a failed read leaves them empty or holding
            // only the entries added before the failure.
            Entry.langIdentified.clear();
            Entry.langIdentifiedConfidence.clear();
            // element 8 holds the detected languages (index 0) and their confidences (index 2)
            final JSONArray arr = jsonArray.getJSONArray(8);
            if (debug)
                log("extractTranslation: handleLanguageName: = arr = " + arr);
            final JSONArray langArray = arr.getJSONArray(0);
            if (langArray != null) {
                for (int i = 0; i < langArray.length(); i++) {
                    Entry.langIdentified.add(langArray.get(i).toString());
                }
            }
            final JSONArray confidenceArray = arr.getJSONArray(2);
            if (confidenceArray != null) {
                for (int i = 0; i < confidenceArray.length(); i++) {
                    // A non-numeric entry makes getDouble throw, which ends this loop with the two
                    // lists of different lengths.
                    Entry.langIdentifiedConfidence.add(confidenceArray.getDouble(i));
                }
            }
            if (debug)
                log("extractTranslation: handleLanguageName: "
                        + "langIdentified = " + Entry.langIdentified + ", confidence = " + Entry.langIdentifiedConfidence);
        } catch (Exception e) {
            // Failures are printed and not rethrown, so extractTranslation carries on and still
            // reports success.
            e.printStackTrace();
        }
    }

    /**
     * Strings that contain <b> count as typo suggestions and are appended whole, and other strings
     * are ignored. Every other element goes to handleTranslation unless a top-level string came
     * earlier.
     */
    private static void handleArray2(JSONArray jsonArray2, StringBuilder translation, StringBuilder romanizationFrom, StringBuilder romanizationTo, StringBuilder typoSuggestion, boolean string) throws JSONException {
        if (debug) log("handleArray2: -----------------");
        if (debug) log("handleArray2: " + "jsonArray2 = " + jsonArray2);
        for (int j = 0; j < jsonArray2.length(); j++) {
            // opt returns the JSON null marker for empty slots, and that marker is not a String.
            Object o = jsonArray2.opt(j);
            if (o instanceof String) {
                String s = (String) o;
                if (debug) log("handleArray2: " + "string = " + o);
                if (s != null && s.indexOf("<b>") >= 0) {
                    typoSuggestion.append(s);
                }

            } else {
                // optJSONArray gives null when the element is not an array, for example a number.
                JSONArray array3 = jsonArray2.optJSONArray(j);

                if (debug) log("handleArray2: " + "jsonArray3 = " + array3);
                if (!string)
                    handleTranslation(array3, translation, romanizationFrom, romanizationTo, typoSuggestion);
            }
        }
        if (debug) log("handleArray2: ===================");
    }

    /**
     * cleanTranslation removes both of these from every labelled translation, along with the
     * quotes.
     */
    private static final CharSequence START_BRACKET = "[", END_BRACKET = "]";

    /**
     * A row whose first two slots are empty carries romanizations. Any other row adds one
     * translation piece, either labelled by part of speech or appended as it stands.
     */
    private static void handleTranslation(JSONArray array3, StringBuilder translation, StringBuilder romanizationFrom, StringBuilder romanizationTo, StringBuilder typoSuggestion) throws JSONException {
        if (debug) log(" #### HandleTranslation: handleTranslation: array3 = " + array3);

        // isNull is also true for indexes past the end, so a short row like [null,null,"x"]
        // appends x to romanizationTo and skips index 3.
        if (array3.isNull(0) && array3.isNull(1)) {
            if (!array3.isNull(2)) {
                String romanization = array3.getString(2);
                if (debug) log("#### HandleTranslation: handleTranslation: romanizationTo = " + romanization);
                romanizationTo.append(romanization);
            }
            if (!array3.isNull(3)) {
                String romanization = array3.getString(3);
                if (debug) log("#### HandleTranslation: handleTranslation: romanizationFrom = " + romanization);
                romanizationFrom.append(romanization);
            }
        } else {
            String val = array3.getString(0);
            boolean valEmpty = (val == null) || val.trim().equals("");
            // When the first slot is blank and the second is an array, that array's second entry
            // becomes the value. In the first sample, the row with an empty string and a
            // three-word array yields the array's middle word; a one-entry array leaves val blank,
            // so only a space is appended.
            if (valEmpty) {
                if (array3.opt(1) instanceof JSONArray) {
                    final JSONArray jsonArray = array3.getJSONArray(1);
                    if (debug) log("#### HandleTranslation: handleTranslation: valEmpty: jsonArray = " + jsonArray);

                    if (jsonArray.length() > 1)
                        val = jsonArray.getString(1);
                }
            }

            // Only the noun case accepts a plain string at index 1 as well as an array, and
            // getJSONArray throws if index 1 is neither. Example: ["noun",["cat","dog"]] builds
            // \nNoun: ["cat","dog"], which cleans to \nNoun:  cat , dog and is followed by the
            // appended space.
            if ("noun".equals(val)) {
                String t = "\nNoun: " + (array3.opt(1) instanceof String ? array3.opt(1).toString() : array3.getJSONArray(1).toString());
                t = cleanTranslation(t);
                if (debug) log("handleTranslation: " + "translation: noun = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("verb".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nVerb: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translationV = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("adverb".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nAdverb: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: adv = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("adjective".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nAdjective: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: Adj = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("pronoun".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nPronoun: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: pronoun = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("interjection".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nInterjection: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: interjection = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("conjunction".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nConjunction: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: conjunction = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("preposition".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nPreposition: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: preposition = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("phrase".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nPhrase: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: phrase = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("abbreviation".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nAbbreviation: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: abbreviation = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("article".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nArticle: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: article = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else if ("particle".equals(val) && (array3.get(1) instanceof JSONArray)) {
                String t = "\nParticle: " + array3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if (debug) log("#### HandleTranslation: handleTranslation: translation: particle = " + t);
                translation.append(t);
                translation.append(SPACE);
            } else {
                // Also reached for a label whose index 1 is not an array, in which case the label
                // word itself is appended.
                translation.append(val);
                translation.append(SPACE);
            }
        }
    }

    /**
     * Strips every bracket, including any inside the text itself, and turns each double quote into
     * a space, which leaves spaces around the separating commas.
     */
    private static String cleanTranslation(String t) {
        return t.replace(START_BRACKET, "").replace(END_BRACKET, "")
                .replace(QUOTE, SPACE);
    }

    private static void log(String message) {
        // Output goes to standard error with a fixed prefix; every caller checks debug first, so
        // no message is built when it is off.
        String s = "### HandleTranslation: " + message;
        System.err.println(s);
    }

    /**
     * Runs the parser on two sample replies with logging switched on. Each run overwrites the
     * Entry fields of the one before, and the first JSONException stops any remaining samples.
     */
    public static void main(String args[]) {
        String[] tests = {
                "[[[\"\",\"The\",,,0],[,,\"\"]],[[\"\",[\"\u0935\u0939\",\"\u092f\u0939\",\"\u0935\u0939\u0940\"],[[\"\u0935\u0939\",[\"the\",\"her\"]],[\"\u092f\u0939\",[\"the\"]],[\"\u0935\u0939\u0940\",[\"the\",\"ibid\"]]],\"the\",20]],\"en\",,,[[\"The\",1,[[\"\",1000,false,false]],[[0,3]],\"The\",0,0]],1,,[[\"en\"],,[1],[\"en\"]],,,,[[\"article\",[[\"denoting one or more people or things already mentioned or assumed to be common knowledge.\",\"m_en_us1298132.001\",\"what's the matter?\"],[\"used to point forward to a following qualifying or defining clause or phrase.\",\"m_en_us1298132.008\",\"the fuss that he made of her\"],[\"used to make a generalized reference to something rather than identifying a particular instance.\",\"m_en_us1298132.010\",\"he taught himself to play the violin\"],[\"enough of (a particular thing).\",\"m_en_us1298132.015\",\"he hoped to publish monthly, if only he could find the money\"],[\"(pronounced stressing \u201cthe\u201d) used to indicate that someone or something is the best known or most important of that name or type.\",\"m_en_us1298132.016\",\"he was the hot young piano prospect in jazz\"],[\"used adverbially with comparatives to indicate how one amount or degree of something varies in relation to another.\",\"m_en_us1298132.017\",\"the more she thought about it, the more devastating it became\"]],\"the\"]],,[[\"the\"]]]",
                "[[[\"Mon \u00e2ge\",\"Mon \u00e2ge\",null,null,0]],null,\"\",null,null,null,0.47172934,null,[[\"fr\"],null,[0.47172934],[\"fr\"]],null,null,null,null,null,[[\"mon\"]]]",
        };

        try {
            HandleTranslation.debug = true;
            for (int i = 0; i < tests.length; i++) {
                extractTranslation(tests[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
