/**
 * Stand-in for the Facebook SDK's GraphRequest. It answers from the Graph data that a test or the
 * start command sets per path with setGraphData ("me", "me/friends", "me/likes"); without a token
 * or data the response holds no JSON (a failed request). Callbacks come on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private static final Map<String, JSONObject> DATA = new ConcurrentHashMap<>();

	private final AccessToken token;
	private final String path;
	private final Callback callback;

	private GraphRequest(AccessToken token, String path, Callback callback) {
		this.token = token;
		this.path = path;
		this.callback = callback;
	}

	public static void setGraphData(String path, JSONObject json) {
		if (json == null)
			DATA.remove(path);
		else
			DATA.put(path, json);
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
		return new GraphRequest(token, path, callback);
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, "me", r -> callback.onCompleted(r.getJSONObject(), r));
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
		return new GraphRequest(token, "me/friends", r -> callback.onCompleted(
				r.getJSONObject() == null ? null : r.getJSONObject().optJSONArray("data"), r));
	}

	public void executeAsync() {
		JSONObject json = token == null ? null : DATA.get(path);
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(json)));
	}
}
