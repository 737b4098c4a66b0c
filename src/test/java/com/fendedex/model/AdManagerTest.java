/*
 * Robolectric tests of AdManager's rewarded ads. The ad SDK classes expose static fields
 * (VunglePub.closeEarly, UnityAds.skip, Tapjoy.activity, UnityAds.activity) that the tests set or
 * read. config writes a KEY_ADAPP_CONF string shaped like home#PROVIDER:rate|... and a reward
 * amount into GameServer, then reloads. The reward listener records each amount and whether an ad
 * was showing at that moment.
 */
package com.fendedex.model;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fendedex.example.LoginGame;
import com.fendedex.stub.GameServer;
import com.google.gson.JsonObject;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	/**
	 * Amounts passed to the reward listener, in order.
	 */
	private final List<Integer> rewards = new ArrayList<>();
	/** Whether an ad was showing when each reward came. */
	private final List<Boolean> showing = new ArrayList<>();
	private ActivityController<LoginGame> game;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		game = Robolectric.buildActivity(LoginGame.class).setup();
		AppUtils.rewardListener = amount -> {
			rewards.add(amount);
			showing.add(AppUtils.adShowing);
		};
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
		AppUtils.rewardListener = null;
		// The failure flags are static, so they are reset here to keep one test's ad outcome from
		// reaching the next.
		VunglePub.closeEarly = false;
		UnityAds.skip = false;
	}

	private void config(String adConf, int reward) throws InterruptedException {
		JsonObject c = GameServer.config();
		c.getAsJsonObject("appInfo").addProperty("rewardAmount", reward);
		// The key is removed first, so a null adConf leaves no ad config at all rather than the
		// previous test's value.
		c.getAsJsonObject("online").remove("KEY_ADAPP_CONF");
		if (adConf != null)
			c.getAsJsonObject("online").addProperty("KEY_ADAPP_CONF", adConf);
		Boolean[] ok = { null };
		AppUtils.reload(game.get(), (success, msg) -> ok[0] = success);
		// Polls up to 500 times, 10 ms apart, idling the main looper so the reload callback can
		// run.
		for (int i = 0; i < 500 && ok[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok[0]);
	}

	private boolean show() {
		return AdManager.getInstance().showRewardedAd(game.get());
	}

	@Test
	public void homeProviderShowsAndRewardsTheGame() throws Exception {
		// Provider names are written in mixed case here and in later configs, and they still
		// match.
		config("unity#UNITY:1|TAPJOY:1000", 5);
		assertTrue(show());
		// Unity rewards the completed video while it shows, then closes
		assertEquals(asList(5), rewards);
		assertEquals(asList(true), showing);
		assertFalse(AppUtils.adShowing);

		// Here the reward comes after the ad has closed, so showing records false.
		config("Tapjoy#unity:1000|tapjoy:1", 5);
		assertTrue(show());
		// Tapjoy's spent currency balance, after the close
		assertEquals(asList(5, 10), rewards);
		assertEquals(asList(true, false), showing);
	}

	@Test
	public void configRulesAndRewardConditions() throws Exception {
		config(null, 5);
		// No config, a home provider with no rate list, and a list whose entries are all unusable
		// (zero, blank or missing rate, no colon, or ADMOB) must all make show return false and
		// give no reward.
		assertFalse(show());
		config("UNITY", 5);
		assertFalse(show());
		config("UNITY#UNITY:0|UNITY: |UNITY:|UNITY|ADMOB:4", 5);
		assertFalse(show());
		assertEquals(0, rewards.size());

		// home not among the providers: one picked by rate; no reward amount, no reward
		config("VUNGLE#Unity:3", 0);
		assertTrue(show());
		assertEquals(0, rewards.size());

		config("VUNGLE#VUNGLE:1", 5);
		// An ad closed early gives no reward, while the same ad watched to the end gives the
		// configured 5.
		VunglePub.closeEarly = true;
		assertTrue(show());
		assertEquals(0, rewards.size());
		VunglePub.closeEarly = false;
		assertTrue(show());
		assertEquals(asList(5), rewards);

		config("UNITY#UNITY:1", 5);
		// A skipped Unity video gives no reward.
		UnityAds.skip = true;
		assertTrue(show());
		assertEquals(asList(5), rewards);
	}

	@Test
	public void lifecycleReachesProviders() throws Exception {
		config("VUNGLE#VUNGLE:1|TAPJOY:1", 5);
		game.pause();
		// Vungle paused: the other provider shows
		assertTrue(show());
		assertEquals(asList(10), rewards);
		// Stopping the game clears Tapjoy's activity, and restarting hands the same activity back.
		game.stop();
		assertNull(Tapjoy.activity);
		game.restart();
		assertSame(game.get(), Tapjoy.activity);
		game.resume();
		assertTrue(show());
		assertEquals(asList(10, 5), rewards);

		config("UNITY#UNITY:1", 5);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The activity that AppUtils.onResume is given becomes Unity's activity and stays so after
		// the ad is shown there.
		AppUtils.onResume(screen);
		assertSame(screen, UnityAds.activity);
		assertTrue(show()); // the SDK starts again on the resumed screen when the ad hides
		assertSame(screen, UnityAds.activity);
	}
}
