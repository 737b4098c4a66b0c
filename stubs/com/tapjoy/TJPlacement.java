// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

import android.content.Context;

/** A placement has content once requested on a connected SDK; showing it plays the video and uses the content up. */
public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean ready;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public boolean isContentAvailable() {
		return ready;
	}

	public boolean isContentReady() {
		return ready;
	}

	public void requestContent() {
		ready = Tapjoy.connected;
		if (!ready) {
			listener.onRequestFailure(this, new TJError("not connected"));
			return;
		}
		listener.onRequestSuccess(this);
		listener.onContentReady(this);
	}

	public void showContent() {
		if (!ready) {
			return;
		}
		ready = false;
		listener.onContentShow(this);
		Tapjoy.play();
		listener.onContentDismiss(this);
	}
}
