// Stand-in for the MOL payment SDK (com.mol.payment.MOLPayment). pay() answers through the
// listener on the main thread with the request's fields; the result is "A10000" (paid) only after
// a test calls setPaid(true), else "A10001" (cancelled).
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MOLPayment {
	private static boolean paid;
	private static boolean testMode;

	/** Test hook: whether payments succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void setTestMode(boolean value) {
		testMode = value;
	}

	public MOLPayment(Context context, String merchantId, String verifyKey) {
	}

	public void pay(Activity activity, Bundle data, PaymentListener listener) {
		Bundle response = new Bundle();
		response.putString("result", paid ? "A10000" : "A10001");
		response.putString("referenceId", data.getString("referenceId"));
		response.putString("amount", String.valueOf(data.getLong("amount")));
		response.putString("currencyCode", data.getString("currencyCode"));
		response.putString("customerId", data.getString("customerId"));
		response.putString("testMode", String.valueOf(testMode));
		new Handler(Looper.getMainLooper()).post(() -> listener.onBack(paid ? 1 : 0, response));
	}
}
