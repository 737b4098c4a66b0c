package com.fendedex.model;

final class ExceptionsUploadReply implements ArgCallback {
	public final void callback(Object result) {
		// A non-empty reply clears the stored exception list. An empty or null reply keeps it.
		String _s = (String) result;
		if (StringUtils.isNotEmpty(_s))
			AppUtils.removePreference("FENDEDEX_EXCEPTION_ARRAY");
	}
}
