// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
	void onEarnedCurrency(String currencyName, int amount);
}
