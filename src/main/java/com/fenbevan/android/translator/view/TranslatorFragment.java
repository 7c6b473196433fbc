/*
 * Drives a text-translation screen: a source box, a translated-text view with two romanization
 * views, and action menus whose visibility follows the soft keyboard and whether source text
 * exists. Typing (after a pause), the keyboard action, the translate and retry buttons, text from
 * other apps and accepted typo suggestions all reach performTranslation, which hands a fresh Entry
 * to TranslatorManager. The static callback finds the live fragment through PagerRootFragment and
 * calls updateTranslation. That call stores the results and posts updateTranslationRunnable, which
 * renders them and runs the mismatch, typo and history steps, deferring those while the keyboard
 * is up. Camera and finger-paint input use a separate static ocrEntry and callback.
 */
package com.fenbevan.android.translator.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.ClickableWords;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.translator.util.AlertManager;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.SharingUtilities;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.SpeechRecognitionManager;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.language.TtsManager;
import com.fenbevan.android.workers.translator.TranslationCallback;
import com.fenbevan.android.workers.translator.TranslatorManager;
import com.fenbevan.android.workers.tts.Media;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;
import com.fenbevan.ocr.CaptureActivity;
import com.fenbevan.ocr.FingerPaint;
import com.fenbevan.ocr.language.TranslateAsyncTask;
import com.fenbevan.ocr.language.Translator;

import java.util.Locale;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * The view is inflated once and kept, so widget fields stay bound across lifecycle calls. Several
 * fields are static and are therefore shared by every instance: the counters, the history flag,
 * the speech manager, the OCR entry and both callbacks.
 */
public class TranslatorFragment extends Fragment {

    /**
     * Placeholder written into an empty source box so that measuring yields one line of height;
     * setSourceTextViewSize removes it again right after measuring.
     */
    private static final String DUMMY_TEXT = "__";
    /**
     * Upper bound on the source box height in lines. With a line height of 40 px and 6 wrapped
     * lines, the box is set to 4 * 40 = 160 px.
     */
    private static final int maxSourceLineCount = 4;
    /**
     * The entry for the current request. performTranslation, setSourceText, the language handlers
     * and clearText replace it with a new or cloned instance rather than editing the old one,
     * while updateTranslation writes results into whichever instance is current when the callback
     * arrives.
     */
    public Entry entry = new Entry();
    public static String receivedText;  // text received from another app
    public Button buttonClearText = null;
    public FloatingActionButton buttonTranslate = null;
    public FloatingActionButton floatButtonClearText = null;
    public ProgressBar progressBar = null;
    public FloatingActionMenu preTranslationActions = null;
    public FloatingActionMenu postTranslationActions = null;
    private RelativeLayout postTranslationActionsBlock = null;
    private RelativeLayout translationActions = null;
    private FloatingActionButton keyboardButton = null;
    private FloatingActionButton ocrButton = null;
    private FloatingActionButton fingerPaintButton = null;
    private FloatingActionButton pasteButton = null;
    public FloatingActionButton speakButton = null;
    public FloatingActionButton historyButton = null;
    public FloatingActionButton favoritesButton = null;
    public FloatingActionButton addToFavoritesButton = null;
    public FloatingActionButton shareButton = null;
    private FloatingActionButton copyButton = null;
    public FloatingActionButton listenButton = null;
    public FloatingActionButton listenSourceButton = null;
    public EditText _sourceEditText = null;
    public TextView _translatedTextView = null;
    TextView _romanizationFromTextView = null;
    TextView _romanizationToTextView = null;
    /**
     * Set by onHiddenChanged just before buildUI and cleared in onDestroy, so the next time the
     * fragment is shown it builds again on the kept view. onResume does nothing while this is
     * false, because the widget fields are still null.
     */
    public boolean isInitDone = false;
    /**
     * Set when onHiddenChanged(false) arrives before any view exists; onViewCreated reads it and
     * performs the deferred show.
     */
    public boolean shouldShowTranslator = false;
    private View translatorFragmentView;
    private LayoutInflater translatorInflater;
    private ViewGroup translatorContainer;
    private KeyboardVisibilityEventListener keyboardVisibilityEventListener;
    /**
     * Handle returned by the keyboard library's registration, kept so onDestroy can detach the
     * listener from the activity.
     */
    private Unregistrar keyboardVisibilityUnregistrar;
    /**
     * True when a translation was rendered while the soft keyboard was up; the keyboard-close
     * event then runs the language check, typo prompt and history add, and clears the flag.
     */
    private boolean postTranslationDeferred = false;
    /**
     * Font size in sp from the fontSize preference, default 18. It sizes the source box, and the
     * translated text while the keyboard is showing.
     */
    private int defaultFontSize;
    /**
     * Pixel size captured from the layout before any change; setTranslationTextViewSize restores
     * it with COMPLEX_UNIT_PX once the keyboard closes.
     */
    private float defaultTranslatedTextSize = 0;
    long lastClickTime = 0;
    /**
     * Two clicks on the translated text closer together than this many milliseconds count as a
     * double tap that copies the text.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;
    /**
     * Source text of the last request actually sent. handleLanguageUpdate resets it to null so
     * that the same text is translated again for a new language pair.
     */
    private String previousTextToTranslate = null;
    private SourceTextWatcher sourceTextWatcher;
    private View sourceEditTextSeparator;
    /**
     * Static, so one manager serves every instance; its null state also marks the first startup in
     * translatorStartup.
     */
    private static SpeechRecognitionManager speechRecognitionManager = null;
    /**
     * Raised by handleHistorySelection so that the next poll hit, caused by the history text being
     * put into the box, is consumed without translating the stored entry again.
     */
    static boolean isHistorySelection = false;
    /**
     * When true, the next rendered translation is spoken once and the flag is cleared, so later
     * renders stay silent.
     */
    public boolean _fromVoice;

    /**
     * Markup that wraps typo suggestions; replaceTypoTranslation strips both markers before using
     * a suggestion as source text.
     */
    private static final String B_I = "<b><i>";
    private static final String B_I_END = "</i></b>";
    /**
     * Static count of non-empty UI resets across all instances. It gates the one-time menu preview
     * in showFirstTime and the interstitial shown when the post-translation menu closes.
     */
    private static int nonEmptyResetCount = 0;

    // runnable to update translation from main UI thread
    public final Runnable updateTranslationRunnable = new Runnable() {
        // Runs through Utilities.handler, posted by updateTranslation, and reads entry at run
        // time, so it shows the results of whichever entry is current then.
        public void run() {
            if (Utilities.debug) {
                Utilities.log("##### TranslatorFragment: updateTranslationRunnable: " + entry + ", isListen = " + Preferences.isListenTextEnabled());
            }
            // make the words clickable only if listen text is enabled
            if (Preferences.isListenTextEnabled() && TtsManager.isTTS(entry.getLangTo())) {
                // Word-level clickable text is used only when listening is enabled and the target
                // language has text-to-speech; otherwise the view gets the plain translated text.
                ClickableWords.init(_translatedTextView, entry.TranslatedText,
                        entry.getLangToForTranslation(), _translatedTextView.getCurrentTextColor());
            } else {
                _translatedTextView.setText(entry.TranslatedText);
            }

            setRomanizationFromText();
            setRomanizationToText();
            // The flag is cleared before speaking, so a translation requested by voice is read
            // aloud exactly once.
            if (_fromVoice) {
                _fromVoice = false;
                listenTranslation();
            }

            if (buttonClearText != null) {
                // Swaps the clear button's icon back from the retry icon that the failure and
                // no-network paths set.
                buttonClearText.setBackgroundResource(R.drawable.delete_128); // X instead of the spinner
            }

            // Re-lays out the views for the new text using the live keyboard state, which also
            // resizes the translation box to fit the result.
            resetTranslationUIElements();

            // The mismatch and typo dialogs and the history add wait while the keyboard is up; the
            // listener in addKeyboardVisibleListener runs them when it closes.
            if (!KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
                handleLangIdentification();
                handleTypos();

                HistoryManager.historyManager.addNewEntry(entry);
            } else {
                postTranslationDeferred = true;
            }
            // Hides the spinner that the translate, retry, keyboard-action and auto-translate
            // paths show before requesting.
            progressBar.setVisibility(View.GONE);
        }
    };

