/*
 * Clears the stored exception list once the upload returns a non-empty reply.
 */
package com.fendedex.model;

final class ExceptionsUploadReply implements ArgCallback {
	public final void callback(Object result) {
		String reply = (String) result;
		if (StringUtils.isNotEmpty(reply))
			AppUtils.removePreference("FENDEDEX_EXCEPTION_ARRAY");
	}
}
