/*
 * Only logs one info line; AppUtils runs it when the achievements screen closes, or at once when
 * no Google connection exists.
 */
package com.fendedex.model;

final class AchievementsClosed implements VoidCallback {
	@Override
	public final void callback() {
		AppUtils.logger.info("show achievements_show");
	}
}
