/*
 * Serializes the Facebook friend list with Gson, caches it under a per-user Facebook preference
 * key, then uploads it; failures are only logged.
 */
package com.fendedex.model;

import com.google.gson.Gson;

import java.util.List;

final class FacebookFriendsUpload implements Runnable {
	private final List friends;
	private final String userId;

	FacebookFriendsUpload(List friends, String userId) {
		this.friends = friends;
		this.userId = userId;
	}

	public final void run() {
		try {
			String str = new Gson().toJson(this.friends);
			// The list is saved before the upload, so the cached copy stays even when the upload
			// throws.
			AppUtils.savePreference("FRIEND_STATUS_" + AppUtils.getUnid() + "_"
					+ LoginProvider.FACEBOOK.getValue(), str);
			ApiRequests.uploadFriends(this.userId, str);
		} catch (Exception e) {
			AppUtils.logger.warn("Exception", e);
		}
	}
}
