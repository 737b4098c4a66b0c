package com.fendedex.model;

/** Receives one result. */
public interface ArgCallback<T> {
	void callback(T result);
}
