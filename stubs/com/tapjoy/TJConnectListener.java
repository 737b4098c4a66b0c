// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
