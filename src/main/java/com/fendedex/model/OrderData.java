/*
 * Builds an order from a JSON object and keeps productId, orderId and payload as strings.
 */
package com.fendedex.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** An order as the server (or the pay app) returns it. */
public class OrderData {
	String productId;
	String orderId;
	String payload;

	static OrderData fromJson(JsonObject json) {
		OrderData order = new OrderData();
		order.productId = get(json, "productId");
		order.orderId = get(json, "orderId");
		order.payload = get(json, "payload");
		return order;
	}

	private static String get(JsonObject json, String key) {
		JsonElement e = json.get(key);
		// A missing key and a JSON null both give null. Other values go through getAsString, so a
		// number 42 becomes "42".
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	@Override
	public String toString() {
		return "OrderData[" + orderId + " " + productId + " " + payload + "]";
	}
}
