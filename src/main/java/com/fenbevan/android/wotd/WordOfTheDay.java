/*
 * Shows a word and example phrase in a chosen language pair for one day, counted in days from
 * today, with buttons to change the day, speak the texts, share them or email an error report.
 * onCreateView inflates the layout once and keeps it. onViewCreated decides whether the tab should
 * show, and onHiddenChanged then refreshes the language spinners and, on its first run, builds the
 * buttons and loads the first word. Back, forward, the date picker and language changes all change
 * dateIndex or the language pair, clear the cached word and call displayWord, which fetches in the
 * background and hands the result to the main-thread handler. The language pair lives in static
 * WordManager fields, and the constructor registers the instance with PagerRootFragment so the
 * date picker can reach it.
 */
package com.fenbevan.android.wotd;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.ClickableWords;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.SharingUtilities;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TtsManager;
import com.fenbevan.android.workers.tts.Media;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class WordOfTheDay extends Fragment {

    /**
     * The inflated layout, kept across onCreateView calls; it stays null until the first inflate,
     * and onHiddenChanged skips setup while it is null.
     */
    private View wotdView;
    /**
     * The word now displayed, or null when the next displayWord must fetch one; it is assigned
     * only in the runnable that displayWord posts to the handler, and changes of date or language
     * clear it.
     */
    private Word word;
    /**
     * Day offset from today: 0 is today and each goBack subtracts 1, so -1 is yesterday. The date
     * picker also adds it to the calendar as a day count.
     */
    private int dateIndex = 0;
    /**
     * Read by shouldShow, where it makes the WOTD tab show even when WOTD is not the default tab.
     */
    public static boolean showWotd = false;
    /**
     * Set after the first full setup so that later visibility changes only refresh the spinners.
     */
    public boolean isInitDone = false;

    public WordOfTheDay() {
        // The static date picker dialog finds the fragment through this registration, so it acts
        // on the most recently constructed instance.
        PagerRootFragment.setWotdFragment(this);
    }

    /*
     * Various lifecycle methods are called when the fragment is swiped into and out of view.
     * Following is the order (dict is showing, wotd is swiped into view):
     *
     * onCreateView - inflate the layout only
     * onViewCreated - check if WOTD should be shown
     * onHiddenChanged - show langSpinners, setup spinners, build ui
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Utilities.debug) Utilities.log("### WordOfTheDay: onCreateView: wotdView = " + wotdView + ", this = " + this);
        // A repeat call returns the earlier view rather than inflating a new one, so the listeners
        // set once by setupButtons stay on the buttons shown.
        if (wotdView != null) return wotdView;
        wotdView = inflater.inflate(R.layout.wotd, container, false);
        return wotdView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For the WOTD index this is true when WOTD is the default tab or showWotd is set.
        boolean shouldShow = shouldShow(PagerRootFragment.FRAGMENT_INDEX_WOTD);
        if (Utilities.debug) Utilities.log("### WordOfTheDay: onViewCreated: shouldShow = " + shouldShow + ", this = " + this);

        // Show the WOTD tab if reqd
        if (shouldShow) {
            MainActivity.showWotd();
            // Called directly so the first-time setup runs now instead of waiting for a visibility
            // change.
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (Utilities.debug) Utilities.log("### WordOfTheDay: onHiddenChanged: isInitDone = " + isInitDone + ", this = " + this + ", word = " + word);

        // Show spinners
        LanguagePickerActivity.showSpinners();
        // Spinner position 0 holds the source language and 1 the target language, here as long
        // names.
        LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_WOTD, 0, WordManager.langFromLongName);
        LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_WOTD, 1, WordManager.langToLongName);

        // For initial load
        if (isInitDone || wotdView == null) return;
        // Only the first call made after the view exists gets this far, and every later call
        // returns just above. buildUI must come before displayWord because displayWord's result
        // path calls setupSpeakButtons, and updateDateIndex needs buttonGoForward.
        buildUI();

        // Update wotd view usage
        updateUsageCount();

        // Display word of the day
        displayWord();

        // displayWord only schedules the fetch, so this is set before the word actually arrives.
        isInitDone = true;
    }

    private void buildUI() {
        setupButtons();
        animate();
    }

    // Update wotd view usage
    private void updateUsageCount() {

        // Posting with a 1 ms delay moves the preference write and the analytics call out of the
        // current call, onto the handler's queue.
        Utilities.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count grows by one per call, so the first call stores 1. It runs on the
                // first display and on each back or forward tap, but not on a date pick or a
                // language change.
                int usageCount = TranslatorPreferences.getInt("WotdUsageCount", 0);
                usageCount++;
                TranslatorPreferences.saveInt("WotdUsageCount", usageCount);

                // flurryMap is a shared static map, so it is cleared first to keep keys from an
                // earlier event out of this one.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("lang", WordManager.langFrom + " " + WordManager.langTo);
                AnalyticsManager.flurryMap.put("usageCountWotd", usageCount + "");
                // The same variable is reused to report the app-wide count next to the WOTD count.
                usageCount = TranslatorPreferences.getInt("usageCount", 0);
                AnalyticsManager.flurryMap.put("usageCountApp", usageCount + "");
                // This starts the timed "wotd" event, and displayWordWorker ends it with
                // endTimedEvent.
                AnalyticsManager.logTimedEvent("wotd", AnalyticsManager.flurryMap);
            }
        }, 1);
    }

    private void animate() {
        // The back button slides in from 100 px to the left, bouncing for 1000 ms after a 2000 ms
        // start delay; buttonGoBack must already be set by setupButtons.
        TranslateAnimation anim = new TranslateAnimation(-100f, 0f, 0f, 0f);
        anim.setInterpolator(new BounceInterpolator());
        anim.setDuration(1000);
        anim.setStartOffset(2000);
        buttonGoBack.startAnimation(anim);
    }

    /**
     * These button fields stay null until setupButtons runs, and updateDateIndex relies on
     * buttonGoForward being set.
     */
    private Button buttonGoForward = null;
    private Button buttonGoBack = null;
    private Button btnDateSelector = null;

    private void setupButtons() {
        Button buttonShare = wotdView.findViewById(R.id.btnShare);
        buttonGoBack = wotdView.findViewById(R.id.btnGoback);
        buttonGoForward = wotdView.findViewById(R.id.btnGoforward);
        // Hidden at first because dateIndex starts at 0, today, and there is no newer day.
        buttonGoForward.setVisibility(View.INVISIBLE);
        btnDateSelector = wotdView.findViewById(R.id.btnDateSelector);

        buttonGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("wotd-go-back");
                goBack();

                // wotd usage count
                updateUsageCount();
            }
        });

        buttonGoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("wotd-go-forward");
                goForward();

                // wotd usage count
                updateUsageCount();
            }
        });
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("wotd-share");
                showShareOptionsDialog();
            }
        });
        btnDateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("wotd-date");
                showDateSelectionDialog();
            }
        });
        // The button and the text share one listener, so tapping either one sends the same report.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createErrorReport();
            }
        };

        Button buttonReportError = wotdView.findViewById(R.id.btnReportError);
        buttonReportError.setOnClickListener(listener);
        TextView textReportError = wotdView.findViewById(R.id.textReportError);
        textReportError.setOnClickListener(listener);
    }

    /**
     * This runs again after each word is shown, because every listener holds the texts of the word
     * it was bound to. Visibility follows WordManager.langFrom and langTo, not the word's own
     * languages.
     */
    private void setupSpeakButtons() {
        Button listenButtonFnWord = wotdView.findViewById(R.id.btnListenFnWord);
        Button listenButtonEnWord = wotdView.findViewById(R.id.btnListenEnWord);
        Button listenButtonFnPhrase = wotdView.findViewById(R.id.btnListenFnPhrase);
        Button listenButtonEnPhrase = wotdView.findViewById(R.id.btnListenEnPhrase);

        // The first pair of buttons speaks the word and the phrase in word.getLangFrom(), and the
        // second pair speaks them in word.getLangTo().
        addSpeakButtonClickListener(listenButtonFnWord, "wotd-listen-fn", word.getLangFromWord(), word.getLangFrom());
        addSpeakButtonLongClickListener(listenButtonFnWord, "wotd-listen-fn");

        addSpeakButtonClickListener(listenButtonEnWord, "wotd-listen-en", word.getLangToWord(), word.getLangTo());
        addSpeakButtonLongClickListener(listenButtonEnWord, "wotd-listen-en");

        addSpeakButtonClickListener(listenButtonFnPhrase, "wotd-listen-fn-phrase", word.getLangFromPhrase(), word.getLangFrom());
        addSpeakButtonLongClickListener(listenButtonFnPhrase, "wotd-listen-fn-phrase");

        addSpeakButtonClickListener(listenButtonEnPhrase, "wotd-listen-en-phrase", word.getLangToPhrase(), word.getLangTo());
        addSpeakButtonLongClickListener(listenButtonEnPhrase, "wotd-listen-en-phrase");

        // Display speak buttons if TTS language
        boolean fromIsTtsLang = TtsManager.isTTS(WordManager.langFrom);
        boolean toIsTtsLang = TtsManager.isTTS(WordManager.langTo);
        // INVISIBLE rather than GONE, so the hidden buttons still take up their space and the
        // layout does not shift.
        int fromVisibility = fromIsTtsLang ? View.VISIBLE : View.INVISIBLE;
        int toVisibility = toIsTtsLang ? View.VISIBLE : View.INVISIBLE;
        listenButtonFnWord.setVisibility(fromVisibility);
        listenButtonEnWord.setVisibility(toVisibility);
        listenButtonFnPhrase.setVisibility(fromVisibility);
        listenButtonEnPhrase.setVisibility(toVisibility);

        // Setup the TTS languages
        if (fromIsTtsLang) {
            // Entry.setupLanguage runs only for those languages that TtsManager reports as TTS
            // languages.
            Entry.setupLanguage(WordManager.langFrom);
        }
        if (toIsTtsLang) {
            Entry.setupLanguage(WordManager.langTo);
        }
    }

    private void addSpeakButtonLongClickListener (final Button speakButton, final String logTag) {
        speakButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AnalyticsManager.logEvent(logTag);
                GfTTSUtil.addVoiceSpeedSeekBar(speakButton);
                // Returning false leaves the long press unconsumed, so Android may still deliver
                // the ordinary click, and with it speech, when the finger lifts.
                return false;
            }
        });
    }

    /**
     * text and lang are fixed when the listener is bound, so a later word needs a new binding.
     */
    private void addSpeakButtonClickListener(Button speakButton, final String logTag, final String text, final String lang) {
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics call, the toast and the speech all run through GfAsyncTask instead
                // of inside the click callback.
                GfAsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsManager.logEvent(logTag);
                        ToastManager.showToast(getString(R.string.translator_working));
                        Media.speakText(text, lang);
                    }
                });
            }
        });
    }

    private void createErrorReport() {
        // Setup error report
        String appInfo = Utilities.getAppInfoString();
        // The body holds either the word's six fields or a fallback line naming the language pair
        // and the date for the current dateIndex, followed by the app info.
        String message;

        if (word != null) {
            message = "\nWord: " + word.getLangFromWord() + "\nMeaning: " + word.getLangToWord() + "\nPhrase: " + word.getLangFromPhrase()
                    + "\ntranslation: " + word.getLangToPhrase() + "\nlang: " + word.getLangFrom() + " to " + word.getLangTo();
        } else {
            message = "Word is empty for " + WordManager.langFrom + " " + WordManager.langTo + " " + Utilities.getDateNDaysAgoString(dateIndex);
        }
        message = message + "\n\nMESSAGE: " + "\n\n" + appInfo;
        // The subject carries Utilities.APP_VERSION_NAME, and the email also attaches a screenshot
        // taken when the report is made.
        String subject = "Talking Translator/Dictionary - " + Utilities.APP_VERSION_NAME + " Daily Word - Error Report";

        // Also capture screenshot
        Utilities.sendEmail("reports@mail.example", subject, message, Utilities.takeScreenshot());
    }

    private void goBack() {
        updateDateIndex(-1);
        displayWord();
    }

    private void goForward() {
        updateDateIndex(+1);
        displayWord();
    }

    /**
     * Adds the step to dateIndex and shows the forward button only while the offset is not 0. For
     * example, going back from 0 gives -1 and shows forward, and going forward again gives 0 and
     * hides it. The date picker calls this with 0 just to refresh the button.
     */
    private void updateDateIndex(int days) {
        dateIndex += days;
        if (dateIndex == 0) {
            buttonGoForward.setVisibility(View.INVISIBLE);
        } else {
            buttonGoForward.setVisibility(View.VISIBLE);
        }
        // Clearing the word makes the next displayWord fetch for the new offset instead of reusing
        // the old word.
        word = null;
    }

    protected void handleLanguageSelection() {
        // Saves the current pair, then refetches for the same dateIndex, since a cached word
        // belongs to the old languages.
        WordManager.saveWotdLang();
        word = null;
        displayWord();
    }

    /**
     * If the fetch finds nothing, the screen keeps its earlier content while word may stay null;
     * share then does nothing and the error report uses its fallback text.
     */
    private void displayWord() {

        // The fetch runs off the main thread, for the date and word read here on the main thread.
        // A word that is already loaded is reused without fetching.
        final int index = dateIndex;
        // Both values are copied into finals so that the background task does not read fields the
        // main thread may change meanwhile.
        final Word loaded = word;
        GfAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Fetch the word for the selected date
                Word fetched = loaded;
                if (fetched == null) {
                    fetched = WordManager.getWord(Utilities.getDateNDaysAgoString(index));
                }
                final Word found = fetched;

                if (found == null) return;

                // Back to the main-thread handler, because views may only be updated there. A word
                // for a date the user has since left is dropped.
                Utilities.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index != dateIndex) return;
                        word = found;
                        // displayWordWorker reads the word field, so the field is assigned just
                        // before the call.
                        displayWordWorker(wotdView);
                    }
                }, 1);
            }});
    }

    /**
     * Fills the text views from word. The source word keeps its view's current text colour and the
     * other texts use black. Any exception is caught and logged with the languages, the stack
     * trace and the country, and the timed "wotd" event is ended either way.
     */
    private void displayWordWorker(View view) {
        TextView fnWord, fnWordType, enWord, enWordRomanization;
        TextView fnPhrase, fnPhraseRomanization, enPhrase, enPhraseRomanization;

        try {
            fnWord = view.findViewById(R.id.fnWord);
            fnWordType = view.findViewById(R.id.fnWordType);
            enWord = view.findViewById(R.id.enWord);
            enWordRomanization = view.findViewById(R.id.enWordRomanization);
            fnPhrase = view.findViewById(R.id.fnPhrase);
            fnPhraseRomanization = view.findViewById(R.id.fnPhraseRomanization);
            enPhraseRomanization = view.findViewById(R.id.enPhraseRomanization);
            enPhrase = view.findViewById(R.id.enPhrase);

            // From word
            ClickableWords.init(fnWord, word.getLangFromWord(), word.getLangFrom(), fnWord.getCurrentTextColor());
            // The type line is built as romanization, space, then "(type)", then a space and the
            // date. For example, romanization "r", type "noun" and date "d" give "r (noun) d".
            StringBuilder wordTypeString = new StringBuilder("(").append(word.wordType).append(")");
            if (!Utilities.isEmpty(word.getLangFromWordRomanization())) {
                // The two inserts at position 0 run in reverse order, so the romanization ends up
                // before the space.
                wordTypeString.insert(0, " ");
                wordTypeString.insert(0, word.getLangFromWordRomanization());
            }

            // To word
            if (!Utilities.isEmpty(word.getLangToWordRomanization())) {
                enWordRomanization.setVisibility(View.VISIBLE);
                enWordRomanization.setText(word.getLangToWordRomanization());
            } else {
                // GONE removes the empty target romanization from the layout, while the phrase
                // romanizations below are blanked with an empty string instead.
                enWordRomanization.setVisibility(View.GONE);
            }

            wordTypeString.append(" ").append(word.date);
            fnWordType.setText(wordTypeString);
            ClickableWords.init(enWord, word.getLangToWord(), word.getLangTo(), Color.BLACK);

            // Romanization
            if (!Utilities.isEmpty(word.getLangFromPhraseRomanization())) {
                fnPhraseRomanization.setText(word.getLangFromPhraseRomanization());
            } else {
                fnPhraseRomanization.setText("");
            }
            if (!Utilities.isEmpty(word.getLangToPhraseRomanization())) {
                enPhraseRomanization.setText(word.getLangToPhraseRomanization());
            } else {
                enPhraseRomanization.setText("");
            }

            // Phrase
            ClickableWords.init(fnPhrase, word.getLangFromPhrase(), word.getLangFrom(), Color.BLACK);
            // The speak buttons are set after the texts, so they bind to the word just shown.
            ClickableWords.init(enPhrase, word.getLangToPhrase(), word.getLangTo(), Color.BLACK);

            // Setup Speak buttons
            setupSpeakButtons();
        } catch (Exception e) {
            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("langFrom", WordManager.langFrom);
            AnalyticsManager.flurryMap.put("langTo", WordManager.langTo);
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            AnalyticsManager.flurryMap.put("exception", sw.toString());
            AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
            AnalyticsManager.logEvent("Exception-WordOfTheDay-displayWordWorker", AnalyticsManager.flurryMap);
            e.printStackTrace();
        }
        // This sits outside the try, so the timed event ends even after an exception.
        AnalyticsManager.endTimedEvent("wotd", null);
    }

    protected void showShareOptionsDialog() {
        // Sharing does nothing when no word is loaded or its source word is empty.
        if (word == null || Utilities.isEmpty(word.getLangFromWord())) return;
        // Construct the content to share
        String text = new StringBuilder(word.getLangFromWord())
                .append(" (").append(word.wordType).append(")")
                .append("\n")
                .append(word.getLangToWord()).append("\n")
                .append(word.getLangFromPhrase()).append("\n")
                .append(word.getLangToPhrase())
                .append("\n")
                .toString();
        // The source word is passed on its own beside the full text, which has the word, its type,
        // the meaning and both phrases, one per line.
        SharingUtilities.showShareOptionsDialog(getActivity(), word.getLangFromWord(), text);
    }

    public void handleLanguageSwitch() {
        // Update language index
        String temp = WordManager.langFromLongName;
        // Only the long names are swapped, and the language codes are then looked up again from
        // wotdLanguages, so the codes always follow the long names.
        WordManager.langFromLongName = WordManager.langToLongName;
        WordManager.langToLongName = temp;
        WordManager.langFrom = WordManager.wotdLanguages.get(WordManager.langFromLongName);
        LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_WOTD, 0, WordManager.langFromLongName);
        WordManager.langTo = WordManager.wotdLanguages.get(WordManager.langToLongName);
        LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_WOTD, 1, WordManager.langToLongName);
        if (Utilities.debug) Utilities.log("##### WordOfTheDay: onOptionsSelect: langFromLongName = " + WordManager.langFromLongName
                + ", langToLongName = " + WordManager.langToLongName
                + ", langFrom = " + WordManager.langFrom
                + ", langTo = " + WordManager.langTo);

        // Log Flurry event
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("langFrom", WordManager.langFrom);
        AnalyticsManager.flurryMap.put("langTo", WordManager.langTo);
        AnalyticsManager.logEvent("wotd-lang-switch", AnalyticsManager.flurryMap);
        handleLanguageSelection();
    }

    public void handleLanguageChange(int fromOrTo, String langLongName) {
        // 0 means the source language, and any other value means the target.
        if (fromOrTo == 0) {
            WordManager.langFromLongName = langLongName;
            WordManager.langFrom = WordManager.wotdLanguages.get(WordManager.langFromLongName);
            LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_WOTD, 0, WordManager.langFromLongName);
        } else {
            WordManager.langToLongName = langLongName;
            WordManager.langTo = WordManager.wotdLanguages.get(WordManager.langToLongName);
            LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_WOTD, 1, WordManager.langToLongName);
        }
        if (Utilities.debug) Utilities.log("##### WordOfTheDay: onOptionsSelect: langFromLongName = " + WordManager.langFromLongName
                + ", langToLongName = " + WordManager.langToLongName
                + ", langFrom = " + WordManager.langFrom
                + ", langTo = " + WordManager.langTo);

        // Log Flurry event
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("langFrom", WordManager.langFrom);
        AnalyticsManager.flurryMap.put("langTo", WordManager.langTo);
        AnalyticsManager.logEvent("wotd-lang", AnalyticsManager.flurryMap);
        handleLanguageSelection();
    }

    /**
     * True in three cases: the translator index when text was received; the WOTD index when WOTD
     * is the default tab or showWotd is set; and any index that is the default tab while neither
     * flag is set. For example, with translator as default and both flags off, WOTD gives false
     * and translator gives true.
     */
    public static boolean shouldShow(int fragmentIndex) {
        // Reads the flag from the translator fragment held by PagerRootFragment.
        boolean hasReceivedText = PagerRootFragment.getTranslatorFragment().shouldShowTranslator;
        if (Utilities.debug) Utilities.log("##### WordOfTheDay: shouldShow: hasReceivedText = " + hasReceivedText + ", showWotd = " + showWotd
                + ", defaultIndex = " + TranslatorPreferences.getDefaultTabIndex()
                + ", fragmentIndex = " + fragmentIndex);

        return (fragmentIndex == PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR && hasReceivedText)
                        || (fragmentIndex == PagerRootFragment.FRAGMENT_INDEX_WOTD && (TranslatorPreferences.getDefaultTabIndex() == PagerRootFragment.FRAGMENT_INDEX_WOTD || showWotd))
                        || (TranslatorPreferences.getDefaultTabIndex() == fragmentIndex && !showWotd && !hasReceivedText);
    }

    private void showDateSelectionDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        // Shown through the activity's support fragment manager under the tag "datePicker".
        newFragment.show(GfContextManager.getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * A static nested class, so the framework can recreate the dialog. It reaches the
     * word-of-the-day fragment through PagerRootFragment instead of holding a reference to it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the currently displayed date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Adding dateIndex as days opens the picker on the day being shown; for example, -3
            // opens three days before today. Calendar months are zero-based, as DatePickerDialog
            // expects, so they pass through unchanged.
            c.add(Calendar.DAY_OF_MONTH, PagerRootFragment.getWotdFragment().dateIndex);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // Only year, month and day are replaced, so the time of day stays as now. Picking
            // three days ago gives -3; the quotient is rounded, as a clock change makes a day 23 or
            // 25 hours long.
            long now = c.getTimeInMillis();

            // Calculate date difference
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            // 86,400,000 ms in one day.
            long millisInDay = 60 * 60 * 24 * 1000L;
            // The offset is written directly instead of being added as a step, and
            // updateDateIndex(0) then refreshes the forward button and clears the word.
            PagerRootFragment.getWotdFragment().dateIndex = (int) Math.round((double) (c.getTimeInMillis() - now) / millisInDay);
            // A step of 0 sets the forward button for the new offset.
            PagerRootFragment.getWotdFragment().updateDateIndex(0);

            // Display word of the day for this date
            PagerRootFragment.getWotdFragment().word = null;
            // Fetches the word for the picked day even when that day is the one already shown.
            PagerRootFragment.getWotdFragment().displayWord();
        }
    }

}
