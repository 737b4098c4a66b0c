/*
 * Reports a failed login with an empty bundle when Facebook returned no user, and shows the
 * failure toast.
 */
package com.fendedex.model;

import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

final class NoFacebookUser implements Runnable {
	@Override
	public final void run() {
		AppUtils.loginCallback.callback(false, new Bundle());
		Toast.makeText(AppUtils.activity, R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
	}
}
