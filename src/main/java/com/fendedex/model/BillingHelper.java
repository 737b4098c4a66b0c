/*
 * Wraps the in-app billing service for one app context. startSetup must succeed before any other
 * call, because it is the only place the service is bound and kept. Inventory queries and
 * consumption post their listener calls through the main-looper handler. The buy flow is split in
 * two: launchPurchaseFlow stores the listener, and the activity must forward its result to
 * handleActivityResult, which calls that listener once.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Google Play in-app billing through the billing service: setup, owned purchases, consuming and the
 * buy flow, whose result comes back through the activity's onActivityResult (request 10001).
 * Queries and consumption run on their own thread and answer on the main thread.
 */
public class BillingHelper {
	static final Logger logger = LoggerFactory.getLogger(BillingHelper.class);
	static final int API_VERSION = 3;
	static final int REQUEST_CODE = 10001;
	static final int USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int BAD_RESPONSE = -1002;

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private final Context context;
	/**
	 * Bound to the main looper, so listeners called from worker threads run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private PurchaseListener purchaseListener;
	private boolean debugLog;

	public BillingHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private void log(String msg) {
		if (debugLog)
			logger.debug(msg);
	}

	public void startSetup(SetupListener listener) {
		// A failed bind counts as BILLING_UNAVAILABLE (3). Any nonzero response drops the service,
		// so launchPurchaseFlow later answers "Billing not set up".
		service = IInAppBillingService.bind(context);
		int response = service == null ? BILLING_UNAVAILABLE
				: service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
		if (response != 0)
			service = null;
		log("Billing setup: " + response);
		// The setup listener is called at once on the caller's thread, not through the handler.
		listener.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful" : "Billing unavailable"));
	}

	public void queryInventoryAsync(List<String> moreSkus, InventoryListener listener) {
		log("Querying owned items, more skus: " + moreSkus);
		new Thread(() -> {
			Inventory inventory = new Inventory();
			BillingResult result;
			// Any runtime failure, such as a null service before setup or missing lists, becomes
			// BAD_RESPONSE (-1002) with an empty inventory.
			try {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
				int response = owned.getInt("RESPONSE_CODE");
				if (response == 0) {
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The data and signature lists are paired by index, and purchases are keyed by
					// sku.
					for (int i = 0; i < data.size(); i++) {
						Purchase p = new Purchase(data.get(i), sigs.get(i));
						inventory.purchases.put(p.sku, p);
					}
				}
				result = new BillingResult(response, "Inventory refresh");
			} catch (RuntimeException e) {
				result = new BillingResult(BAD_RESPONSE, "Inventory refresh failed: " + e);
			}
			// The lambda needs an effectively final copy of result.
			BillingResult finalResult = result;
			handler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
		}).start();
	}

	public void consumeAsync(Purchase purchase, ConsumeListener listener) {
		new Thread(() -> {
			// A purchase without a token is answered with BAD_RESPONSE, and the service is not
			// called.
			int response = purchase.token == null ? BAD_RESPONSE
					: service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
			log("Consumed " + purchase.sku + ": " + response);
			handler.post(() -> listener.onConsumeFinished(purchase, new BillingResult(response, "Consume " + purchase.sku)));
		}).start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener, String payload) {
		if (service == null) {
			listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing not set up"), null);
			return;
		}
		log("Buying " + sku);
		// Only one flow is tracked; a second launch before the result arrives replaces the first
		// listener.
		purchaseListener = listener;
		service.startBuy(activity, REQUEST_CODE, sku, payload);
	}

	/** Takes the buy screen's result; false when it is not one. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || purchaseListener == null)
			return false;
		// The listener is cleared before use, so a repeated result with the same request code
		// returns false.
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		// A missing RESPONSE_CODE extra reads as 0 (success). A null intent gives -1002.
		int response = data == null ? BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = null;
		// Cancelling with response 0 becomes USER_CANCELED (1). Any other pairing keeps the
		// service's response and passes a null purchase.
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// A result of OK without purchase data or a signature is reported as BAD_RESPONSE.
			if (json == null || signature == null)
				response = BAD_RESPONSE;
			else
				purchase = new Purchase(json, signature);
		} else if (resultCode == Activity.RESULT_CANCELED && response == 0) {
			response = USER_CANCELED;
		}
		listener.onPurchaseFinished(new BillingResult(response, purchase != null ? "Purchase successful" : "Purchase failed"), purchase);
		return true;
	}
}
