/*
 * Tests upgrade flows by clicking the overflow menu's upgrade item while IabHelper's owned
 * purchase and PurchasingService's receipt SKU are set by the test. Unpaid means both
 * TranslatorPreferences flags are false, the ad container is shown and there are six tabs. A paid
 * pro state hides the ads, and at the next start there are five tabs. tearDown resets every static
 * the tests touch, including the build flavor, because these values outlive the activity.
 */
package com.fenbevan.android.translator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.amazon.device.iap.PurchasingService;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.billing.android.util.IabHelper;
import com.fenbevan.android.translator.billing.android.util.Purchase;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;
import com.flurry.android.FlurryAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * An owned purchase with this SKU and payload unlocks; the same SKU with payload "other" does
	 * not, as purchaseWithAnotherPayloadDoesNotUnlock shows.
	 */
	private static final String SKU_PRO = "translator.es";
	private static final String PAYLOAD = "x8918s8ax4id";

	@Before
	public void startServer() {
		StandInServer.start();
		// Ads are made available so the unpaid state can be checked by the banner being shown.
		FlurryAds.setAdAvailable(true);
	}

	@After
	public void tearDown() {
		IabHelper.setOwnedPurchase(null);
		FlurryAds.setAdAvailable(false);
		PurchasingService.setReceiptSku(null);
		TranslatorPreferences.isPaidVersion = false;
		TranslatorPreferences.isProVersion = false;
		Utilities.BuildConfig_FLAVOR = "google";
	}

	@Test
	public void upgradeFromMenuEndsUnpaid() {
		Activity activity = start();
		upgrade(activity);
		assertUnpaid(activity);
	}

	@Test
	public void ownedPurchaseUnlocksAndDropsCurrencyTabAtNextStart() {
		Activity activity = start();
		IabHelper.setOwnedPurchase(new Purchase(SKU_PRO, PAYLOAD));
		upgrade(activity);
		// This SKU sets both the paid and the pro flags.
		assertTrue(TranslatorPreferences.isPaidVersion && TranslatorPreferences.isProVersion);
		assertEquals(View.GONE, activity.findViewById(R.id.adview_bottom).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upgrade successful"));

		// A second activity is built to see the five-tab layout; the first activity keeps the tabs
		// it was built with.
		activity = start();
		assertEquals(5, ((ViewGroup) activity.findViewById(R.id.tab_titles)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.adview_bottom).getVisibility());
	}

	@Test
	public void purchaseWithAnotherPayloadDoesNotUnlock() {
		Activity activity = start();
		IabHelper.setOwnedPurchase(new Purchase(SKU_PRO, "other"));
		upgrade(activity);
		assertUnpaid(activity);
	}

	@Test
	public void amazonUpgradeEndsUnpaidUnlessOwned() {
		Activity activity = start();
		// Changed after the activity is built, so the amazon value affects the upgrade click, not
		// startup.
		Utilities.BuildConfig_FLAVOR = "amazon";
		upgrade(activity);
		assertUnpaid(activity);

		// With receipt SKU "AD-FREE" the amazon upgrade sets only the paid flag checked below, and
		// the toast asks for a restart instead of reporting success.
		PurchasingService.setReceiptSku("AD-FREE");
		upgrade(activity);
		assertTrue(TranslatorPreferences.isPaidVersion);
		assertEquals(View.GONE, activity.findViewById(R.id.adview_bottom).getVisibility());
		assertEquals("Please restart the app to take effect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunOfVersionRestoresPurchase() {
		IabHelper.setOwnedPurchase(new Purchase(SKU_PRO, PAYLOAD));
		Activity activity = start();
		// The restore finishes asynchronously, so the loop polls for up to 8 seconds, sleeping 50
		// ms and draining the main looper on each pass until the flag turns true.
		long end = System.currentTimeMillis() + 8000;
		while (!TranslatorPreferences.isPaidVersion && System.currentTimeMillis() < end) {
			SystemClock.sleep(50);
			idle();
		}
		assertTrue(TranslatorPreferences.isPaidVersion);
		assertEquals(View.GONE, activity.findViewById(R.id.adview_bottom).getVisibility());
	}

	private static Activity start() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Finds the item by the localized upgrade string rather than by position, clicks each match,
	 * then idles.
	 */
	private static void upgrade(Activity activity) {
		activity.findViewById(R.id.context_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(R.string.main_menu_upgrade))) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
			}
		}
		idle();
	}

	private static void assertUnpaid(Activity activity) {
		assertFalse(TranslatorPreferences.isPaidVersion || TranslatorPreferences.isProVersion);
		assertTrue(activity.findViewById(R.id.adview_bottom).isShown());
		// Six tab headers means the currency tab is still present.
		assertEquals(6, ((ViewGroup) activity.findViewById(R.id.tab_titles)).getChildCount());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
