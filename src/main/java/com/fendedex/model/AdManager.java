package com.fendedex.model;

import android.app.Activity;

import com.fendedex.sdk.r.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewarded ads: sets up the providers the config names (TAPJOY, UNITY, VUNGLE, ids from the
 * ad_* strings), shows one on the game's request and hands the activity lifecycle on to them.
 */
public abstract class AdManager {
	private static final Logger log = LoggerFactory.getLogger(AdManager.class);
	private static final AdManager instance = new AdConfigProvider();
	private final Map<String, AdProvider> providers = new HashMap<String, AdProvider>();
	private final Random random = new Random();
	/** The activity the providers were set up with. */
	private Activity owner;

	public static AdManager getInstance() {
		return instance;
	}

	public abstract boolean isDebugMode();

	public abstract int getRewardAmount();

	abstract AdSetup getAdConfig();

	/** Called when an ad shows. */
	abstract void onAdShown();

	/** Called when an ad closes. */
	abstract void onAdClosed();

	/** Gives the reward of a watched ad; false when not given. */
	abstract boolean addReward(int amount);

	/**
	 * Shows a rewarded ad of a ready provider named in the config: the home one first, else one
	 * picked by rate. False when none is ready or an ad is showing.
	 */
	public final synchronized boolean showRewardedAd(Activity activity) {
		AdSetup config = getAdConfig();
		Map<String, AdProvider> ready = new LinkedHashMap<String, AdProvider>();
		long total = 0;
		for (Map.Entry<String, AdProvider> e : providers(activity, config).entrySet()) {
			if (e.getValue().isAdReady()) {
				ready.put(e.getKey(), e.getValue());
				total += config.providers.get(e.getKey());
			}
		}
		AdProvider provider = ready.get(config == null ? null : config.home);
		long r = (long) (random.nextDouble() * total);
		for (Map.Entry<String, AdProvider> e : ready.entrySet()) {
			r -= config.providers.get(e.getKey());
			if (provider == null && r < 0) {
				provider = e.getValue();
			}
		}
		if (provider == null || AppUtils.adShowing) {
			log.info("no rewarded ad to show, ready: {}", ready.keySet());
			return false;
		}
		provider.showAd();
		return true;
	}

	/** The providers the config names, each set up on first use, in config order. */
	private Map<String, AdProvider> providers(Activity activity, AdSetup config) {
		Map<String, AdProvider> named = new LinkedHashMap<String, AdProvider>();
		if (config == null || config.providers == null) {
			return named;
		}
		if (owner == null) {
			owner = activity;
		}
		for (String name : config.providers.keySet()) {
			if (!providers.containsKey(name)) {
				providers.put(name, create(owner, name));
			}
			if (providers.get(name) != null) {
				named.put(name, providers.get(name));
			}
		}
		return named;
	}

	private static AdProvider create(Activity activity, String name) {
		log.info("setting up ad provider {}", name);
		switch (name) {
		case "TAPJOY":
			return new TapjoyAd(activity, activity.getString(R.string.ad_tapjoy_app_id),
					activity.getString(R.string.ad_tapjoy_placement));
		case "UNITY":
			return new UnityAdsAdapter(activity, activity.getString(R.string.ad_unity_game_id));
		case "VUNGLE":
			return new VungleAdapter(activity, activity.getString(R.string.ad_vungle_app_id));
		default:
			log.warn("unknown ad provider {}", name);
			return null;
		}
	}

	final synchronized void onStart(Activity activity) {
		for (AdProvider p : providers(activity, getAdConfig()).values()) {
			p.onActivityStart(activity);
		}
	}

	final synchronized void onResume(Activity activity) {
		for (AdProvider p : providers(activity, getAdConfig()).values()) {
			p.onActivityResume(activity);
		}
	}

	final synchronized void onPause(Activity activity) {
		for (AdProvider p : providers(activity, getAdConfig()).values()) {
			p.onActivityPause(activity);
		}
	}

	final synchronized void onStop(Activity activity) {
		for (AdProvider p : providers(activity, getAdConfig()).values()) {
			p.onActivityStop(activity);
		}
	}

	/** The providers set up with this activity go with it. */
	final synchronized void onDestroy(Activity activity) {
		if (activity == owner) {
			providers.clear();
			owner = null;
		}
	}
}
