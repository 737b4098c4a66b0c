// Stand-in for the Tapjoy SDK (com.tapjoy): only what TapjoyAdapter calls.
package com.tapjoy;

public class TJError {
	public final String message;

	public TJError(String message) {
		this.message = message;
	}
}
