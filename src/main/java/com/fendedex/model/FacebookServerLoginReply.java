/*
 * Turns the server's Facebook login reply into a call to AppUtils.loginCallback on the UI thread.
 * A code of 1000 stores unid and location, copies each data field except pwd into the bundle and
 * reports success; every other outcome reports failure with a toast.
 */
package com.fendedex.model;

import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

final class FacebookServerLoginReply implements Runnable {
	private final JsonObject object;

	FacebookServerLoginReply(JsonObject object) {
		this.object = object;
	}

	@Override
	public final void run() {
		Bundle bundle = new Bundle();
		try {
			// A null reply, or one without a code, counts as a network failure.
			if (this.object == null) {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(AppUtils.activity, R.string.network_fail, Toast.LENGTH_LONG).show();
				return;
			}

			if (!this.object.has("code")) {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(AppUtils.activity, R.string.network_fail, Toast.LENGTH_LONG).show();
				return;
			}

			if ((this.object.has("code"))
					&& (this.object.get("code").getAsInt() == 1000)) {
				JsonObject data = this.object.get("data").getAsJsonObject();
				// A missing location is stored as null, but a missing unid or data object throws
				// and lands in the catch.
				AppUtils.setUnid(data.get("unid").getAsString());
				AppUtils.setLocation(data.has("location") ? data.get("location")
						.getAsString() : null);
				Iterator<Map.Entry<String, JsonElement>> iterator = data.entrySet()
						.iterator();

				while (true) {
					if (!iterator.hasNext()) {
						AppUtils.loginCallback.callback(true, bundle);
						return;
					}

					Map.Entry<String, JsonElement> entry = iterator.next();
					// the password is not passed on
					if (entry.getKey().equalsIgnoreCase("pwd"))
						continue;

					// Each data value must be a primitive; a nested object makes getAsString
					// throw, which sends control to the catch with a partly filled bundle.
					bundle.putString(entry.getKey(), entry.getValue()
							.getAsString());
				}
			}

			// For example, code 1002 with codeValue "X" shows getCodeMessage("X") followed by
			// "(1002)".
			if (!this.object.has("codeValue")) {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(AppUtils.activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
			} else {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(
						AppUtils.activity,
						AppUtils.getCodeMessage(this.object.get("codeValue").getAsString())
								+ "("
								+ this.object.get("code").getAsInt()
								+ ")", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			AppUtils.loginCallback.callback(false, bundle);
			AppUtils.logger.warn("Exception", e);
			Toast.makeText(AppUtils.activity, R.string.unknown_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
}
