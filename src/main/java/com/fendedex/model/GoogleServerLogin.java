/*
 * Sends the Google account id, display name, email and device id to the server, then runs the
 * reply or error runnable on the listener activity's UI thread.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class GoogleServerLogin implements Runnable {
	/**
	 * Package-visible so that the reply and error runnables can reach the listener's activity.
	 */
	final AppUtils.GoogleListener outer;

	private final GoogleCalls.GoogleAccount account;

	GoogleServerLogin(AppUtils.GoogleListener listener,
			GoogleCalls.GoogleAccount account) {
		this.outer = listener;
		this.account = account;
	}

	@Override
	public final void run() {
		try {
			JsonObject result = ApiRequests.googleLogin(
					this.account.getId(), this.account.getDisplayName(),
					this.account.getEmail(), AppUtils.getDeviceId());
			this.outer.activity.runOnUiThread(new GoogleServerLoginReply(this, result));
		} catch (Exception e) {
			AppUtils.logger.warn("Exception", e);
			this.outer.activity.runOnUiThread(new GoogleServerLoginError(this));
		}
	}
}
