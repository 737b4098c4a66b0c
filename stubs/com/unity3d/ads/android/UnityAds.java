// Stand-in for the Unity Ads SDK (com.unity3d.ads.android): only what UnityAdsAdapter calls.
package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Set up by init with a game id; an ad can then be shown, which plays the video (skipped when a test
 * set skip) and fires show, completion and hide into the listener.
 */
public class UnityAds {
	/** Test hook: the viewer skips the video. */
	public static boolean skip;
	/** The activity ads show over, as last given by init or changeActivity. */
	public static Activity activity;
	private static boolean debugMode, testMode;
	private static IUnityAdsListener listener;

	public static boolean init(Activity a, String gameId, IUnityAdsListener l) {
		listener = gameId == null || gameId.trim().isEmpty() ? null : l;
		activity = a;
		if (listener == null) {
			l.onFetchFailed();
			return false;
		}
		l.onFetchCompleted();
		return true;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static void changeActivity(Activity a) {
		activity = a;
	}

	public static boolean canShow() {
		return listener != null && activity != null;
	}

	public static boolean show() {
		if (!canShow()) {
			return false;
		}
		IUnityAdsListener l = listener;
		l.onShow();
		l.onVideoStarted();
		l.onVideoCompleted(testMode ? "test" : "rewardedVideo", skip);
		l.onHide();
		return true;
	}
}
