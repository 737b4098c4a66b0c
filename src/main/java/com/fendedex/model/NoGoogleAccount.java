/*
 * Reports a failed login, passing a null bundle rather than an empty one.
 */
package com.fendedex.model;

final class NoGoogleAccount implements Runnable {
	@Override
	public final void run() {
		AppUtils.loginCallback.callback(false, null);
	}
}
