// Stand-in for the Unity Ads SDK (com.unity3d.ads.android): only what UnityAdsAdapter calls.
package com.unity3d.ads.android.webapp;

public class UnityAdsWebData {
	public enum UnityAdsVideoPosition {
		Start, FirstQuartile, MidPoint, ThirdQuartile, End
	}
}
