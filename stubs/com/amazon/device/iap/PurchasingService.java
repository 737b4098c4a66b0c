// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap.PurchasingService).
// Answers each request through the registered listener on the main thread. A user is always
// signed in; a purchase fails unless a test calls setPaid(true).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	private static PurchasingListener listener;
	private static boolean paid;
	private static final UserData USER = new UserData("amzn-user");

	/** Test hook: whether purchases succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static RequestId getUserData() {
		RequestId id = new RequestId();
		post(() -> listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
		return id;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		RequestId id = new RequestId();
		post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)));
		return id;
	}

	/**
	 * The SKUs are ignored and the answer always succeeds with no product data, unlike the SDK,
	 * which answers for the requested SKUs.
	 */
	public static RequestId getProductData(Set<String> skus) {
		RequestId id = new RequestId();
		post(() -> listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL)));
		return id;
	}

	public static RequestId purchase(String sku) {
		RequestId id = new RequestId();
		boolean ok = paid;
		post(() -> listener.onPurchaseResponse(new PurchaseResponse(id,
				ok ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED,
				ok ? new Receipt("receipt-" + id, sku) : null, USER)));
		return id;
	}

	/**
	 * Does nothing in this stub; the SDK reports the fulfillment to Amazon.
	 */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
	}

	private static void post(Runnable r) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(r);
	}
}
