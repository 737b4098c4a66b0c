/*
 * Resumes a purchase after login: success starts payment for the stored product and order, while
 * failure reports an unpaid result to the pay listener if one is set.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Bundle;

final class PayAfterLogin implements LoginCallback {

	private final Activity activity;
	private final String productId;
	private final String orderId;

	PayAfterLogin(Activity activity, String productId,
			String orderId) {
		this.activity = activity;
		this.productId = productId;
		this.orderId = orderId;
	}

	@Override
	public final void callback(boolean success, Bundle args) {
		if (success) {
			AppUtils.startPay(this.activity, this.productId, this.orderId);
		} else {
			if (AppUtils.payListener != null)
				AppUtils.payListener.onPayResult(false, this.productId, this.orderId, null);
		}
	}
}
