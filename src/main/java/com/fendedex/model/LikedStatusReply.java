/*
 * Sets the liked flag on the status from the server's data array and passes the status on to the
 * wrapped callback in both branches.
 */
package com.fendedex.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class LikedStatusReply implements ArgCallback {
	private final ArgCallback callback;
	private final FbLikedStatus status;

	LikedStatusReply(ArgCallback callback,
			FbLikedStatus status) {
		this.callback = callback;
		this.status = status;
	}

	public final void callback(Object result) {
		boolean liked = false;
		JsonObject json = (JsonObject) result;
		AppUtils.logger.info("queryLikedStatus ret:{}", json);
		if (json != null && json.has("data")) {
			liked = true;
		}
		// Each entry overwrites the flag and the loop stops on a match: for status id "b" and data
		// [a, b] the flag goes false then true, while an empty array leaves it unchanged.
		if (liked) {
			Iterator<JsonElement> iterator = json.getAsJsonArray("data")
					.iterator();
			// stops at the first entry whose id matches
			while (iterator.hasNext()) {
				JsonObject obj = iterator.next().getAsJsonObject();
				this.status.setLiked(obj.get("id").getAsString().equals(this.status.getId()));
				if (this.status.isLiked()) {
					break;
				}
			}
			this.callback.callback(this.status);
		} else {
			this.callback.callback(this.status);
		}
	}
}
