/*
 * Passes AdManager's hooks straight to AppUtils, except getAdConfig, which parses the online
 * config under KEY_ADAPP_CONF into an AdSetup holding a home value and an insertion-ordered map of
 * provider names to positive rates.
 */
package com.fendedex.model;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AdConfigProvider extends AdManager {
	private static final Logger log = LoggerFactory
			.getLogger(AdConfigProvider.class);

	@Override
	public final boolean isDebugMode() {
		return AppUtils.isDebugable();
	}

	@Override
	public final int getRewardAmount() {
		AppConfig setting = AppUtils.getAppConfig();
		return (setting == null) ? 0 : setting.rewardAmount;
	}

	@Override
	public final AdSetup getAdConfig() {
		String adConfig = AppUtils.getOnlineConfig("KEY_ADAPP_CONF",null);
		if (!SecurityUtils.isNotBlank(adConfig)) {
			// A null or blank config gives no AdSetup at all.
			return null;
		}
		adConfig = adConfig.toUpperCase();
		// format: HOME#NAME:RATE|NAME:RATE...
		String[] configArray = adConfig.split("#");
		String home, conf;
		// Parts after a second '#' are ignored; with no '#' the provider map stays null.
		if (configArray.length > 1) {
			home = configArray[0];
			conf = configArray[1];
		} else {

			if (configArray.length > 0) {
				home = configArray[0];
			} else {
				home = null;
			}
			conf = null;
		}
		LinkedHashMap<String, Integer> tpProviders = null;
		if (conf != null) {
			tpProviders = new LinkedHashMap<String, Integer>();
			String[] confArray = conf.split("\\|");
			for (String adInfo : confArray) {
				if (!SecurityUtils.isNotBlank(adInfo)) {
					continue;
				}
				String[] infoArray = adInfo.split(":");
				// Example: 'a#x:3|y:0|z|x:5' becomes home 'A' and {X=5}: Y has rate 0, Z lacks a
				// rate, and the repeated X overwrites its value in place. Digit strings too large
				// for int fail parseInt and are only logged.
				if (infoArray.length > 1 && SecurityUtils.isNotBlank(infoArray[0])
						&& SecurityUtils.isNotBlank(infoArray[1])
						&& infoArray[1].matches("\\d+")) {
					try {
						int rate = Integer.parseInt(infoArray[1]);
						if (rate > 0) {
							tpProviders.put(infoArray[0], rate);
						}
					} catch (Exception e) {
						log.warn("Exception", e);
					}
				}
			}
		}
		return new AdSetup(home, tpProviders);
	}

	@Override
	public final void onAdShown() {
		AppUtils.onAdShown();
	}

	@Override
	public final void onAdClosed() {
		AppUtils.onAdClosed();
	}

 
	@Override
	public final boolean addReward(int amount) {
		return AppUtils.addReward(amount);
	}
}
