package com.fendedex.model;

import java.util.LinkedHashMap;

/**
 * The ads setup from the online config: the home provider and each provider's rate, in config
 * order (providers null when the config has none). isNotBlank is SecurityUtils'.
 */
final class AdConfig2 extends SecurityUtils {
	final String home;
	final LinkedHashMap<String, Integer> providers;

	AdConfig2(String home, LinkedHashMap<String, Integer> providers) {
		this.home = home;
		this.providers = providers;
	}
}
