/*
 * Closes the progress dialog, then either reports a failed download to the callback when no server
 * config arrived, or opens DownloadActivity.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

final class DownloadPageOpener implements Runnable {
	private final AdRuntimeConfig config;
	private final ProgressDialog dialog;
	private final RecDownloadCallback callback;
	private final Activity activity;

	DownloadPageOpener(AdRuntimeConfig config,
			ProgressDialog dialog,
			RecDownloadCallback callback, Activity activity) {
		this.config = config;
		this.dialog = dialog;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public final void run() {
		AppUtils.logger.info("serverAppinfo:{}", this.config);
		this.dialog.cancel();
		// A null config is the only path that calls the callback; the activity path passes no
		// extras and does not report back.
		if (this.config == null) {
			AppUtils.logger.info("download ret 1");
			this.callback.receive(false, null);
		} else {
			Intent intent = new Intent(this.activity, DownloadActivity.class);
			this.activity.startActivity(intent);
		}
	}
}
