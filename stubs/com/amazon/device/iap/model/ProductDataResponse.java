/* Stand-in for Amazon IAP's ProductDataResponse (SDK not served): the SKUs on sale. */
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL
	}

	private final RequestStatus requestStatus;
	private final Map<String, Product> productData;

	public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
		this.requestStatus = requestStatus;
		this.productData = productData;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Map<String, Product> getProductData() {
		return productData;
	}
}
