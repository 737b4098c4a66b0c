/*
 * Drives the example game's login flow on Robolectric. It starts GameServer with one account,
 * builds LoginGame, reloads the config and waits for its callback, then follows the intent that
 * login starts into a FendeDexActivity and clicks through to the password page. change fills the
 * four fields and clicks submit. show prints the hint of every field and the text of every button
 * under the content view, and waitFor pumps the main looper until a condition holds. The five
 * change calls run in order against one account, and only the last pairs its old password with a
 * matching new one.
 */
package com.fendedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fendedex.model.AppUtils;
import com.fendedex.model.FendeDexActivity;
import com.fendedex.sdk.r.R;
import com.fendedex.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs the example game with the game-server stand-in: reloads the config, opens the login home
 * and changes a password, printing what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginExample {
	@Test
	public void run() throws Exception {
		GameServer.start();
		GameServer.addAccount("player_1", "secret1");
		System.out.println("server: account player_1 / secret1");
		LoginGame game = Robolectric.buildActivity(LoginGame.class).setup().get();

		// A one-element array, because the lambda can only capture effectively final locals yet
		// must flag that the callback ran.
		boolean[] done = { false };
		AppUtils.reload(game, (ok, message) -> {
			System.out.println("reload: " + ok + " \"" + message + "\"");
			done[0] = true;
		});
		// reload shows its dialog before handing the request to the executor, so the dialog is
		// already showing here, before the callback.
		System.out.println("reload: progress dialog showing " + ShadowDialog.getLatestDialog().isShowing());
		// The callback is posted with runOnUiThread from an executor thread, so it runs only when
		// the main looper is idled, which waitFor does.
		waitFor(() -> done[0]);
		// getProducts is null until a reload has stored a config, so this line needs the reload
		// above to have succeeded.
		System.out.println("products: " + AppUtils.getProducts().keySet() + ", coins_100 costs "
				+ AppUtils.getProducts().get("coins_100").price);
		System.out.println("online CONTACT_ID: " + AppUtils.getOnlineConfig("CONTACT_ID", "-"));

		// login only starts FendeDexActivity on the HomePage page; Robolectric records the intent
		// without launching it, so the next line builds the activity from that intent.
		AppUtils.login(game, (ok, args) -> System.out.println("login: " + ok));
		Intent intent = shadowOf(game).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(FendeDexActivity.class, intent).setup().get();
		show("login home", screen);
		screen.findViewById(R.id.account_btn).performClick();
		show("account page", screen);
		screen.findViewById(R.id.edit_pwd_btn).performClick();
		show("password change", screen);

		change(screen, "player_1", "wrong1", "newpass1", "newpass1");
		change(screen, "ab", "secret1", "newpass1", "newpass1");
		change(screen, "player_1", "secret1", "abc", "abc");
		change(screen, "player_1", "secret1", "newpass1", "newpass2");
		change(screen, "player_1", "secret1", "newpass1", "newpass1");
		show("after the change", screen);
		System.out.println("server: player_1 password is now "
				+ GameServer.account("player_1").get("pwd").getAsString());
		GameServer.stop();
	}

	private static void change(Activity screen, String account, String pwd, String newPwd, String confirm) {
		((EditText) screen.findViewById(R.id.user_edit)).setText(account);
		((EditText) screen.findViewById(R.id.password_edit)).setText(pwd);
		((EditText) screen.findViewById(R.id.npwd_edit)).setText(newPwd);
		((EditText) screen.findViewById(R.id.npwd_edit2)).setText(confirm);
		// After the reset the latest toast is null until this click's reply shows one, so waitFor
		// waits for this call's toast and not the previous call's.
		ShadowToast.reset();
		screen.findViewById(R.id.edit_btn).performClick();
		// waitFor gives up without failing, so a reply that never comes prints "null" as the
		// toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("change " + account + " " + pwd + " -> " + newPwd + "/" + confirm + ": toast \""
				+ ShadowToast.getTextOfLatestToast() + "\"");
	}

	private static void show(String title, Activity screen) {
		StringBuilder sb = new StringBuilder(title + ":");
		ViewGroup root = screen.findViewById(android.R.id.content);
		list(root, sb);
		System.out.println(sb);
	}

	/**
	 * A depth-first walk where containers are only descended into and never printed; views that
	 * are neither EditText nor Button add nothing.
	 */
	private static void list(View v, StringBuilder sb) {
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				list(((ViewGroup) v).getChildAt(i), sb);
		else if (v instanceof EditText)
			sb.append(" [field: ").append(((EditText) v).getHint()).append(']');
		else if (v instanceof Button)
			sb.append(" [button: ").append(((Button) v).getText()).append(']');
	}

	/**
	 * Up to 500 rounds of idling the main looper and sleeping 10 ms, so about 5 s at most, and it
	 * returns on time-out without failing. An interrupt is flagged again, so later sleeps return
	 * at once.
	 */
	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
