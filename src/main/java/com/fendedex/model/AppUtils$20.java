package com.fendedex.model;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

final class AppUtils$20 implements GraphRequest.GraphJSONObjectCallback {
	@Override
	public final void onCompleted(JSONObject object, GraphResponse response) {
		AppUtils.logger.info("facebook user:{}", object);
		// A null user means the Graph request failed. Otherwise the server login runs on the
		// executor rather than on this callback's thread.
		if (object == null)
			AppUtils.activity.runOnUiThread(new AppUtils$20$1());
		else
			AppUtils.getExecutor().execute(new AppUtils$20$2(object));
	}
}
