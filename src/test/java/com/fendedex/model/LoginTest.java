/*
 * Robolectric tests of the Facebook, Google and Play Games login flows against GameServer and SDK
 * classes whose static setters (AccessToken, LoginManager, GraphRequest, Plus) decide each answer.
 * setUp clears all of these, so each test starts signed out with no Graph data. Every login
 * callback is appended to results, and login(boolean) takes the results in arrival order, so each
 * expected result must be consumed exactly once.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.fendedex.sdk.r.R;
import com.fendedex.stub.GameServer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Activity game;
	/**
	 * Each login callback's success flag and bundle, in arrival order.
	 */
	private final List<Object[]> results = new ArrayList<>();
	/**
	 * Index of the next result in results that login() will check.
	 */
	private int seen;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity is used, so the SDK's onCreate is called by hand.
		AppUtils.onCreate(game);
		AccessToken.setCurrentAccessToken(null);
		LoginManager.setError(null);
		Plus.signIn(null, null);
		for (String path : new String[] { "me", "me/friends", "me/likes" })
			GraphRequest.setGraphData(path, null);
	}

	private void result(boolean ok, Bundle args) {
		results.add(new Object[] { ok, args });
	}

	/**
	 * Tries up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so
	 * callbacks posted there run, then fails if the condition is still false.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the next unseen login result; checks success and returns its bundle. */
	private Bundle login(boolean ok) throws InterruptedException {
		await(() -> results.size() > seen);
		assertEquals(ok, results.get(seen)[0]);
		return (Bundle) results.get(seen++)[1];
	}

	/**
	 * Runs a Facebook login that must fail, and checks the toast it leaves.
	 */
	private void fbFails(String toast) throws InterruptedException {
		AppUtils.facebookLogin(game, this::result);
		login(false);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLoginFromHomePageSendsUserAndUploadsFriends() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "fb1"));
		GraphRequest.setGraphData("me", new JSONObject("{id:'fb1',name:'Ann'}"));
		GraphRequest.setGraphData("me/friends", new JSONObject("{data:[{id:'fb2',name:'Bob'}]}"));
		AppUtils.login(game, this::result);
		// Robolectric only records the home-screen intent that login starts, so the screen is
		// built from that intent and its fb_login button clicked.
		Activity home = Robolectric.buildActivity(FendeDexActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		home.findViewById(R.id.fb_login).performClick();
		Bundle b = login(true);
		String unid = AppUtils.getUnid();
		assertEquals(unid, b.getString("unid"));
		assertEquals("Ann", b.getString("name"));
		// The server account created by this login records its source as facebook:fb1. The bundle
		// carries no password.
		assertEquals("facebook:fb1", GameServer.account(b.getString("account")).get("login").getAsString());
		assertFalse(b.containsKey("pwd"));
		// The friend upload finishes after the login result, so it is waited for separately. Its
		// saved copy uses the key suffix _1 for Facebook and _2 for Google.
		await(() -> GameServer.friends("fb1") != null);
		assertTrue(GameServer.friends("fb1").contains("Bob"));
		assertEquals(GameServer.friends("fb1"), AppUtils.getPreference("FRIEND_STATUS_" + unid + "_1", null));
	}

	@Test
	public void facebookLoginFailures() throws Exception {
		String fbFail = game.getString(R.string.CODE_FB_LOGIN_FAIL);
		fbFails(fbFail); // cancelled: nobody signed in
		LoginManager.setError(new FacebookException("offline"));
		fbFails(fbFail);
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "fb1"));
		fbFails(fbFail); // the Graph "me" request fails
		GraphRequest.setGraphData("me", new JSONObject("{id:'fb1'}"));
		fbFails(fbFail); // no name: the server request cannot be made
		GraphRequest.setGraphData("me", new JSONObject("{id:'fb1',name:'Ann'}"));
		// A reply with no code becomes network_fail. A code with a codeValue becomes that string's
		// text plus "(1003)". A code without a codeValue becomes unknown_fail.
		GameServer.nextReply("facebookLogin", JsonParser.parseString("{data:{}}").getAsJsonObject());
		fbFails(game.getString(R.string.network_fail));
		GameServer.nextReply("facebookLogin",
				JsonParser.parseString("{code:1003,codeValue:'CODE_PWD_ERROR'}").getAsJsonObject());
		fbFails(game.getString(R.string.CODE_PWD_ERROR) + "(1003)");
		GameServer.nextReply("facebookLogin", JsonParser.parseString("{code:1003}").getAsJsonObject());
		fbFails(game.getString(R.string.unknown_fail));
	}

	@Test
	public void likedOnlyWhenTheLikesListHoldsTheId() throws Exception {
		List<FbLikedStatus> got = new ArrayList<>();
		FbLikedStatus none = new FbLikedStatus("p2");
		// With nobody signed in, the callback still gets the same object back, marked not liked.
		AppUtils.queryLikedStatus(none, got::add); // nobody signed in
		await(() -> got.size() == 1);
		assertSame(none, got.get(0));
		assertFalse(none.isLiked());
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "fb1"));
		// The likes list holds p1 to p3, so p2 must come out liked and p9 not.
		GraphRequest.setGraphData("me/likes", new JSONObject("{data:[{id:'p1'},{id:'p2'},{id:'p3'}]}"));
		FbLikedStatus liked = new FbLikedStatus("p2");
		FbLikedStatus other = new FbLikedStatus("p9");
		AppUtils.queryLikedStatus(liked, got::add);
		AppUtils.queryLikedStatus(other, got::add);
		await(() -> got.size() == 3);
		assertTrue(liked.isLiked());
		assertFalse(other.isLiked());
	}

	@Test
	public void googleLoginAfterSignInResolution() throws Exception {
		AppUtils.googleLogin(game, this::result);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.SIGN_IN", signIn.intent.getAction());
		// A cancelled sign-in gives a failed result with no bundle.
		AppUtils.onActivityResult(game, signIn.requestCode, Activity.RESULT_CANCELED, null);
		assertNull(login(false)); // no account

		// The arguments are the signed-in person, their email, then any friends, here one.
		Plus.signIn(new Person("g1", "Gina"), "gina@example.com", new Person("g2", "Gus"));
		AppUtils.onActivityResult(game, signIn.requestCode, Activity.RESULT_OK, null);
		Bundle b = login(true);
		String unid = AppUtils.getUnid();
		assertEquals(unid, b.getString("unid"));
		assertEquals("gina@example.com", b.getString("email"));
		assertEquals("Gina", b.getString("name"));
		// The saved google_plus_account_save string must parse back to an account with id g1.
		assertEquals("g1", GoogleCalls.GoogleAccount
				.toGoogleAccount(AppUtils.getPreference("google_plus_account_save", null)).getId());
		await(() -> GameServer.friends("g1") != null);
		assertTrue(GameServer.friends("g1").contains("Gus"));
		assertEquals(GameServer.friends("g1"), AppUtils.getPreference("FRIEND_STATUS_" + unid + "_2", null));

		GameServer.nextReply("googleLogin",
				JsonParser.parseString("{code:1001,codeValue:'CODE_PARAM_ERROR'}").getAsJsonObject());
		AppUtils.onActivityResult(game, signIn.requestCode, Activity.RESULT_OK, null);
		login(false);
		assertEquals(game.getString(R.string.CODE_PARAM_ERROR) + "(1001)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playGamesReplaysPendingLogsAndOpensScreens() throws Exception {
		Plus.signIn(new Person("g5", "Gil"), "gil@example.com");
		AppUtils.googleLogin(game, this::result);
		login(true);
		String unid = AppUtils.getUnid();
		// These four pending logs on the server must be replayed to Play Games on reconnect and
		// then removed. The log with a null achievement id must stay.
		String[] logs = { GameServer.addAchievementLog(unid, "increment", "a1", 3),
				GameServer.addAchievementLog(unid, "reveal", "a2", 0),
				GameServer.addAchievementLog(unid, "unlock", "a3", 0),
				GameServer.addAchievementLog(unid, "setSteps", "a4", 5) };
		String bad = GameServer.addAchievementLog(unid, "unlock", null, 0);
		AppUtils.onActivityResult(game, 9001, Activity.RESULT_OK, null); // connects again
		for (String log : logs)
			await(() -> !GameServer.hasAchievementLog(log));
		assertTrue(Games.Achievements.updates.containsAll(List.of("increment:a1:3", "reveal:a2", "unlock:a3",
				"setSteps:a4:5")));
		assertTrue(GameServer.hasAchievementLog(bad));
		AppUtils.googleCalls.onStop(); // offline: the update fails and its log waits for the next connection
		String late = GameServer.addAchievementLog(unid, "unlock", "a6", 0);
		AppUtils.googleCalls.achievements_unlock("a6", late);
		shadowOf(Looper.getMainLooper()).idle();
		// The pause lets the failed unlock attempt finish before the log is checked to still be
		// pending.
		Thread.sleep(200);
		assertTrue(GameServer.hasAchievementLog(late));
		AppUtils.onActivityResult(game, 9001, Activity.RESULT_OK, null);
		await(() -> !GameServer.hasAchievementLog(late));
		assertTrue(Games.Achievements.updates.contains("unlock:a6"));
		new GoogleCalls(game).onConnectionFailed(new ConnectionResult(13)); // no resolution, no account callback

		AppUtils.showAchievements(game);
		IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
		// Opening the achievements screen must leave an AchievementsClosed callback waiting for
		// its result.
		assertEquals(AchievementsClosed.class,
				ReflectionHelpers.getField(AppUtils.googleCalls, "achievementsCallback").getClass());
		AppUtils.onActivityResult(game, shown.requestCode, Activity.RESULT_OK, null);

		AppUtils.googleCalls.displayLeaderBoard("lb1", null);
		assertEquals("lb1", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
		AppUtils.googleCalls.submitScore("lb1", 50);
		AppUtils.googleCalls.submitScore("lb1", 40, "tag");
		// After 50 and then 40 with a tag are submitted for lb1, the score recorded is 50.
		assertEquals(Long.valueOf(50), Games.Leaderboards.scores.get("lb1"));
	}
}
