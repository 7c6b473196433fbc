/* Stand-in for the Fyber SDK's VirtualCurrencyErrorResponse (SDK not served): a failed virtual
 * currency request. */
package com.fyber.currency;

public final class VirtualCurrencyErrorResponse {
	private final String errorMessage;

	public VirtualCurrencyErrorResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
