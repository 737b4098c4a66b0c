/*
 * Connects to Tapjoy at construction and, once the connection succeeds, creates and requests one
 * placement per name, registers itself for currency, view and video events and asks for the
 * currency balance. Showing content reports onAdShown, and dismissing reports onAdClosed, then
 * refreshes the balance and requests new content. Balance and spend callbacks form a loop: a
 * positive balance is spent in full, and the spend response credits the difference through
 * AdManager.addReward and asks for the balance again. currencyBalance is the state those two
 * callbacks share, and each guards it by synchronizing on it.
 */
package com.fendedex.model;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJOffersListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TapjoyAdapter implements TJSpendCurrencyListener,
		TJGetCurrencyBalanceListener, TJConnectListener,
		TJEarnedCurrencyListener, TJOffersListener, TJViewListener,
		TJPlacementListener, TJVideoListener {

	private static final Logger log = LoggerFactory
			.getLogger(TapjoyAdapter.class);

	private Activity activity;
	private String[] placementNames;
	/**
	 * Empty until onConnectSuccess, so before that isAdReady returns false and startAd does
	 * nothing.
	 */
	private Map<String, TJPlacement> placements = new TreeMap<String, TJPlacement>();
	/**
	 * Last balance the SDK reported; the spend response subtracts its amount from this value.
	 */
	private AtomicInteger currencyBalance = new AtomicInteger(0);

	protected TapjoyAdapter(Activity activity, String appId,
			String... placementNames) {
		this.activity = activity;
		this.placementNames = placementNames;
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// The application context rather than the activity goes to connect; the activity is kept
		// for creating placements later.
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
		Tapjoy.connect(activity.getApplicationContext(), appId, connectFlags,
				this);
	}

	public static void onActivityStart(Activity activity) {
		Tapjoy.onActivityStart(activity);
	}

	public static void onActivityStop(Activity activity) {
		Tapjoy.onActivityStop(activity);
	}

	public final boolean isAdReady(String adId) {
		// Unknown or not-yet-created placement ids count as not ready.
		TJPlacement tjPlacement = placements.get(adId);
		if (tjPlacement == null) {
			return false;
		}
		return tjPlacement.isContentReady();
	}

	public final void startAd(String adId) {
		log.info("Tapjoy startAd() adid:{}", adId);
		TJPlacement tjPlacement = placements.get(adId);
		// showContent is called without checking readiness; the readiness flags are only logged.
		if (tjPlacement != null) {
			log.info(
					"Tapjoy start tjPlacement:{} isContentAvailable:{} isContentReady:{}",
					tjPlacement.getName(), tjPlacement.isContentAvailable(),
					tjPlacement.isContentReady());
			tjPlacement.showContent();
		}
	}

	@Override
	public void onConnectFailure() {
		log.warn("Tapjoy onConnectFailure()");
	}

	@Override
	public void onConnectSuccess() {
		log.info("Tapjoy onConnectSuccess()");
		// Placements are created only here, after the connection, with this object as their
		// listener.
		for (String placementName : placementNames) {
			TJPlacement tjPlacement = new TJPlacement(activity, placementName,
					this);
			placements.put(placementName, tjPlacement);
			tjPlacement.requestContent();
		}
		Tapjoy.setEarnedCurrencyListener(this);
		Tapjoy.setTapjoyViewListener(this);
		Tapjoy.setVideoListener(this);
		// Starts the balance-and-spend cycle handled in onGetCurrencyBalanceResponse.
		Tapjoy.getCurrencyBalance(this);
	}

	@Override
	public void onContentDismiss(TJPlacement tjPlacement) {
		log.info("Tapjoy onContentDismiss() tjPlacement:{}",
				tjPlacement.getName());
		// Pairs with onAdShown() in onContentShow. After the dismiss the balance is refetched and
		// the next content is requested, so the placement can become ready again.
		AdManager.getInstance().onAdClosed();
		Tapjoy.getCurrencyBalance(this);
		tjPlacement.requestContent();
	}

	@Override
	public void onContentReady(TJPlacement tjPlacement) {
		log.info("Tapjoy onContentReady() tjPlacement:{}", tjPlacement.getName());
	}

	@Override
	public void onContentShow(TJPlacement tjPlacement) {
		log.info("Tapjoy onContentShow() tjPlacement:{}", tjPlacement.getName());
		AdManager.getInstance().onAdShown();
	}

	@Override
	public void onEarnedCurrency(String currencyName, int amount) {
		// Earned currency is only logged; crediting happens through the balance and spend
		// callbacks.
		log.info("Tapjoy onEarnedCurrency() currencyName:{},amount:{}",
				currencyName, amount);
	}

	@Override
	public synchronized void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		synchronized (currencyBalance) {
			log.info(
					"Tapjoy onGetCurrencyBalanceResponse() currency_name:{} currency_name:{}",
					currencyName, balance);
			// Example: a balance of 50 is stored and all 50 is spent; a balance of 0 is stored and
			// nothing is spent.
			currencyBalance.set(balance);
			// spend the whole balance so it can be turned into an in-app reward
			if (currencyBalance.get() > 0) {
				Tapjoy.spendCurrency(balance, this);
			}
		}
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		log.info("Tapjoy onGetCurrencyBalanceResponseFailure() error:{}", error);
	}

	@Override
	public void onOffersResponse() {
		log.info("Tapjoy onOffersResponse()");
	}

	@Override
	public void onOffersResponseFailure(String failure) {
		log.info("Tapjoy onOffersResponseFailure() failure:{}", failure);
	}

	@Override
	public void onPurchaseRequest(TJPlacement tjPlacement,
			TJActionRequest tjActionRequest, String productId) {
		log.info(
				"Tapjoy onPurchaseRequest() tjPlacement:{},tjActionRequest:{},productId:{}",
				tjPlacement.getName(), tjActionRequest, productId);
	}

	@Override
	public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
		log.error("Tapjoy tjPlacement:{} fail:{}", tjPlacement.getName(),
				tjError.message);
	}

	@Override
	public void onRequestSuccess(TJPlacement tjPlacement) {
		// Stores the instance the SDK reports under its name, replacing the one made in
		// onConnectSuccess when they differ.
		placements.put(tjPlacement.getName(), tjPlacement);
		log.info("Tapjoy onRequestSuccess() {} {}", tjPlacement.getName(),
				tjPlacement.isContentAvailable());
	}

	@Override
	public void onRewardRequest(TJPlacement tjPlacement,
			TJActionRequest tjActionRequest, String itemId, int quantity) {
		log.info(
				"Tapjoy onRewardRequest() tjPlacement:{},tjActionRequest:{},itemId:{},quantity:{}",
				tjPlacement.getName(), tjActionRequest, itemId, quantity);
	}

	@Override
	public void onSpendCurrencyResponse(String currencyName, int amount) {

		synchronized (currencyBalance) {
			log.info(
					"Tapjoy onSpendCurrencyResponse() currency_name:{} value:{}",
					currencyName, amount);
			// Worked case: a stored balance of 50 and a reported amount of 0 credit 50; if the
			// amount exceeds the stored balance nothing is credited. The balance is requested
			// again either way.
			int reward = currencyBalance.get() - amount;
			if (reward >= 0) {
				AdManager.getInstance().addReward(currencyBalance.get() - amount);
			}
			Tapjoy.getCurrencyBalance(this);
		}

	}

	@Override
	public void onSpendCurrencyResponseFailure(String error) {
		log.info("Tapjoy onSpendCurrencyResponseFailure() error:{}", error);
	}

	@Override
	public void onVideoComplete() {
		log.info("Tapjoy onVideoComplete()");
	}

	@Override
	public void onVideoError(int statusCode) {
		log.info("Tapjoy onVideoError() error:{}", statusCode);
	}

	@Override
	public void onVideoStart() {
		log.info("Tapjoy onVideoStart()");
	}

	@Override
	public void onViewDidClose(int viewType) {
		log.info("Tapjoy onViewDidClose() viewType:{}", viewType);

	}

	@Override
	public void onViewDidOpen(int viewType) {
		log.info("Tapjoy onViewDidOpen() viewType:{}", viewType);

	}

	@Override
	public void onViewWillClose(int viewType) {
		log.info("Tapjoy onViewWillClose() viewType:{}", viewType);
	}

	@Override
	public void onViewWillOpen(int viewType) {
		log.info("Tapjoy onViewWillOpen() viewType:{}", viewType);
	}
}
