/*
 * Supplies the word of the day for the current language pair, reading it from the local database
 * and falling back to a randomly chosen server. Every caller shares the static state: the
 * name-to-code table and its sorted name array, the langFrom/langTo pair loaded from preferences
 * when the class initialises, and a DbHelper created on the first getWord call. getWord(date) asks
 * DbHelper first; on a miss fetchWordJson builds a URL with getWotdUrl, parses the JSON into a
 * Word and saves it, and handleException reports any failure. A stored word older than a day is
 * returned at once while a fresh copy is fetched in the background.
 */
package com.fenbevan.android.wotd;

import com.fenbevan.android.translator.util.AlertManager;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.LanguagesManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.HttpManager;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WordManager {

  /**
   * Maps English language names to the short codes sent to the server and kept in preferences;
   * loadWotdLang checks saved codes against its values.
   */
  public static Map<String, String> wotdLanguages = new HashMap<String, String>();
  public static final String[] wotdLanguagesArray;
  /**
   * Current language pair as codes and display names; getWord and the background refresh read
   * them, and saveWotdLang persists them.
   */
  static String langFrom, langTo, langFromLongName, langToLongName;
  private static final String WOTD_LANG = "wotdLang";
  private static final String WOTD_LANG_LONG_NAME = "wotdlangLongName";
  private static final String WOTD_LANG_FROM = "wotdLangFrom";
  private static final String WOTD_LANG_FROM_LONG_NAME = "wotdLangFromLongName";
  private static final String WOTD_LANG_TO = "wotdLangTo";
  private static final String WOTD_LANG_TO_LONG_NAME = "wotdLangToLongName";

  private static DbHelper dbHelper = null;

  private static final String WOTD_URLS[] = {"http://server1.example/fetch_word?langfrom=",
                                             "http://server2.example/fetch_word?langfrom=",
                                             "http://server3.example/fetch_word?langfrom=",
                                             "http://server4.example/fetch_word?langfrom=",
                                             "http://server6.example/fetch_word?langfrom=",
                                             "http://server7.example/fetch_word?langfrom=",
                                             "http://server8.example/fetch_word?langfrom=",
                                             "http://server9.example/fetch_word?langfrom=",
                                             "http://server10.example/fetch_word?langfrom=",
                                             "http://server-alt.example/fetch_word?langfrom=" };

  private static final String PARAM_LANG_TO = "&langto=",
                              PARAM_DATE = "&date=";

  static {
    wotdLanguages.put("Arabic", "ar");
    wotdLanguages.put("Chinese", "zh");
    wotdLanguages.put("Dutch", "nl");
    wotdLanguages.put("English", "en");
    wotdLanguages.put("French", "fr");
    wotdLanguages.put("German", "de");
    wotdLanguages.put("Hebrew", "iw");
    wotdLanguages.put("Hindi", "hi");
    wotdLanguages.put("Indonesian", "id");
    wotdLanguages.put("Irish", "ga");
    wotdLanguages.put("Italian", "it");
    wotdLanguages.put("Japanese", "ja");
    wotdLanguages.put("Korean", "ko");
    wotdLanguages.put("Latin", "la");
    wotdLanguages.put("Norwegian", "no");
    wotdLanguages.put("Polish", "pl");
    wotdLanguages.put("Persian", "fa");
    wotdLanguages.put("Portuguese", "pt");
    wotdLanguages.put("Russian", "ru");
    wotdLanguages.put("Serbian", "sr");
    wotdLanguages.put("Spanish", "es");
    wotdLanguages.put("Swedish", "sv");
    wotdLanguages.put("Turkish", "tr");
    wotdLanguages.put("Urdu", "ur");
    wotdLanguages.put("Vietnamese", "vi");

    List<String> wotdLangList = new ArrayList<String>(WordManager
        .wotdLanguages.keySet());
    Collections.sort(wotdLangList);

    wotdLanguagesArray = wotdLangList.toArray(new String[wotdLangList
        .size()]);

    // Runs last because loadWotdLang checks the saved codes against the map filled above.
    loadWotdLang();
  }

  public static Word getWord() {
    return getWord(Utilities.getTodaysDate());
  }

  static Word getWord(final String date) {

    Word word = null;

    // Created on first use here; fetchWordJson relies on it being set before it is called.
    if (dbHelper == null) {
      dbHelper = new DbHelper();
    }

    Word wordDb = dbHelper.getWord(langFrom, langTo, date);
    if (wordDb == null) {
      // Word for this date does not exist in the db yet
      if (Utilities.debug)
        Utilities.log("##### WordManager: getWord: isNetworkAvailable: " + Utilities.isNetworkAvailable());
      // The network is tried when it is reported available or when there is no current activity;
      // the connection dialog is shown only when there is an activity but no network.
      if (Utilities.isNetworkAvailable() || GfContextManager.getActivity() == null) {
        try {
          wordDb = fetchWordJson(langFrom, langTo, date);
        } catch (HttpManager.RedirectException e) {
          if (Utilities.debug) Utilities.log("##### WordManager: getWord: RedirectException: " + e);
          AlertManager.showInternetDialog();
        }

        // Null when the request or parsing failed or a redirect was reported, and the caller gets
        // null in each of these cases.
        if (wordDb == null) {
          return word;
        }
      } else {
        AlertManager.showInternetDialog();
        return word;
      } // if-else
    }

    word = wordDb;
    // A word fetched more than a day ago is still returned now; the refresh only saves a new row
    // for later calls and its result is discarded. The runnable reads the static langFrom and
    // langTo when it runs, so a change made in between alters what it fetches.
    if (wordDb.isOld()) {
      GfAsyncTask.execute(new Runnable() {
        public void run() {
          try {
            WordManager.fetchWordJson(langFrom, langTo, date);
          } catch (HttpManager.RedirectException e) {
          }
        }
      });
    }

    if (Utilities.debug) Utilities.log("##### WordManager: getWord: word = " + word);

    return word;
  }

  private static Word fetchWordJson(String langFrom, String langTo,
      String date) throws HttpManager.RedirectException {

    Word word = null;
    String jsonString = null, sourceUrl = null;
    sourceUrl = getWotdUrl(langFrom, langTo, date);
    if (Utilities.debug) Utilities.log("##### WordManager: fetchWordJson: sourceUrl = " + sourceUrl);

    if (sourceUrl == null) {
      return word;
    }

    try {
      jsonString = HttpManager.getContentFromUrl(sourceUrl);
      if (Utilities.debug) Utilities.log("##### WordManager: fetchWordJson: jsonString = " + jsonString);
      JSONObject json = new JSONObject(jsonString);
      word = Word.getWord(json);
      if (Utilities.debug) Utilities.log("##### WordManager: fetchWordJson: word = " + word);
      // Saved only after parsing succeeds, so a bad response leaves the table unchanged.
      dbHelper.saveWord(word);
    } catch (HttpManager.RedirectException re) {
      throw re;
    } catch (IOException e) {
      // IOException gets the network tag, and any other exception, such as a JSONException from
      // bad content, gets the plain tag; word stays null unless the failure came from saveWord
      // itself.
      handleException(e, true, sourceUrl, jsonString);
    } catch (Exception e) {
      handleException(e, false, sourceUrl, jsonString);
    }

    return word;
  }

  private static String getWotdUrl(String langFrom, String langTo,
      String date) {
    // Math.random() * 100 is rounded up and reduced modulo the URL count: 0.537 gives 53.7, then
    // 54, then 54 % 10 = 4, the fifth URL; the index always lies between 0 and the array length
    // minus one.
    int randInt = (int) Math.ceil(Math.random() * 100) % WOTD_URLS.length;
    String wotdUrl = WOTD_URLS[randInt];

    // The date is appended as given, so a null date becomes the text null in the URL.
    StringBuilder builder = new StringBuilder(wotdUrl).append(langFrom)
        .append(PARAM_LANG_TO).append(langTo).append(PARAM_DATE)
        .append(date);

    return builder.toString();
  }

  private static void handleException(Exception e,
      boolean isNetworkException, String sourceUrl, String jsonString) {
    // The analytics map is shared, so clearing it first drops entries left from any earlier event.
    AnalyticsManager.flurryMap.clear();
    AnalyticsManager.flurryMap.put("sourceUrl", sourceUrl);
    AnalyticsManager.flurryMap.put("jsonString", jsonString);
    AnalyticsManager.flurryMap.put("timestamp", new Date().toString());
    AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    AnalyticsManager.flurryMap.put("exception", sw.toString());

    String tag = "Exception-Word-fetchWordJson";
    if (isNetworkException) {
      tag = tag + "-network";
    }

    AnalyticsManager.logEvent(tag, AnalyticsManager.flurryMap);

    e.printStackTrace();
  } // handleException

  private static void loadWotdLang() {

    // Values under WOTD_LANG and WOTD_LANG_LONG_NAME, which themselves default to the device
    // locale, become the defaults for langFrom and its name when the from-keys have never been
    // saved.
    String wotdLangOld = TranslatorPreferences.getString(WOTD_LANG, LanguagesManager.getDefaultLocaleShort());
    String wotdlangLongNameOld = TranslatorPreferences.getString(WOTD_LANG_LONG_NAME, LanguagesManager.getDefaultLangName());

    langFrom = TranslatorPreferences.getString(WOTD_LANG_FROM, wotdLangOld);
    langFromLongName = TranslatorPreferences.getString(WOTD_LANG_FROM_LONG_NAME, wotdlangLongNameOld);
    langTo = TranslatorPreferences.getString(WOTD_LANG_TO, "en");
    langToLongName = TranslatorPreferences.getString(WOTD_LANG_TO_LONG_NAME, "English");

    if (Utilities.debug) Utilities.log("##### WordManager: loadWotdLang: langFromOld = " + wotdLangOld
        + ", langFromLongNameOld = " + wotdlangLongNameOld + ", langFrom = " + langFrom
        + ", langFromLongName = " + langFromLongName + ", langTo = " + langTo
        + ", langToLongName = " + langToLongName);

    // A code that is not among wotdLanguages' values is replaced, with Spanish for the source and
    // English for the target, and its long name is reset along with it.
    if (!wotdLanguages.containsValue(langFrom)) {
      langFrom = "es";
      langFromLongName = "Spanish";
    }

    if (!wotdLanguages.containsValue(langTo)) {
      langTo = "en";
      langToLongName = "English";
    }
  }

  public static void saveWotdLang() {
    // Writes only the four from/to keys and leaves WOTD_LANG and WOTD_LANG_LONG_NAME untouched.
    TranslatorPreferences.saveString(WOTD_LANG_FROM, langFrom);
    TranslatorPreferences.saveString(WOTD_LANG_FROM_LONG_NAME, langFromLongName);
    TranslatorPreferences.saveString(WOTD_LANG_TO, langTo);
    TranslatorPreferences.saveString(WOTD_LANG_TO_LONG_NAME, langToLongName);
  }
}
