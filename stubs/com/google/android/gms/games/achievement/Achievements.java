/**
 * Stand-in for Play Games' Achievements API. Updates on a connected client succeed and are kept in
 * order in `updates` ("increment:id:steps", "reveal:id", "unlock:id", "setSteps:id:steps").
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Play Games, nothing reaches a server: updates from a connected client are only appended
 * to updates, a disconnected client gets SIGN_IN_REQUIRED, and load returns only a status.
 */
public class Achievements {
	public interface UpdateAchievementResult extends Result {
	}

	public interface LoadAchievementsResult extends Result {
	}

	public final List<String> updates = Collections.synchronizedList(new ArrayList<>());

	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String update) {
		Status status = Status.of(client);
		if (status.isSuccess())
			updates.add(update);
		return new PendingResult<>(() -> status);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
		return update(client, "increment:" + id + ":" + steps);
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
		return update(client, "reveal:" + id);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, "unlock:" + id);
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
		return update(client, "setSteps:" + id + ":" + steps);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		Status status = Status.of(client);
		return new PendingResult<>(() -> status);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
