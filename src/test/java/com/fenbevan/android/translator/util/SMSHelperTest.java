/*
 * Opens the main context menu, picks the SMS translation entry and checks the resulting flow. An
 * alert with the availability message must appear, and its positive button must start a VIEW
 * intent for a market details page. The main looper is drained after each step so that posted
 * dialogs and activity starts have happened before they are checked.
 */
package com.fenbevan.android.translator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SMSHelperTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void smsTranslationOffersProVersionOnThisApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The context_menu view opens a popup that Robolectric records rather than draws, so the
		// test fetches it and calls its listener directly.
		activity.findViewById(R.id.context_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Index 4 ties the test to the menu's current order; an added or moved item would run a
		// different action.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(4));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("SMS Translation feature is available on"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity returns the earliest intent still recorded, so no other activity
		// start may come before the store intent.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.fenbevan.android.translator.enes.b", store.getDataString());
	}
}
