/* Stand-in for the Google Play in-app billing helper (the billing service is not served). Setup
 * succeeds; the user owns nothing, so the inventory is empty and a purchase flow ends as cancelled by
 * the user, unless a test set an owned purchase with setOwnedPurchase(purchase): then the inventory
 * holds it and a purchase flow for its SKU returns it. Results are delivered at once; setup answers
 * on the main thread, like the billing service's connection. */
package com.fenbevan.android.translator.billing.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static Purchase ownedPurchase;

	private boolean debugLogging;
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Used by tests only: the purchase the user owns (null for none). */
	public static void setOwnedPurchase(Purchase purchase) {
		ownedPurchase = purchase;
	}

	/**
	 * The key is ignored; the real helper verifies purchase signatures with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		Runnable finish = new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			finish.run();
		else
			new Handler(Looper.getMainLooper()).post(finish);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// This answers at once and never checks setup; the real helper throws before setup and
		// answers later.
		Inventory inventory = new Inventory();
		if (ownedPurchase != null)
			inventory.addPurchase(ownedPurchase);
		logDebug("Inventory: " + inventory);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (ownedPurchase != null && ownedPurchase.getSku().equals(sku))
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), ownedPurchase);
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
	}

	/** The purchase flow ends without starting an activity, so no activity result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// Matching is by object identity; the real helper consumes by purchase token.
		if (purchase != null && purchase == ownedPurchase) {
			ownedPurchase = null;
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
		}
	}

	private void logDebug(String message) {
		if (debugLogging)
			Log.d("IabHelper", message);
	}
}
