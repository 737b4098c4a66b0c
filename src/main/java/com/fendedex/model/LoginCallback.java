package com.fendedex.model;

import android.os.Bundle;

/** Login result for the game: success and the account fields (no password). */
public interface LoginCallback {
	void callback(boolean success, Bundle args);
}
