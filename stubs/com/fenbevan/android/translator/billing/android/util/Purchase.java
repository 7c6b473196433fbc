/* Stand-in for the Google Play in-app billing helper's Purchase (the billing service is not served):
 * a bought SKU with the developer payload it was bought with. */
package com.fenbevan.android.translator.billing.android.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase{sku=" + sku + "}";
	}
}
