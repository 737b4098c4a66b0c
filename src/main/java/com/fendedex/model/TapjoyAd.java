/*
 * Exposes one Tapjoy placement as an AdProvider: readiness and showing go to its TapjoyAdapter
 * under adId, and activity start and stop go to the static Tapjoy session hooks.
 */
package com.fendedex.model;

import android.app.Activity;

final class TapjoyAd extends AdProvider {
	private String adId;
	private TapjoyAdapter adapter;
	protected TapjoyAd(Activity activity, String appId, String adId) {
		adapter = new TapjoyAdapter(activity, appId, adId);
		this.adId = adId;
	}

	@Override
	public final void onActivityStart(Activity activity) {
		TapjoyAdapter.onActivityStart(activity);
	}

	@Override
	public final boolean isAdReady() {
		return adapter.isAdReady(adId);
	}

	@Override
	public final void showAd() {
		adapter.startAd(adId);
	}

	@Override
	public final void onActivityStop(Activity activity) {
		TapjoyAdapter.onActivityStop(activity);
	}
}
