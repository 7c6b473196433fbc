package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;

/**
 * Works out whether the pro SKU is on sale and owned from the Amazon responses that
 * AmazonPurchasingListener passes on, and reports it to AmazonIapImpl.setProAvailbility.
 */
public class AmazonIAPManager {
	private final AmazonIapImpl amazonIapImpl;
	private boolean proSkuAvailable;
	private boolean proPurchased;

	public AmazonIAPManager(AmazonIapImpl amazonIapImpl) {
		this.amazonIapImpl = amazonIapImpl;
	}

	/**
	 * Starts a new check: nothing is known until the product data arrives.
	 */
	public void activate() {
		proSkuAvailable = false;
		proPurchased = false;
	}

	/**
	 * When the pro SKU is on sale, the user's purchases are asked for before anything is reported,
	 * so an owner is not asked to buy again.
	 */
	void onProductData(boolean available) {
		proSkuAvailable = available;
		if (available) {
			PurchasingService.getPurchaseUpdates(true);
		} else {
			amazonIapImpl.setProAvailbility(false, false);
		}
	}

	void onReceipt(Receipt receipt, String marketplace) {
		if (!receipt.isCanceled() && AmazonSku.fromSku(receipt.getSku(), marketplace) != null) {
			proPurchased = true;
		}
	}

	void onPurchaseUpdatesDone() {
		amazonIapImpl.setProAvailbility(proSkuAvailable, proPurchased);
	}

	void onPurchased() {
		proPurchased = true;
		amazonIapImpl.setProAvailbility(true, true);
	}
}
