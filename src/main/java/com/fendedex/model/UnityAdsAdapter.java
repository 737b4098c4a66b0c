/*
 * Backs an AdProvider with Unity Ads: the SDK is initialised with the game id and this object as
 * listener, readiness and showing map to canShow and show, and the adapter tracks the current
 * activity across resumes. onShow and onHide report shown and closed to AdManager, onHide also
 * re-initialises the SDK, and a video completed without skipping adds AdReward's amount through
 * AdManager. The other callbacks only log.
 */
package com.fendedex.model;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.video.IUnityAdsVideoPlayerListener;
import com.unity3d.ads.android.webapp.UnityAdsWebData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UnityAdsAdapter extends AdProvider implements IUnityAdsListener,
		IUnityAdsVideoPlayerListener  {
	private static final Logger log = LoggerFactory
			.getLogger(UnityAdsAdapter.class);
	/**
	 * Kept for the re-initialisation in onHide.
	 */
	private String gameId;
	private Activity activity;

	public UnityAdsAdapter(Activity activity, String gameId) {
		super();
		this.activity = activity;
		this.gameId = gameId;
		if (log.isInfoEnabled()) {
			log.info("UnityAds:{}", gameId);
		}
		UnityAds.init(activity, gameId, this);
		// SDK debug and test mode both follow AdManager's debug setting and are set after init.
		UnityAds.setDebugMode(AdManager.getInstance().isDebugMode());
		UnityAds.setTestMode(AdManager.getInstance().isDebugMode());
	}

	@Override
	public final boolean isAdReady() {
		if (log.isDebugEnabled()) {
			log.debug("isAdAppEnabled()");
		}
		// Readiness is whatever the SDK reports at call time; nothing is cached here.
		return UnityAds.canShow();
	}

	@Override
	public final void showAd() {
		if (log.isDebugEnabled()) {
			log.debug("startAdAppShow()");
		}
		// show() is called unconditionally; isAdReady is the separate check.
		UnityAds.show();
	}

	@Override
	public final void onActivityResume(Activity activity) {
		if (log.isDebugEnabled()) {
			log.debug("onActivityResume()");
		}
		// Gives the SDK the current activity after a resume, and keeps it for the next init.
		this.activity = activity;
		UnityAds.changeActivity(activity);
	}

 
	@Override
	public void onHide() {
		if (log.isDebugEnabled()) {
			log.debug("onHide()");
		}
		// Pairs with onAdShown() in onShow. The SDK is then re-initialised with the gameId stored at
		// construction and the activity of the last onActivityResume.
		AdManager.getInstance().onAdClosed();
		UnityAds.init(activity,gameId, this);
	}

	@Override
	public void onShow() {
		if (log.isDebugEnabled()) {
			log.debug("onShow()");
		}
		AdManager.getInstance().onAdShown();
	}

	@Override
	public void onBackButtonClicked(View view) {
		if (log.isDebugEnabled()) {
			log.debug("onBackButtonClicked()");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (log.isDebugEnabled()) {
			log.debug("onCompletion()");
		}
	}

	@Override
	public void onEventPositionReached(UnityAdsWebData.UnityAdsVideoPosition position) {
		if (log.isDebugEnabled()) {
			log.debug("onEventPositionReached()");
		}
	}

	/**
	 * Fetch results are only logged; isAdReady asks the SDK directly instead of tracking them.
	 */
	@Override
	public void onFetchCompleted() {
		if (log.isDebugEnabled()) {
			log.debug("onFetchCompleted()");
		}
	}

	@Override
	public void onFetchFailed() {
		if (log.isDebugEnabled()) {
			log.debug("onFetchFailed()");
		}
	}

 
	@Override
	public void onVideoCompleted(String itemkey, boolean skipped) {
		if (log.isDebugEnabled()) {
			log.debug("onVideoCompleted() {} {}", itemkey, skipped);
		}
		// Only a video watched to its end is rewarded, not a skipped one. Any Throwable is
		// logged so it does not escape into the SDK callback.
		try {
			if (!skipped) {
				AdManager.getInstance().addReward(AdReward.getAmount());
			}
		} catch (Throwable e) {
			log.warn("Exception", e);
		}
	}

	@Override
	public void onVideoHidden() {
		if (log.isDebugEnabled()) {
			log.debug("onVideoHidden()");
		}
	}

	/**
	 * A playback error only logs; no reward or close event is raised here.
	 */
	@Override
	public void onVideoPlaybackError() {
		if (log.isDebugEnabled()) {
			log.debug("onVideoPlaybackError()");
		}
	}

	@Override
	public void onVideoPlaybackStarted() {
		if (log.isDebugEnabled()) {
			log.debug("onVideoPlaybackStarted()");
		}
	}

	/**
	 * A skip is only logged here; the reward decision uses the skipped flag in onVideoCompleted.
	 */
	@Override
	public void onVideoSkip() {
		if (log.isDebugEnabled()) {
			log.debug("onVideoSkip()");
		}
	}

	@Override
	public void onVideoStarted() {
		if (log.isDebugEnabled()) {
			log.debug("onVideoStarted()");
		}
	}
}
