// Stand-in for the Amazon In-App Purchasing SDK's purchase response.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	private final RequestId requestId;
	private final RequestStatus status;
	private final Receipt receipt;
	private final UserData userData;

	public PurchaseResponse(RequestId requestId, RequestStatus status, Receipt receipt, UserData userData) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
		this.userData = userData;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public UserData getUserData() {
		return userData;
	}
}
