/*
 * Receives Amazon IAP callbacks for one FendeDexPayActivity. A purchase response is matched to its
 * order by removing its request id from the activity's requestOrderMap. On the SDK executor, the
 * receipt is then verified with the server up to three times, and it is marked fulfilled only for
 * a verified order. The outcome goes back to the UI thread, which cancels the progress dialog and
 * either shows the pay error or finishes the pay. A user-data response only reports success to
 * userCallback; product data and purchase updates are only logged.
 */
package com.fendedex.model;

import android.app.ProgressDialog;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Amazon IAP answers for the pay screen: a signed-in user makes the Amazon button usable
 * (userCallback), a purchase is verified by the server against the order it was made for.
 */
public class AmazonPurchasingListener implements PurchasingListener {
	static final Logger logger = LoggerFactory.getLogger(AmazonPurchasingListener.class);
	private final FendeDexPayActivity activity;
	private final ProgressDialog progressDialog;
	private final ArgCallback<Boolean> userCallback;

	public AmazonPurchasingListener(FendeDexPayActivity activity, ProgressDialog progressDialog,
			ArgCallback<Boolean> userCallback) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.userCallback = userCallback;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		logger.info("amazon user data: {}", response.getRequestStatus());
		userCallback.callback(response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL);
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		logger.info("amazon product data: {}", response.getRequestStatus());
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		logger.info("amazon purchase updates: {}", response.getRequestStatus());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// The entry is removed before the status check, so even a failed purchase drops it; an
		// unknown request id gives null and ends in the pay error.
		String orderId = activity.requestOrderMap.remove(response.getRequestId().toString());
		logger.info("amazon purchase {} for order {}", response.getRequestStatus(), orderId);
		if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL || orderId == null) {
			activity.showPayError();
			return;
		}
		Receipt receipt = response.getReceipt();
		String userId = response.getUserData().getUserId();
		AppUtils.getExecutor().execute(() -> {
			JsonObject result = null;
			// Retries only while the reply is null, which is how ApiRequests reports a failed
			// request; a server reply carrying an error code is not retried.
			for (int i = 3; i > 0 && result == null; i--)
				result = ApiRequests.verifyAmazonPurchase(receipt.getReceiptId(), userId, orderId);
			OrderData order = AppUtils.isSuccess(result) ? OrderData.fromJson(result.getAsJsonObject("data")) : null;
			// signedData stays null when the verified reply lacks it, and finishPay passes it on
			// as it is.
			String signedData = order != null && result.has("signedData") ? result.get("signedData").getAsString() : null;
			// Fulfilment is sent from the worker thread before the UI update, and only for a
			// receipt the server verified.
			if (order != null)
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			activity.runOnUiThread(() -> {
				progressDialog.cancel();
				if (order == null)
					activity.showPayError();
				else
					AppUtils.finishPay(activity, true, order.productId, order.payload, signedData);
			});
		});
	}
}
