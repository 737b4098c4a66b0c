/**
 * Stand-in for Play Games' Leaderboards API. Scores submitted on a connected client are kept in
 * `scores`, the best one per leaderboard id.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Play Games, the tag is ignored and scores stay local: a connected client's score replaces
 * the stored one for that id only when higher, whatever the leaderboard's sort order.
 */
public class Leaderboards {
	public interface SubmitScoreResult extends Result {
	}

	public final Map<String, Long> scores = new ConcurrentHashMap<>();

	public void submitScore(GoogleApiClient client, String id, long score) {
		submitScoreImmediate(client, id, score);
	}

	public void submitScore(GoogleApiClient client, String id, long score, String tag) {
		submitScoreImmediate(client, id, score, tag);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id, long score) {
		return submitScoreImmediate(client, id, score, null);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id, long score,
			String tag) {
		Status status = Status.of(client);
		if (status.isSuccess())
			scores.merge(id, score, Math::max);
		return new PendingResult<>(() -> status);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
		return getAllLeaderboardsIntent(client).putExtra("leaderboardId", id);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String id, int timeSpan) {
		return getLeaderboardIntent(client, id).putExtra("timeSpan", timeSpan);
	}
}
