/* Stand-in for Amazon IAP's PurchaseResponse (SDK not served): the outcome of a purchase, with its
 * receipt when it succeeded. */
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, ALREADY_PURCHASED
	}

	private final RequestStatus requestStatus;
	private final UserData userData;
	private final Receipt receipt;

	public PurchaseResponse(RequestStatus requestStatus, UserData userData, Receipt receipt) {
		this.requestStatus = requestStatus;
		this.userData = userData;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
