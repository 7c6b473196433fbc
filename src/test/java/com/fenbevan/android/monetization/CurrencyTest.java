/*
 * Robolectric tests of the currency tab: the balance and ad-free time it shows, Kiip rewards,
 * rewarded videos and a failed ad request. The ad SDK classes have setters that fix reward sizes
 * and ad availability, and tearDown sets them back. newProcess clears the static state that would
 * otherwise carry over between tests: the ad-free timer, the pro flag, the cached currency
 * fragment and the Kiip button and reward. A test can also call it mid-way to act out an app
 * restart. Views are always read from whichever currency fragment PagerRootFragment holds at that
 * moment.
 */
package com.fenbevan.android.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.monetization.kiip.KiipHelper;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.flurry.android.FlurryAds;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;

import me.kiip.sdk.Kiip;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		FlurryAds.setAdAvailable(true);
		newProcess();
	}

	@After
	public void tearDown() throws Exception {
		newProcess();
		Kiip.setRewardQuantity(0);
		FlurryAds.setAdAvailable(false);
		RewardedVideoRequester.setAdAvailable(false);
		VirtualCurrencyRequester.setDeltaOfCoins(0);
	}

	@Test
	public void currencyTabShowsBalanceTimeAndWaysToEarn() {
		Activity activity = startOnCurrencyTab();
		assertEquals("0.0", text(R.id.currency_count_currency));
		// The zero-time text is matched exactly, including its two trailing spaces.
		assertEquals("0h 0m  ", text(R.id.currency_count_time));
		// no offer wall, video or Kiip reward on offer: their buttons are hidden
		assertEquals(View.GONE, view(R.id.offer_wall_button).getVisibility());
		assertEquals(View.GONE, view(R.id.fyber_rewarded_video_button).getVisibility());
		assertEquals(View.GONE, view(R.id.kiipRewardButton).getVisibility());
		assertTrue(activity.findViewById(R.id.adview_bottom).isShown());

		// With no AdColony video to show, a tap gives a toast and hides this button.
		view(R.id.adcolony_rewarded_video_button).performClick();
		idle();
		assertEquals("No video available right now", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.adcolony_rewarded_video_button).getVisibility());
	}

	@Test
	public void kiipRewardTurnsAdsOffAndIsRestoredAtNextStart() throws Exception {
		// A Kiip reward of 2 must show as a balance of "2.0" and "0h 30m" of ad-free time, and
		// must switch on isProVersion, which hides the bottom ad.
		Kiip.setRewardQuantity(2);
		Activity activity = startOnCurrencyTab();
		acceptKiipReward();
		assertEquals("2.0", text(R.id.currency_count_currency));
		assertEquals("0h 30m  ", text(R.id.currency_count_time));
		assertTrue(TranslatorPreferences.isProVersion);
		assertEquals(View.GONE, activity.findViewById(R.id.adview_bottom).getVisibility());

		// The static state is reset here, so the pro flag and balance seen after the restart must
		// come from what the app saved.
		newProcess();
		activity = startOnCurrencyTab();
		assertTrue(TranslatorPreferences.isProVersion);
		assertEquals(View.GONE, activity.findViewById(R.id.adview_bottom).getVisibility());
		assertEquals("2.0", text(R.id.currency_count_currency));
	}

	@Test
	public void watchedVideoCreditsAdFreeTimeThatCountsDown() {
		RewardedVideoRequester.setAdAvailable(true);
		// A credit of 1/60, about 0.0167, is shown rounded as "0.02", and this balance alone
		// already makes the app ad-free.
		VirtualCurrencyRequester.setDeltaOfCoins(1.0 / 60);
		Activity activity = startOnCurrencyTab();
		TextView video = (TextView) view(R.id.fyber_rewarded_video_button);
		assertEquals("Watch Video", video.getText().toString());
		assertEquals("0.02", text(R.id.currency_count_currency));
		assertTrue(TranslatorPreferences.isProVersion);

		video.performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Returning RESULT_OK for the video activity the button started completes the watch flow,
		// after which the button is hidden.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(View.GONE, video.getVisibility());

		// one minute of the timer uses up 1/60: ads come back
		long end = System.currentTimeMillis() + 70000;
		// the timer thread posts setupAds after clearing the flag
		while ((TranslatorPreferences.isProVersion || !activity.findViewById(R.id.adview_bottom).isShown())
				&& System.currentTimeMillis() < end) {
			// Sleeps in real time because the ad-free timer runs on its own thread; the 70-second
			// limit covers its one-minute tick with a margin, and idle runs the main-thread work
			// the timer posts.
			SystemClock.sleep(200);
			idle();
		}
		assertFalse(TranslatorPreferences.isProVersion);
		assertEquals("0.0", text(R.id.currency_count_currency));
		assertTrue(activity.findViewById(R.id.adview_bottom).isShown());
	}

	@Test
	public void kiipRewardButtonWorksInRecreatedCurrencyTab() {
		Kiip.setRewardQuantity(2);
		startOnCurrencyTab();
		// the system makes a new currency tab, as after a rotation
		PagerRootFragment.setCurrencyFragment(null);
		// No fragment is cached, so this start builds a new currency tab, and the Kiip button must
		// work through it.
		startOnCurrencyTab();
		acceptKiipReward();
		assertEquals("2.0", text(R.id.currency_count_currency));
	}

	@Test
	public void failedAdRequestRestoresItsButton() {
		startOnCurrencyTab();
		CurrencyFragment currency = PagerRootFragment.getCurrencyFragment();
		// Puts the request with id 8795 into its requesting state; the error that follows must
		// clear that state and restore the "Offers" label.
		currency.setButtonToRequestingMode(8795);
		currency.onRequestError(RequestError.SDK_NOT_STARTED);
		assertEquals("Offers", text(R.id.offer_wall_button));
		assertFalse(currency.isRequestingState(8795));
	}

	/* Taps the reward button and accepts the reward in its popup. */
	private static void acceptKiipReward() {
		view(R.id.kiipRewardButton).performClick();
		idle();
		// The reward popup is the most recently shown dialog, and its positive button accepts the
		// reward.
		AlertDialog poptart = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		poptart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Activity startOnCurrencyTab() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		MainActivity.activateTab(PagerRootFragment.FRAGMENT_INDEX_CURRENCY);
		idle();
		return activity;
	}

	/** What a new process starts from: no ad-free timer running, new currency tab and Kiip button. */
	private static void newProcess() throws Exception {
		// Reflection reaches the static timer field; it is null when no ad-free time was ever
		// started.
		Timer timer = (Timer) staticField(CurrencyManager.class, "timer").get(null);
		if (timer != null) {
			timer.cancel();
		}
		// Only a paid install starts out ad-free, as in a new process.
		TranslatorPreferences.isProVersion = TranslatorPreferences.isPaidVersion;
		PagerRootFragment.setCurrencyFragment(null);
		staticField(KiipHelper.class, "kiipRewardButton").set(null, null);
		staticField(KiipHelper.class, "kiipReward").set(null, null);
	}

	private static Field staticField(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		// getDeclaredField also finds private fields, and setAccessible lets get and set use them.
		f.setAccessible(true);
		return f;
	}

	private static View view(int id) {
		// Looked up on each call, so after the tab is recreated the views come from the new
		// fragment.
		return PagerRootFragment.getCurrencyFragment().getView().findViewById(id);
	}

	private static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task that is due on the main looper, such as posted UI updates and dialog
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
