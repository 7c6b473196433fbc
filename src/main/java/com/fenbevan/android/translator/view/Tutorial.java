/*
 * Runs a two-stage guided tour of the translator screen. start switches to the translator page if
 * needed, then after a short delay pauses ads for non-pro users, builds the welcome guide on the
 * source text box and a shared overlay, and plays the welcome guide. Tapping the welcome guide
 * calls validateUI, which needs source text and a finished translation before goToNextStep hides
 * the keyboard, builds one chained guide per available view and plays them as a sequence. Each tap
 * on the shared overlay advances stepCounter until it passes the number of guides, which ends the
 * tour and restores ads. All state is static, so every tour shares one set of fields.
 */
package com.fenbevan.android.translator.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TtsManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class Tutorial {

    /**
     * Plays the button guides as a sequence; created in showButtonGuide and cleaned up by the
     * overlay listener after the last step.
     */
    private static ChainTourGuide buttonsTourGuideHandler;
    /**
     * Built from guidesArray in setupButtonsGuide with no default pointer; with OverlayListener,
     * progress comes from the overlay click listener set in setupListener, which calls next().
     */
    private static Sequence.SequenceBuilder buttonsTourGuideSequenceBuilder;
    /**
     * True from the moment the welcome guide is shown until the overlay listener ends the tour.
     */
    public static boolean isInTutorial = false;
    /**
     * Snapshot of guidesList taken at the end of createButtonGuides; its length is the step count
     * the overlay listener compares against.
     */
    private static ChainTourGuide[] guidesArray;
    /**
     * Refilled on every tour; capacity 15 matches the largest number of guides createButtonGuides
     * can add, when every view exists and both languages support speech.
     */
    private static List<ChainTourGuide> guidesList = new ArrayList<>(15);
    /**
     * 1-based number of the guide on screen; set to 1 when the sequence starts and raised by each
     * overlay tap.
     */
    private static int stepCounter = -1;
    /**
     * One pointer instance shared by every button guide.
     */
    private static final Pointer pointer = new Pointer();
    /**
     * Created once by setupListener and reused by every button guide and every later tour; its
     * listener reads only static fields, so it keeps working on a rerun.
     */
    private static Overlay overlay = null;
    private static Sequence sequence = null;
    /**
     * Welcome guide on the source text box; rebuilt by every setupSourceEdit call.
     */
    private static TourGuide sourceEditTourGuide;

    public Tutorial() {
    }

    public static void start() {
        AnalyticsManager.logEvent("tutorial");
        // 300 ms after switching to the translator page, 1 ms when it is already showing, giving
        // the page switch time to finish before guides are attached to its views.
        final int delayTimer;
        if (MainActivity.getCurrentFragmentIndex() != PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR) {
            MainActivity.showTranslator();
            delayTimer = 300;
        } else {
            delayTimer = 1;
        }

        // Posted to the UI thread because the work touches views and ad state.
        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ads are paused only for users without the pro version; the overlay
                        // listener sets them up again when the tour ends.
                        if (!TranslatorPreferences.isProVersion) {
                            AdHandler.disableAds();
                        }
                        // setup must run first, since it creates sourceEditTourGuide, which
                        // showSourceEditTextMessage plays.
                        setup();
                        showSourceEditTextMessage();
                    }
                }, delayTimer);
            }
        });
    }

    private static void setup() {
        setupSourceEdit();
        setupAnimations();

        // The overlay made here must exist before goToNextStep builds the button guides, because
        // createButtonGuide hands it to each guide.
        setupListener();
    }

    /**
     * Rebuilds the guides on each tour, so views that are absent or languages without speech
     * support at that moment are skipped.
     */
    private static void setupButtonsGuide() {
        createButtonGuides();
        buttonsTourGuideSequenceBuilder = new Sequence.SequenceBuilder()
                .add(guidesArray)
                .setDefaultPointer(null)
                .setContinueMethod(Sequence.ContinueMethod.OverlayListener);
    }

    private static void setupListener() {
        // Built only once; later calls keep the first overlay and its listener.
        if (overlay == null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With N guides the first shows at stepCounter 1; taps raise it to 2..N, each
                    // moving on with next(), and the tap on guide N makes it N+1, which exceeds N
                    // and ends the tour. Example: N = 3 calls next() at 2 and 3, then finishes at
                    // 4.
                    stepCounter++;
                    if (stepCounter > guidesArray.length) {
                        // Ending restores ads, removes the guides, hides the post-translation
                        // buttons shown by validateUI and closes the pre-translation actions it
                        // opened.
                        isInTutorial = false;
                        AdHandler.setupAds();
                        buttonsTourGuideHandler.cleanUp();
                        PagerRootFragment.getTranslatorFragment().togglePostTranslationDynamicMenuButtons(false);
                        PagerRootFragment.getTranslatorFragment().preTranslationActions.close(true);
                    } else {
                        buttonsTourGuideHandler.next();
                    }
                }
            };
            overlay = new Overlay()
                    .setBackgroundColor(Color.parseColor("#A0151515"))
                    .setOnClickListener(onClickListener);
        }
    }

    private static void setupAnimations() {

    }

    private static void showButtonGuide() {
        // The counter starts at 1 because the first guide shows as soon as the sequence plays;
        // needs setupButtonsGuide to have filled the builder first.
        stepCounter = 1;
        buttonsTourGuideHandler = ChainTourGuide.init(GfContextManager.getActivity());
        sequence = buttonsTourGuideSequenceBuilder.build();
        buttonsTourGuideHandler.playInSequence(sequence);
    }

    private static boolean validateUI() {
        // Returns true only when the source box has text and a translation is shown. With text but
        // no translation it starts a translation and returns false, so the user taps again once
        // the result is in.
        boolean ok = false;
        if (Utilities.isEmpty(PagerRootFragment.getTranslatorFragment()._sourceEditText.getText().toString())) {
            ToastManager.showToast("Please enter text to continue tutorial");
        } else {
            // Once text is present the red pointer is hidden, even if a second tap is still
            // needed.
            sourceEditTourGuide.mPointer.setColor(Color.TRANSPARENT);

            if (Utilities.isEmpty(PagerRootFragment.getTranslatorFragment()._translatedTextView.getText().toString())) {
                ToastManager.showToast("Please tap again to continue...");
                PagerRootFragment.getTranslatorFragment().performTranslation();
            } else {
                // Shows the post-translation buttons and opens the pre-translation actions before
                // the button guides are built; the overlay listener reverses both at the end.
                PagerRootFragment.getTranslatorFragment().togglePostTranslationDynamicMenuButtons(true);
                PagerRootFragment.getTranslatorFragment().preTranslationActions.open(true);
                ok = true;
            }
        }
        return ok;
    }

    private static void createButtonGuides() {
        // Guides are added in play order; each createButtonGuide call adds a step only when its
        // view is non-null.
        guidesList.clear();
        String title, description;

        title = "Translate";
        description = "Let's go over the translator screen. After entering text to translate, tap this button to perform the translation.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonTranslate);

        // Listen guides appear only when TtsManager reports speech support for the current source
        // or target language.
        if (TtsManager.isTTS(PagerRootFragment.getTranslatorFragment().entry.getLangFrom())) {
            title = "Listen Source Text";
            description = "Listen to the input text.\nLong press to slow down the speech.\nTap here to continue.";
            createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().listenSourceButton);
        }

        if (TtsManager.isTTS(PagerRootFragment.getTranslatorFragment().entry.getLangTo())) {
            title = "Listen Translation";
            description = "Listen to the translated text. Note that not all languages support text to voice.\nTap here to continue.";
            createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().listenButton);
        }

        title = "Add to Favorites";
        description = "Save a translation for future. You can access all your favorites using the Favorites button.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().addToFavoritesButton);

        title = "Share Translation";
        description = "Send/share translation with other apps, or to copy. You can also copy translation by long pressing on translation text.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().shareButton);

        title = "Mic";
        description = "Speak text to translate.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().speakButton);

        title = "Favorites";
        description = "Access your favorites any time using this button.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().favoritesButton);

        title = "History";
        description = "Access your translation history using this button.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().historyButton);

        // Tap and Long Tap both anchor on the translated text view, giving two consecutive steps
        // on the same view.
        title = "Tap";
        description = "You can also tap on any word to listen to just that word.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment()._translatedTextView);

        title = "Long Tap";
        description = "Long tap on translated text to copy translation.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment()._translatedTextView);

        title = "Clear Text";
        description = "Clear text to start new translation.\nTap here to continue.";
        // Both clear buttons get the same text; each one that exists adds its own step, so there
        // can be zero, one or two Clear Text steps.
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().floatButtonClearText);
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonClearText);

        title = "Set Language";
        description = "You can change the language for translation. You can switch between source and destination languages using the two-arrows button.\nTap here to continue. ";
        // The spinner comes from a static field of the language picker activity and may be null,
        // in which case no step is added.
        ChainTourGuide languageGuide = createButtonGuide(title, description, LanguagePickerActivity.leftLanguageSpinner);
        // This guide and the menu guide place their tooltip below the view instead of the default
        // above it.
        if (languageGuide != null) {
            languageGuide.mToolTip.setGravity(Gravity.BOTTOM);
        }

        title = "Menu";
        description = "Use the menu to open 'Preferences' to customize the translator. Also, to contact us!\nTap here to continue. ";
        // Looked up by id in the current activity; findViewById returns null when the view is
        // absent, which skips the step.
        View menuItem = GfContextManager.getActivity().findViewById(R.id.context_menu);
        ChainTourGuide menuGuide = createButtonGuide(title, description, menuItem);
        if (menuGuide != null) {
            menuGuide.mToolTip.setGravity(Gravity.BOTTOM);
        }

        title = "Thank you!";
        description = "We hope you enjoy using the app.\nYou can always reach out to us via 'Contact us' in top right menu.";
        // The closing step reuses the translated text view as its anchor.
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment()._translatedTextView);

        // The array feeds both the sequence builder and the overlay listener's step limit.
        guidesArray = guidesList.toArray(new ChainTourGuide[guidesList.size()]);
    }

    // Returns null (and adds no step) when the view is missing.
    private static ChainTourGuide createButtonGuide(String title, String description, View buttonView) {
        ChainTourGuide tourGuideHandler;
        if (buttonView == null) {
            return null;
        } else {
            // Every button guide uses the Click technique, the shared pointer and the overlay from
            // setupListener; playLater holds the guide until the sequence reaches it.
            tourGuideHandler = ChainTourGuide.init(GfContextManager.getActivity())
                    .with(TourGuide.Technique.Click);
            tourGuideHandler.setPointer(pointer);
            tourGuideHandler.setToolTip(new ToolTip()
                    .setTitle(title)
                    .setDescription(description)
                    .setGravity(Gravity.TOP));
            tourGuideHandler.setOverlay(overlay);
            tourGuideHandler.playLater(buttonView);
            guidesList.add(tourGuideHandler);
        }
        return tourGuideHandler;
    }

    private static void showSourceEditTextMessage() {
        // Marks the tour active; needs setupSourceEdit to have run so sourceEditTourGuide exists.
        isInTutorial = true;
        sourceEditTourGuide.playOn(PagerRootFragment.getTranslatorFragment()._sourceEditText);
    }

    private static void setupSourceEdit() {
        String description = "To begin, tap the red dot to bring up the keyboard, and type few words.\nThen, press the Go/Enter key on the keyboard.\nTap here to continue.";
        // Red pointer on the left of the source box marks where to tap.
        sourceEditTourGuide = TourGuide.init(GfContextManager.getActivity())
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer().setColor(Color.RED).setGravity(Gravity.LEFT));


        // The same listener goes on the tooltip and the overlay, so a tap on either checks the UI
        // and moves on only when validateUI returns true.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateUI()) {
                    goToNextStep();
                }
            }
        };

        sourceEditTourGuide.setToolTip(new ToolTip()
                .setTitle("Welcome!")
                .setDescription(description)
                .setOnClickListener(onClickListener)
        );
        sourceEditTourGuide.setOverlay(new Overlay()
                .setOnClickListener(onClickListener)
                .setBackgroundColor(Color.parseColor("#A0101010")));
    }

    private static void goToNextStep() {
        final int delayTimer;
        // If the keyboard is open it is hidden and the button guides are built 100 ms later,
        // giving it time to close; otherwise after 1 ms.
        if (KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
            delayTimer = 100;
            hideKeyboard();
        } else {
            delayTimer = 1;
        }

        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the welcome guide so only the button sequence remains on screen.
                        sourceEditTourGuide.cleanUp();
                        setupButtonsGuide();
                        showButtonGuide();
                    }
                }, delayTimer);
            }
        });
    }

    private static void hideKeyboard() {
        Activity activity = GfContextManager.getActivity();
        // Hides the soft keyboard through the focused view's window token; does nothing when no
        // view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) GfContextManager.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
