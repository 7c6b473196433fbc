/*
 * Speaks text through one shared text-to-speech engine held in a static singleton that
 * createTtsEngine builds and releaseTts destroys; the static speakText uses it without a null
 * check, so the engine must be created first. At playback speeds above 0.4 the whole text is
 * spoken at once, while at 0.4 or below it is split into words, or single characters for Japanese
 * and Chinese, and each piece is started after the previous one finishes through a completion
 * listener and a 10 ms delayed post. When the engine rejects a language, the failure goes to
 * analytics and the user may be offered a voice download, spaced out by a static countdown and a
 * per-language preference. A slider dialog changes the stored playback speed.
 */
package com.fenbevan.android.workers.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.tts.AnyMemoTTS;
import com.fenbevan.android.workers.tts.AnyMemoTTS.OnTextToSpeechCompletedListener;
import com.fenbevan.android.workers.tts.AnyMemoTTSImpl;
import com.fenbevan.android.workers.tts.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GfTTSUtil {
    private static GfTTSUtil gfTTSUtil;
    /**
     * Pieces of the text being spoken slowly, with currentIndex pointing at the next one;
     * splitText replaces both, so a new slow speakText call restarts the chain on the new text.
     */
    private static String tokenizedText[];
    private static int currentIndex;
    private static final String TTSDownloadAlertShown = "TTSDownloadAlertShown";
    private AnyMemoTTS tts;
    /**
     * One countdown shared by all languages that spaces out download prompts; see
     * askToDownloadLanguage.
     */
    private static int coolDownCounter = 0;

    /**
     * Makes use of the static gfTTSUtil.
     * @param text
     * @param locale
     */
    public static boolean speakText(final String text, final String locale)
    {
        // Stays false when the locale is null, "#auto", "ar" or in nativeNotSupportedList, or when
        // the engine rejects it; becomes true only once speaking has started.
        boolean handled = false;
        if (Utilities.debug)
            Utilities.log("##### GfTTSUtil: speakText: locale = " + locale);
        if ((locale != null) && (!"#auto".equals(locale)) && (!locale.equals("ar")) && (!TranslationLanguageManager.nativeNotSupportedList.contains(locale))) {
            int langSupported = gfTTSUtil.setLocale(locale);
            // LANG_MISSING_DATA and LANG_NOT_SUPPORTED from setLocale are treated as failure; any
            // other value counts as success.
            if (langSupported == TextToSpeech.LANG_MISSING_DATA || langSupported == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Whatever the install check decides about the prompt, the failure is logged in
                // both cases.
                if (!Utilities.isAmazonInstall())
                    askToDownloadLanguage(locale);
                logFailEvent(text, locale, langSupported);
            }
            //success
            else {
                // The rate is set from the stored speed on every call, so a speed changed in the
                // slider dialog takes effect at the next speakText.
                gfTTSUtil.tts.setSpeechRate(TranslatorPreferences.getPlaybackSpeed());
                // The null is cast to pick the instance overload, which stops current speech and
                // says the whole text; at speed 0.3, "good morning all" is instead split into
                // three words, "good" is spoken now and currentIndex moves to 1.
                if (TranslatorPreferences.getPlaybackSpeed() > .4)
                    gfTTSUtil.speakText(text, (OnTextToSpeechCompletedListener) null);
                else {
                    splitText(text, locale);

                    // Guards an empty token array, which empty text gives for a Japanese or
                    // Chinese locale.
                    if (currentIndex < tokenizedText.length)
                        gfTTSUtil.speakText(tokenizedText[currentIndex++], getCompletedListener());
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Resets currentIndex before replacing the tokens so the chain starts at the first piece; the
     * locale is non-null here because speakText filters null out first.
     */
    private static void splitText(String text, String locale) {
        currentIndex = 0;
        if (isAsianLocale(locale)) {
            char[] chars = text.toCharArray();
            tokenizedText = new String[chars.length];
            for (int i = 0; i < chars.length; i++)
                tokenizedText[i] = String.valueOf(chars[i]);
        }
        else {
            tokenizedText = text.split(" ");
        }
    }


    public static boolean isAsianLocale(String s) {
        return s.startsWith("ja") || s.startsWith("zh");
    }

    /**
     * Reads the speed again for each piece, so a speed of exactly 1.0 yields null and the chain
     * stops after the piece being spoken; each later piece gets a fresh listener from this method.
     */
    private static OnTextToSpeechCompletedListener getCompletedListener() {
        float playbackSpeed = TranslatorPreferences.getPlaybackSpeed();
        OnTextToSpeechCompletedListener completedListener;
        if (playbackSpeed == 1.00f)
            completedListener = null;
        else {
            // The pause between pieces is a fixed 10 ms whatever the speed; the speed itself only
            // changes the engine rate set in speakText.
            final int delay = 10;
            if (Utilities.debug)
                Utilities.log("### GFTTSUtil: getCompletedListener: playbackSpeed = "+playbackSpeed+", delay = "+delay);
            completedListener = new OnTextToSpeechCompletedListener() {
                @Override
                public void onTextToSpeechCompleted(String s) {
                    // Index is checked again inside the delayed runnable because another speakText
                    // call may have reset tokenizedText meanwhile, and releaseTts may have cleared
                    // the instance.
                    if (currentIndex < tokenizedText.length) {
                        Utilities.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gfTTSUtil != null && currentIndex < tokenizedText.length)
                                    gfTTSUtil.speakText(tokenizedText[currentIndex++], getCompletedListener());
                            }
                        }, delay);
                    }
                }
            };
        }
        return completedListener;
    }

    /**
     * Fills the shared analytics map with the failing text, locale, engine result code, installed
     * engines and voices, and the country from LocationProvider, then sends one event; a null
     * voice set is recorded as "None".
     */
    private static void logFailEvent(String text, String locale, int langSupported) {
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("text", text);
        AnalyticsManager.flurryMap.put("lang", locale);
        AnalyticsManager.flurryMap.put("engine", "Native");
        AnalyticsManager.flurryMap.put("langSupportedCode", ""+langSupported);
        AnalyticsManager.flurryMap.put("availableEngines", gfTTSUtil.getAvailableEngines().toString());
        Set<Locale> availableLangs = gfTTSUtil.tts.getAvailableLanguages();
        AnalyticsManager.flurryMap.put("availableLanguages", availableLangs == null ? "None" : availableLangs.toString());
        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
        AnalyticsManager.logEvent("speakText-native-fail", AnalyticsManager.flurryMap);
    }

    /**
     * Synchronized so concurrent callers create only one engine; an existing engine is kept, so
     * the context is the activity current at first creation.
     */
    public synchronized static void createTtsEngine()
    {
        if (gfTTSUtil == null) {
            gfTTSUtil = new GfTTSUtil(GfContextManager.getActivity());
            if (Utilities.debug)
                Utilities.log("##### GfTTSUtil: createTtsEngine: not found, created: gfTTSUtil = "+gfTTSUtil);
        }
    }

    /**
     * Destroys the engine and clears the singleton; a running chain of slow pieces stops because
     * the delayed runnable checks for null, and speakText needs createTtsEngine again afterwards.
     */
    public static void releaseTts() {
        if (Utilities.debug)
            Utilities.log("### GfTTSUtil: releaseTts: release() must be called explicitly to clean up TTSUtil.");
        if (gfTTSUtil != null) {
            gfTTSUtil.release();
            gfTTSUtil = null;
        }
    }

    /**
     * Shows a dialog with a voice speed slider.
     */
    public static void addVoiceSpeedSeekBar(final Button speakButton) {
        // The thread only hands the work to runOnUiThread, which posts it to the main queue when
        // called off the UI thread, so the dialog is always built on the UI thread.
        new Thread() {
            public void run() {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addVoiceSpeedSeekBarWorker(speakButton);
                    }
                });
            }

        }.start();
    }
    public static void addVoiceSpeedSeekBarWorker(final View speakButton) {
        final AlertDialog.Builder popDialog = new AlertDialog.Builder(GfContextManager.getActivity());
        final SeekBar seek = new SeekBar(GfContextManager.getActivity());
        // The 0 to 100 range maps to speed times 100: a stored 0.75 shows at 75, and releasing the
        // thumb at 40 saves 0.4, which is not above the 0.4 limit in speakText and so switches to
        // piece-by-piece speech.
        seek.setMax(100);
        seek.setProgress((int)(100* TranslatorPreferences.getPlaybackSpeed()));

        popDialog.setTitle("Voice speed");

        popDialog.setView(seek);
        popDialog.setCancelable(false);
        popDialog.setNegativeButton("Close", null);
        popDialog.setPositiveButton("Play", null);

        final AlertDialog dialog = popDialog.create();
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest position; it is saved only when the user lifts the thumb, not on
            // every move.
            float progress=seek.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressV, boolean fromUser) {
                progress = progressV;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TranslatorPreferences.setPlaybackSpeed(progress/100f);
            }
        });
        dialog.show();
        // The button is fetched after show() because it exists only then; setting its listener
        // directly, rather than through the builder, keeps the dialog open after Play so the speed
        // can be adjusted and tried again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play repeats the caller's speak button action, or speaks a fixed English sample
                // through Media when no button was given.
                if (speakButton != null)
                    speakButton.callOnClick();
                else
                    Media.speakText("Testing voice speed of the best translator!", "en");
            }
        });
    }



    //instance methods
    private GfTTSUtil(Context context) {
        this.tts = new AnyMemoTTSImpl(context, new ArrayList<>());
    }

    private int setLocale(String lang) {
        return tts.setLocale(lang);
    }

    /**
     * Stopping first makes each call interrupt the previous speech instead of queueing behind it.
     */
    private void speakText(String text, OnTextToSpeechCompletedListener onTextToSpeechCompletedListener) {
        stopSpeak();
        tts.sayText(text, onTextToSpeechCompletedListener);
    }

    private void stopSpeak() {
        tts.stop();
    }

    /**
     * Calling again does nothing because tts is nulled after destroy; finalize relies on the same
     * check.
     */
    public void release() {
        if(tts != null){
            tts.destroy();
            tts = null;
        }
    }

    /**
     * Runs only if and when the object is garbage collected, so releaseTts remains the path that
     * frees the engine at a known time.
     */
    @Override
    public void finalize() throws Throwable{
        try {
            if(tts != null){
                if (Utilities.debug)
                    Utilities.log("### GfTTSUtil: finalize: release() must be called explicitly to clean up TTSUtil.");

                release();
            }
        } finally {
            super.finalize();
        }
    }


    private int isLanguageAvailable(String lang) {
        return tts.isLanguageSupported(lang);
    }

    private List getAvailableEngines()
    {
        return tts.getAvailableEngines();
    }

    /**
     * Starts the platform's install-voice-data activity only when one resolves for the intent,
     * otherwise only the lookup result is logged; the language is passed in two extras, a plain
     * string and a one-element list.
     */
    private static void downloadLanguage(String lang) {
        PackageManager pm = GfContextManager.getActivity().getPackageManager();
        Intent installIntent = new Intent();
        installIntent.setAction( TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        ResolveInfo resolveInfo = pm.resolveActivity(
            installIntent, PackageManager.MATCH_DEFAULT_ONLY);
        AnalyticsManager.logEvent("Media: downloadLanguage: resolveInfo = " + resolveInfo, null);
        if( resolveInfo != null ) {
            installIntent.putExtra("availableVoices", lang);
            ArrayList<String> langsToDownload = new ArrayList<String>();
            langsToDownload.add(lang);
            installIntent.putStringArrayListExtra("checkVoiceDataFor", langsToDownload);
            GfContextManager.getActivity().startActivity(installIntent);
        }

    }

    private static void askToDownloadLanguage(final String lang)
    {
        // The key is per language, the constant plus the locale; Yes and No set it and end all
        // prompts for that language, while Ask later leaves it unset.
        final String key = TTSDownloadAlertShown + lang;
        boolean ttsDownloadAlertShown = TranslatorPreferences.getBoolean(key, false);
        // The counter is compared before it is decremented and is left alone when the flag is set;
        // starting at 0 the first failure prompts and resets it to 15, the next 14 failures see 15
        // down to 2 and are skipped, and the 15th sees 1 and prompts again.
        if ((!ttsDownloadAlertShown) &&
            (coolDownCounter-- <= 1)) {
            coolDownCounter = 15;
            final CharSequence[] buttons = {"Yes, download now", "No", "Ask later"};
            String message = "Do you want to download Text To Speech Language pack, for better and faster Speech?";
            AlertDialog.Builder builder = new AlertDialog.Builder(GfContextManager.getActivity());
            builder.setTitle(Html.fromHtml(message))
                .setItems(buttons, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The 'item' argument contains the index position
                        // of the selected item
                        if (0 == item) {
                            AnalyticsManager.flurryMap.clear();
                            AnalyticsManager.flurryMap.put("lang", lang);
                            AnalyticsManager.flurryMap.put("choice", "yes");
                            AnalyticsManager.logEvent("tts-download", AnalyticsManager.flurryMap);
                            dialog.dismiss();
                            TranslatorPreferences.saveBoolean(key, true);
                            // A download error is reported to analytics instead of escaping the
                            // click handler.
                            try {
                                downloadLanguage(lang);
                            }
                            catch (Exception e)
                            {
                                AnalyticsManager.flurryMap.clear();
                                AnalyticsManager.flurryMap.put("lang", lang);
                                AnalyticsManager.logException("tts-download", lang, e);
                            }
                        }
                        if (1 == item) {
                            AnalyticsManager.flurryMap.clear();
                            AnalyticsManager.flurryMap.put("lang", lang);
                            AnalyticsManager.flurryMap.put("choice", "no");
                            AnalyticsManager.logEvent("tts-download", AnalyticsManager.flurryMap);
                            TranslatorPreferences.saveBoolean(key, true);
                            dialog.dismiss();
                        }
                        if (2 == item) {
                            AnalyticsManager.flurryMap.clear();
                            AnalyticsManager.flurryMap.put("lang", lang);
                            AnalyticsManager.flurryMap.put("choice", "ask-later");
                            AnalyticsManager.logEvent("tts-download", AnalyticsManager.flurryMap);
                            dialog.dismiss();
                        }
                    }
                });

            // The builder is prepared on the calling thread, but creating and showing the dialog
            // is posted to the UI thread; a failure there is only printed.
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }






}
