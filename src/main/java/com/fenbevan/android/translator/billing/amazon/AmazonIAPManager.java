package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;

/**
 * Works out whether the pro SKU is on sale and owned from the Amazon responses that
 * AmazonPurchasingListener passes on, and reports it to AmazonIapImpl.setProAvailbility.
 */
public class AmazonIAPManager {
	private final AmazonIapImpl amazonIapImpl;
	/**
	 * True once any receipt for a known SKU that is not canceled arrives during the current check;
	 * activate clears it.
	 */
	private boolean proPurchased;

	public AmazonIAPManager(AmazonIapImpl amazonIapImpl) {
		this.amazonIapImpl = amazonIapImpl;
	}

	/**
	 * Starts a new check: nothing is known until the product data arrives.
	 */
	public void activate() {
		proPurchased = false;
	}

	/**
	 * When the pro SKU is on sale, the user's purchases are asked for before anything is reported,
	 * so an owner is not asked to buy again; otherwise there is nothing to report.
	 */
	void onProductData(boolean available) {
		if (available) {
			PurchasingService.getPurchaseUpdates(true);
		}
	}

	void onReceipt(Receipt receipt, String marketplace) {
		// Canceled receipts and SKUs that fromSku does not know leave the flag as it is.
		if (!receipt.isCanceled() && AmazonSku.fromSku(receipt.getSku(), marketplace) != null) {
			proPurchased = true;
		}
	}

	void onPurchaseUpdatesDone() {
		// Purchases are only asked for once the pro SKU is known to be on sale
		amazonIapImpl.setProAvailbility(true, proPurchased);
	}

	void onPurchased() {
		// A purchase reports ownership at once without waiting for purchase updates.
		amazonIapImpl.setProAvailbility(true, true);
	}
}
