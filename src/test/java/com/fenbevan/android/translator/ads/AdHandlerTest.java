package com.fenbevan.android.translator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
		FlurryAds.setAdAvailable(true);
	}

	@After
	public void tearDown() {
		FlurryAds.setAdAvailable(false);
	}

	@Test
	public void freeUserSeesBanner() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.adview_bottom);
		assertTrue(banner.isShown());
		assertEquals(1, banner.getChildCount());
	}
}
