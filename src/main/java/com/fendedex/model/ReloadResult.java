/*
 * Finishes a reload by logging the result only on success, closing the progress dialog, then
 * passing the success flag and message to the callback.
 */
package com.fendedex.model;

import android.app.ProgressDialog;

import com.google.gson.JsonObject;

final class ReloadResult implements Runnable {
	private final boolean success;
	private final JsonObject result;
	private final ProgressDialog dialog;
	private final ResultCallback callback;
	private final String message;

	ReloadResult(boolean success, JsonObject result,
			ProgressDialog dialog,
			ResultCallback callback, String message) {
		this.success = success;
		this.result = result;
		this.dialog = dialog;
		this.callback = callback;
		this.message = message;
	}

	@Override
	public final void run() {
		if (this.success)
			AppUtils.logger.info("reload:{}", this.result);
		// The dialog is closed before the callback runs, and the result object never reaches the
		// callback.
		this.dialog.cancel();
		this.callback.callback(this.success, this.message);
	}
}
