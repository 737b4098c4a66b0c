// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * Connects at once when given an app id and keeps the user's currency balance in memory: each
 * watched video earns PER_VIEW.
 */
public class Tapjoy {
	static final String CURRENCY = "coins";
	/** Currency one watched video earns. */
	private static final int PER_VIEW = 10;
	/** The activity of the running session; null when stopped. */
	public static Activity activity;
	static boolean connected;
	private static int balance;
	private static TJEarnedCurrencyListener earnedListener;
	private static TJViewListener viewListener;
	private static TJVideoListener videoListener;

	public static boolean connect(Context context, String appId, Hashtable<String, Object> flags,
			TJConnectListener listener) {
		connected = appId != null && !appId.trim().isEmpty();
		if (connected) {
			listener.onConnectSuccess();
		} else {
			listener.onConnectFailure();
		}
		return connected;
	}

	public static void onActivityStart(Activity a) {
		activity = a;
	}

	public static void onActivityStop(Activity a) {
		if (activity == a) {
			activity = null;
		}
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener l) {
		earnedListener = l;
	}

	public static void setTapjoyViewListener(TJViewListener l) {
		viewListener = l;
	}

	public static void setVideoListener(TJVideoListener l) {
		videoListener = l;
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener l) {
		l.onGetCurrencyBalanceResponse(CURRENCY, balance);
	}

	/** Answers with the balance left after the spend. */
	public static void spendCurrency(int amount, TJSpendCurrencyListener l) {
		if (amount > balance) {
			l.onSpendCurrencyResponseFailure("balance too low");
			return;
		}
		balance -= amount;
		l.onSpendCurrencyResponse(CURRENCY, balance);
	}

	static void play() {
		if (viewListener != null) {
			viewListener.onViewWillOpen(1);
			viewListener.onViewDidOpen(1);
		}
		if (videoListener != null) {
			videoListener.onVideoStart();
			videoListener.onVideoComplete();
		}
		balance += PER_VIEW;
		if (earnedListener != null) {
			earnedListener.onEarnedCurrency(CURRENCY, PER_VIEW);
		}
		if (viewListener != null) {
			viewListener.onViewWillClose(1);
			viewListener.onViewDidClose(1);
		}
	}
}
