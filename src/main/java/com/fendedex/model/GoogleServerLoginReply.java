/*
 * Handles the server's Google login reply on the UI thread and reports it to
 * AppUtils.loginCallback, showing toasts on the listener's activity. Code 1000 stores unid and
 * location, copies every data field except pwd into the bundle and reports success; any other
 * reply, or any exception, reports failure with a toast.
 */
package com.fendedex.model;

import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

final class GoogleServerLoginReply implements Runnable {
	private GoogleServerLogin owner;
	private final JsonObject result;

	GoogleServerLoginReply(GoogleServerLogin owner,
			JsonObject result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void run() {
		Bundle bundle = new Bundle();
		try {
			// A null reply, or one without a code, is a network failure.
			if (this.result == null) {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(this.owner.outer.activity,
						R.string.network_fail, Toast.LENGTH_LONG).show();
				return;
			}

			if (!this.result.has("code")) {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(this.owner.outer.activity,
						R.string.network_fail, Toast.LENGTH_LONG).show();
				return;
			}

			if ((this.result.has("code"))
					&& (this.result.get("code").getAsInt() == 1000)) {
				JsonObject data = this.result.get("data").getAsJsonObject();
				// A missing unid or data object throws and is reported through the catch; a
				// missing location becomes null.
				AppUtils.setUnid(data.get("unid").getAsString());
				AppUtils.setLocation(data.has("location") ? data
						.get("location").getAsString() : null);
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
					// Non-primitive data values make getAsString throw, so the catch reports
					// failure even though some fields were already copied.
					bundle.putString(entry.getKey(), entry.getValue()
							.getAsString());
				}
			}

			// Reached only when the code is not 1000; for example, code 1003 with codeValue "Y"
			// shows getCodeMessage("Y") plus "(1003)".
			if (!this.result.has("codeValue")) {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(this.owner.outer.activity,
						R.string.unknown_fail, Toast.LENGTH_LONG).show();
			} else {
				AppUtils.loginCallback.callback(false, bundle);
				Toast.makeText(
						this.owner.outer.activity,
						AppUtils.getCodeMessage(this.result
								.get("codeValue").getAsString())
								+ "("
								+ this.result.get("code").getAsInt()
								+ ")", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			AppUtils.loginCallback.callback(false, bundle);
			AppUtils.logger.warn("Exception", e);
			Toast.makeText(this.owner.outer.activity,
					R.string.unknown_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
}
