package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

final class ReloadFailureToast implements Runnable {
	private final Activity activity;
	private final String message;
	private final ProgressDialog dialog;

	ReloadFailureToast(Activity act,
			String m, ProgressDialog dia) {
		this.activity = act;
		this.message = m;
		this.dialog = dia;
	}

	@Override
	public final void run() {
		// Shows the message long (1 is Toast.LENGTH_LONG), then closes the progress dialog.
		Toast.makeText(this.activity, this.message, 1).show();
		this.dialog.cancel();
	}
}
