/*
 * Checks that MainActivity's one-time prompts appear only once. The what's-new alert must show on
 * the first launch and not on the second. A user whose saved usageCount is 1 is asked about the
 * dynamic layout, and a negative answer must reach both the static
 * TranslatorPreferences.useDynamicLayout flag and the stored preference. Each launch goes through
 * start(), which clears the recorded alerts, builds the activity and drains the main looper so
 * that posted dialogs have been shown.
 */
package com.fenbevan.android.translator.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.TranslatorPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RunOnceTest {
	/**
	 * JUnit creates a new instance for each test, so this captures the flag as it was before that
	 * test, and tearDown can undo whatever the dialog answer wrote into the static field.
	 */
	private final boolean useDynamicLayout = TranslatorPreferences.useDynamicLayout;

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void tearDown() {
		TranslatorPreferences.useDynamicLayout = useDynamicLayout;
		// the translator tab built with the other layout is dropped
		PagerRootFragment.setTranslatorFragment(null);
	}

	/**
	 * Returns the message of the most recent dialog, or null when none has been shown since the
	 * last ShadowAlertDialog.reset().
	 */
	private static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	private static void start() {
		// Without this reset, the second launch in whatsNewShowsOncePerVersion would still report
		// the first launch's dialog, and assertNull could not pass.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void whatsNewShowsOncePerVersion() {
		start();
		assertTrue(latestAlert().startsWith("What's new"));
		start();
		assertNull(latestAlert());
	}

	@Test
	public void existingUserIsAskedOnceForDynamicLayout() {
		// The preference is written with commit before launch so that the activity reads it on
		// startup and takes the path for a returning user.
		RuntimeEnvironment.getApplication().getSharedPreferences("translator_preferences", Context.MODE_PRIVATE)
				.edit().putInt("usageCount", 1).commit();
		start();
		assertTrue(latestAlert().contains("Would you like to try the new dynamic translation?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TranslatorPreferences.useDynamicLayout);
		assertFalse(TranslatorPreferences.getBoolean("useDynamicLayout", true));
	}
}
