package com.fendedex.model;

final class AppUtils$35$1 implements VoidCallback {
	@Override
	public final void callback() {
		AppUtils.logger.info("show achievements_show");
	}
}
