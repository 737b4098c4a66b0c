/** Stand-in for Google Play services' Status: SUCCESS on a connected client, else SIGN_IN_REQUIRED. */
package com.google.android.gms.common.api;

/**
 * Status.of has no Play services counterpart; it gives SUCCESS only for a connected client.
 */
public final class Status implements Result {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public static Status of(GoogleApiClient client) {
		return new Status(client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode == CommonStatusCodes.SUCCESS;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
