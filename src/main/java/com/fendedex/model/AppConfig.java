package com.fendedex.model;

/** The app's settings in the SDK config the server sends on reload. */
public class AppConfig {
	/** The reward for one watched ad video. */
	public int rewardAmount;
}
