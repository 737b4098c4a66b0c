package com.fendedex.model;

/** Success flag and a message to show. */
public interface ResultCallback {
	void callback(boolean success, String message);
}
