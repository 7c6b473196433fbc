/* Stand-in for Amazon IAP's Receipt (SDK not served): a SKU the user bought. */
package com.amazon.device.iap.model;

public final class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public boolean isCanceled() {
		// Always false; the SDK marks cancelled receipts.
		return false;
	}

	@Override
	public String toString() {
		return "Receipt{sku=" + sku + "}";
	}
}
