/** Stand-in for Play Games' Snapshots API: the saved-games picker screen. */
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Only builds a plain intent with these extras; the client is ignored.
 */
public class Snapshots {
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAdd,
			boolean allowDelete, int maxSnapshots) {
		return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title)
				.putExtra("allowAdd", allowAdd).putExtra("allowDelete", allowDelete)
				.putExtra("maxSnapshots", maxSnapshots);
	}
}
