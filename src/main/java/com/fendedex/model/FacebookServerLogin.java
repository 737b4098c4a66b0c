/*
 * Logs in to the server with the Facebook user's id, name and current access token, and runs the
 * reply or an error runnable on AppUtils.activity's UI thread.
 */
package com.fendedex.model;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.json.JSONObject;

final class FacebookServerLogin implements Runnable {
	private final JSONObject object;

	FacebookServerLogin(JSONObject object) {
		this.object = object;
	}

	@Override
	public final void run() {
		try {
			if (AppUtils.logger.isDebugEnabled())
				AppUtils.logger.debug("$Runnable.run() - start");
			JsonObject json = ApiRequests.facebookLogin(this.object.getString("id"),
					this.object.getString("name"), AccessToken
							.getCurrentAccessToken().getToken());
			AppUtils.activity.runOnUiThread(new FacebookServerLoginReply(json));
			if (AppUtils.logger.isDebugEnabled()) {
				AppUtils.logger.debug("$Runnable.run() - end");
			}
		} catch (Exception e) {
			// A missing id or name, a null access token or a failed request all end here as a
			// login failure.
			AppUtils.logger.warn("Exception", e);
			AppUtils.activity.runOnUiThread(new FacebookServerLoginError());
		}
	}
}
