/*
 * Tests that translations typed in TranslatorFragment end up in HistoryManager's history and
 * favorites, survive a reload, and can be filtered, removed and restored from the history dialog.
 * A translation is driven by typing into the source box, waiting for the web view to load a URL
 * ending in the text, then calling answer(url) to supply the page's reply. History writes happen
 * on a shared timer thread, so the helpers poll with waitFor and call awaitSharedTimer before
 * asserting.
 */
package com.fenbevan.android.translator.history;

import static com.fenbevan.android.workers.translator.TranslationPage.answer;
import static com.fenbevan.android.workers.translator.TranslationPage.awaitSharedTimer;
import static com.fenbevan.android.workers.translator.TranslationPage.googleWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.view.TranslatorFragment;
import com.fenbevan.android.workers.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private TranslatorFragment tf;

	@Before
	public void setUp() {
		StandInServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// The static getter is read only after setup and idle have created the fragment.
		tf = PagerRootFragment.getTranslatorFragment();
		// Clearing the source text and reloading give each test an empty starting point.
		tf._sourceEditText.setText("");
		reload();
	}

	/* The managers stay loaded, empty like the next test's preferences. */
	@After
	public void tearDown() {
		HistoryManager.historyManager.clear();
		HistoryManager.favoritesManager.clear();
	}

	@Test
	public void translationsAreKeptInHistory() throws Exception {
		translate("hello");
		translate("good night");
		reload();
		// Newest first: after "hello" and then "good night", entry 0 is "good night" and entry 1
		// is "hello", whose translation starts with "hola".
		assertEquals(2, HistoryManager.historyManager.getSize());
		assertEquals("good night", HistoryManager.historyManager.getEntry(0).getFromText());
		assertTrue(HistoryManager.historyManager.getEntry(1).TranslatedText.startsWith("hola"));
	}

	@Test
	public void favoriteIsKeptAfterReloading() throws Exception {
		translate("hello");
		tf.addToFavoritesButton.performClick();
		waitFor(() -> HistoryManager.favoritesManager.getSize() == 1);
		awaitSharedTimer();	// the save follows the add on the same task
		// Reloading replaces the managers with new ones read back from saved data, so the dialog
		// shows only what was stored.
		reload();
		tf.favoritesButton.performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.ListView01);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hello", rowText(list, 0));
		dialog.dismiss();
		idle();
	}

	@Test
	public void historyDialogFiltersRemovesAndShowsEntry() throws Exception {
		translate("hello");
		translate("good night");
		tf.historyButton.performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("good night", rowText(list, 0));

		((EditText) dialog.findViewById(R.id.search_box)).setText("noches");
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("good night", rowText(list, 0));

		// Removes the filtered "good night" row; afterwards the list shows the one remaining
		// entry, "hello".
		list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hello", rowText(list, 0));

		// Picking an entry fills both boxes from the stored entry; the unchanged last URL after
		// the wait shows that no new request was made.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("hello", tf._sourceEditText.getText().toString());
		assertTrue(tf._translatedTextView.getText().toString().startsWith("hola"));
		String lastUrl = shadowOf(googleWebView()).getLastLoadedUrl();
		Thread.sleep(1500);	// past the auto-translate debounce: no new request
		idle();
		assertEquals(lastUrl, shadowOf(googleWebView()).getLastLoadedUrl());
	}

	@Test
	public void failedOrTooShortTranslationIsNotStored() throws Exception {
		type("hello");
		// what the translation callback's failure path does when the page never answers
		tf.updateTranslation("Timed out. Please try again.", null, null, null);
		idle();
		// "a" is too short to be kept and the timeout text was not kept either, so the history
		// stays empty.
		translate("a");
		assertEquals(0, HistoryManager.historyManager.getSize());
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.From_Text)).getText().toString();
	}

	private static void reload() {
		// With the statics nulled, loadHistory and loadFavorites build new instances from saved
		// data instead of keeping the in-memory lists.
		HistoryManager.historyManager = null;
		HistoryManager.favoritesManager = null;
		HistoryManager.loadHistory();
		HistoryManager.loadFavorites();
	}

	/* Types the text and waits for the translation request the app then makes; returns its URL. */
	private String type(String text) throws Exception {
		// The old entry is captured so the wait can tell a new entry object from the previous one.
		Entry before = tf.entry;
		tf._sourceEditText.setText(text);
		// Spaces become '+': "good night" must load a URL ending in "/good+night".
		String tail = "/" + text.replace(" ", "+");
		waitFor(() -> tf.entry != before && googleWebView() != null
				&& String.valueOf(shadowOf(googleWebView()).getLastLoadedUrl()).endsWith(tail));
		return shadowOf(googleWebView()).getLastLoadedUrl();
	}

	/* Types the text and plays the page's part: the page requests translate_a/single for its #from/to/text. */
	private void translate(String text) throws Exception {
		String url = type(text);
		answer(url);
		// Waits until the view shows the entry's translated text, meaning the reply from answer
		// has reached the fragment.
		waitFor(() -> tf._translatedTextView.getText().toString().equals(tf.entry.TranslatedText));
		// history adds on the shared timer thread: wait for a later task there
		awaitSharedTimer();
	}

	/**
	 * Polls for up to 5 seconds, draining the main looper and sleeping 20 ms between checks; the
	 * last assert fails the test if time ran out.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
