/* Stand-in for the Google Play in-app billing helper's Inventory (the billing service is not served):
 * the purchases the user owns, by SKU. */
package com.fenbevan.android.translator.billing.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	@Override
	public String toString() {
		return "Inventory" + purchases.values();
	}
}
