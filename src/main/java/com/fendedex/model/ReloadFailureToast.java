/*
 * Shows a failure message as a long toast and then cancels the given progress dialog. Both calls
 * work on views, so the runnable belongs on the UI thread.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

final class ReloadFailureToast implements Runnable {
	private final Activity activity;
	private final String message;
	private final ProgressDialog dialog;

	ReloadFailureToast(Activity activity,
			String message, ProgressDialog dialog) {
		this.activity = activity;
		this.message = message;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Shows the message long, then closes the progress dialog.
		Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
		this.dialog.cancel();
	}
}
