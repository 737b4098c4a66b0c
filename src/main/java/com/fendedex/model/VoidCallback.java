package com.fendedex.model;

/** Called when something has happened. */
public interface VoidCallback {
	void callback();
}
