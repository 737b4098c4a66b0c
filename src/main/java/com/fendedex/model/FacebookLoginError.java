package com.fendedex.model;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

final class FacebookLoginError implements Runnable {
	private final Activity activity;

	FacebookLoginError(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Fails the login with an empty bundle, then shows the Facebook failure text.
		AppUtils.loginCallback.callback(false, new Bundle());
		Toast.makeText(this.activity, R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
	}
}
