// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

public interface TJViewListener {
	void onViewWillOpen(int viewType);

	void onViewDidOpen(int viewType);

	void onViewWillClose(int viewType);

	void onViewDidClose(int viewType);
}
