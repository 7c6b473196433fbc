/* Stand-in for Amazon IAP's PurchaseUpdatesResponse (SDK not served): the user's receipts, in one page. */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL
	}

	private final RequestStatus requestStatus;
	private final UserData userData;
	private final List<Receipt> receipts;

	public PurchaseUpdatesResponse(RequestStatus requestStatus, UserData userData, List<Receipt> receipts) {
		this.requestStatus = requestStatus;
		this.userData = userData;
		this.receipts = receipts;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}

	/**
	 * Fixed false in this stub; in Amazon's SDK, true means more receipts remain to be fetched.
	 */
	public boolean hasMore() {
		return false;
	}
}