    public TranslatorFragment() {
        // Registers this instance at construction; the static callbacks reach the fragment only
        // through PagerRootFragment.getTranslatorFragment.
        PagerRootFragment.setTranslatorFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView returns the kept view instead of inflating again, so the widget
        // references taken in buildUI stay valid.
        if (translatorFragmentView != null) {
            return translatorFragmentView;
        }

        translatorInflater = inflater;
        translatorContainer = container;
        setupTranslatorFragmentView();

        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: onCreateView: timing: time to create UI = " +
                    (System.currentTimeMillis() - MainActivity.startupTime) + ", isDynamic = " + TranslatorPreferences.useDynamicLayout);
        }

        return translatorFragmentView;
    }

    /**
     * Chooses between the static and the dynamic layout from useDynamicLayout, and inflates
     * without attaching, because the fragment manager adds the returned view to the container.
     */
    public void setupTranslatorFragmentView() {
        int layout = R.layout.translator_static;
        if (TranslatorPreferences.useDynamicLayout) {
            layout = R.layout.translator;
        }
        translatorFragmentView = translatorInflater.inflate(layout, translatorContainer, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        translatorFragmentView = view;

        // The screen is shown either because a show was requested before the view existed or
        // because WordOfTheDay asks for the translator page.
        boolean shouldShow = (shouldShowTranslator || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR));
        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: onViewCreated: shouldShow = " + shouldShow +
                    ", view = " + view);
        }
        if (shouldShow) {
            MainActivity.showTranslator();
            // Calling onHiddenChanged(false) performs the first build, since the view now exists.
            onHiddenChanged(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: onDestroy: clearing text");
        }
        // clearText touches the widgets and reads entry, so it runs only if a build happened; the
        // views and text are emptied before the next build reuses them.
        if (isInitDone) {
            clearText();
        }
        isInitDone = false;
        if (sourceTextWatcher != null) {
            // Cancels the watcher's repeating poll so the timer stops running it after the
            // fragment is gone.
            sourceTextWatcher.pollTask.cancel();
        }
        if (keyboardVisibilityUnregistrar != null) {
            keyboardVisibilityUnregistrar.unregister();
        }
        // Cleared so that addKeyboardVisibleListener registers a fresh listener on the next build
        // or resume.
        keyboardVisibilityEventListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: onResume: isInitDone = " + isInitDone);
        }
        if (isInitDone) {
            // Re-registers the keyboard listener if onDestroy removed it, resets the layout for a
            // hidden keyboard and translates any text handed over by another app.
            addKeyboardVisibleListener();
            resetTranslationUIElements(false);
            handleReceivedText();
        }
    }

    /**
     * The order matters: translatorStartup creates the speech manager that handleLanguageUpdate
     * uses through enableVoice, languages are read before handleLanguageUpdate, and setupTextEdits
     * and setupButtons bind the views that the later steps read.
     */
    public void buildUI() {
        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: buildUI");
        }
        translatorStartup();
        entry.readSelectedLanguagesFromPrefs();
        setupTextEdits();
        setupButtons();
        updateFonts();
        handleLanguageUpdate();
        resetTranslationUIElements(false);
        setupTranslationButton();

        // After 500 ms the pre-translation menu is opened with animation; the timer task runs off
        // the UI thread, so the open is posted to it.
        Utilities.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (preTranslationActions != null) {
                            preTranslationActions.open(true);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Registers once; onDestroy unregisters it and nulls the reference, so a later build registers again.
     */
    private void addKeyboardVisibleListener() {
        if (keyboardVisibilityEventListener == null) {
            keyboardVisibilityEventListener = new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                    // Each keyboard change resizes the source box and shows or hides the action
                    // menus to match.
                    resetTranslationUIElements(isOpen);
                    // Closing the keyboard runs the post-translation steps that
                    // updateTranslationRunnable deferred while it was up, once.
                    if (!isOpen && postTranslationDeferred) {
                        postTranslationDeferred = false;
                        handleLangIdentification();
                        handleTypos();
                        HistoryManager.historyManager.addNewEntry(entry);
                    }
                }
            };
            keyboardVisibilityUnregistrar = KeyboardVisibilityEvent.registerEventListener(GfContextManager.getActivity(), keyboardVisibilityEventListener);
        }
    }

    private void resetTranslationUIElements() {
        // Uses the keyboard's current visibility when the caller has no event value to pass.
        boolean isSoftKeyboardShowing = KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity());
        resetTranslationUIElements(isSoftKeyboardShowing);
    }

    /**
     * Three states follow. With the keyboard up, the source box gets 2 lines and every action view
     * is hidden. With it down and empty text, only the pre-translation menu shows. With it down
     * and text present, every action view shows and both boxes are resized to their content.
     */
    private void resetTranslationUIElements(boolean isSoftKeyboardShowing) {

        int maxLines = 2;
        if (!isSoftKeyboardShowing) {
            maxLines = Constants.TEXT_EDIT_MAX_LINES;
        }
        _sourceEditText.setLines(maxLines);

        if (isSoftKeyboardShowing) {
            if (buttonClearText != null) {
                buttonClearText.setVisibility(View.INVISIBLE);
            }
            if (translationActions != null) {
                translationActions.setVisibility(View.INVISIBLE);
            }
            if (preTranslationActions != null) {
                // The menu is closed without animation before it is hidden, so it does not stay
                // expanded behind the keyboard.
                preTranslationActions.close(false);
                preTranslationActions.setVisibility(View.INVISIBLE);
            }
            if (postTranslationActions != null) {
                postTranslationActions.setVisibility(View.INVISIBLE);
            }
            if (postTranslationActionsBlock != null) {
                postTranslationActionsBlock.setVisibility(View.INVISIBLE);
            }
            // While typing, the translated text uses the preferred sp size; the pixel size
            // captured at setup returns once the keyboard closes and text is present.
            _translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
        } else {
            // Empty here is decided by Utilities.isEmpty on the source box text.
            boolean isSourceTextEmpty = Utilities.isEmpty(_sourceEditText.getText().toString());
            if (isSourceTextEmpty) {
                if (buttonClearText != null) {
                    buttonClearText.setVisibility(View.INVISIBLE);
                }
                if (translationActions != null) {
                    translationActions.setVisibility(View.INVISIBLE);
                }
                if (preTranslationActions != null) {
                    preTranslationActions.setVisibility(View.VISIBLE);
                }
                if (postTranslationActions != null) {
                    postTranslationActions.setVisibility(View.INVISIBLE);
                }
                if (postTranslationActionsBlock != null) {
                    postTranslationActionsBlock.setVisibility(View.INVISIBLE);
                }
                if (sourceEditTextSeparator != null) {
                    sourceEditTextSeparator.setVisibility(View.INVISIBLE);
                }
            } else {
                if (sourceEditTextSeparator != null) {
                    sourceEditTextSeparator.setVisibility(View.VISIBLE);
                }
                if (buttonClearText != null) {
                    buttonClearText.setVisibility(View.VISIBLE);
                }
                if (translationActions != null) {
                    translationActions.setVisibility(View.VISIBLE);
                }
                if (preTranslationActions != null) {
                    preTranslationActions.setVisibility(View.VISIBLE);
                }
                if (postTranslationActions != null) {
                    postTranslationActions.setVisibility(View.VISIBLE);
                }
                if (postTranslationActionsBlock != null) {
                    postTranslationActionsBlock.setVisibility(View.VISIBLE);
                }

                // Both measurements need text and a laid-out view, which is why they run only in
                // this branch.
                setSourceTextViewSize();
                setTranslationTextViewSize();

                // nonEmptyResetCount is static and counts across instances. It increments on every call
                // with non-empty text, and showFirstTime runs only on the first, when it is 0.
                if (nonEmptyResetCount++ < 1) {
                    showFirstTime();
                }
            }
        }
    }

    /**
     * Previews the post-translation menu by opening it at 500 ms and closing it at 1300 ms, so it
     * stays open for about 800 ms. Nothing happens while the keyboard is showing, during the
     * tutorial, or when the layout has no such menu.
     */
    private void showFirstTime() {
        if (postTranslationActions == null ||
                KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity()) ||
                Tutorial.isInTutorial) {
            return;
        }

        // briefly open the post translation menu
        Utilities.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        togglePostTranslationDynamicMenuButtons(true);
                    }
                });
            }
        }, 500);
        Utilities.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        togglePostTranslationDynamicMenuButtons(false);
                    }
                });
            }
        }, 1300);
    }

    /**
     * Opens or closes the post-translation menu without animation; it does nothing when the layout
     * lacks that menu.
     */
    public void togglePostTranslationDynamicMenuButtons(boolean show) {
        if (postTranslationActions == null) {
            return;
        }
        if (show) {
            postTranslationActions.open(false);
        } else {
            postTranslationActions.close(false);
        }
    }

    private void handleReceivedText() {
        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: handleReceivedText: receivedText = " + receivedText);
        }
        // The static text is cleared before translating, so a later onResume does not translate it
        // a second time.
        if (!Utilities.isEmpty(receivedText)) {
            setSourceText(receivedText);
            receivedText = null;
            AnalyticsManager.logEvent("translate-from-other-app");
            performTranslation();
        }
    }

    /**
     * Binds the text views, makes the three result views scrollable, applies the color preferences
     * and installs a single text watcher.
     */
    private void setupTextEdits() {
        _sourceEditText = translatorFragmentView.findViewById(R.id.text);
        _translatedTextView = translatorFragmentView.findViewById(R.id.translation);
        _romanizationFromTextView = translatorFragmentView.findViewById(R.id.romanizationFrom);
        _romanizationToTextView = translatorFragmentView.findViewById(R.id.romanizationTo);
        _translatedTextView.setMovementMethod(new ScrollingMovementMethod());
        _romanizationFromTextView.setMovementMethod(new ScrollingMovementMethod());
        _romanizationToTextView.setMovementMethod(new ScrollingMovementMethod());

        int color = TranslatorPreferences.getTextBackgroundColor();
        // The background color is applied to the whole fragment view, and the single text color is
        // used for text, hint and both romanizations.
        translatorFragmentView.setBackgroundColor(color);

        color = TranslatorPreferences.getTextColor();
        _sourceEditText.setTextColor(color);
        _sourceEditText.setHintTextColor(color);
        _translatedTextView.setTextColor(color);
        _romanizationFromTextView.setTextColor(color);
        _romanizationToTextView.setTextColor(color);

        // buildUI runs again on the kept view after onDestroy: one watcher on it, not one per build
        if (sourceTextWatcher != null) {
            sourceTextWatcher.pollTask.cancel();
        }
        _sourceEditText.removeTextChangedListener(sourceTextWatcher);
        sourceTextWatcher = new SourceTextWatcher();
        _sourceEditText.addTextChangedListener(sourceTextWatcher);

        // save the default translation text size
        defaultTranslatedTextSize = _translatedTextView.getTextSize();
    }

    /**
     * Each setup method looks up its own views. The click handlers read preTranslationActions only
     * when clicked, so they work even though setupTranslationActionsView runs later in this list.
     */
    private void setupButtons() {
        setupSpeakerButton();
        setupKeyboardButton();
        setupOCRButton();
        setupFingerPaintButton();
        setupPasteButton();
        setupHistoryButton();
        setupFavoritesButton();
        setupAddToFavoritesButton();
        setupShareButton();
        setupClearButton();
        setupTranslationActionsView();

        setupListenSourceButton();
        setupListenTranslationButton();
        setupCopyButton();
        setupCopyFromTextView();
        setupKeyboardTranslateAction();
    }

    /**
     * Used only when Enter is not a newline. A non-multiline text input turns Enter into an
     * action, horizontal scrolling is off so text still wraps, and the Done action is labelled for
     * translating.
     */
    private void setupKeyboardTranslateAction() {
        if (!Preferences.isEnterNewLine()) {
            _sourceEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            _sourceEditText.setHorizontallyScrolling(false);
            _sourceEditText.setLines(10);
            _sourceEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            _sourceEditText.setImeActionLabel("Translate", EditorInfo.IME_ACTION_DONE);
            _sourceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A hardware Enter delivers a KeyEvent; its action (down or up) replaces
                    // actionId, and only the key-down translates, so one press translates once.
                    if (event != null) {
                        actionId = event.getAction();
                    }
                    if (Utilities.debug) {
                        Utilities.log("#### TranslatorFragment: setupKeyboardTranslateAction: actionId = " + actionId);
                    }
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.ACTION_DOWN) {

                        // Shows the spinner, hides the keyboard from the focused window, then
                        // translates; returning true consumes the action so no newline or default
                        // handling follows.
                        progressBar.setVisibility(View.VISIBLE);
                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(GfContextManager.getActivity()
                                .getCurrentFocus().getWindowToken(), 0);

                        AnalyticsManager.logEvent("translate-keyboard-go");
                        performTranslation();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * A tap speaks the source text. On a long press the speed seek bar is added and false is
     * returned, so the press is not consumed and the platform also delivers the click, which
     * speaks the text as well.
     */
    private void setupListenSourceButton() {
        listenSourceButton = translatorFragmentView.findViewById(R.id.menu_item_listen_input);
        listenSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("listenSource");
                listenTranslationSource();
            }
        });
        listenSourceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GfTTSUtil.addVoiceSpeedSeekBarWorker(listenSourceButton);
                AnalyticsManager.logEvent("listenSource-long");
                return false;
            }
        });
    }

    /**
     * Mirrors the source button for the translated text, with separate analytics events for a tap
     * and a long press.
     */
    private void setupListenTranslationButton() {
        listenButton = translatorFragmentView.findViewById(R.id.menu_item_listen_translation);
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("listen");
                listenTranslation();
            }
        });
        listenButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GfTTSUtil.addVoiceSpeedSeekBarWorker(listenButton);
                AnalyticsManager.logEvent("listen-long");
                return false;
            }
        });
    }

    /**
     * The spinner is bound here as well. Either layout may lack one of the two clear buttons, so
     * each is wired only if found, and both share one listener.
     */
    private void setupClearButton() {
        progressBar = translatorFragmentView.findViewById(R.id.progress_bar);
        buttonClearText = translatorFragmentView.findViewById(R.id.btnClearText);
        floatButtonClearText = translatorFragmentView.findViewById(R.id.floatBtnClearText);

        View.OnClickListener clearButtonOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                clearTextOrRetryTranslation();
                // After clearing or retrying, the layout is reset for a hidden keyboard, so the
                // menus match the now-empty or unchanged text.
                resetTranslationUIElements(false);
            }
        };

        if (buttonClearText != null) {
            buttonClearText.setOnClickListener(clearButtonOnClickListener);
        }
        if (floatButtonClearText != null) {
            floatButtonClearText.setOnClickListener(clearButtonOnClickListener);
        }
    }

    /**
     * An empty translation view means no result has been shown for this text, so the button acts
     * as retry, matching the retry icon set on failure; otherwise it clears both boxes and the
     * entry.
     */
    private void clearTextOrRetryTranslation() {
        if (Utilities.isEmpty(_translatedTextView.getText().toString())) {
            progressBar.setVisibility(View.VISIBLE);

            AnalyticsManager.logEvent("translate-retry");
            performTranslation();
        } else {
            clearText();
        }
    }

    /**
     * Some layouts have no translate button; when present, it shows the spinner and requests a
     * translation.
     */
    private void setupTranslationButton() {
        buttonTranslate = translatorFragmentView.findViewById(R.id.menu_item_translate);
        if (buttonTranslate != null) {
            buttonTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);

                    AnalyticsManager.logEvent("translate-button", null);
                    performTranslation();
                }
            });
        }
    }

    private void setupTranslationActionsView() {
        preTranslationActions = translatorFragmentView.findViewById(R.id.preTranslationActions);
        postTranslationActions = translatorFragmentView.findViewById(R.id.postTranslationActions);
        postTranslationActionsBlock = translatorFragmentView.findViewById(R.id.postTranslationActionsBlock);
        translationActions = translatorFragmentView.findViewById(R.id.translationActions);
        sourceEditTextSeparator = translatorFragmentView.findViewById(R.id.sourceEditTextSeparator);

        FloatingActionMenu.OnMenuToggleListener listener = new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The interstitial only shows on menu close for non-pro users after more than
                // three non-empty resets, since nonEmptyResetCount keeps counting.
                if (!opened && !TranslatorPreferences.isProVersion && nonEmptyResetCount > 3) {
                    AdHandler.showInterstitial();
                }
            }
        };

        // Touching outside either menu closes it; only the post-translation menu reports toggles
        // to the interstitial listener.
        if (preTranslationActions != null) {
            preTranslationActions.setClosedOnTouchOutside(true);
        }
        if (postTranslationActions != null) {
            postTranslationActions.setClosedOnTouchOutside(true);
            postTranslationActions.setOnMenuToggleListener(listener);
        }
    }

    private void setupShareButton() {
        shareButton = translatorFragmentView.findViewById(R.id.menu_item_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics map is shared and static, so it is cleared before each event;
                // otherwise keys from an earlier event would be sent with this one.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
                AnalyticsManager.logEvent("share-translation", AnalyticsManager.flurryMap);

                // Shares the translated text through the share dialog, passing an empty string as
                // the other text argument.
                SharingUtilities.showShareOptionsDialog(getActivity(), "", entry.TranslatedText);
            }
        });
    }

    private void setupCopyButton() {
        copyButton = translatorFragmentView.findViewById(R.id.menu_item_copy);
        if (copyButton != null) {
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.flurryMap.clear();
                    AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
                    AnalyticsManager.logEvent("copy-translation", AnalyticsManager.flurryMap);

                    SharingUtilities.copyToClipboard(entry.TranslatedText);
                    ToastManager.showToast("Copied to clipboard");
                }
            });
        }
    }


    /**
     * A double tap is two clicks less than 300 ms apart. With clicks at 1000 and 1250 ms the gap
     * of 250 copies; a third click at 1600 ms, 350 after the second, does not. A long press copies
     * too, and returning false leaves the click to be delivered as well.
     */
    private void setupCopyFromTextView() {
        _translatedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
                    copyTextToClipboard(false);
                }
                lastClickTime = clickTime;
            }
        });

        _translatedTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyTextToClipboard(true);

                return false;
            }
        });
    }

    /**
     * Does nothing when there is no translation. The toast quotes at most the first 15 characters:
     * a 40-character translation shows 15 characters then "...", and a 5-character one shows all
     * 5, still followed by "...".
     */
    private void copyTextToClipboard(boolean isLongTap) {
        if (Utilities.isEmpty(entry.TranslatedText)) {
            return;
        }

        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
        AnalyticsManager.logEvent(isLongTap ? "copy-translation-long" : "copy-translation", AnalyticsManager.flurryMap);

        SharingUtilities.copyToClipboard(entry.TranslatedText);
        int len = entry.TranslatedText.length();
        if (len > 15) {
            len = 15;
        }
        ToastManager.showToast("Copied '" + entry.TranslatedText.substring(0, len) + "...' to clipboard");
    }

    private void setupHistoryButton() {
        historyButton = translatorFragmentView.findViewById(R.id.btnHistory);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history page and collapses the pre-translation menu that held the
                // button.
                PagerRootFragment.showHistory("history");
                preTranslationActions.close(false);
            }
        };
        historyButton.setOnClickListener(listener);
    }

    private void setupAddToFavoritesButton() {
        addToFavoritesButton = translatorFragmentView.findViewById(R.id.menu_item_add_favorite);
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read and incremented only for the analytics event; nothing here
                // writes it back to preferences.
                int usageCount = TranslatorPreferences.getInt("usageCount", 0);
                usageCount++;

                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                AnalyticsManager.flurryMap.put("text", entry.getFromText());
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
                AnalyticsManager.logEvent("add-favorite", AnalyticsManager.flurryMap);

                // The favorites store receives the current entry instance itself.
                HistoryManager.favoritesManager.addNewEntry(entry);
                ToastManager.showToast("Added to favorites");
            }
        });
    }

    private void setupFavoritesButton() {
        favoritesButton = translatorFragmentView.findViewById(R.id.btnFavorites);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerRootFragment.showFavorites("favorites");
                preTranslationActions.close(false);
            }
        };
        favoritesButton.setOnClickListener(listener);
    }

    private void setupOCRButton() {

        ocrButton = translatorFragmentView.findViewById(R.id.btnOCR);
        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOCRButtonOnClick(false);
            }
        });
    }

    private void setupFingerPaintButton() {
        fingerPaintButton = translatorFragmentView.findViewById(R.id.btnFingerPaint);
        if (fingerPaintButton != null) {
            fingerPaintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOCRButtonOnClick(true);
                    preTranslationActions.close(false);
                }
            });
        }
    }

    private void setupPasteButton() {
        pasteButton = translatorFragmentView.findViewById(R.id.btnPaste);
        if (pasteButton != null) {
            pasteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pasteText();
                    preTranslationActions.close(false);
                }
            });
        }
    }

    /**
     * Only plain-text clips are used. setSourceText triggers the text watcher, and the polled
     * auto-translate then runs if the new text's length differs from the old.
     */
    private void pasteText() {
        ClipboardManager clipboard = (ClipboardManager) GfContextManager.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // only if Clipboard has text content
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // Only the first clip item is used; an item without text (such as a URI) is read as text.
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            String pasteData = item.coerceToText(GfContextManager.getActivity()).toString();
            setSourceText(pasteData);

            // The same analytics fields as adding a favorite, with a usage count that is
            // incremented only for the event and not saved.
            int usageCount = TranslatorPreferences.getInt("usageCount", 0);
            usageCount++;

            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
            AnalyticsManager.flurryMap.put("text", entry.getFromText());
            AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
            AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
            AnalyticsManager.logEvent("paste-text", AnalyticsManager.flurryMap);
        }
    }

    private void setupKeyboardButton() {
        // Keyboard
        keyboardButton = translatorFragmentView.findViewById(R.id.btnKeyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleKeyboardButtonOnClick();
            }
        });
    }

    private void handleKeyboardButtonOnClick() {
        AnalyticsManager.logEvent("keyboard");
        // Forces the soft keyboard to toggle and moves focus to the source box so typing lands
        // there, then closes the menu.
        InputMethodManager mgr = (InputMethodManager) GfContextManager.getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        _sourceEditText.requestFocus();

        preTranslationActions.close(false);
    }

    /**
     * Picks the analytics tag, display name and count key for the camera or finger-paint mode,
     * then requests camera and storage permissions. Both the granted and the already-held paths
     * launch the screen and log the event with the stored count; a denial is only logged in debug
     * builds.
     */
    private void handleOCRButtonOnClick(final boolean isFingerPaint) {
        String analyticsTag = "translate-ocr";
        String name = "Visual Translator";
        String usageCountKey = "OcrUsageCount";
        if (isFingerPaint) {
            analyticsTag = "translate-finger";
            name = "Writing Translator";
            usageCountKey = "FingerUsageCount";
        }
        String message = "Camera and storage permission is required for " + name + " to work. Please grant the permission and try again.";

        final String finalAnalyticsTag = analyticsTag;
        final String finalUsageCountKey = usageCountKey;
        PermissionsManager.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                message, new PermissionsManager.PermissionsCallback() {
                    @Override
                    public void onPermissionDenied(boolean permanentlyDenied) {
                        if (Utilities.debug) {
                            Utilities.log("##### TranslatorFragment: onPermissionDenied: permanentlyDenied = " + permanentlyDenied);
                        }
                    }
                    @Override
                    public void onPermissionGranted() {
                        if (Utilities.debug) {
                            Utilities.log("##### TranslatorFragment: onPermissionGranted");
                        }
                        launchOCRorFingerPaint(isFingerPaint);
                        AnalyticsManager.flurryMap.clear();
                        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                        int usageCount = TranslatorPreferences.getInt(finalUsageCountKey, 0);
                        AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                        AnalyticsManager.flurryMap.put("lang", entry.getLangFromLong() + " to " + entry.getLangToLong());
                        AnalyticsManager.logEvent(finalAnalyticsTag, AnalyticsManager.flurryMap);
                    }
                    @Override
                    public void hasPermissions() {
                        if (Utilities.debug) {
                            Utilities.log("##### TranslatorFragment: hasPermissions");
                        }
                        launchOCRorFingerPaint(isFingerPaint);
                        AnalyticsManager.flurryMap.clear();
                        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                        int usageCount = TranslatorPreferences.getInt(finalUsageCountKey, 0);
                        AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                        AnalyticsManager.flurryMap.put("lang", entry.getLangFromLong() + " to " + entry.getLangToLong());
                        AnalyticsManager.logEvent(finalAnalyticsTag, AnalyticsManager.flurryMap);
                    }
        });
    }

    /**
     * Installs a static Translator before starting the camera or finger-paint activity. A call to
     * its performTranslation fills the shared ocrEntry, starts an asynchronous translation with
     * translationCallbackOCR and returns ASYNC_TRANSLATION_MSG at once, while the result travels
     * through handleOcr.
     */
    private void launchOCRorFingerPaint(boolean isFingerPaint) {
        String analyticsTag = "translate-ocr";
        Class cls = CaptureActivity.class;
        if (isFingerPaint) {
            analyticsTag = "translate-finger";
            cls = FingerPaint.class;
        }

        final String finalAnalyticsTag = analyticsTag;

        Translator.translator = new Translator() {
            @Override
            public String performTranslation(final String pLangFrom, final String pLangTo, String textToTranslate) {

                ocrEntry.setLangFrom(pLangFrom);
                ocrEntry.setLangTo(pLangTo);
                ocrEntry.setFromText(textToTranslate);
                TranslatorManager.performTranslation(ocrEntry, translationCallbackOCR);

                // The saved count is kept under the OcrUsageCount key whichever screen was
                // launched.
                int usageCount = TranslatorPreferences.getInt("OcrUsageCount", 0);
                usageCount++;
                TranslatorPreferences.saveInt("OcrUsageCount", usageCount);

                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                AnalyticsManager.flurryMap.put("text", textToTranslate);
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", ocrEntry.getLangFrom() + " to " + ocrEntry.getLangTo());
                AnalyticsManager.logTimedEvent(finalAnalyticsTag, AnalyticsManager.flurryMap);
                // Stores the tag so that handleOcr ends the same timed event that was started
                // here.
                ocrAnalyticsTag = finalAnalyticsTag;

                return Translator.ASYNC_TRANSLATION_MSG;
            }
        };
        Intent intent = new Intent(GfContextManager.getActivity(), cls);
        // The source language is sent in its OCR form and the target language in its ordinary
        // code.
        intent.putExtra("langFrom", entry.getLangFromForOCR());
        intent.putExtra("langTo", entry.getLangTo());

        startActivity(intent);
    }

    private void setupSpeakerButton() {
        speakButton = translatorFragmentView.findViewById(R.id.btnMic);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the menu, then starts system speech recognition in the source language
                // with a prompt naming it. The request goes through the activity with
                // VOICE_RECOGNITION_REQUEST_CODE, so the result comes back to the activity rather
                // than to this fragment.
                preTranslationActions.close(false);

                AnalyticsManager.logEvent("speak");
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, entry.getLangFromForTranslation());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        getString(R.string.mic_speak, entry.getLangFromLongForTranslation()));
                getActivity().startActivityForResult(intent, SpeechRecognitionManager.VOICE_RECOGNITION_REQUEST_CODE);
            }
        });
    }

    /**
     * Builds a new Entry with the source text and with the two languages swapped, leaving the
     * translation empty. handleLanguageUpdate clears previousTextToTranslate, so
     * performTranslation sends the same text again in the reversed direction.
     */
    public void handleSwitchLanguage() {
        Entry newEntry = new Entry();
        newEntry.setFromText(entry.getFromText());
        newEntry.setLangFrom(entry.getLangTo());
        newEntry.setLangFromLong(entry.getLangToLong());
        newEntry.setLangTo(entry.getLangFrom());
        newEntry.setLangToLong(entry.getLangFromLong());
        entry = newEntry;

        handleLanguageUpdate();

        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("from", entry.getLangFromLong());
        AnalyticsManager.flurryMap.put("to", entry.getLangToLong());
        AnalyticsManager.logEvent("translate-switch-lang", AnalyticsManager.flurryMap);

        performTranslation();
    }

    /**
     * Side 0 sets the source language; any other value sets the target. The long name is also
     * counted as used and converted to its code.
     */
    public void handleLanguageChange(int fromORTo, final String pLangLongName) {
        TranslationLanguageManager.updateLanguageUsageCount(pLangLongName);

        String lang = TranslationLanguageManager.getLangName(pLangLongName);
        // work on a copy of the entry
        entry = entry.clone();

        if (fromORTo == 0) {
            entry.setLangFrom(lang);
            entry.setLangFromLong(pLangLongName);
        } else {
            entry.setLangTo(lang);
            entry.setLangToLong(pLangLongName);
        }

        handleLanguageUpdate();
        AnalyticsManager.logEvent("translate-lang-change");
        performTranslation();
    }

    /**
     * Static hint captured once from the layout. Each update appends the language to this
     * original, so "Enter text" becomes "Enter text (French)" and later "Enter text (German)",
     * never "Enter text (French) (German)".
     */
    private static CharSequence originalHint = null;

    protected void handleLanguageUpdate() {
        if (originalHint == null) {
            originalHint = _sourceEditText.getHint();
        }
        // a new language pair translates the same text again
        previousTextToTranslate = null;
        // When both languages match, only the alert is shown: preferences, spinners and buttons
        // keep their previous state, and the callers still go on to translate.
        if (entry.getLangFrom().equals(entry.getLangTo())) {
            AlertManager.showAlert("From and To languages cannot be same. Please check the language selection on top of the screen.");
        } else {
            entry.writeSelectedLanguagesToPrefs();

            // update UI
            LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR, 0, entry.getLangFromLong());
            LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR, 1, entry.getLangToLong());
            enableTTS();
            enableVoice();
            enableOCR();
            handleTextAlignment();
            _sourceEditText.setHint(originalHint + " (" + entry.getLangFromLongForTranslation() + ")");
        }
    }

    /**
     * The camera button is hidden when the source language code is "ar" and shown for every other
     * source.
     */
    private void enableOCR() {
        if ("ar".equals(entry.getLangFrom())) {
            ocrButton.setVisibility(View.GONE);
        } else {
            ocrButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both layouts apply the same rule: each listen button appears only when its side's language
     * has text-to-speech.
     */
    private void enableTTS() {
        if (TranslatorPreferences.useDynamicLayout) {
            enableTTSDynamicLayout();
        } else {
            enableTTSStaticLayout();
        }
    }
    private void enableTTSDynamicLayout() {
        if (TtsManager.isTTS(entry.getLangFrom())) {
            listenSourceButton.setVisibility(View.VISIBLE);
        } else {
            listenSourceButton.setVisibility(View.GONE);
        }
        if (TtsManager.isTTS(entry.getLangTo())) {
            listenButton.setVisibility(View.VISIBLE);
        } else {
            listenButton.setVisibility(View.GONE);
        }
    }

    private void enableTTSStaticLayout() {
        if (TtsManager.isTTS(entry.getLangFrom())) {
            listenSourceButton.setVisibility(View.VISIBLE);
        } else {
            listenSourceButton.setVisibility(View.GONE);
        }
        if (TtsManager.isTTS(entry.getLangTo())) {
            listenButton.setVisibility(View.VISIBLE);
        } else {
            listenButton.setVisibility(View.GONE);
        }
    }

    /**
     * The mic starts hidden; showing it is left to checkForLanguage, which receives the button
     * along with the source locale.
     */
    private void enableVoice() {
        speakButton.setVisibility(View.GONE);
        speechRecognitionManager.checkForLanguage(new Locale(entry.getLangFromForTranslation()), speakButton);
    }

    /**
     * Right-to-left languages align right on their own side. A right-to-left source also gets a
     * fixed right margin, while switching back to left-to-right changes only the gravity and keeps
     * the margin.
     */
    private void handleTextAlignment() {
        if (TtsManager.isRToLLanguage(entry.getLangFrom())) {
            _sourceEditText.setGravity(Gravity.RIGHT);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _sourceEditText.getLayoutParams();
            // A right-to-left source gets a 100 px right margin, the same however often it is set.
            params.setMargins(params.leftMargin, params.topMargin, 100, params.bottomMargin);
            _sourceEditText.setLayoutParams(params);

            _romanizationFromTextView.setGravity(Gravity.RIGHT);
        } else {
            _sourceEditText.setGravity(Gravity.START);
            _romanizationFromTextView.setGravity(Gravity.START);
        }

        if (TtsManager.isRToLLanguage(entry.getLangTo())) {
            _translatedTextView.setGravity(Gravity.RIGHT);
            _romanizationToTextView.setGravity(Gravity.RIGHT);
        } else {
            _translatedTextView.setGravity(Gravity.START);
            _romanizationToTextView.setGravity(Gravity.START);
        }
    }

    /**
     * Reads the size in sp (default 18) and an optional font file path; the translated view gets
     * the typeface but not this size. A file that fails to load is reported to analytics and the
     * current typeface stays.
     */
    public void updateFonts() {
        defaultFontSize = TranslatorPreferences.getInt("fontSize", 18);
        _sourceEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);

        String fontPath = TranslatorPreferences.getString("fontName", "");
        if (!Utilities.isEmpty(fontPath)) {
            try {
                Typeface tf = Typeface.createFromFile(fontPath);
                _sourceEditText.setTypeface(tf);
                _translatedTextView.setTypeface(tf);
            } catch (Exception e) {
                AnalyticsManager.logException("font-name", fontPath, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Translate the text
     */
    public void performTranslation() {

        if (Utilities.debug) {
            Utilities.log("##### TranslatorFragment: performTranslation: isHistorySelection = " + isHistorySelection);
        }

        // Runs before the network check, so a repeated or empty request never shows the
        // no-internet dialog. The spinner its caller showed is hidden again, on the UI thread.
        if (isRepeatedTranslationRequest()) {
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            return;
        }

        // Read again after the repeat check, because this string becomes the new entry's source
        // and the record for the next repeat check.
        String textToTranslate = _sourceEditText.getText().toString();

        if (Utilities.debug) {
            Utilities.log("##### TranslatorFragment: performTranslation: textToTranslate = " + textToTranslate);
        }
        // An empty source returns here without touching the spinner.
        if (Utilities.isEmpty(textToTranslate)) {
            return;
        }

        // Without a network the spinner is hidden, the clear button turns into a retry button and
        // the no-internet dialog opens; nothing is stored, so the same text is still seen as new
        // next time.
        if (!Utilities.isNetworkAvailable()) {
            // update the views on the UI thread
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (buttonClearText != null) {
                        buttonClearText.setVisibility(View.VISIBLE);
                        buttonClearText.setBackgroundResource(R.drawable.ic_translate_black_24dp); // retry translation
                    }
                }
            });
            AlertManager.showInternetDialog();
            return;
        }
        // A new Entry is built from the old one and the text, so the request carries its own
        // object; previousTextToTranslate is set before the asynchronous call starts.
        entry = new Entry(entry, textToTranslate);
        previousTextToTranslate = textToTranslate;
        entry.logTranslationEventStart();
        TranslatorManager.performTranslation(entry, translationCallback);
    }

    /**
     * True when nothing needs sending. Empty source gives true; a non-empty source with an empty
     * translation view gives false; otherwise the result is whether the source equals the last
     * sent text. For example, source "hello", view "bonjour" and last sent "hello" give true, but
     * after a language change resets the last sent text to null they give false.
     */
    private boolean isRepeatedTranslationRequest() {
        String textToTranslate = _sourceEditText.getText().toString();
        boolean isEmpty = Utilities.isEmpty(textToTranslate);
        if (isEmpty) {
            // no translation needed
            return true;
        } else {
            isEmpty = Utilities.isEmpty(_translatedTextView.getText().toString());
            if (isEmpty) {
                // translation needed
                return false;
            } else {
                // no translation needed if this text was translated last
                boolean isRepeated = textToTranslate.equals(previousTextToTranslate);
                if (Utilities.debug) {
                    Utilities.log("##### TranslatorFragment: isRepeatedTranslationRequest: not translating again");
                }
                return isRepeated;
            }
        }
    }

    /**
     * Static, and may be called off the UI thread, so each outcome is posted to it. It reads the
     * static result fields on Entry and hands them to whichever fragment PagerRootFragment
     * currently holds.
     */
    static TranslationCallback translationCallback = new TranslationCallback() {
        @Override
        public void translationSuccessful() {
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    PagerRootFragment.getTranslatorFragment().updateTranslation(Entry.translatedTextString,
                            Entry.romanizationFromText, Entry.romanizationToText, Entry.typoSuggestionString);
                }
            });
        }

        @Override
        public void translationFailed(final String pMessage) {
            // No UI work is done while the activity is finishing.
            if (!GfContextManager.getActivity().isFinishing()) {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        AlertManager.showInternetDialog();
                        PagerRootFragment.getTranslatorFragment().progressBar.setVisibility(View.GONE);
                        if (TranslatorPreferences.useDynamicLayout) {
                            PagerRootFragment.getTranslatorFragment().buttonClearText
                                    .setBackgroundResource(R.drawable.ic_translate_black_24dp); // retry translation
                        }
                        // The failure message is shown in the translation view, which also makes
                        // the next clear-button tap clear the text instead of retrying.
                        PagerRootFragment.getTranslatorFragment().updateTranslation(pMessage, null, null, null);
                    }
                });
            }
        }
    };


    /**
     * Stores the translation result and posts the UI update
     */
    public void updateTranslation(String pTranslatedTextString, String pRomanizationFromText,
                                  String pRomanizationToText, String pTypoSuggestion) {

        // The results go into the current entry, which the history add and the favorites button
        // later store.
        entry.TranslatedText = pTranslatedTextString;
        entry.RomanizedFromText = pRomanizationFromText;
        entry.RomanizedToText = pRomanizationToText;
        entry.TypoSuggestion = pTypoSuggestion;
        entry.updateFetchTime();
        entry.logTranslationEventEnd();

        // Rendering is posted to Utilities.handler, so this method only stores values and may be
        // called from the callback's UI-thread runnable.
        Utilities.handler.post(updateTranslationRunnable);
    }

    /**
     * Warns once when the detected language differs from the source. It stops when nothing was
     * detected, the keyboard is up, the first detection already equals the source, the alert was
     * shown or the text is empty. If the target language is among the detections, it is preferred.
     */
    private void handleLangIdentification() {

        if (Entry.langIdentified.isEmpty()) {
            return;
        }
        if (KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
            return;
        }
        String identifiedLang = Entry.langIdentified.get(0);
        if (identifiedLang.equals(entry.getLangFrom())) {
            return;
        }
        if (Entry.langIdentified.contains(entry.getLangTo())) {
            identifiedLang = entry.getLangTo();
        }
        String text = entry.getFromText();
        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: handleLangIdentification: Entry.identified = " + Entry.langIdentified +
                    ", identifiedLang = " + identifiedLang + ", shown = " + Entry.alreadyShownLanguageMismatchAlert
                    + ", text.length = " + text.length());
        }

        // don't show the alert if it has already been shown or the text is too short
        if (Entry.alreadyShownLanguageMismatchAlert || Utilities.isEmpty(text)) {
            return;
        }
        // Asian locales need at least 4 characters; other languages need a space and at least 8.
        // "hola amigo" (10 characters, with a space) passes, while "hola" does not.
        boolean asianLocale = GfTTSUtil.isAsianLocale(identifiedLang);
        if (asianLocale)  {
            if (text.length() < 4) {
                return;
            }
        } else if (!text.contains(" ") || text.length() < 8) {
           return;
        }

        // The spinners' long names are converted to codes so they compare with the detected code;
        // the selected source name is used in the message.
        String selectedFromLongLangName = LanguagePickerActivity.leftLanguageSpinner.getSelectedItem().toString();
        String fromLangInSpinner = TranslationLanguageManager.getLangName(selectedFromLongLangName);
        fromLangInSpinner = Entry.getConvertedLang(fromLangInSpinner);
        String selectedToLongLangName = LanguagePickerActivity.rightLanguageSpinner.getSelectedItem().toString();
        String toLangInSpinner = TranslationLanguageManager.getLangName(selectedToLongLangName);
        toLangInSpinner = Entry.getConvertedLang(toLangInSpinner);

        final String identifiedLangLongName = TranslationLanguageManager.getLangLongName(identifiedLang);
        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: handleLangIdentification: identified = " + Entry.langIdentified +
                    ", fromLangInSpinner = " + fromLangInSpinner +
                    ", toLangInSpinner = " + toLangInSpinner + ", textLength = " + text.length()
                    + ", shown = " + Entry.alreadyShownLanguageMismatchAlert);
        }

        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
        AnalyticsManager.flurryMap.put("identified", Entry.langIdentified.toString());
        AnalyticsManager.flurryMap.put("text", entry.getFromText());
        AnalyticsManager.logEvent("lang-mismatch", AnalyticsManager.flurryMap);

        String message = "Looks like you have entered text that is in <b>" + identifiedLangLongName +
                "</b>, but your source language is set to <b>" + selectedFromLongLangName + "</b>. Please change the source language to <b>" +
                identifiedLangLongName + "</b>, and try again.";
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(Html.fromHtml(message)).setCancelable(true)
                .setNeutralButton(getResources().getString(R.string.close_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        // When the detected language is the target, the positive button swaps the languages;
        // otherwise it sets the source to the detected language and translates again.
        if (toLangInSpinner.equals(identifiedLang)) {
            builder.setPositiveButton("Use " + selectedToLongLangName + " to " + selectedFromLongLangName,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleSwitchLanguage();
                            AnalyticsManager.logEvent("translate-lang-identified-switch");
                            performTranslation();
                            dialog.dismiss();
                        }
                    });

        } else {
            final String finalIdentifiedLang = identifiedLang;

            builder.setPositiveButton("Use " + identifiedLangLongName,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            entry.setLangFrom(finalIdentifiedLang);
                            entry.setLangFromLong(identifiedLangLongName);
                            handleLanguageUpdate();

                            AnalyticsManager.logEvent("translate-lang-identified");
                            performTranslation();
                            dialog.dismiss();

                        }
                    });
        }
        // The dialog is shown on the UI thread and the static flag is set there; setSourceText and
        // clearText reset it, so each new text can warn once.
        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();

                Entry.alreadyShownLanguageMismatchAlert = true;
            }
        });
    }

    /**
     * Each romanization view is hidden when its text is empty and shown otherwise, so an empty
     * view takes no space.
     */
    private void setRomanizationFromText() {
        _romanizationFromTextView.setText(entry.RomanizedFromText);
        if (Utilities.isEmpty(entry.RomanizedFromText)) {
            _romanizationFromTextView.setVisibility(View.GONE);
        } else {
            _romanizationFromTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setRomanizationToText() {
        _romanizationToTextView.setText(entry.RomanizedToText);
        if (Utilities.isEmpty(entry.RomanizedToText)) {
            _romanizationToTextView.setVisibility(View.GONE);
        } else {
            _romanizationToTextView.setVisibility(View.VISIBLE);
        }
    }

    class SourceTextWatcher implements TextWatcher {

        /**
         * Length at the previous change; a change that keeps the length does not start a
         * countdown.
         */
        private int previousStringLength = 0;
        /**
         * Time of the last length change, or -1 when no translation is pending.
         */
        private long lastTimeTextChanged = -1;
        private TimerTask pollTask;

        SourceTextWatcher() {
            // Starts a repeating timer per watcher instance. Each call to setupTextEdits replaces the
            // watcher and cancels the replaced one's timer, as onDestroy does.
            startAutoTranslatePoll();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying the box clears the translation and both romanizations right away.
            int sLen = s.length();
            if (sLen == 0) {
                _translatedTextView.setText("");
                _romanizationFromTextView.setText("");
                _romanizationToTextView.setText("");
            }

            // Typing "c", "ca", "cat" sets a new timestamp each time. A same-length replacement,
            // or emptying the box, sets -1 and cancels any pending auto-translate.
            if (sLen > 0 && sLen != previousStringLength) {
                lastTimeTextChanged = System.currentTimeMillis();
            } else {
                lastTimeTextChanged = -1;
            }

            previousStringLength = sLen;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Runs every 700 ms, starting after 700 ms, and fires once at least 500 ms have passed
         * since the last change. With a change at t=1000 and ticks at 1400 and 2100, the first
         * tick waits (400 ms) and the second fires (1100 ms), so the delay lies between 500 and
         * 1200 ms.
         */
        private void startAutoTranslatePoll() {
            Utilities.timer.schedule(pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (lastTimeTextChanged >= 0 && System.currentTimeMillis() - lastTimeTextChanged >= 500) {
                        if (Utilities.debug) {
                            Utilities.log("##### TranslatorFragment: handleTextChange: " + (!isHistorySelection ? "performing translation" : " from history."));
                        }
                        if (isHistorySelection) {
                            isHistorySelection = false;
                        } else {
                            // the translation reads and sets the views and entry, so it runs on the UI thread
                            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                    performTranslation();
                                }
                            });
                            AnalyticsManager.logEvent("translate-auto");
                        }
                        // Reset after firing or skipping, so each burst of typing triggers at most
                        // one translation.
                        lastTimeTextChanged = -1;
                    }
                }
            }, 700, 700);
        }
    }

    /**
     * Sizes the source box to its wrapped content, capped at maxSourceLineCount lines. An empty
     * box is measured with the placeholder so that it keeps one line of height, and the
     * placeholder is then removed.
     */
    private void setSourceTextViewSize() {
        if (Utilities.isEmpty(_sourceEditText.getText().toString())) {
            _sourceEditText.setText(DUMMY_TEXT); // to ensure one line is calculated
        }
        measureViewHeight(_sourceEditText);
        int lineCount = _sourceEditText.getLineCount();
        if (lineCount > maxSourceLineCount) {
            lineCount = maxSourceLineCount;
        }
        if (Utilities.debug) {
            Utilities.log("##### TranslatorFragment: setSourceTextViewSize: " + " lineCount = " + lineCount +
                    ", measuredHeight = " + _sourceEditText.getMeasuredHeight() + ", height = " + _sourceEditText.getHeight()
                    + ", lineHeight = " + _sourceEditText.getLineHeight());
        }
        _sourceEditText.getLayoutParams().height = (_sourceEditText.getLineHeight() * lineCount);
        if (DUMMY_TEXT.equals(_sourceEditText.getText().toString())) {
            _sourceEditText.setText("");
        }
    }

    /**
     * The height available is the pre-menu bottom minus the translation top, less any romanization
     * and the post-translation block. For example, 1500 - 600 = 900, less 60 and 120, leaves 720.
     * A measured text of 400 gets 400 px; one of 1000 is capped at 720 and scrolls.
     */
    private void setTranslationTextViewSize() {
        if (!Utilities.isEmpty(_translatedTextView.getText().toString())) {
            _translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTranslatedTextSize);
            int maxAllowedTranslationBoxHeight = (preTranslationActions.getBottom() -
                    _translatedTextView.getTop());
            if (!Utilities.isEmpty(entry.RomanizedToText)) {
                measureViewHeight(_romanizationToTextView);
                maxAllowedTranslationBoxHeight -= _romanizationToTextView.getMeasuredHeight();
            }
            if (postTranslationActionsBlock != null) {
                maxAllowedTranslationBoxHeight -= postTranslationActionsBlock.getHeight();
            }

            measureViewHeight(_translatedTextView);
            int translationMeasuredHeight = _translatedTextView.getMeasuredHeight();

            if (translationMeasuredHeight < maxAllowedTranslationBoxHeight) {
                maxAllowedTranslationBoxHeight = translationMeasuredHeight;
            } else {
                _translatedTextView.setText(entry.TranslatedText); // restore the text after the size calculation
            }
            ViewGroup.LayoutParams params = _translatedTextView.getLayoutParams();
            params.height = maxAllowedTranslationBoxHeight;
            _translatedTextView.setLayoutParams(params);

            if (Utilities.debug) {
                boolean hasRomText = !Utilities.isEmpty(entry.RomanizedToText);
                Utilities.log("##### TranslatorFragment: setTranslationTextViewSize: hasRomText = " + hasRomText +
                        ", maxAllowedTranslationBoxHeight = " + maxAllowedTranslationBoxHeight +
                        ", preTop = " + preTranslationActions.getTop() + ", trTop = " + _translatedTextView.getTop() +
                        ", romHeight = " + _romanizationToTextView.getHeight() +
                        ", trMeasuredHeight = " + translationMeasuredHeight +
                        ", postTranslationActionsBlockHeight = " +
                        (postTranslationActionsBlock == null ? "null" : postTranslationActionsBlock.getHeight())
                );
            }
        }
    }

    /**
     * In the dynamic layout the available height runs from the source box bottom to the
     * pre-translation menu top; in the static layout it starts at the translation actions' bottom.
     * Both subtract the romanization's measured height: a top of 1400, a bottom of 500 and 60 give
     * 840.
     */
    private int getMaxTranslationBoxHeight() {
        measureViewHeight(_romanizationToTextView);
        int yPosPreTranslationActions = preTranslationActions.getTop();
        int romanizationMeasuredHeight = _romanizationToTextView.getMeasuredHeight();
        if (Utilities.debug) {
            Utilities.log("##### TranslatorFragment: getMaxTranslationBoxHeight: " + "romanizationMeasuredHeight = " + romanizationMeasuredHeight +
                    ", yPosPreTranslationActions = " + yPosPreTranslationActions);
        }

        int maxAllowedTranslationBoxHeight = 0;
        if (TranslatorPreferences.useDynamicLayout) {
            maxAllowedTranslationBoxHeight = yPosPreTranslationActions - _sourceEditText.getBottom() - romanizationMeasuredHeight;
        } else {
            maxAllowedTranslationBoxHeight = yPosPreTranslationActions - translationActions.getBottom() - romanizationMeasuredHeight;
        }
        return maxAllowedTranslationBoxHeight;
    }

    /**
     * Measures at most the current width with an unbounded height, so the measured height is the
     * full wrapped text; before layout the width is 0.
     */
    private static void measureViewHeight(View textView) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Listen to the translation
     */
    private void listenTranslation() {
        // Speaking needs a network and a translation. The text is spoken on a background task that
        // reads entry when it runs, so a newer entry set in between is the one spoken.
        if (Utilities.debug) {
            Utilities.log("##### is network available: " + Utilities.isNetworkAvailable());
        }
        if (!Utilities.isNetworkAvailable()) {
            AlertManager.showInternetDialog();
            return;
        }
        if (Utilities.debug) {
            Utilities.log("##### listenTranslation: entry = " + entry);
        }
        if (Utilities.isEmpty(entry.TranslatedText)) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Media.speakText(entry.TranslatedText, entry.getLangToForTranslation());
            }
        };
        GfAsyncTask.execute(runnable);
    }

    /**
     * Like listenTranslation, but for the source text in the source language, with a "working"
     * toast shown first.
     */
    private void listenTranslationSource() {
        if (!Utilities.isNetworkAvailable()) {
            AlertManager.showInternetDialog();
            return;
        }
        if (Utilities.isEmpty(entry.getFromText())) {
            return;
        }
        ToastManager.showToast(getString(R.string.translator_working));

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Media.speakText(entry.getFromText(), entry.getLangFromForTranslation());
            }
        };
        GfAsyncTask.execute(runnable);
    }

    /**
     * A null value is ignored; otherwise the text is trimmed and written to a cloned entry and to
     * the box. Writing to the box notifies the watcher, and the mismatch alert is allowed to show
     * again.
     */
    public void setSourceText(String s) {
        if (s != null) {
            s = s.trim();

            // work on a copy: history may hold the current entry
            entry = entry.clone();
            entry.setFromText(s);
            _sourceEditText.setText(s);
            Entry.alreadyShownLanguageMismatchAlert = false;
        }
    }

    /**
     * Shows the "did you mean" prompt when a suggestion exists; any failure while building it is
     * reported to analytics instead of propagating.
     */
    private void handleTypos() {
        if (Utilities.isEmpty(entry.TypoSuggestion)) {
            return;
        }
        try {
            String message = getResources().getString(R.string.translation_did_you_mean) + entry.TypoSuggestion;
            showTypoDialog(message);
        } catch (Exception e) {
            AnalyticsManager.logException("handle-typos", "", e);
            e.printStackTrace();
        }
    }

    /**
     * The message is HTML, so the suggestion's bold and italic markup renders. No discards the
     * suggestion; Yes replaces the source with it and translates.
     */
    private void showTypoDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(Html.fromHtml(message)).setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                entry.TypoSuggestion = "";
                                dialog.dismiss();

                            }
                        }).setPositiveButton(getResources().getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        replaceTypoTranslation();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void replaceTypoTranslation() {
        if (!Utilities.isEmpty(entry.TypoSuggestion)) {
            // Both markers are stripped, turning "<b><i>helo</i></b> world" into "helo world". The
            // suggestion is then cleared, and the text is used as the new source.
            entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I, "");
            entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I_END, "");
            setSourceText(entry.TypoSuggestion);
            entry.TypoSuggestion = "";

            AnalyticsManager.logEvent("translate-fix-typo");
            performTranslation();
            // the new request's entry, which its translation fills in
            HistoryManager.historyManager.replaceLastEntry(entry);
        }
    }

    private void clearText() {
        // A new entry is built from the current one with empty text, and the boxes are emptied.
        // Emptying the source also clears the result views through the watcher, and the mismatch
        // alert is re-armed.
        entry = new Entry(entry, "");
        _sourceEditText.setText("");
        _translatedTextView.setText("");
        _romanizationFromTextView.setText("");
        _romanizationToTextView.setText("");
        Entry.alreadyShownLanguageMismatchAlert = false;

        resetTranslationUIElements(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (Utilities.debug) {
            Utilities.log("### TranslatorFragment: onHiddenChanged: translatorFragmentView = " + translatorFragmentView);
        }
        // A show that arrives before the view exists is remembered for onViewCreated. Otherwise
        // the UI is built once, the keyboard listener is registered, and the language spinners are
        // shown and set to the entry's languages.
        if (translatorFragmentView == null) {
            shouldShowTranslator = true;
        } else {
            if (!isInitDone) {
                isInitDone = true;
                buildUI();
                addKeyboardVisibleListener();
            }
            LanguagePickerActivity.showSpinners();
            LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR, 0, entry.getLangFromLong());
            LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR, 1, entry.getLangToLong());
        }
    }

    private void translatorStartup() {
        // Runs once, while the static manager is still null: it sets up speech recognition and the
        // translation engine, and loads history and favorites.
        if (speechRecognitionManager == null) { // first initialization
            speechRecognitionManager = new SpeechRecognitionManager();
            speechRecognitionManager.init();

            TranslatorManager.initializeTranslationEngine();
            HistoryManager.loadHistory();
            HistoryManager.loadFavorites();
        }
    }

    /**
     * Shows a stored entry without translating. The entry is the history object itself, which is
     * why later edits clone it first. The views receive its stored results, and the flag keeps the
     * auto-translate poll from sending its text again.
     */
    public void handleHistorySelection(Entry pEntry) {
        isHistorySelection = true;
        entry = pEntry;
        _translatedTextView.setText(entry.TranslatedText);
        setRomanizationFromText();
        setRomanizationToText();
        _sourceEditText.setText(entry.getFromText());
        handleLanguageUpdate();
        resetTranslationUIElements(false);
    }

    /**
     * A single static entry that every camera and finger-paint request reuses, overwritten in
     * place for each one.
     */
    public final static Entry ocrEntry = new Entry();
    // the timed event the OCR or finger-paint screen started, ended by handleOcr
    private static String ocrAnalyticsTag = "translate-ocr";

    static TranslationCallback translationCallbackOCR = new TranslationCallback() {
        @Override
        public void translationSuccessful() {
            handleOcr(true);
        }

        @Override
        public void translationFailed(final String pMessage) {
           handleOcr(false);
        }
    };

    /**
     * A failure reports false with no text. A typo suggestion is stripped of bold and italic tags
     * and translated again through this same callback. Otherwise the translation is returned and
     * the timed analytics event begun in launchOCRorFingerPaint ends.
     */
    private static void handleOcr(boolean success) {
        boolean isTypoSuggestion = !Utilities.isEmpty(Entry.typoSuggestionString);
        if (!success) {
            TranslateAsyncTask.translationCallback(false, null);
        } else if (isTypoSuggestion) {
            String sourceText = Entry.typoSuggestionString.replace("<b>", "")
                    .replace("</b>", "").replace("<i>", "").replace("</i>", "");
            ocrEntry.setFromText(sourceText);
            TranslatorManager.performTranslation(ocrEntry, translationCallbackOCR);
        } else {
            String translation = Entry.translatedTextString;
            TranslateAsyncTask.translationCallback(true, translation);

            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("success", "" + success);
            AnalyticsManager.flurryMap.put("typoSuggestion", "" + isTypoSuggestion);
            AnalyticsManager.flurryMap.put("translation", translation);
            AnalyticsManager.endTimedEvent(ocrAnalyticsTag, AnalyticsManager.flurryMap);
        }
    }
}
