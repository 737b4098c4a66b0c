package com.fendedex.model;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

/** The SDK config the server sends on reload. The constants are keys of payConfig. */
public class AdRuntimeConfig {
	public static final String MOL_ENABLED = "MOL_ENABLED";
	public static final String CONTACT_ID = "CONTACT_ID";
	public static final String MOL_MERCHANT_ID = "MOL_MERCHANT_ID";
	public static final String MOL_VERIFY_KEY = "MOL_VERIFY_KEY";
	public static final String MOL_RATE = "MOL_RATE";
	public static final String MOL_CURRENCY = "MOL_CURRENCY";

	public boolean payboxEnabled;
	public Map<String, String> payConfig;
	public JsonElement appInfo;
	public String payKey;
	public Map<String, ProductInfo> products;
	/** Enabled pay types, the values of the pay_type_* strings. */
	public List<String> payTypes;
}
