/*
 * Robolectric tests of the SDK's account core against a GameServer that is started before each
 * test. They cover reloading the config and keeping it across an activity restart, the
 * password-change form's local checks and server answers, and the upload of recorded exceptions at
 * start. Answers arrive off the main thread, so waitFor polls while idling the main looper, which
 * lets callbacks, dialogs and toasts posted there run.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fendedex.example.LoginGame;
import com.fendedex.sdk.r.R;
import com.fendedex.stub.GameServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountCoreTest {

	@Before
	public void server() throws Exception {
		GameServer.start();
	}

	@Test
	public void reloadStoresTheConfigKeptOverARestartAndReportsAServerDown() throws Exception {
		// A known value under KEY_T lets getOnlineConfig be checked both for a present key and for
		// the default on a missing one.
		GameServer.config().getAsJsonObject("online").addProperty("KEY_T", "v1");
		ActivityController<LoginGame> run = Robolectric.buildActivity(LoginGame.class).setup();
		Object[] got = new Object[2];
		AppUtils.reload(run.get(), (ok, message) -> {
			got[0] = ok;
			got[1] = message;
		});
		// The progress dialog must be up right after reload is called and must be closed by the
		// time the callback reports.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> got[0] != null);
		assertEquals(true, got[0]);
		assertFalse(progress.isShowing());
		assertEquals(4.99f, AppUtils.getProducts().get("coins_500").price, 0.001f);
		assertEquals("TWD", AppUtils.getConfig().payConfig.get(AdRuntimeConfig.MOL_CURRENCY));
		assertEquals("v1", AppUtils.getOnlineConfig("KEY_T", "d"));
		assertEquals("d", AppUtils.getOnlineConfig("none", "d"));

		// The second LoginGame sees prices, pay types and online values without another reload, so
		// the loaded config must outlive the first activity.
		run.pause().stop().destroy();
		LoginGame game = Robolectric.buildActivity(LoginGame.class).setup().get();
		assertEquals(0.99f, AppUtils.getProducts().get("coins_100").price, 0.001f);
		assertTrue(AppUtils.getConfig().payTypes.contains("google"));
		assertEquals("v1", AppUtils.getOnlineConfig("KEY_T", "d"));

		// With the server down, reload must answer false with the network_fail text, show that
		// same text as a toast, close its dialog and keep the products loaded earlier.
		GameServer.stop();
		try {
			got[0] = null;
			AppUtils.reload(game, (ok, message) -> {
				got[0] = ok;
				got[1] = message;
			});
			waitFor(() -> got[0] != null);
			assertEquals(false, got[0]);
			assertEquals(game.getString(R.string.network_fail), got[1]);
			assertEquals(got[1], ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0.99f, AppUtils.getProducts().get("coins_100").price, 0.001f);
		} finally {
			// Restarting in finally leaves the server running even when an assertion above fails.
			GameServer.start();
		}
	}

	@Test
	public void passwordChangeChecksTheFormThenShowsTheServerAnswer() {
		GameServer.addAccount("pc_user", "oldpass1");
		LoginGame game = Robolectric.buildActivity(LoginGame.class).setup().get();
		// With no stored account, login starts FendeDexActivity. Robolectric only records that
		// start, so the test builds the screen from the recorded intent itself.
		AppUtils.login(game, (ok, args) -> {
		});
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(FendeDexActivity.class.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(FendeDexActivity.class, intent).setup().get();
		assertNotNull(screen.findViewById(R.id.fb_login));
		assertNotNull(screen.findViewById(R.id.google_login));
		screen.findViewById(R.id.account_btn).performClick();
		screen.findViewById(R.id.edit_pwd_btn).performClick();

		// Each row holds account, old password, new password, confirmation and the expected
		// toast's string id. The rows cover an empty account, an empty new password, a two-letter
		// account, a three-letter password and a confirmation that differs.
		Object[][] bad = { { "", "oldpass1", "newpass1", "newpass1", R.string.login_empty },
				{ "pc_user", "oldpass1", "", "", R.string.login_empty },
				{ "ab", "oldpass1", "newpass1", "newpass1", R.string.accountid_size },
				{ "pc_user", "oldpass1", "abc", "abc", R.string.pwd_size },
				{ "pc_user", "oldpass1", "newpass1", "newpass2", R.string.pwd_not_the_same } };
		for (Object[] form : bad) {
			submit(screen, (String) form[0], (String) form[1], (String) form[2], (String) form[3]);
			assertEquals(screen.getString((Integer) form[4]), ShadowToast.getTextOfLatestToast());
			// No dialog means the form was rejected before any request was sent. This holds only
			// while no dialog has yet been shown in this test.
			assertNull(ShadowDialog.getLatestDialog());
		}

		// A wrong old password does reach the server. Its code 1003 becomes the CODE_PWD_ERROR
		// text followed by "(1003)".
		submit(screen, "pc_user", "wrong1", "newpass1", "newpass1");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.CODE_PWD_ERROR) + "(1003)", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// An empty JSON reply counts as a network failure, and the password kept on the server
		// stays the old one.
		GameServer.nextReply("changePassword", new JsonObject());
		submit(screen, "pc_user", "oldpass1", "newpass1", "newpass1");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("oldpass1", GameServer.account("pc_user").get("pwd").getAsString());

		// On success, both the server's account and the saved FENDEDEX_ACCOUNT and FENDEDEX_PWD
		// preferences hold the new password.
		submit(screen, "pc_user", "oldpass1", "newpass1", "newpass1");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.CODE_SUCCESS), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", GameServer.account("pc_user").get("pwd").getAsString());
		assertEquals("pc_user", AppUtils.getPreference("FENDEDEX_ACCOUNT", null));
		assertEquals("newpass1", AppUtils.getPreference("FENDEDEX_PWD", null));
		assertNotNull(screen.findViewById(R.id.account_btn));

		screen.findViewById(R.id.account_btn).performClick();
		screen.findViewById(R.id.edit_pwd_btn).performClick();
		// Cancelling the form (cannel_login) returns to the account screen, whose edit_pwd_btn is
		// present again.
		screen.findViewById(R.id.cannel_login).performClick();
		assertNotNull(screen.findViewById(R.id.edit_pwd_btn));
		assertEquals(screen.getString(R.string.unknown_fail), AppUtils.getCodeMessage("NO_SUCH_CODE"));
	}

	@Test
	public void recordedExceptionsAreSentAtStartAndClearedOnlyOnAReply() throws Exception {
		ActivityController<LoginGame> run = Robolectric.buildActivity(LoginGame.class).setup();
		// An uncaught exception on any thread must be saved under FENDEDEX_EXCEPTION_ARRAY before
		// the activity goes.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom1");
		});
		crash.start();
		crash.join();
		String stored = AppUtils.getPreference("FENDEDEX_EXCEPTION_ARRAY", null);
		assertTrue(stored.contains("boom1"));
		run.pause().stop().destroy();

		// The completed-task count of the SDK's executor tells when the upload sent at start has
		// run.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) AppUtils.getExecutor();
		long done = executor.getCompletedTaskCount();
		// A null reply to uploadExceptions must leave the stored list unchanged. Only the normal
		// reply on the next start clears it, after the server has received it.
		GameServer.nextReply("uploadExceptions", null);
		run = Robolectric.buildActivity(LoginGame.class).setup();
		waitFor(() -> executor.getCompletedTaskCount() > done);
		assertEquals(stored, AppUtils.getPreference("FENDEDEX_EXCEPTION_ARRAY", null));
		run.pause().stop().destroy();

		long done2 = executor.getCompletedTaskCount();
		Robolectric.buildActivity(LoginGame.class).setup();
		waitFor(() -> executor.getCompletedTaskCount() > done2);
		assertNull(AppUtils.getPreference("FENDEDEX_EXCEPTION_ARRAY", null));
		assertTrue(GameServer.exceptions().contains(stored));
	}

	private static void submit(Activity screen, String account, String pwd, String newPwd, String confirm) {
		((EditText) screen.findViewById(R.id.user_edit)).setText(account);
		((EditText) screen.findViewById(R.id.password_edit)).setText(pwd);
		((EditText) screen.findViewById(R.id.npwd_edit)).setText(newPwd);
		((EditText) screen.findViewById(R.id.npwd_edit2)).setText(confirm);
		// Clearing toasts before the click means a later getTextOfLatestToast sees only this
		// submit's toast, which the waits for server answers rely on.
		ShadowToast.reset();
		screen.findViewById(R.id.edit_btn).performClick();
	}

	/**
	 * Polls at most 500 times, sleeping 10 ms each time (about 5 s plus looper work), and idles
	 * the main looper first so posted work runs. It fails if the condition is still false after
	 * the last try.
	 */
	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
