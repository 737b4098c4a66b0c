// Stand-in for the Unity Ads SDK (com.unity3d.ads.android): only what UnityAdsAdapter calls.
package com.unity3d.ads.android.video;

import android.media.MediaPlayer;
import android.view.View;

import com.unity3d.ads.android.webapp.UnityAdsWebData;

public interface IUnityAdsVideoPlayerListener {
	void onCompletion(MediaPlayer mp);

	void onEventPositionReached(UnityAdsWebData.UnityAdsVideoPosition position);

	void onVideoPlaybackStarted();

	void onVideoPlaybackError();

	void onVideoSkip();

	void onVideoHidden();

	void onBackButtonClicked(View view);
}
