// Stand-in for the Vungle SDK (com.vungle.publisher): only what VungleAdapter calls.
package com.vungle.publisher;

import android.content.Context;

/**
 * An ad is playable once init got an app id and while the app is not paused; playing it fires
 * start, view and end into the listeners.
 */
public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private static final int DURATION = 15000;
	/** Set by a test: the viewer closes the videos after a third of their length. */
	public static boolean closeEarly;
	private EventListener[] listeners = {};
	private boolean initialized, paused;

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		initialized = appId != null && !appId.trim().isEmpty();
		return initialized;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public boolean isAdPlayable() {
		return initialized && !paused;
	}

	public void playAd(AdConfig config) {
		boolean playable = isAdPlayable();
		int watched = closeEarly ? DURATION / 3 : DURATION;
		for (EventListener l : listeners) {
			if (!playable) {
				l.onAdUnavailable("no ad playable");
				continue;
			}
			l.onAdStart();
			l.onVideoView(watched == DURATION, watched, DURATION);
			l.onAdEnd(false);
		}
	}

	public void onPause() {
		setPaused(true);
	}

	public void onResume() {
		setPaused(false);
	}

	private void setPaused(boolean p) {
		boolean was = isAdPlayable();
		paused = p;
		if (was != isAdPlayable()) {
			for (EventListener l : listeners) {
				l.onAdPlayableChanged(!was);
			}
		}
	}
}
