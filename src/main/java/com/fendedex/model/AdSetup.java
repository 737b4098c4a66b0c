package com.fendedex.model;

import java.util.LinkedHashMap;

/**
 * The ads setup from the online config: the home provider and each provider's rate, in config
 * order (providers null when the config has none).
 */
final class AdSetup {
	final String home;
	final LinkedHashMap<String, Integer> providers;

	AdSetup(String home, LinkedHashMap<String, Integer> providers) {
		this.home = home;
		this.providers = providers;
	}
}
