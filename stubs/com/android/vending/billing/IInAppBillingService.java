// Stand-in for the Google Play in-app billing service (com.android.vending.billing.IInAppBillingService)
// and its buy screen. Billing is supported; the buy screen answers at once through the activity's
// onActivityResult: cancelled, unless a test called setPaid(true). A test may also leave an owned,
// unconsumed purchase with addOwned(sku, payload).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IInAppBillingService {
	private static boolean paid;
	private static int next;
	/** Owned purchases by token: {sku, json, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<>();
	private final String packageName;

	/** Test hook: whether the buy screen pays. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Test hook: an owned purchase that is not consumed yet. */
	public static synchronized void addOwned(String packageName, String sku, String payload) {
		newPurchase(packageName, sku, payload);
	}

	private static synchronized String[] newPurchase(String packageName, String sku, String payload) {
		int n = ++next;
		JsonObject json = new JsonObject();
		json.addProperty("orderId", "GPA." + n);
		json.addProperty("packageName", packageName);
		json.addProperty("productId", sku);
		json.addProperty("purchaseTime", System.currentTimeMillis());
		json.addProperty("purchaseState", 0);
		json.addProperty("developerPayload", payload);
		json.addProperty("purchaseToken", "token-" + n);
		String[] p = { sku, json.toString(), "signature-" + n };
		owned.put("token-" + n, p);
		return p;
	}

	/** Binding to the service: the stand-in is always there. */
	public static IInAppBillingService bind(Context context) {
		return new IInAppBillingService(context.getPackageName());
	}

	private IInAppBillingService(String packageName) {
		this.packageName = packageName;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return this.packageName.equals(packageName) ? 0 : 3;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), sigs = new ArrayList<>();
		synchronized (IInAppBillingService.class) {
			for (String[] p : owned.values()) {
				skus.add(p[0]);
				data.add(p[1]);
				sigs.add(p[2]);
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (IInAppBillingService.class) {
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}
	}

	/** The buy screen: answers through activity.onActivityResult(requestCode, ...). */
	public void startBuy(Activity activity, int requestCode, String sku, String payload) {
		Intent data = new Intent();
		int result = Activity.RESULT_CANCELED;
		if (paid) {
			String[] p = newPurchase(packageName, sku, payload);
			data.putExtra("INAPP_PURCHASE_DATA", p[1]);
			data.putExtra("INAPP_DATA_SIGNATURE", p[2]);
			result = Activity.RESULT_OK;
		}
		data.putExtra("RESPONSE_CODE", paid ? 0 : 1);
		int resultCode = result;
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, requestCode, resultCode, data);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
