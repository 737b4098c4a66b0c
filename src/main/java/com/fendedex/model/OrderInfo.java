package com.fendedex.model;

import java.io.Serializable;

/** What the game asked to pay for: the pay screen's "payOrder" extra. */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String productId;
	private final String payload;

	public OrderInfo(String productId, String payload) {
		this.productId = productId;
		this.payload = payload;
	}

	public String getProductId() {
		return productId;
	}

	public String getPayload() {
		return payload;
	}
}
