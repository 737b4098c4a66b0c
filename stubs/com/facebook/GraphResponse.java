/** Stand-in for the Facebook SDK's GraphResponse: the JSON answer, null when the request failed. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return "GraphResponse{" + json + "}";
	}
}
