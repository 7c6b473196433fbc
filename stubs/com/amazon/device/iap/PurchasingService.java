/* Stand-in for Amazon IAP's PurchasingService (SDK not served). The store offers every SKU asked for,
 * but the user owns nothing and nothing can be bought: purchase updates hold no receipts and a purchase
 * answers FAILED, unless a test set a receipt with setReceiptSku(sku). Then the updates hold that
 * receipt and a purchase of that SKU succeeds. Responses go to the registered listener at once. */
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
	private static final UserData USER = new UserData("standin-user", "US");
	private static PurchasingListener listener;
	private static String receiptSku;

	/** Used by tests only: the SKU the user owns (null for none). */
	public static void setReceiptSku(String sku) {
		receiptSku = sku;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getProductData(Set<String> skus) {
		Map<String, Product> products = new HashMap<String, Product>();
		for (String sku : skus) {
			products.put(sku, new Product(sku));
		}
		// The answer comes before returning; the SDK answers later and returns a RequestId.
		if (listener != null)
			listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
	}

	/**
	 * The reset flag is ignored, since the one page always holds every receipt.
	 */
	public static void getPurchaseUpdates(boolean reset) {
		List<Receipt> receipts = new ArrayList<Receipt>();
		if (receiptSku != null)
			receipts.add(new Receipt(receiptSku));
		if (listener != null)
			listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, receipts));
	}

	public static void purchase(String sku) {
		PurchaseResponse response;
		if (sku != null && sku.equals(receiptSku))
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, USER, new Receipt(sku));
		else
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, USER, null);
		if (listener != null)
			listener.onPurchaseResponse(response);
	}
}
