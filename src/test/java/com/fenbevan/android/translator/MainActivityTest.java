package com.fenbevan.android.translator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fenbevan.android.material.PagerRootFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void startsAndShowsEveryTab() {
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment[] tabs = {PagerRootFragment.getTranslatorFragment(), PagerRootFragment.getWotdFragment(),
				PagerRootFragment.getPhrasebookFragment(), PagerRootFragment.getFlashcardsFragment(),
				PagerRootFragment.getDictionaryFragment(), PagerRootFragment.getCurrencyFragment()};
		for (int i = 0; i < tabs.length; i++) {
			MainActivity.activateTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("tab " + i, MainActivity.getCurrentFragmentIndex() == i && tabs[i].getView().isShown());
		}
	}
}
