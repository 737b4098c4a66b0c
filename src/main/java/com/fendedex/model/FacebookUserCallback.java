/*
 * Receives the Facebook Graph user: with no user it reports failure on the UI thread, otherwise it
 * starts the server login on the executor.
 */
package com.fendedex.model;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

final class FacebookUserCallback implements GraphRequest.GraphJSONObjectCallback {
	@Override
	public final void onCompleted(JSONObject object, GraphResponse response) {
		AppUtils.logger.info("facebook user:{}", object);
		if (object == null)
			AppUtils.activity.runOnUiThread(new NoFacebookUser());
		else
			AppUtils.getExecutor().execute(new FacebookServerLogin(object));
	}
}
