/*
 * Checks that the bottom ad container stays GONE while FlurryAds reports no ad, and is shown
 * holding exactly one child once an ad is available. The flag is reset after each test so later
 * tests start with no ad.
 */
package com.fenbevan.android.translator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.flurry.android.FlurryAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void tearDown() {
		FlurryAds.setAdAvailable(false);
	}

	@Test
	public void freeUserSeesBannerOnceAnAdIsReceived() {
		FlurryAds.setAdAvailable(false);
		assertEquals(View.GONE, start().getVisibility());
		FlurryAds.setAdAvailable(true);
		ViewGroup banner = start();
		assertTrue(banner.isShown());
		assertEquals(1, banner.getChildCount());
	}

	/**
	 * Builds a fresh activity on each call, so the banner reflects the ad flag at creation time;
	 * the idle lets posted work run before the view is read.
	 */
	private static ViewGroup start() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) activity.findViewById(R.id.adview_bottom);
	}
}
