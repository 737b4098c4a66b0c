/*
 * Checked exception with an optional message and no extra state.
 */
package com.fendedex.model;

final class RestoreException extends Exception {
    private static final long serialVersionUID = 1L;
    public RestoreException() {
    	
    }
    public RestoreException(String msg) {
		super(msg);
	}
}
