/*
 * Tests the word-of-the-day tab of MainActivity against the server started by StandInServer. Each
 * case sets WordManager's static languages, shows tab 1 and polls the tab's views until they show
 * the word that serverWord fetches from the same server for that pair and date. setUp keeps the
 * earlier static languages and tearDown restores them, starts the server again and clears the
 * stored fragment, so no case leaves its languages or tab behind. Cases cover back, forward and
 * date-picker navigation, a late answer racing a newer request, language changes, speak, share and
 * report, and no network.
 */
package com.fenbevan.android.wotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.HttpManager;
import com.fenbevan.android.workers.utils.Utilities;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {

	private String server;
	/**
	 * The static languages found in setUp, restored in tearDown.
	 */
	private String[] langs;
	private ActivityController<MainActivity> controller;
	private View view;

	@Before
	public void setUp() {
		server = StandInServer.start();
		// Clears the fragment static so this case's tab is not read from an earlier case's
		// fragment.
		PagerRootFragment.setWotdFragment(null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		langs = new String[] {WordManager.langFrom, WordManager.langFromLongName, WordManager.langTo, WordManager.langToLongName};
		setLanguages("es", "Spanish", "en", "English");
	}

	@After
	public void tearDown() {
		// Some cases stop the server, so it is started again for the next case.
		StandInServer.start();
		setLanguages(langs);
		PagerRootFragment.setWotdFragment(null);
	}

	private static void setLanguages(String... langs) {
		// Takes from, from-name, to and to-name, in that order.
		WordManager.langFrom = langs[0];
		WordManager.langFromLongName = langs[1];
		WordManager.langTo = langs[2];
		WordManager.langToLongName = langs[3];
	}

	@Test
	public void showsWordFromServerThenFromDatabase() throws Exception {
		Word expected = serverWord("es", "en", Utilities.getTodaysDate());
		showTab();
		waitForText(R.id.fnWord, expected.getLangFromWord());
		assertEquals(expected.getLangToWord(), text(R.id.enWord));
		assertEquals(expected.getLangFromPhrase(), text(R.id.fnPhrase));
		assertEquals(expected.getLangToPhrase(), text(R.id.enPhrase));
		// The type line ends with the word type in parentheses, then today's date.
		assertTrue(text(R.id.fnWordType).endsWith("(" + expected.wordType + ") " + Utilities.getTodaysDate()));
		StandInServer.stop();
		// With the server stopped, getWord still returns the same word, so it is taken from what
		// the first fetch stored.
		assertEquals(expected.getLangFromWord(), WordManager.getWord().getLangFromWord());
	}

	@Test
	public void backForwardAndDatePickerShowOtherDays() throws Exception {
		showTab();
		waitForText(R.id.fnWord, serverWord("es", "en", Utilities.getTodaysDate()).getLangFromWord());
		view.findViewById(R.id.btnGoback).performClick();
		// An argument of -1 gives yesterday's date, the day one back-step shows.
		waitForText(R.id.fnWord, serverWord("es", "en", Utilities.getDateNDaysAgoString(-1)).getLangFromWord());
		assertTrue(text(R.id.fnWordType).endsWith(Utilities.getDateNDaysAgoString(-1)));
		// The forward button shows on any day before today and hides again on today.
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnGoforward).getVisibility());
		view.findViewById(R.id.btnGoforward).performClick();
		waitForText(R.id.fnWord, serverWord("es", "en", Utilities.getTodaysDate()).getLangFromWord());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.btnGoforward).getVisibility());

		view.findViewById(R.id.btnDateSelector).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -5);
		// Sets the picker to five days back; confirming it fetches and shows that day's word.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(R.id.fnWord, serverWord("es", "en", Utilities.getDateNDaysAgoString(-5)).getLangFromWord());
		assertTrue(text(R.id.fnWordType).endsWith(Utilities.getDateNDaysAgoString(-5)));
	}

	@Test
	public void twoQuickBackStepsShowTheDayBeforeYesterday() throws Exception {
		setLanguages("en", "English", "es", "Spanish"); // days no other case has stored
		showTab();
		waitForText(R.id.fnWord, serverWord("en", "es", Utilities.getTodaysDate()).getLangFromWord());
		// a slow network: the first step's word arrives only after the second step
		CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
		// A local proxy that holds each request until release is counted down, then forwards it to
		// the real server and returns its body.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			asked.countDown();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] body = new URL(server + ex.getRequestURI()).openStream().readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		// This property points the app's requests at the proxy for the rest of the case.
		System.setProperty("translator.server", "http://127.0.0.1:" + slow.getAddress().getPort());
		try {
			view.findViewById(R.id.btnGoback).performClick();
			// The first back-step's request has reached the proxy and is held.
			assertTrue(asked.await(5, TimeUnit.SECONDS));
			view.findViewById(R.id.btnGoback).performClick();
			// The second step is made while the first is held; after release, the day shown must
			// be two days back, not the first step's day.
			release.countDown();
			waitForText(R.id.fnWord, serverWord("en", "es", Utilities.getDateNDaysAgoString(-2)).getLangFromWord());
			assertTrue(text(R.id.fnWordType).endsWith(Utilities.getDateNDaysAgoString(-2)));
		} finally {
			// The proxy is stopped even when an assertion fails.
			slow.stop(0);
		}
	}

	@Test
	public void datePickerSetsForwardButton() throws Exception {
		showTab();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -5);
		pickDate(c);
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnGoforward).getVisibility());
		pickDate(Calendar.getInstance());
		// Picking today hides the forward button again.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.btnGoforward).getVisibility());
	}

	private void pickDate(Calendar c) {
		view.findViewById(R.id.btnDateSelector).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void languageChangeAndSwapRefetch() throws Exception {
		String today = Utilities.getTodaysDate();
		showTab();
		waitForText(R.id.fnWord, serverWord("es", "en", today).getLangFromWord());
		// Showing the tab alone writes no language choice.
		assertNull("showing the tab is no pick", TranslatorPreferences.getString("wotdLangFrom", null));
		Spinner right = LanguagePickerActivity.rightLanguageSpinner;
		// Picking French on the right spinner refetches es to fr and saves wotdLangTo.
		right.setSelection(Arrays.asList(WordManager.wotdLanguagesArray).indexOf("French"));
		waitForText(R.id.enWord, serverWord("es", "fr", today).getLangToWord());
		assertEquals(serverWord("es", "fr", today).getLangFromWord(), text(R.id.fnWord));
		assertEquals("fr", TranslatorPreferences.getString("wotdLangTo", null));

		// Swapping fetches fr to es, puts French on the left spinner and saves wotdLangFrom.
		LanguagePickerActivity.buttonLanguageSwitcher.performClick();
		waitForText(R.id.fnWord, serverWord("fr", "es", today).getLangFromWord());
		assertEquals(serverWord("fr", "es", today).getLangToWord(), text(R.id.enWord));
		assertEquals("French", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
		assertEquals("fr", TranslatorPreferences.getString("wotdLangFrom", null));
	}

	@Test
	public void speakShareAndReport() throws Exception {
		Word word = serverWord("es", "en", Utilities.getTodaysDate());
		showTab();
		waitForText(R.id.fnWord, word.getLangFromWord());
		String working = RuntimeEnvironment.getApplication().getString(R.string.translator_working);
		view.findViewById(R.id.btnListenFnWord).performClick();
		// Idles for up to 5 s until the latest toast is the "working" text shown when the word is
		// spoken.
		for (long end = System.currentTimeMillis() + 5000; !working.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; ) {
			idle();
		}
		assertEquals(working, ShadowToast.getTextOfLatestToast());

		view.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		// Sharing starts a chooser; the share intent is inside it, and its text starts with the
		// word and its type in parentheses, then a newline.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(word.getLangFromWord() + " (" + word.wordType + ")\n"));

		view.findViewById(R.id.btnReportError).performClick();
		// Reporting starts a send intent whose text names the word and which carries an attachment
		// stream.
		Intent mail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Word: " + word.getLangFromWord()));
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void noNetworkShowsInternetAlert() {
		StandInServer.stop();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		// With the server stopped and no active network, the tab can get no word from the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		// No other case here uses German, so no word is shown.
		WordManager.langFrom = "de";
		showTab();
		for (long end = System.currentTimeMillis() + 5000; !isInternetAlert(ShadowAlertDialog.getLatestAlertDialog()) && System.currentTimeMillis() < end; ) {
			idle();
		}
		assertTrue(isInternetAlert(ShadowAlertDialog.getLatestAlertDialog()));
		// The word view stays empty under the alert.
		assertEquals("", text(R.id.fnWord));
	}

	private static boolean isInternetAlert(AlertDialog alert) {
		return alert != null && alert.isShowing() && "Internet connection required".equals(shadowOf(alert).getTitle().toString());
	}

	private void showTab() {
		MainActivity.activateTab(1);
		idle();
		// The view is read only after idling, once the tab's fragment is in place.
		view = PagerRootFragment.getWotdFragment().getView();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits up to 5 s for the view to show text. */
	private void waitForText(int id, String text) {
		for (long end = System.currentTimeMillis() + 5000; !text(id).equals(text) && System.currentTimeMillis() < end; ) {
			idle();
		}
		assertEquals(text, text(id));
	}

	private static void idle() {
		try {
			// Sleeps 20 ms of real time so background fetches can progress, then runs the main
			// looper 20 ms on.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	private Word serverWord(String from, String to, String date) throws Exception {
		// Asks the server itself for the pair and date, to get the word the tab should show.
		return Word.getWord(new JSONObject(HttpManager.getContentFromUrl(server + "/fetch_word?langfrom=" + from + "&langto=" + to + "&date=" + date)));
	}
}
