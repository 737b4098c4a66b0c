package com.fendedex.model;

/** The reward for one watched video. */
final class AdReward {
	private AdReward() {
	}

	static int getAmount() {
		return AdManager.getInstance().getRewardAmount();
	}
}
