/*
 * Serializes the Google friend list with Gson, caches it under a per-user Google preference key
 * and uploads it with the signed-in Google id; the reply is only logged.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

final class GoogleFriendsUpload implements Runnable {
	private final List friends;

	GoogleFriendsUpload(List friends) {
		this.friends = friends;
	}

	@Override
	public final void run() {
		try {
			String json = new Gson().toJson(this.friends);
			AppUtils.logger.info("upload friends:{}", json);
			AppUtils.savePreference("FRIEND_STATUS_" + AppUtils.getUnid() + "_"
					+ LoginProvider.GOOGLE.getValue(), json);
			JsonObject reply = ApiRequests.uploadFriends(
					AppUtils.googleCalls.loadMe().getId(), json);
			AppUtils.logger.info("upload friend result:{}", reply);
		} catch (Exception e) {
			AppUtils.logger.warn("Exception", e);
		}
	}
}
