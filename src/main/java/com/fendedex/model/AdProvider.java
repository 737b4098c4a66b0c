package com.fendedex.model;

/**
 * One ad network behind AdManager. The activity lifecycle hooks a provider overrides are
 * SecurityUtils' onActivityStart/Stop/Pause/Resume.
 */
abstract class AdProvider extends SecurityUtils {
	public abstract boolean isAdReady();

	public abstract void showAd();
}
