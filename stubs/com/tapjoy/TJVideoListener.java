// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

public interface TJVideoListener {
	void onVideoStart();

	void onVideoError(int statusCode);

	void onVideoComplete();
}
