/*
 * Drives the translator screen from end to end under Robolectric. Each test launches MainActivity
 * through start(), types or pastes into the source field, then plays the page's reply with
 * answerPage() before checking the translation, romanization, dialogs, clipboard, intents and
 * history. Requests are seen as the URL last loaded into the Google WebView, whose fragment
 * carries from/to/text. Static state shared with the app is saved in setUp and restored in
 * tearDown, so tests do not depend on their order: the HTTP client, the manager's availability
 * flags, the chosen engine, the mismatch flag, the identified languages and the received text.
 */
package com.fenbevan.android.translator.view;

import static com.fenbevan.android.workers.translator.TranslationPage.BING;
import static com.fenbevan.android.workers.translator.TranslationPage.GOOGLE;
import static com.fenbevan.android.workers.translator.TranslationPage.answer;
import static com.fenbevan.android.workers.translator.TranslationPage.awaitSharedTimer;
import static com.fenbevan.android.workers.translator.TranslationPage.cancelTimer;
import static com.fenbevan.android.workers.translator.TranslationPage.forgetLoads;
import static com.fenbevan.android.workers.translator.TranslationPage.googleWebView;
import static com.fenbevan.android.workers.translator.TranslationPage.pause;
import static com.fenbevan.android.workers.translator.TranslationPage.staticField;
import static com.fenbevan.android.workers.translator.TranslationPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.translator.TranslatorManager;
import com.fenbevan.android.workers.utils.HttpManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TranslatorFragmentTest {

	/**
	 * This class is reached only by name, through staticField and setStaticField, to read and
	 * write its availability flags.
	 */
	private static final String MANAGER = "com.fenbevan.android.workers.translator.TranslationManager";

	private MainActivity activity;
	private TranslatorFragment tf;
	private OkHttpClient client;
	/**
	 * These hold the flag values from before the test; switchToBing and
	 * googleFoundAgainAfterBingTranslatesWithGoogle overwrite them.
	 */
	private Object googleAvailable, bingAvailable;
	private String engine;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// The client is kept so that switchToBing can swap in one that fails Google requests, and
		// tearDown can put the original back.
		client = HttpManager.client;
		googleAvailable = staticField(MANAGER, "googleAvailable");
		bingAvailable = staticField(MANAGER, "bingAvailable");
		engine = Entry.translationEngine;
	}

	@After
	public void tearDown() throws Exception {
		// tf stays null when a test fails before start() assigns it.
		if (tf != null) {
			tf._sourceEditText.setText("");	// the text watcher's timer stays idle
		}
		cancelTimer(GOOGLE);
		cancelTimer(BING);
		HttpManager.client = client;
		setStaticField(MANAGER, "googleAvailable", googleAvailable);
		setStaticField(MANAGER, "bingAvailable", bingAvailable);
		Entry.translationEngine = engine;
		// Entry's static state goes back to its defaults, because later tests in the same process
		// would otherwise start from whatever this one left.
		Entry.alreadyShownLanguageMismatchAlert = false;
		Entry.langIdentified.clear();
		TranslatorFragment.receivedText = null;
	}

	@Test
	public void typedTextShowsTranslationRomanizationAndDictionary() throws Exception {
		start(null);
		tf._sourceEditText.setText("good morning");
		answerPage();
		String shown = tf._translatedTextView.getText().toString();
		// The view shows the translation followed by dictionary entries, so only its start and the
		// Phrase: label are checked; passing shown as the message prints the whole text on
		// failure.
		assertTrue(shown, shown.startsWith("buenos días") && shown.contains("Phrase:"));
		assertEquals("buenos dias", tf._romanizationToTextView.getText().toString());
		assertTrue(tf._translatedTextView.isShown() && tf._romanizationToTextView.isShown());
		assertEquals(View.GONE, tf.progressBar.getVisibility());
		// the field sized to its lines still has room for them
		assertTrue(tf._sourceEditText.getLayoutParams().height - tf._sourceEditText.getTotalPaddingTop()
				- tf._sourceEditText.getTotalPaddingBottom() >= tf._sourceEditText.getLineHeight());
	}

	@Test
	public void doneKeyAndTranslateButtonTranslateAtOnce() throws Exception {
		start(null);
		shadowOf(activity).setCurrentFocus(tf._sourceEditText);
		tf._sourceEditText.setText("hello world");
		// lastGoogleUrl runs only tasks already due, without pausing. A load seen here was
		// therefore sent at once rather than after the typing delay.
		tf._sourceEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The fragment is from/to/text with the text form-encoded, so "hello world" from English
		// to Spanish ends as #en/es/hello+world.
		assertTrue(lastGoogleUrl().endsWith("#en/es/hello+world"));
		answerPage();
		assertEquals("hola mundo", tf._translatedTextView.getText().toString());

		tf._sourceEditText.setText("thank you");
		tf.buttonTranslate.performClick();
		assertTrue(lastGoogleUrl().endsWith("#en/es/thank+you"));
		answerPage();
		assertTrue(tf._translatedTextView.getText().toString().startsWith("gracias"));
		// the text shown translated is not sent again
		forgetLoads();
		// The test relies on forgetLoads leaving about:blank as the last loaded URL; any new
		// request would replace it, so its staying proves the repeated click sent nothing.
		tf.buttonTranslate.performClick();
		assertEquals("about:blank", lastGoogleUrl());
		assertEquals(View.GONE, tf.progressBar.getVisibility());
	}

	@Test
	public void emptySourceTranslatesNothing() throws Exception {
		start(null);
		shadowOf(activity).setCurrentFocus(tf._sourceEditText);
		String before = lastGoogleUrl();
		tf.buttonTranslate.performClick();
		tf._sourceEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// This 1.5 s pause is longer than the 1.4 s that answerPage allows for the typing delay,
		// so any delayed request would have been loaded by now.
		pause(1500);
		assertEquals(before, lastGoogleUrl());
		assertEquals("", tf._translatedTextView.getText().toString());
	}

	@Test
	public void unansweredRequestShowsTimeoutAndRetryButton() throws Exception {
		start(null);
		tf._sourceEditText.setText("hello world");
		// No answer() is called, so the page never replies; the wait allows up to 20 s for the
		// fragment's own timeout to put up the message.
		waitFor(() -> "Timed out. Please try again.".equals(tf._translatedTextView.getText().toString()), 20000);
		assertEquals("Timed out. Please try again.", tf._translatedTextView.getText().toString());
		assertEquals(View.VISIBLE, tf.buttonClearText.getVisibility());
		assertEquals(View.GONE, tf.progressBar.getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void bingTranslatesWhenGoogleIsUnreachable() throws Exception {
		start(null);
		// Waits for the startup engine check to pick an engine, so that switchToBing starts a new
		// check instead of overlapping that one.
		waitFor(() -> !"none".equals(Entry.translationEngine), 5000);
		switchToBing();

		tf._sourceEditText.setText("thank you");
		pause(1400);
		// The Bing page is driven by evaluated JavaScript rather than a URL load, so the request
		// is read back from the last script.
		WebView web = (WebView) staticField(BING, "webView");
		String script = shadowOf(web).getLastEvaluatedJavascript();
		Matcher url = Pattern.compile("var url = '([^']*)'").matcher(script);
		// The pattern captures a double-quoted JavaScript string that may contain backslash
		// escapes. The replaceAll below drops each escaping backslash, so \"text\" becomes "text"
		// before it is posted as JSON.
		Matcher params = Pattern.compile("var params = \"((?:[^\"\\\\]|\\\\.)*)\"").matcher(script);
		assertTrue(script, url.find() && params.find());
		// the page's XMLHttpRequest, then its call of the JavaScript interface
		Request post = new Request.Builder().url(url.group(1))
				.post(RequestBody.create(MediaType.parse("application/json"), params.group(1).replaceAll("\\\\(.)", "$1"))).build();
		String reply;
		try (Response response = HttpManager.client.newCall(post).execute()) {
			reply = response.body().string();
		}
		Object jsInterface = shadowOf(web).getJavascriptInterface("JSInterface");
		// The reply goes to the object registered under JSInterface, as the page script would send
		// it; setAccessible lets the call through even when the object's class is not public.
		Method handleResponse = jsInterface.getClass().getMethod("handleResponse", String.class);
		handleResponse.setAccessible(true);
		handleResponse.invoke(jsInterface, reply);
		waitFor(() -> "gracias".equals(tf._translatedTextView.getText().toString()), 5000);
		assertEquals("gracias", tf._translatedTextView.getText().toString());
	}

	@Test
	public void sameLanguageTwiceShowsAlert() throws Exception {
		start(null);
		// The default pair is English to Spanish, as the request URLs show, so choosing Spanish on
		// the left makes both sides equal.
		pick(LanguagePickerActivity.leftLanguageSpinner, "Spanish");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("From and To languages cannot be same"));
	}

	@Test
	public void pickedAndSwappedLanguagesTranslateAndAreRestored() throws Exception {
		start(null);
		// "perro" sent from English comes back unchanged; the swap then sends it from Spanish to
		// English.
		tf._sourceEditText.setText("perro");
		answerPage();
		assertEquals("perro", tf._translatedTextView.getText().toString());
		LanguagePickerActivity.buttonLanguageSwitcher.performClick();
		answerPage();
		assertTrue(tf._translatedTextView.getText().toString().startsWith("dog"));
		assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
		assertEquals("English", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());

		pick(LanguagePickerActivity.rightLanguageSpinner, "French");
		assertTrue(lastGoogleUrl().endsWith("#es/fr/perro"));
		answerPage();

		// A second launch must read the Spanish-to-French pair back, so the choice has to outlast
		// the first activity.
		start(null);
		assertEquals("es", tf.entry.getLangFrom());
		assertEquals("fr", tf.entry.getLangTo());
		assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
		assertEquals("French", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());
	}

	@Test
	public void rightToLeftSourceChangesHintAlignmentAndButtons() throws Exception {
		start(null);
		pick(LanguagePickerActivity.leftLanguageSpinner, "Arabic");
		assertTrue(tf._sourceEditText.getHint().toString().endsWith("(Arabic)"));
		// Only the horizontal bits of the gravity are compared, because vertical gravity may be
		// set as well.
		assertEquals(Gravity.RIGHT, tf._sourceEditText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(View.GONE, tf.getView().findViewById(R.id.btnOCR).getVisibility());
		pick(LanguagePickerActivity.leftLanguageSpinner, "English");
		assertTrue(tf._sourceEditText.getHint().toString().endsWith("(English)"));
		assertNotEquals(View.GONE, tf.getView().findViewById(R.id.btnOCR).getVisibility());
	}

	@Test
	public void languageMismatchSwapChoiceTranslatesTheOtherWay() throws Exception {
		start(null);
		// The text is detected as Spanish while the source is English, so the dialog's positive
		// button offers the reversed pair and the neutral button is shown too.
		tf._sourceEditText.setText("el perro grande");
		answerPage();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use Spanish to English", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.VISIBLE, alert.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answerPage();
		assertEquals("es", tf.entry.getLangFrom());
		assertEquals("the dog big", tf._translatedTextView.getText().toString());
	}

	@Test
	public void languageMismatchUseChoiceSetsTheSource() throws Exception {
		start(null);
		// With French as the target, the positive button offers only to change the source, and
		// pressing it sends es/fr at once, without the typing delay.
		pick(LanguagePickerActivity.rightLanguageSpinner, "French");
		tf._sourceEditText.setText("el perro grande");
		answerPage();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use Spanish", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(lastGoogleUrl().endsWith("#es/fr/el+perro+grande"));
		assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
	}

	@Test
	public void didYouMeanYesTranslatesTheSuggestion() throws Exception {
		start(null);
		tf._sourceEditText.setText("hello wrld");
		answerPage();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Did you mean: hello world", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The suggestion is applied through the main looper, so the looper is drained before the
		// source field is read.
		idle();
		assertEquals("hello world", tf._sourceEditText.getText().toString());
		answerPage();
		assertEquals("hola mundo", tf._translatedTextView.getText().toString());
		// Entry 0 is the newest in history, so the stored text is the corrected one, not the
		// misspelt one.
		assertEquals("hello world", HistoryManager.historyManager.getEntry(0).getFromText());
		assertEquals("hola mundo", HistoryManager.historyManager.getEntry(0).TranslatedText);
	}

	@Test
	public void copyButtonDoubleTapAndLongPressCopyTheTranslation() throws Exception {
		start(null);
		tf._sourceEditText.setText("hello world");
		answerPage();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The translated view appears twice: index 1 is tapped twice as a double tap and index 2
		// is long-pressed.
		View[] copiers = {tf.getView().findViewById(R.id.menu_item_copy), tf._translatedTextView, tf._translatedTextView};
		for (int i = 0; i < copiers.length; i++) {
			// The clipboard is reset to "other" before each copier, so each check proves that this
			// copier wrote the translation.
			clipboard.setPrimaryClip(ClipData.newPlainText("text", "other"));
			if (i == 0) {
				copiers[i].performClick();
			} else if (i == 1) {
				copiers[i].performClick();
				copiers[i].performClick();
			} else {
				copiers[i].performLongClick();
			}
			idle();
			assertEquals("copier " + i, "hola mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
		assertEquals("Copied 'hola mundo...' to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteTranslatesTheClipboardText() throws Exception {
		start(null);
		tf._sourceEditText.setText("my friend");
		answerPage();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "good night"));
		// Pasting fills the source with the clip's text and starts a new request, which answerPage
		// then answers.
		tf.getView().findViewById(R.id.btnPaste).performClick();
		assertEquals("good night", tf._sourceEditText.getText().toString());
		answerPage();
		assertTrue(tf._translatedTextView.getText().toString().startsWith("buenas noches"));
		// history keeps both translations as they were
		waitFor(() -> "good night".equals(HistoryManager.historyManager.getEntry(0).getFromText()), 2000);
		assertTrue(HistoryManager.historyManager.getEntry(0).TranslatedText.startsWith("buenas noches"));
		assertEquals("my friend", HistoryManager.historyManager.getEntry(1).getFromText());
	}

	@Test
	public void shareOffersTheTranslationInAChooser() throws Exception {
		start(null);
		tf._sourceEditText.setText("hello world");
		answerPage();
		tf.shareButton.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent under EXTRA_INTENT, and that intent carries the
		// translation as EXTRA_TEXT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hola mundo", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clearButtonRetriesWithoutTranslationAndClearsWithOne() throws Exception {
		start(null);
		tf._sourceEditText.setText("hello world");
		// Pressed before any translation is shown, the clear button sends the current text again.
		// Once a translation is shown, the second press empties both fields instead.
		tf.buttonClearText.performClick();
		assertTrue(lastGoogleUrl().endsWith("#en/es/hello+world"));
		answerPage();
		assertEquals("hola mundo", tf._translatedTextView.getText().toString());
		tf.buttonClearText.performClick();
		assertEquals("", tf._sourceEditText.getText().toString());
		assertEquals("", tf._translatedTextView.getText().toString());
	}

	@Test
	public void keyboardButtonShowsKeyboardOnSource() throws Exception {
		start(null);
		tf.getView().findViewById(R.id.btnKeyboard).performClick();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(tf._sourceEditText.hasFocus());
	}

	@Test
	public void textSharedToTheAppIsTranslated() throws Exception {
		// An ACTION_SEND intent with plain text must open fragment index 0 with the shared text
		// already in the source field.
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "thank you"));
		assertEquals(0, MainActivity.getCurrentFragmentIndex());
		assertEquals("thank you", tf._sourceEditText.getText().toString());
		answerPage();
		assertTrue(tf._translatedTextView.getText().toString().startsWith("gracias"));
	}

	/**
	 * Launches the activity with an optional intent, takes the registered translator fragment, and
	 * waits up to 5 s for the Google WebView that lastGoogleUrl reads.
	 */
	private void start(Intent intent) {
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		tf = PagerRootFragment.getTranslatorFragment();
		waitFor(() -> googleWebView() != null, 5000);
	}

	/* Google becomes unreachable and the engine check runs again, so Bing is chosen. */
	private void switchToBing() throws Exception {
		OkHttpClient.Builder builder = client.newBuilder();
		builder.interceptors().add(0, chain -> {
			if (chain.request().url().host().equals("www.google.com")) {
				throw new IOException("unreachable");
			}
			return chain.proceed(chain.request());
		});
		HttpManager.client = builder.build();
		// The flag is set false as well as failing the host, so the check run next sees Google as
		// unavailable and has to settle on bing.
		setStaticField(MANAGER, "googleAvailable", false);
		TranslatorManager.initializeTranslationEngine();
		waitFor(() -> "bing".equals(Entry.translationEngine), 5000);
		idle();
	}

	/**
	 * Selects every position whose item equals language, so the last match wins, then drains the
	 * looper so the selection listener has run; a missing language selects nothing.
	 */
	private void pick(Spinner spinner, String language) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (language.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		idle();
	}

	/* Lets pending requests go out (the typing debounce), then plays the page's script for the last one:
	 * it loads translate_a/single for the #from/to/text it was opened with. */
	private void answerPage() throws Exception {
		pause(1400);
		String url = lastGoogleUrl();
		answer(url);
		// Take #en/es/hello+world: the split with limit 3 gives en, es and hello+world, keeping
		// any slash inside the text, and decoding turns + into a space to give "hello world".
		String text = URLDecoder.decode(url.substring(url.indexOf('#') + 1).split("/", 3)[2], "UTF-8");
		// Waits until the entry holds this exact text and a translation, so a result for an
		// earlier request does not satisfy the wait.
		waitFor(() -> text.equals(tf.entry.getFromText()) && tf.entry.TranslatedText != null, 5000);
		idle();
	}

	private static String lastGoogleUrl() {
		// Draining due tasks first makes sure a load posted to the main looper is recorded before
		// the URL is read.
		idle();
		return shadowOf(googleWebView()).getLastLoadedUrl();
	}

	private static void setStaticField(String className, String name, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void idle() {
		// This runs only tasks due now; work posted with a delay, such as the typing debounce,
		// needs pause instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void romajiTextIsSentToTheTranslatorOnce() throws Exception {
		start(null);
		pick(LanguagePickerActivity.leftLanguageSpinner, "Japanese-Romaji");
		WebView google = googleWebView();
		int[] loads = {0};
		// The Google WebView is replaced by one that only counts loadUrl calls; the finally block
		// restores the real one even if the wait fails.
		setStaticField(GOOGLE, "webView", new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				loads[0]++;
			}
		});
		try {
			tf._sourceEditText.setText("konnichiwa");
			waitFor(() -> loads[0] > 0, 5000);
			idle();
		} finally {
			setStaticField(GOOGLE, "webView", google);
		}
		// Typing the romanized text must cause exactly one load, not a second one for the same
		// text.
		assertEquals(1, loads[0]);
	}

	@Test
	public void googleFoundAgainAfterBingTranslatesWithGoogle() throws Exception {
		start(null);
		setStaticField(MANAGER, "bingAvailable", true);	// found by an earlier check
		TranslatorManager.initializeTranslationEngine();
		// Lets the engine check started above finish before typing, so the request goes to the
		// engine it chose, and answerPage then expects a Google URL.
		awaitSharedTimer();
		tf._sourceEditText.setText("hello world");
		answerPage();
		assertEquals("hola mundo", tf._translatedTextView.getText().toString());
	}

	@Test
	public void bingRequestKeepsAnApostrophe() throws Exception {
		start(null);
		awaitSharedTimer();
		switchToBing();
		tf._sourceEditText.setText("don't");
		pause(1400);
		String script = shadowOf((WebView) staticField(BING, "webView")).getLastEvaluatedJavascript();
		// This uses the same pattern as in the Bing translation test; removing the escapes must
		// leave the single quote unchanged.
		Matcher params = Pattern.compile("var params = \"((?:[^\"\\\\]|\\\\.)*)\"").matcher(script);
		assertTrue(script, params.find());
		// the service reads the body as JSON
		JSONArray body = new JSONArray(params.group(1).replaceAll("\\\\(.)", "$1"));
		// The apostrophe has to survive both the JavaScript string and the JSON, arriving as don't
		// in the first object's text field.
		assertEquals("don't", body.getJSONObject(0).getString("text"));
	}

	@Test
	public void pasteOfAClipWithoutTextPastesItsUri() throws Exception {
		start(null);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds only a URI, though its description says plain text; pasting still fills
		// the source with the URI's string.
		clipboard.setPrimaryClip(new ClipData("link", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN},
				new ClipData.Item(Uri.parse("https://example.com/hello"))));
		tf.getView().findViewById(R.id.btnPaste).performClick();
		assertEquals("https://example.com/hello", tf._sourceEditText.getText().toString());
	}

	@Test
	public void closingTheKeyboardBeforeAResultStoresNothing() throws Exception {
		start(null);
		tf._sourceEditText.setText("my friend");
		answerPage();
		awaitSharedTimer();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "good night"));
		tf.getView().findViewById(R.id.btnPaste).performClick();
		// The listener field is read by reflection and told that the keyboard closed while the
		// pasted "good night" is still unanswered.
		Field listener = TranslatorFragment.class.getDeclaredField("keyboardVisibilityEventListener");
		listener.setAccessible(true);
		((KeyboardVisibilityEventListener) listener.get(tf)).onVisibilityChanged(false);
		awaitSharedTimer();
		// "my friend" is still the newest history entry, so the unanswered paste was not stored.
		assertEquals("my friend", HistoryManager.historyManager.getEntry(0).getFromText());
	}

	@Test
	public void rightToLeftSourceMarginStaysTheSame() throws Exception {
		start(null);
		pick(LanguagePickerActivity.leftLanguageSpinner, "Arabic");
		pick(LanguagePickerActivity.rightLanguageSpinner, "French");
		pick(LanguagePickerActivity.rightLanguageSpinner, "Spanish");
		// After Arabic is chosen as the source, the right margin must stay 100 even after the
		// target changes twice.
		assertEquals(100, ((RelativeLayout.LayoutParams) tf._sourceEditText.getLayoutParams()).rightMargin);
	}
}
