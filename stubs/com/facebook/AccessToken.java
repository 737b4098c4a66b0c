/**
 * Stand-in for the Facebook SDK's AccessToken. The current token is the signed-in user that a test
 * or the start command sets with setCurrentAccessToken; none means nobody is signed in.
 */
package com.facebook;

public class AccessToken {
	private static volatile AccessToken current;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
