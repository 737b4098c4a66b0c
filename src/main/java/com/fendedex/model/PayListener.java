package com.fendedex.model;

/** Tells the game how a purchase ended. */
public interface PayListener {
	void onPayResult(boolean success, String productId, String payload, String signedData);
}
