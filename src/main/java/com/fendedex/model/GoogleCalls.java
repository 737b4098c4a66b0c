/*
 * Wraps one GoogleApiClient with the Plus and Games APIs to handle sign-in, achievements,
 * leaderboards, saved games and the visible-people list for an activity. startConnect stores the
 * activity and two callbacks, then connects. onConnected replays pending achievement logs on a new
 * thread, builds and saves the signed-in account, posts it, and asks for visible people, whose
 * result reaches onResult and then the friends callback. A failure that has a resolution starts a
 * resolution activity, and its outcome returns through onActivityResult, which reconnects or posts
 * null. resolvingError is shared by onConnectionFailed and onActivityResult so that only one
 * resolution runs at a time.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.plus.People.LoadPeopleResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * google game adapter
 * 
 *
 */
public class GoogleCalls implements ConnectionCallbacks, OnConnectionFailedListener, ResultCallback<LoadPeopleResult>, OnInvitationReceivedListener {
    /**
     * Static so the nested GoogleAccount's static parser can log through it as well.
     */
    final static Logger LOG = LoggerFactory.getLogger(GoogleCalls.class);

    /**
     * Holds id, display name and email; the SerializedName keys match the keys that
     * toGoogleAccount reads, so JSON written by Gson in onConnected parses back here.
     */
    public static class GoogleAccount {
        @SerializedName("id")
        private String id;

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("email")
        private String email;
        
        /**
         * Used by toGoogleAccount, which fills fields afterwards; any key absent from the JSON
         * leaves its field null.
         */
        public GoogleAccount() {
            
        }
        
        /**
         * Used for friend entries, so email stays null.
         */
        public GoogleAccount(Person p) {
            this(p, null);
        }

        /**
         * email comes from the account name passed in, not from the Person; a null accountName
         * gives a null email.
         */
        public GoogleAccount(Person p, String accountName) {
            super();
            this.id = p.getId();
            this.displayName = p.getDisplayName();
            this.email = accountName;
        }

        /**
         * Parses into a generic JsonObject and copies only the keys that are present, e.g.
         * {"id":"7","displayName":"A"} gives id "7", displayName "A" and email null; Gson omits
         * null fields when writing, so a saved account with no email parses back the same way.
         */
        public static GoogleAccount toGoogleAccount(String json) {
            LOG.debug("Google Account data:{}", json);
            JsonObject obj = new Gson().fromJson(json, JsonObject.class);
            GoogleAccount acctObj = new GoogleAccount();
            if(obj.has("id")) {
                acctObj.id = obj.get("id").getAsString();
            }
            if(obj.has("displayName")) {
                acctObj.displayName = obj.get("displayName").getAsString();
            }
            if(obj.has("email")) {
                acctObj.email = obj.get("email").getAsString();
            }
            LOG.info("account obj:{}", acctObj);
            return acctObj;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "GoogleAccount [id=" + id + ", displayName=" + displayName + ", email=" + email + "]";
        }

    }

    /**
     * Receives the friend list from onResult; on a failed load the list is empty rather than null.
     */
    public static interface FriendsCallback {
        void postFriends(List<GoogleAccount> list);
    }

    /**
     * Receives the signed-in account, or null when connection, resolution or account loading
     * fails.
     */
    public static interface GoogleAccountCallback {
        void postGoogleAccount(GoogleAccount acc);
    }

    /**
     * Request codes route activity results in onActivityResult: RC_RESOLVE for sign-in resolution,
     * the other two for the leaderboard and achievement screens.
     */
    final static private int RC_RESOLVE = 9001;
    
    final static private int RC_LEADERBOARDS = 9003;

    final static private int RC_ACHIEVEMENTS = 9002;

    /**
     * True while a resolution activity is open; set in onConnectionFailed after a successful
     * launch and cleared when the RC_RESOLVE result arrives.
     */
    private boolean resolvingError = false;

    private GoogleApiClient client;

    /**
     * Set only by startConnect; onConnectionFailed and the leaderboard display methods launch from
     * it, so startConnect must run first.
     */
    private Activity activity;

    private GoogleAccountCallback accountCallback;

    private FriendsCallback friendsCallback;

    /**
     * Filled in onConnected; loadMe returns null until then or when no current person is
     * available.
     */
    private GoogleAccount account;

    /**
     * Each of these keeps only the latest callback, so a second display call before the first
     * screen returns replaces the first callback.
     */
    private VoidCallback leaderboardCallback;

    private VoidCallback achievementsCallback;

