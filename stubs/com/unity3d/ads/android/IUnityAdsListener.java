// Stand-in for the Unity Ads SDK (com.unity3d.ads.android): only what UnityAdsAdapter calls.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onShow();

	void onHide();

	void onVideoStarted();

	void onVideoCompleted(String itemKey, boolean skipped);

	void onFetchCompleted();

	void onFetchFailed();
}
