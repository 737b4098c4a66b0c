// Stand-in for the Amazon In-App Purchasing SDK's purchase updates response.
package com.amazon.device.iap.model;

/**
 * Unlike the SDK class, it holds no receipts.
 */
public final class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId requestId;
	private final RequestStatus status;

	public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}
}