    public GoogleCalls(Context context) {
        // Only builds the client; nothing connects until startConnect or a reconnect. Connection
        // events come back to this object's callbacks.
        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * The hosting activity must forward its results here. Any Throwable is caught and logged so a
     * failing callback does not reach the caller.
     */
    protected final void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
        try {
            if (requestCode == RC_RESOLVE) {
                LOG.debug("onActivityResult with requestCode == RC_SIGN_IN, responseCode={}, intent={}", responseCode, intent);
                // Cleared before checking the response so that a later failure can start a new
                // resolution.
                resolvingError = false;
                if (responseCode == Activity.RESULT_OK) {
                    // A successful reconnect ends in onConnected; a failed one comes back to
                    // onConnectionFailed.
                    client.connect();
                } else {
                    if (accountCallback != null) {
                        LOG.warn("responseCode is not ok");
                        accountCallback.postGoogleAccount(null);
                    }
                }
                LOG.warn("responseCode is not ok error...");
            } else if(requestCode == RC_LEADERBOARDS){
                // Fires the callback stored by the last display call when the leaderboard screen
                // closes, whatever the response code.
                if(leaderboardCallback != null){
                    leaderboardCallback.callback();
                }
            } else if(requestCode == RC_ACHIEVEMENTS){
                if(achievementsCallback != null){
                    achievementsCallback.callback();
                }
                
            }
        } catch (Throwable e) {
            LOG.warn("Exception", e);
        }
    }

