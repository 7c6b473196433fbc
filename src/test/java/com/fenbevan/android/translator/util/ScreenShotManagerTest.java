/*
 * Runs ScreenShotManager.main on a build that is not the pro one and expects an Error with the
 * pro-only message once the main looper has advanced eleven seconds. Constants.TEXT_EDIT_MAX_LINES
 * must be left as it was. The static deviceForm field is set to phone by reflection before the
 * test and emptied afterwards, so the run takes the phone path and the value does not carry into
 * other tests.
 */
package com.fenbevan.android.translator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotManagerTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		deviceForm().set(null, "phone");
	}

	@After
	public void tearDown() throws Exception {
		deviceForm().set(null, "");
	}

	/**
	 * Gives reflective access to a static field; set(null, ...) works only because the field is
	 * static.
	 */
	private static Field deviceForm() throws Exception {
		Field field = ScreenShotManager.class.getDeclaredField("deviceForm");
		field.setAccessible(true);
		return field;
	}

	@Test
	public void unpaidRunStopsAtProCheck() {
		Robolectric.buildActivity(MainActivity.class).setup();
		int maxLines = Constants.TEXT_EDIT_MAX_LINES;
		ScreenShotManager.main();
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			// fail() itself throws an AssertionError, which the catch below also receives. Its
			// null message then fails the assertEquals, so a run that never raises the error still
			// fails.
			fail();
		} catch (Error e) {
			assertEquals("Runs only on pro version", e.getMessage());
		}
		assertEquals(maxLines, Constants.TEXT_EDIT_MAX_LINES);
	}
}
