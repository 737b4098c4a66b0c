/*
 * Reports a failed Google sign-in: tells the game's login callback of the failure, then shows a
 * long toast on the owner's activity.
 */
package com.fendedex.model;

import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

final class GoogleServerLoginError implements Runnable {
	private final GoogleServerLogin owner;

	GoogleServerLoginError(GoogleServerLogin owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// A failure passes an empty bundle, with no account fields.
		AppUtils.loginCallback.callback(false, new Bundle());
		Toast.makeText(this.owner.outer.activity, R.string.google_login_fail, Toast.LENGTH_LONG).show();
	}
}
