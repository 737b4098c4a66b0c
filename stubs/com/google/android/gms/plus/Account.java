/** Stand-in for Google Play services' Plus Account API: the signed-in account's name. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
	public String getAccountName(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
		return Plus.accountName;
	}
}
