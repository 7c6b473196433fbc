/*
 * Robolectric tests that build MainActivity, drain the main looper, then check two things: that
 * each of the six pager tabs can be activated and shown, and that overflow menu items 6 and 7
 * start intents. Item 6 starts a send-mail intent with one recipient and a non-empty attached
 * file. Item 7 starts a share intent whose text carries the store link. StandInServer.start() runs
 * before each test, ahead of any activity being built.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupMenu;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.workers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void startsAndShowsEveryTab() {
		// setup() takes the activity through create, start, resume and visible; the idle that
		// follows runs posted tasks so the fragments exist before the static getters are read.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Array order must match tab indexes 0 to 5, since activateTab(i) is checked against
		// tabs[i]; for example, index 4 is the dictionary fragment.
		Fragment[] tabs = {PagerRootFragment.getTranslatorFragment(), PagerRootFragment.getWotdFragment(),
				PagerRootFragment.getPhrasebookFragment(), PagerRootFragment.getFlashcardsFragment(),
				PagerRootFragment.getDictionaryFragment(), PagerRootFragment.getCurrencyFragment()};
		for (int i = 0; i < tabs.length; i++) {
			MainActivity.activateTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			// Both the static current index and the fragment view's visibility must agree; if
			// either is off, the test fails with the tab number in the message.
			assertTrue("tab " + i, MainActivity.getCurrentFragmentIndex() == i && tabs[i].getView().isShown());
		}
	}

	@Test
	public void menuContactsUsWithScreenshotAndRefersFriends() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.context_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Positions are fixed: the test relies on "Contact us" at index 6 and the next item at
		// index 7, so reordering the menu breaks both clicks.
		assertEquals("Contact us", popup.getMenu().getItem(6).getTitle());
		// The listener stored on the popup's shadow is called directly with the menu item,
		// standing in for a user tap.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(6));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		// The stream extra is a Uri whose path is opened as a local file; a length above zero
		// proves the attachment was written with content, not just named.
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		// getNextStartedActivity removes the intent it returns, so this second call sees the
		// intent started by item 7, not the mail intent.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(7));
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(Constants.PLAY_STORE_URL));
	}
}
