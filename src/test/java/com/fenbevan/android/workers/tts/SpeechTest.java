/*
 * Tests speaking, voice input and speech resources in MainActivity's translator fragment. setUp
 * starts the server, lets the device engine speak only Spanish and builds the activity. tts is the
 * shadow of the engine created during that setup. translate types text, waits for the app to load
 * the translate page in Google's web view and plays the page's answer; the speaking cases then
 * poll with waitFor until the expected text is spoken or a cache file fills. English has no device
 * voice, so English audio is fetched into a cache file, which needs storage permission. The last
 * group drives SpeechRecognitionManager, GfTTSUtil and Media directly and checks that recognizers,
 * engines and players are released.
 */
package com.fenbevan.android.workers.tts;

import static com.fenbevan.android.workers.translator.TranslationPage.answer;
import static com.fenbevan.android.workers.translator.TranslationPage.forgetLoads;
import static com.fenbevan.android.workers.translator.TranslationPage.googleWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.view.TranslatorFragment;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.SpeechRecognitionManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SpeechTest {

	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private MainActivity activity;
	private TranslatorFragment tf;
	/**
	 * Shadow of the engine created by the activity in setUp; the spoken-text checks read it.
	 */
	private ShadowTextToSpeech tts;
	/**
	 * Receiver from the latest micAfterPicking call, kept so the next call can unregister it.
	 */
	private BroadcastReceiver recognizer;

	@Before
	public void setUp() {
		StandInServer.start();
		// the device engine speaks Spanish, not English
		ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
		// Releases any engine left from an earlier case before the activity is built, so the
		// shadow taken below belongs to this case's engine.
		GfTTSUtil.releaseTts();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		tf = PagerRootFragment.getTranslatorFragment();
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@After
	public void tearDown() throws Exception {
		ShadowTextToSpeech.reset();
		// The translator's web view outlives the case, so its last loaded URL is reset and cannot
		// be taken for the next case's request.
		forgetLoads();
	}

	@Test
	public void listenToTranslation() throws Exception {
		translate("hello world");
		tf.listenButton.performClick();
		waitFor(() -> "hola mundo".equals(tts.getLastSpokenText()));
	}

	@Test
	public void sourceWithoutDeviceVoiceIsFetchedAsAudio() throws Exception {
		// English has no device voice, so the source is fetched as audio into the cache file; that
		// needs the storage permission granted here.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		translate("hello");
		// The cache file is deleted first, so its length check below can only pass on audio
		// fetched in this case.
		File file = cacheFile("hello");
		tf.listenSourceButton.performClick();
		waitFor(() -> file.length() > 100);
		// Fetched audio must start with the RIFF header, and the engine must not have spoken.
		assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
		assertNull(tts.getLastSpokenText());
	}

	@Test
	public void emptySourceSpeaksNothing() throws Exception {
		tf.listenSourceButton.performClick();
		// Waits 300 ms of real time so any background work would have run before the checks; with
		// an empty source neither speech nor a permission request may follow.
		SystemClock.sleep(300);
		idle();
		assertNull(tts.getLastSpokenText());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void tappedWordIsSpoken() throws Exception {
		translate("hello world");
		Spanned text = (Spanned) tf._translatedTextView.getText();
		int mundo = text.toString().indexOf("mundo");
		// A span covering the index of "mundo" is found with a zero-length range at that index;
		// clicking it speaks that word only.
		text.getSpans(mundo, mundo, ClickableSpan.class)[0].onClick(tf._translatedTextView);
		waitFor(() -> "mundo".equals(tts.getLastSpokenText()));
	}

	@Test
	public void chosenSpeedIsSavedAndUsedByNextSpeech() throws Exception {
		translate("hello world");
		// A long click opens the speed dialog whose view is the seek bar.
		tf.listenButton.performLongClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar seek = (SeekBar) shadowOf(dialog).getView();
		seek.setProgress(30);
		// The speed is saved when tracking stops: progress 30 gives 0.3.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(0.3f, TranslatorPreferences.getPlaybackSpeed(), 0.001f);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// slow speech goes word by word, each word started when the one before is done
		waitFor(() -> {
			// Word-by-word speech waits between words, so the clock is moved on 10 ms on each
			// poll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return tts.getSpokenTextList().equals(Arrays.asList("hola", "mundo"));
		});
	}

	@Test
	public void voiceInputIsTranslatedAndSpoken() throws Exception {
		// The mic shows only for languages the recognizer lists: English matches en-US, French
		// does not, and returning to English shows it again.
		assertEquals(View.VISIBLE, micAfterPicking("English"));
		assertEquals(View.GONE, micAfterPicking("French"));
		assertEquals(View.VISIBLE, micAfterPicking("English"));
		tf.speakButton.performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		// Clears the earlier page load so waitForLoad can only match the request made from the
		// voice result.
		forgetLoads();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello world", "yellow world"))));
		// Of the two results only the first, "hello world", is translated; its space appears as
		// "+" in the page URL.
		answer(waitForLoad("hello+world"));
		waitFor(() -> "hola mundo".equals(tts.getLastSpokenText()));
		assertEquals("hello world", tf._sourceEditText.getText().toString());

	}

	@Test
	public void storagePermissionGrantedDeniedAndPermanentlyDenied() throws Exception {
		// Storage permission is not granted here, so listening to the source asks for it.
		translate("hello");
		File file = cacheFile("hello");
		tf.listenSourceButton.performClick();
		ShadowActivity.PermissionsRequest request = waitForPermissionRequest();
		// denied, may be asked again: nothing runs
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		// After a denial that may be asked again, no audio is fetched and no settings dialog is
		// shown.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		SystemClock.sleep(300);
		assertFalse(file.exists());
		assertFalse(settingsDialogShown());
		// asked again: the rationale first, then the system
		tf.listenSourceButton.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Storage permission is required for voice to work"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting the rationale makes a new system request.
		assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
		// denied for good: the settings dialog
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		// A denial with no rationale to show counts as permanent and brings up the settings
		// dialog.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		assertTrue(settingsDialogShown());
		// Takes every queued started activity, so the next read after the settings button returns
		// the settings intent.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// the system's permission screens
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// Nothing is fetched while the permission is missing.
		assertFalse(file.exists());
		// granted: the waiting speech runs
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// Granting the request runs the speech that was waiting, and the file fills.
		waitFor(() -> file.length() > 100);
	}

	/* Picks the source language, with a recognizer that knows English only; a new receiver each time, as
	 * Robolectric's ordered broadcasts mix up results when one receiver gets a second one. */
	private int micAfterPicking(String language) {
		// Unregisters the previous receiver, so only the new one answers the language-details
		// broadcast.
		if (recognizer != null) {
			activity.unregisterReceiver(recognizer);
		}
		recognizer = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = new Bundle();
				extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("en-US")));
				// Sets the ordered broadcast's result extras with en-US as the only supported
				// language.
				setResultExtras(extras);
			}
		};
		activity.registerReceiver(recognizer, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
		tf.handleLanguageChange(0, language);
		idle();
		// The speak button's visibility tells whether the picked language can be spoken into.
		return tf.speakButton.getVisibility();
	}

	private static boolean settingsDialogShown() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog titled "Permission required" counts.
		return latest != null && latest.isShowing() && "Permission required".equals(String.valueOf(shadowOf(latest).getTitle()));
	}

	private ShadowActivity.PermissionsRequest waitForPermissionRequest() {
		waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
		return shadowOf(activity).getLastRequestedPermission();
	}

	private static File cacheFile(String text) throws Exception {
		// The name is the hash code of the URL-encoded text plus ".nomedia", in
		// Utilities.getRootDir().
		File file = new File(Utilities.getRootDir(), URLEncoder.encode(text, "UTF-8").hashCode() + ".nomedia");
		file.delete();
		return file;
	}

	/* Types the text and plays the page's part for the translation request the app then makes. */
	private void translate(String text) throws Exception {
		// Keeps the current output so the wait below ends only once it changes.
		String before = tf._translatedTextView.getText().toString();
		forgetLoads();
		tf._sourceEditText.setText(text);
		// Spaces are replaced by "+" because that is how they appear at the end of the loaded page
		// URL.
		answer(waitForLoad(text.replace(" ", "+")));
		waitFor(() -> !tf._translatedTextView.getText().toString().equals(before));
	}

	private static String waitForLoad(String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s for Google's web view to have loaded a URL ending in the text, then
		// returns it for answer.
		while (System.currentTimeMillis() < end) {
			idle();
			WebView web = googleWebView();
			String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
			if (url != null && url.endsWith("/" + text)) {
				return url;
			}
			SystemClock.sleep(20);
		}
		// No load matched within 10 s.
		throw new AssertionError("no request for " + text);
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Runs the main looper and sleeps 20 ms per round for up to 10 s; the final assertion
		// fails the case if the condition still does not hold.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			SystemClock.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Speech and audio resources: engines, recognizers and players after use

	@Test
	public void listeningAfterPauseUsesANewRecognizer() {
		List<SpeechRecognizer> paused = new ArrayList<>();
		// The anonymous subclass's initializer calls recognizeDirectly and onPause on the new
		// manager.
		new SpeechRecognitionManager() {
			{
				recognizeDirectly(new Intent());
				// Keeps the recognizer from before the pause so it can be checked after the second
				// request.
				paused.add(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
				onPause();
				recognizeDirectly(new Intent());
			}
		};
		// Pausing destroyed the first recognizer, and the request after the pause used another
		// one.
		assertTrue(shadowOf(paused.get(0)).isDestroyed());
		assertNotSame(paused.get(0), ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	@Test
	public void untouchedSpeedSliderKeepsTheSpeed() {
		TranslatorPreferences.setPlaybackSpeed(0.6f);
		// Opens the speed dialog; the stop-tracking callback then runs with the bar left where it
		// opened, and 0.6 must stay saved.
		GfTTSUtil.addVoiceSpeedSeekBarWorker(null);
		SeekBar seek = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(0.6f, TranslatorPreferences.getPlaybackSpeed(), 0.001f);
	}

	@Test
	public void releasingTheEngineEndsSlowSpeech() {
		TranslatorPreferences.setPlaybackSpeed(0.3f);
		GfTTSUtil.speakText("hola mundo", "es");
		idle();
		// At 0.3, speech goes one word at a time; releasing the engine after the first word means
		// the 10 ms step below speaks no further word.
		GfTTSUtil.releaseTts();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(Arrays.asList("hola"), tts.getSpokenTextList());
	}

	@Test
	public void finishedAudioPlayerIsReleased() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each player gets a 100 ms duration and no preparation delay, so 200 ms of looper time
		// lets it finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Media.speakText("hello", cachedAudio("hello"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// A finished player has been released and is in the END state.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	@Config(shadows = UnloadRecordingSoundPool.class)
	public void slowAudioUnloadsThePreviousSound() throws Exception {
		TranslatorPreferences.setPlaybackSpeed(0.5f);
		// At 0.5 the cached audio is played through SoundPool, the recording shadow of this case.
		Media.speakText("hello", cachedAudio("hello"));
		Media.speakText("hello", "en");
		List<Integer> unloaded = UnloadRecordingSoundPool.unloaded;
		// The second play unloaded a sound id other than -1.
		assertNotEquals(-1, (int) unloaded.get(unloaded.size() - 1));
	}

	/* Puts audio for the text in the cache, so it plays at once; returns the language. */
	private String cachedAudio(String text) throws Exception {
		// Grants storage and writes 200 bytes to the text's cache file, so playing uses that file
		// instead of a fetch.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		Files.write(cacheFile(text).toPath(), new byte[200]);
		return "en";
	}

	@Implements(SoundPool.class)
	public static class UnloadRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Unloaded sound ids in call order, read by slowAudioUnloadsThePreviousSound.
		 */
		static final List<Integer> unloaded = new ArrayList<>();

		@Implementation
		protected boolean unload(int soundId) {
			unloaded.add(soundId);
			return true;
		}
	}
}
