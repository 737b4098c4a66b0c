/**
 * Stand-in for the Facebook SDK's LoginManager. Sign-in answers at once: success with the user a
 * test or the start command signed in (AccessToken.setCurrentAccessToken); with none, the error a
 * test set with setError, else cancelled.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();
	private static volatile FacebookException error;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public static void setError(FacebookException e) {
		error = e;
	}

	public void registerCallback(FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null)
			callback.onSuccess(new LoginResult(token));
		else if (error != null)
			callback.onError(error);
		else
			callback.onCancel();
	}
}
