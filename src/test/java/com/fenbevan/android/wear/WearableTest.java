/*
 * Tests the phone side of the watch link. Each case hands a watch message to
 * TranslatorWearableListenerService, opens MainActivity with the intent the service starts, and
 * checks the replies recorded in Wearable.sentMessages. Language requests are answered with
 * from|fromName|to|toName. Translation requests carry from|to|text and are answered with the
 * translation or "Please try again.". setUp connects one node named watch. tearDown clears the
 * nodes, the sent messages and the statics that would carry one case's connection or message into
 * the next.
 */
package com.fenbevan.android.wear;

import static com.fenbevan.android.workers.translator.TranslationPage.answerWhenLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Entry;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WearableTest {

	@Before
	public void setUp() {
		StandInServer.start();
		Wearable.connectNode("watch");
	}

	@After
	public void tearDown() {
		// Some cases stop the server, so it is started again here and the next case finds it
		// running.
		StandInServer.start();
		Wearable.disconnectAllNodes();
		Wearable.sentMessages.clear();
		// Nulling the manager's static makes the next case start without the manager this case
		// created.
		ReflectionHelpers.setStaticField(WearConnectionManager.class, "wearConnectionManager", null);
		// The service keeps the last message's path and data in these statics; clearing them stops
		// a later case from seeing this one's message.
		ReflectionHelpers.setStaticField(TranslatorWearableListenerService.class, "pathString", null);
		ReflectionHelpers.setStaticField(TranslatorWearableListenerService.class, "dataString", null);
	}

	@Test
	public void languagesRequestAnswersTheSavedLanguages() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, receive("langs_request", "")).setup();
		assertEquals("langs_request", Wearable.sentMessages.get(0).path);
		// With nothing saved, the reply is the en/English to es/Spanish pair.
		assertEquals("en|English|es|Spanish", new String(Wearable.sentMessages.get(0).data, StandardCharsets.UTF_8));

		Entry saved = new Entry();
		saved.setLangFrom("fr");
		saved.setLangFromLong("French");
		saved.setLangTo("de");
		saved.setLangToLong("German");
		saved.writeSelectedLanguagesToPrefs();
		// Saving languages does not send anything, so this second request's reply is the second
		// recorded message.
		main.newIntent(receive("langs_request", ""));
		assertEquals("fr|French|de|German", new String(Wearable.sentMessages.get(1).data, StandardCharsets.UTF_8));
	}

	@Test
	public void translationRequestAnswersTheTranslation() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(receive("translation_request", "en|es|hello"));
		// The request makes the app load the translate page; answerWhenLoaded waits for that load
		// and plays the page's fetch so a reply can follow.
		answerWhenLoaded("en", "es", "hello");
		String reply = waitForReply(5000);
		assertTrue(reply, reply.startsWith("hola"));
	}

	@Test
	public void failedTranslationAsksToTryAgain() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(receive("translation_request", "en|es|hello"));
		// The server stops after the request is taken but before the page is answered, so the
		// fetch fails; the 20 s wait leaves time for the failure reply.
		StandInServer.stop();
		answerWhenLoaded("en", "es", "hello");
		assertEquals("Please try again.", waitForReply(20000));
	}

	@Test
	public void noWatchConnectedSendsNothing() {
		Wearable.disconnectAllNodes();
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(receive("langs_request", ""));
		// Runs any queued main-thread work first, so the empty check is not passed just because a
		// send had not run yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Wearable.sentMessages.isEmpty());
	}

	@Test
	public void translationRequestWithoutTextAsksToTryAgain() {
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(receive("translation_request", "en|es|"));
		// The text after the second pipe is empty, and the reply is already recorded without
		// idling or waiting.
		assertEquals("Please try again.", new String(Wearable.sentMessages.get(0).data, StandardCharsets.UTF_8));
	}

	@Test
	public void watchConnectedLaterGetsTheNextReply() {
		Wearable.disconnectAllNodes();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, receive("langs_request", "")).setup();
		Wearable.connectNode("watch");
		// The first request found no node and recorded nothing, so this second request's reply is
		// at index 0.
		main.newIntent(receive("langs_request", ""));
		assertEquals("en|English|es|Spanish", new String(Wearable.sentMessages.get(0).data, StandardCharsets.UTF_8));
	}

	/** The watch sends a message: the service stores it and opens the app; returns the intent it started. */
	private static Intent receive(final String path, final String data) {
		// A new service is created for each message.
		TranslatorWearableListenerService service = Robolectric.buildService(TranslatorWearableListenerService.class).create().get();
		service.onMessageReceived(new MessageEvent() {
			@Override
			public String getPath() {
				return path;
			}

			@Override
			public byte[] getData() {
				return data.getBytes(StandardCharsets.UTF_8);
			}
		});
		// The returned intent is what buildActivity or newIntent gets, the way the service would
		// open the app.
		return shadowOf(service).getNextStartedActivity();
	}

	private static String waitForReply(long millis) throws InterruptedException {
		// Runs the main looper about every 10 ms until a message is recorded or the time runs out.
		for (long end = System.currentTimeMillis() + millis; Wearable.sentMessages.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If nothing was sent in time, get(0) throws and the case fails.
		assertEquals("translation_request", Wearable.sentMessages.get(0).path);
		return new String(Wearable.sentMessages.get(0).data, StandardCharsets.UTF_8);
	}
}
