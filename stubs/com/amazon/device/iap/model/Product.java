/* Stand-in for Amazon IAP's Product (SDK not served): a SKU on sale. */
package com.amazon.device.iap.model;

public final class Product {
	private final String sku;

	public Product(String sku) {
		this.sku = sku;
	}

	@Override
	public String toString() {
		return "Product{sku=" + sku + "}";
	}
}
