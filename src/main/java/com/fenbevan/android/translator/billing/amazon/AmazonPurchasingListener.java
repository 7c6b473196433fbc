/*
 * Turns Amazon IAP callbacks into calls on AmazonIAPManager. A product-data response says whether
 * a known pro SKU is listed. The manager then asks for purchase updates, whose pages pass receipts
 * one at a time until the last page calls onPurchaseUpdatesDone. A purchase response reports
 * ownership directly. User data responses are only logged.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Passes the Amazon IAP responses on to AmazonIAPManager.
 */
public class AmazonPurchasingListener implements PurchasingListener {
	private final AmazonIAPManager iapManager;

	public AmazonPurchasingListener(AmazonIAPManager iapManager) {
		this.iapManager = iapManager;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		if (Utilities.debug)
			Utilities.log("##### AmazonPurchasingListener: onUserDataResponse: status = " + response.getRequestStatus());
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		// Stays false when the request failed, and the manager is told so.
		boolean available = false;
		if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
			for (String sku : response.getProductData().keySet()) {
				// No marketplace is passed here, unlike the receipt checks below.
				if (AmazonSku.fromSku(sku, null) != null) {
					// The loop does not stop at the first match; any matching SKU makes the
					// product available.
					available = true;
				}
			}
		}
		iapManager.onProductData(available);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		// A failed update returns without calling onPurchaseUpdatesDone, so the manager reports
		// nothing for this check.
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			return;
		}
		for (Receipt receipt : response.getReceipts()) {
			iapManager.onReceipt(receipt, response.getUserData().getMarketplace());
		}
		if (response.hasMore()) {
			// Passing false continues from the records already delivered rather than starting
			// over. The receipts from each page add to the same proPurchased state in the manager.
			PurchasingService.getPurchaseUpdates(false);
		} else {
			iapManager.onPurchaseUpdatesDone();
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		if (Utilities.debug)
			Utilities.log("##### AmazonPurchasingListener: onPurchaseResponse: status = " + response.getRequestStatus());
		switch (response.getRequestStatus()) {
		case SUCCESSFUL:
			// Counted only when the receipt is not cancelled and its SKU is a known pro SKU for
			// the user's marketplace.
			if (!response.getReceipt().isCanceled()
					&& AmazonSku.fromSku(response.getReceipt().getSku(), response.getUserData().getMarketplace()) != null) {
				iapManager.onPurchased();
			}
			break;
		case ALREADY_PURCHASED:
			// Counted as owned without looking at a receipt.
			iapManager.onPurchased();
			break;
		default:
			break;
		}
	}
}
