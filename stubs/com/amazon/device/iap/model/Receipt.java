// Stand-in for the Amazon In-App Purchasing SDK's purchase receipt.
package com.amazon.device.iap.model;

public final class Receipt {
	private final String receiptId;
	private final String sku;

	public Receipt(String receiptId, String sku) {
		this.receiptId = receiptId;
		this.sku = sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}
}
