package com.fendedex.model;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by product id. */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