    /**
     * The Immediate variants wait for the server. When a successful result arrives, the log entry
     * named by logId is finished on the executor; a failed one stays to be sent again on the next
     * connection. The same holds for reveal, setSteps and unlock.
     */
    public void achievements_increment(String id, int val, final String logId) {
        PendingResult<UpdateAchievementResult> pResult = //
                Games.Achievements.incrementImmediate( //
                        client, //
                        id, val);
        // Result callback for the immediate increment; the other immediate updates below follow
        // the same pattern.
        pResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

            @Override
            public void onResult(UpdateAchievementResult result) {
                LOG.info("achievements.increment:{} of logId:{}", result, logId);
                if (!result.getStatus().isSuccess()) {
                    return;
                }
                // Hands ApiRequests.finishAchievementLog to the shared executor instead of running
                // it inside the result callback.
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequests.finishAchievementLog(logId);
                    }
                });

            }
        });
    }

    /**
     * Reveal takes no step count; the log id is finished only on a successful status.
     */
    public void achievements_reveal(String id, final String logId) {
        PendingResult<UpdateAchievementResult> pResult = //
                Games.Achievements.revealImmediate( //
                        client, //
                        id);
        pResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

            @Override
            public void onResult(UpdateAchievementResult result) {
                LOG.info("achievements.reveal:{}, of logId:{}", result, logId);
                if (!result.getStatus().isSuccess()) {
                    return;
                }
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequests.finishAchievementLog(logId);
                    }
                });

            }
        });

    }

    /**
     * Unlike increment, which adds val steps, setSteps passes val as the target step count.
     */
    public void achievements_setSteps(String id, int val, final String logId) {
        PendingResult<UpdateAchievementResult> pResult = //
                Games.Achievements.setStepsImmediate( //
                        client, //
                        id, val);
        pResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

            @Override
            public void onResult(UpdateAchievementResult result) {
                LOG.info("achievements.setSteps:{} of logId:{}", result, logId);
                if (!result.getStatus().isSuccess()) {
                    return;
                }
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequests.finishAchievementLog(logId);
                    }
                });
            }
        });

    }

    /**
     * The callback fires at once if the client is not connected or the launch throws. Otherwise it
     * is stored and fired by onActivityResult on RC_ACHIEVEMENTS.
     */
    public void achievements_show(Activity a, VoidCallback callback) {
        try {
            if (client.isConnected()) {
                achievementsCallback = callback;
                a.startActivityForResult(Games.Achievements.getAchievementsIntent(client), RC_ACHIEVEMENTS);
            } else {
                if(callback != null){
                    callback.callback();
                }
            }
        } catch (Exception e) {
            LOG.warn("Exception", e);
            if(callback != null){
                callback.callback();
            }
        }

    }

    /**
     * Unlock needs no value; a failed status leaves the log for the next replay.
     */
    public void achievements_unlock(String id, final String logId) {
        PendingResult<UpdateAchievementResult> pResult = //
                Games.Achievements.unlockImmediate( //
                        client, //
                        id);
        pResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

            @Override
            public void onResult(UpdateAchievementResult result) {
                LOG.info("achievements.unlock:{} of logId:{}", result, logId);
                if (!result.getStatus().isSuccess()) {
                    return;
                }
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequests.finishAchievementLog(logId);
                    }
                });
            }
        });
    }

    /**
     * Passes false for forceReload, so cached data may be used. The callback receives only the
     * status text, not the achievement list.
     */
    public void ahievements_load(final ArgCallback<String> callback) {
        PendingResult<LoadAchievementsResult> pResult = Games.Achievements.load(client, false);
        pResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

            @Override
            public void onResult(LoadAchievementsResult result) {
                LOG.info("achievements.load:{}", result);
                if (callback != null) {
                    callback.callback(result.getStatus().toString());
                }
            }
        });

    }

    /**
     * No connection check is made here; the stored callback fires from onActivityResult when the
     * screen returns.
     */
    public void displayAllLeaderBoard(VoidCallback callback) {
        leaderboardCallback = callback;
        activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), RC_LEADERBOARDS);
    }

    /**
     * code is passed through unchanged as the third argument of getLeaderboardIntent.
     */
    public void displayLeaderBoard(String lboard, int code, VoidCallback callback) {
        leaderboardCallback = callback;
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, lboard, code), RC_LEADERBOARDS);
    }

    public void displayLeaderBoard(String lboard, VoidCallback callback) {
        leaderboardCallback = callback;
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, lboard), RC_LEADERBOARDS);
    }

    public GoogleApiClient getGoogleApiClient() {
        return client;
    }

    /**
     * Returns the cached account without contacting the service.
     */
    public GoogleAccount loadMe() {
        return account;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LOG.debug("onConnected() called. Sign in successful!");
        try {
            final GoogleCalls self = this;
            // Replays pending logs off the calling thread. Each entry needs log_id, type and
            // achievementId, plus an optional val. For example
            // {"log_id":"a1","type":"UNLOCK","achievementId":"x"} calls
            // achievements_unlock("x","a1"). Types are matched ignoring case, unknown types are
            // skipped, and a malformed entry is logged without stopping the loop.
            new Thread() {
                public final void run() {
                    try {
                        JsonArray array = AppUtils.loadPendingAchievements();
                        for (JsonElement e : array) {
                            try {
                                JsonObject o = e.getAsJsonObject();
                                String logId = o.get("log_id").getAsString();
                                String type = o.get("type").getAsString();
                                String id = o.get("achievementId").getAsString();
                                // Stays 0 when absent; reveal and unlock ignore it.
                                int val = 0;
                                if(o.has("val")) {
                                    val = o.get("val").getAsInt();
                                }
                                if ("increment".equalsIgnoreCase(type)) {
                                    self.achievements_increment(id, val, logId);
                                } else if ("reveal".equalsIgnoreCase(type)) {
                                    self.achievements_reveal(id, logId);
                                } else if ("unlock".equalsIgnoreCase(type)) {
                                    self.achievements_unlock(id, logId);
                                } else if ("setSteps".equalsIgnoreCase(type)) {
                                    self.achievements_setSteps(id, val, logId);
                                }
                            } catch (Exception ex) {
                                LOG.warn("Exception", ex);
                            }
                        }
                    } catch (Exception e) {
                        LOG.warn("Exception", e);
                    }

                };
            }.start();
            // When no current person is returned, no account is built or posted, but the people
            // load below still runs.
            if (Plus.PeopleApi.getCurrentPerson(client) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(client);
                try {
                    // If fetching the account name throws, the account is still built without an
                    // email.
                    account = new GoogleAccount(currentPerson, Plus.AccountApi.getAccountName(client));
                } catch (Exception e) {
                    account = new GoogleAccount(currentPerson);
                    LOG.warn("Error for get Account", e);
                }
                LOG.info("googleAccount json_data:{}", new Gson().toJson(account));
                // Stored as JSON with the same keys that toGoogleAccount reads.
                AppUtils.savePreference("google_plus_account_save", new Gson().toJson(account));
                if (accountCallback != null) {
                    accountCallback.postGoogleAccount(account);
                }
            }
            // A null page token requests the first page; the result is delivered to this object's
            // onResult.
            Plus.PeopleApi.loadVisible(client, null).setResultCallback(this);
        } catch (Exception e) {
            // An exception anywhere above, including in the people request, posts null to the
            // account callback.
            if (accountCallback != null) {
                accountCallback.postGoogleAccount(null);
            }
            LOG.warn("Exception", e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LOG.debug("onConnectionFailed() called, result: {}", result);
        // A failure that arrives while a resolution is open is ignored, so two resolution screens
        // are never stacked.
        if (resolvingError) {
            LOG.debug("onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }
        try {
            if (result.hasResolution()) {
                try {
                    // The result returns to onActivityResult with RC_RESOLVE. The flag is set only
                    // after the launch succeeds.
                    result.startResolutionForResult(activity, RC_RESOLVE);
                    resolvingError = true;
                } catch (SendIntentException e) {
                    LOG.warn("Exception", e);
                    // If the resolution intent cannot be sent, this retries the connection
                    // directly and clears the flag.
                    client.connect();
                    resolvingError = false;
                }
            } else {
                LOG.warn("error have no resolution:{}", result);
                // Without a resolution the sign-in ends here, and the caller learns of it through
                // a null account.
                if (accountCallback != null) {
                    accountCallback.postGoogleAccount(null);
                }
            }
        } catch (Throwable e) {
            if (accountCallback != null) {
                accountCallback.postGoogleAccount(null);
            }
            LOG.warn("Exception", e);
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOG.debug("onConnectionSuspended() called. Trying to reconnect.");
        try {
            if (client != null) {
                // Reconnects right away; the outcome arrives in onConnected or onConnectionFailed.
                client.connect();
            }
        } catch (Throwable e) {
            LOG.warn("throwable", e);
        }
    }

    /**
     * Invitations are only logged.
     */
    @Override
    public void onInvitationReceived(Invitation invitation) {
        LOG.info("invite income...");

    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        LOG.info("invite remove");
    }

    @Override
    public void onResult(LoadPeopleResult peopleData) {
        LOG.info("onResult peopleData:{}", peopleData);
        // Starts empty so a failed status still posts an empty list to the callback.
        List<GoogleAccount> friends = new ArrayList<GoogleAccount>();
        try {
            if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                try {
                    // Entries are copied into GoogleAccount objects because the buffer is closed
                    // after the loop; these entries carry no email.
                    int count = personBuffer.getCount();
                    for (int i = 0; i < count; i++) {
                        GoogleAccount info = new GoogleAccount(personBuffer.get(i));
                        friends.add(info);
                    }
                } finally {
                    // Closed in finally so the buffer is released even if a conversion throws.
                    personBuffer.close();
                }
            } else {
                LOG.debug("Error requesting visible circles: {}", peopleData.getStatus());
            }
            if (friendsCallback != null) {
                friendsCallback.postFriends(friends);
            }

        } catch (Throwable e) {
            LOG.warn("Exception", e);
        }
    }

    public void onStop() {
        try {
            // Disconnects only a connected client; startConnect connects it again later.
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (Throwable e) {
            LOG.warn("throwable", e);
        }
    }

    public void showSavedGamesUI(Activity a) {
        // Opens the snapshot picker with the add and delete options enabled and at most 5 saves
        // shown. onActivityResult has no branch for request code 9009.
        Intent intent = Games.Snapshots.getSelectSnapshotIntent(client, "See My Saves", true, true, 5);
        a.startActivityForResult(intent, 9009);
    }

    /**
     * Replaces any earlier activity and callbacks, then connects; the results come back through
     * onConnected or onConnectionFailed.
     */
    public void startConnect(Activity a, GoogleAccountCallback gCallback, FriendsCallback fCallback) {
        try {
            this.activity = a;
            this.accountCallback = gCallback;
            this.friendsCallback = fCallback;
            client.connect();
        } catch (Throwable e) {
            LOG.warn("Exception", e);
        }
    }

    public void submitScore(String leaderboardId, long score) {
        // Non-immediate submit: no result is observed, and no callback is fired.
        Games.Leaderboards.submitScore(client, leaderboardId, score);

    }

    public void submitScore(String leaderboardId, long score, String tag) {
        Games.Leaderboards.submitScore(client, leaderboardId, score, tag);
    }

    public void submitScoreImmediate(final String boardId, long score, final ArgCallback<SubmitScoreResult> callback) {
        // The callback receives the result whether it succeeded or failed, so the caller must
        // check its status.
        PendingResult<SubmitScoreResult> pResult = Games.Leaderboards.submitScoreImmediate(client, boardId, score);
        pResult.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {

            @Override
            public void onResult(SubmitScoreResult result) {
                LOG.info("submitScore:{}, boardId:{}", result, boardId);
                if(callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    public void submitScoreImmediate(final String boardId, long score, String tag, final ArgCallback<SubmitScoreResult> callback) {
        // Same as the untagged variant, but the tag is passed along with the score.
        PendingResult<SubmitScoreResult> pResult = Games.Leaderboards.submitScoreImmediate(client, boardId, score, tag);
        pResult.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {

            @Override
            public void onResult(SubmitScoreResult result) {
                LOG.info("submitScore:{}, boardId:{}", result, boardId);
                if(callback != null) {
                    callback.callback(result);
                }
            }
        });
    }
}
