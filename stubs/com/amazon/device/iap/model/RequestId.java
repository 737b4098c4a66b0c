// Stand-in for the Amazon In-App Purchasing SDK's request id.
package com.amazon.device.iap.model;

public final class RequestId {
	private static int next;
	private final String id = "request-" + (++next);

	@Override
	public String toString() {
		return id;
	}
}
