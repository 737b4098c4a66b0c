/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text and signature next to
 * the extracted fields. The sku comes from the productId key.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** An in-app purchase as the billing service reports it: its JSON and signature. */
public class Purchase {
	final String originalJson;
	final String signature;
	final String orderId;
	final String packageName;
	final String sku;
	final String developerPayload;
	final String token;

	Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
		// Parsing happens here, so malformed JSON makes the constructor throw a Gson exception.
		JsonObject o = new Gson().fromJson(originalJson, JsonObject.class);
		orderId = get(o, "orderId");
		packageName = get(o, "packageName");
		sku = get(o, "productId");
		developerPayload = get(o, "developerPayload");
		token = get(o, "purchaseToken");
	}

	private static String get(JsonObject o, String key) {
		// Absent keys and JSON null both give null.
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
