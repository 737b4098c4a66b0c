package com.fendedex.model;

/**
 * Where an account signs in from; the value names the provider in stored keys such as
 * FRIEND_STATUS_&lt;unid&gt;_&lt;value&gt;.
 */
public enum LoginProvider {
	FACEBOOK(1), GOOGLE(2);

	private final int value;

	LoginProvider(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
