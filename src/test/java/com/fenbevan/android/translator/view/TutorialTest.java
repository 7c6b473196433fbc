/*
 * Plays the in-app tutorial from the context menu to its end. The first tap asks for text, and a
 * tap after typing asks to tap again. After the page answers, the test taps through the remaining
 * steps and collects their titles until the guide layer is gone. Ads are marked available for the
 * test so that the bottom banner can be seen hidden during the tour and visible after it.
 */
package com.fenbevan.android.translator.view;

import static com.fenbevan.android.workers.translator.TranslationPage.GOOGLE;
import static com.fenbevan.android.workers.translator.TranslationPage.answer;
import static com.fenbevan.android.workers.translator.TranslationPage.cancelTimer;
import static com.fenbevan.android.workers.translator.TranslationPage.googleWebView;
import static com.fenbevan.android.workers.translator.TranslationPage.pause;
import static com.fenbevan.android.workers.translator.TranslationPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.flurry.android.FlurryAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private MainActivity activity;
	private TranslatorFragment tf;

	@Before
	public void setUp() {
		StandInServer.start();
		FlurryAds.setAdAvailable(true);
	}

	@After
	public void tearDown() throws Exception {
		// Clearing the source keeps a pending text-watcher request from outliving the test.
		tf._sourceEditText.setText("");
		cancelTimer(GOOGLE);
		FlurryAds.setAdAvailable(false);
	}

	@Test
	public void tourAsksForTextTranslatesAndPlaysItsSteps() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tf = PagerRootFragment.getTranslatorFragment();
		waitFor(() -> googleWebView() != null, 5000);
		activity.findViewById(R.id.context_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Item 3 of the context menu starts the tour; its listener is called directly on the
		// recorded popup.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
		// The short pause gives the first guide step time to appear before its title is read.
		pause(100);
		assertEquals("Welcome!", guideTitle());
		View banner = activity.findViewById(R.id.adview_bottom);
		assertEquals(View.GONE, banner.getVisibility());

		guide().performClick();
		// A tap with an empty source must not advance the tour and instead asks for text.
		assertEquals("Please enter text to continue tutorial", ShadowToast.getTextOfLatestToast());
		tf._sourceEditText.setText("hello world");
		guide().performClick();
		assertEquals("Please tap again to continue...", ShadowToast.getTextOfLatestToast());
		answerPage();
		guide().performClick();
		pause(300);
		List<String> steps = new ArrayList<>();
		// The cap of 30 ends the loop if the guide never closes; the tour is expected to close
		// after 14 steps, running from Translate to Thank you!.
		while (guide() != null && steps.size() < 30) {
			steps.add(guideTitle());
			guide().performClick();
			idle();
		}
		assertEquals(14, steps.size());
		assertEquals("Translate", steps.get(0));
		assertEquals("Thank you!", steps.get(13));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertFalse(Tutorial.isInTutorial);
		// The pre-translation actions menu must be left closed once the tour ends.
		assertFalse(tf.preTranslationActions.isOpened());
	}

	/** The guide layer TourGuide adds over the activity, or null. */
	private ViewGroup guide() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The guide is taken to be the decor view's last child, and a class name starting with
		// tourguide. sets it apart from the app's own content.
		View top = decor.getChildAt(decor.getChildCount() - 1);
		return top.getClass().getName().startsWith("tourguide.") ? (ViewGroup) top : null;
	}

	private String guideTitle() {
		return find(guide());
	}

	/**
	 * Depth-first search returning the text of the first TextView found, which is used as the step
	 * title, or null when the tree has none.
	 */
	private static String find(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = find(((ViewGroup) v).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	/**
	 * Waits out the typing delay, answers the last loaded Google URL, then waits up to 5 s for any
	 * translated text to appear.
	 */
	private void answerPage() throws Exception {
		pause(1400);
		answer(shadowOf(googleWebView()).getLastLoadedUrl());
		waitFor(() -> tf._translatedTextView.getText().length() > 0, 5000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
