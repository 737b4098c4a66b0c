/*
 * Backs an AdProvider with the Vungle SDK: construction initialises VunglePub with the app id and
 * registers this object for events, activity pause and resume are forwarded, and showing plays an
 * ad with a default AdConfig. Ad start and end report shown and closed to AdManager, and a
 * completed view adds AdReward's amount.
 */
package com.fendedex.model;

import android.app.Activity;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VungleAdapter extends AdProvider implements EventListener {
	private static final Logger log = LoggerFactory
			.getLogger(VungleAdapter.class);
	/**
	 * Taken from VunglePub.getInstance() once per adapter and used for every SDK call.
	 */
	private final VunglePub vunglePub = VunglePub.getInstance();

	protected VungleAdapter(Activity activity, String appId) {
		if (log.isInfoEnabled()) {
			log.info("VungleApp(Activity, String) - app_id={}", appId);
		}
		vunglePub.init(activity, appId);
		// Registered right after init so the start, end and view callbacks below reach AdManager.
		vunglePub.setEventListeners(this);
	}

	@Override
	public final boolean isAdReady() {
		if (log.isInfoEnabled()) {
			log.info("VungleApp isAdPlayable()");
		}
		// Readiness comes straight from isAdPlayable; onAdPlayableChanged only logs and keeps no
		// state.
		return vunglePub.isAdPlayable();
	}

	@Override
	public final void showAd() {
		if (log.isInfoEnabled()) {
			log.info("VungleApp startAd()");
		}
		vunglePub.playAd(new AdConfig());
	}

	@Override
	public final void onActivityPause(Activity activity) {
		if (log.isInfoEnabled()) {
			log.info("VungleApp onActivityPause()");
		}
		vunglePub.onPause();
	}

	@Override
	public final void onActivityResume(Activity activity) {
		if (log.isInfoEnabled()) {
			log.info("VungleApp onResume()");
		}
		vunglePub.onResume();
	}

	@Override
	public void onAdEnd(boolean wasCallToActionClicked) {
		if (log.isInfoEnabled()) {
			log.info("VungleApp onAdEnd(boolean) - wasCallToActionClicked={}", wasCallToActionClicked);
		}
		// Pairs with onAdShown() in onAdStart.
		AdManager.getInstance().onAdClosed();
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		if (log.isInfoEnabled()) {
			log.info("VungleApp onAdPlayableChanged(boolean) - isAdPlayable={}", isAdPlayable);
		}
	}

	@Override
	public void onAdStart() {
		if (log.isInfoEnabled()) {
			log.info("VungleApp onAdStart()");
		}
		AdManager.getInstance().onAdShown();
	}

	@Override
	public void onAdUnavailable(String reason) {
		if (log.isInfoEnabled()) {
			log.info("VungleApp onAdUnavailable(String) - reason={}", reason);
		}
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis,
			int videoDurationMillis) {
		if (log.isInfoEnabled()) {
			log.info(
					"VungleApp onVideoView(boolean, int, int) - isCompletedView={}, watchedMillis={}, videoDurationMillis={}",
					isCompletedView, watchedMillis, videoDurationMillis);
		}
		// Only a completed view is rewarded; watchedMillis and videoDurationMillis are only
		// logged.
		if (isCompletedView) {
			AdManager.getInstance().addReward(AdReward.getAmount());
		}
	}

}
