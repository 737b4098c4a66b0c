/*
 * Exercises the pay flow end to end under Robolectric. AppUtils.pay on a plain game Activity
 * starts FendeDexPayActivity, which loads pay types and prices from GameServer and shows one
 * button per usable channel; clicking a button runs that channel and reports through
 * AppUtils.payListener. setUp starts the server, snapshots its config and logs in a fresh account.
 * Each test edits GameServer.config(), and tearDown restores the snapshot and resets every payment
 * switch so state does not carry into the next test. Work finishing on other threads is awaited
 * with waitFor, which pumps the main looper between polls.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.fendedex.sdk.r.R;
import com.fendedex.stub.GameServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mol.payment.MOLPayment;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.sdk.libs.PSDKApplication;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Text of the toast the pay screen shows when an order fails. payWith waits for it as the sign
	 * of an unpaid attempt.
	 */
	static final String ORDER_ERROR = "The order failed";
	final List<String> results = new ArrayList<>();
	/**
	 * Signed data from each pay callback, in the same order as results, which holds
	 * "ok,product,payload" strings.
	 */
	final List<String> signed = new ArrayList<>();
	JsonObject saved;
	Activity game;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		// A deep copy is taken before any test edits the live config object, and tearDown copies
		// its entries back into that same object.
		saved = GameServer.config().deepCopy();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.onCreate(game);
		AppUtils.payListener = (ok, product, payload, signedData) -> {
			results.add(ok + "," + product + "," + payload);
			signed.add(signedData);
		};
		// nanoTime gives each run its own account name, so repeated runs never collide on the
		// server.
		AppUtils.setUnid(GameServer.addAccount("pay" + System.nanoTime(), "secret1"));
	}

	@After
	public void tearDown() {
		JsonObject c = GameServer.config();
		// Keys are copied to a list before removal, because removing from keySet while iterating
		// it would throw ConcurrentModificationException. The live object is emptied and refilled
		// in place rather than replaced.
		new ArrayList<>(c.keySet()).forEach(c::remove);
		saved.entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
		AppUtils.onDestroy(game);
		AppUtils.payListener = null;
		// These paid switches are static, so each must be cleared; otherwise a paid flag set in
		// one test would make the next test's payments succeed.
		PurchasingService.setPaid(false);
		MOLPayment.setPaid(false);
		MyCardSDK.setPaid(false);
		IInAppBillingService.setPaid(false);
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.setGraphData("me", null);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 2000 times with a 5 ms sleep, about 10 s plus looper work, idling the main
		// looper each round so posted callbacks run. The final assert fails the test on timeout
		// instead of letting it continue.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Replaces the server's payTypes with exactly the given names (none gives an empty array),
	 * then reloads AppUtils and blocks until the reload callback reports success.
	 */
	void reload(String... payTypes) throws Exception {
		JsonArray types = new JsonArray();
		for (String t : payTypes)
			types.add(t);
		GameServer.config().add("payTypes", types);
		boolean[] done = { false };
		AppUtils.reload(game, (ok, msg) -> done[0] = ok);
		waitFor(() -> done[0]);
	}

	/** The game pays for the product with these pay types enabled; the screen it opens. */
	FendeDexPayActivity open(String product, String... payTypes) throws Exception {
		reload(payTypes);
		AppUtils.pay(game, product, "load1");
		// The pay call only queues the pay screen's intent on the game. Its serialized OrderInfo
		// must carry the payload through unchanged.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("load1", ((OrderInfo) intent.getSerializableExtra("payOrder")).getPayload());
		return Robolectric.buildActivity(FendeDexPayActivity.class, intent).setup().get();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks the pay button and waits for a pay result (paid) or the order error toast. */
	void payWith(Activity a, int button, boolean paid) throws Exception {
		// Buttons appear only after the screen's asynchronous load, so clicking earlier would hit
		// a hidden view.
		waitFor(() -> shown(a, button));
		// Toast, results and signed are cleared so the waits below see only what this click
		// produces.
		ShadowToast.reset();
		results.clear();
		signed.clear();
		a.findViewById(button).performClick();
		// The MyCard channel first asks for confirmation in a MessageDialog, and its positive
		// button starts the payment.
		if (button == R.id.fendedex_pay_mycard) {
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
			ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		}
		if (paid)
			waitFor(() -> results.size() == 1);
		else
			waitFor(() -> ORDER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
		// A paid run gives exactly one successful result with the product and payload from open,
		// and finishes the screen. An unpaid run gives no callback and leaves the screen open for
		// another try.
		assertEquals(paid ? "[true,coins_100,load1]" : "[]", results.toString());
		assertEquals(paid, a.isFinishing());
	}

	@Test
	public void payWithoutUnidLogsInFirst() throws Exception {
		// With no unid stored, pay has to go through the login screen.
		AppUtils.removePreference("FENDEDEX_UNID");
		reload();
		// Two rounds. The first login has no Facebook token, so it fails and reports an unpaid
		// result. The second runs after a token and Graph "me" data are set, so login succeeds and
		// the pay screen follows.
		for (int i = 0; i < 2; i++) {
			AppUtils.pay(game, "coins_100", "load1");
			Intent login = shadowOf(game).getNextStartedActivity();
			assertEquals(FendeDexActivity.class.getName(), login.getComponent().getClassName());
			Activity home = Robolectric.buildActivity(FendeDexActivity.class, login).setup().get();
			home.findViewById(R.id.fb_login).performClick();
			if (i == 0) {
				waitFor(() -> results.size() == 1);
				assertEquals("[false,coins_100,load1]", results.toString());
				AccessToken.setCurrentAccessToken(new AccessToken("token", "fb42"));
				GraphRequest.setGraphData("me", new JSONObject("{\"id\":\"fb42\",\"name\":\"Ann\"}"));
			}
		}
		// After a successful login the pay screen is started asynchronously, so the test waits for
		// its intent.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals(FendeDexPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("coins_100", ((OrderInfo) pay.getSerializableExtra("payOrder")).getProductId());
		assertTrue(StringUtils.isNotEmpty(AppUtils.getUnid()));
	}

	@Test
	public void screenShowsPriceContactAndOnlyUsablePayTypes() throws Exception {
		// An unknown product cannot build an order, so the screen finishes at once and reports
		// initFail with a null payload.
		FendeDexPayActivity a = open("unknown_product", "mol");
		assertTrue(a.isFinishing());
		assertEquals("[false,initFail,null]", results.toString());

		a = open("coins_100", "mol", "amazon");
		assertEquals("Price: 0.99", ((TextView) a.findViewById(R.id.fendedex_payment_price)).getText().toString());
		assertEquals("Contact: support@example.com", ((TextView) a.findViewById(R.id.fendedex_contact_id)).getText().toString());
		// Idles so the pay type buttons are updated from the loaded config before their visibility
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.fendedex_pay_mol, R.id.fendedex_pay_amazon })
			assertTrue(shown(a, id));
		for (int id : new int[] { R.id.fendedex_pay_debug, R.id.fendedex_pay_google, R.id.fendedex_pay_mycard, R.id.fendedex_pay_other })
			assertTrue(!shown(a, id));

		JsonObject c = GameServer.config();
		// With MOL_ENABLED false, the MOL button hides even though mol is listed. Removing
		// CONTACT_ID from both payConfig and online hides the contact line. mycard also stays
		// hidden in this setup.
		c.getAsJsonObject("payConfig").addProperty("MOL_ENABLED", "false");
		c.getAsJsonObject("payConfig").remove("CONTACT_ID");
		c.getAsJsonObject("online").remove("CONTACT_ID");
		// The debug button shows only when the app is debuggable, even though debug is never
		// listed as a pay type.
		game.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		a = open("coins_100", "mol", "mycard");
		assertTrue(shown(a, R.id.fendedex_pay_debug) && !shown(a, R.id.fendedex_pay_mol)
				&& !shown(a, R.id.fendedex_pay_mycard) && !shown(a, R.id.fendedex_contact_id));
	}

	@Test
	public void payButtonsAreAsTallAsTheirLayoutAsks() throws Exception {
		FendeDexPayActivity a = open("coins_100", "google");
		waitFor(() -> shown(a, R.id.fendedex_pay_google));
		shadowOf(Looper.getMainLooper()).idle();
		// 48 dp converted to pixels at the test display density: for example 48 px at density 1.0,
		// or 72 px at 1.5.
		assertEquals(Math.round(48 * a.getResources().getDisplayMetrics().density),
				a.findViewById(R.id.fendedex_pay_google).getHeight());
	}

	@Test
	public void debugPayCompletesTheOrderAfterConfirming() throws Exception {
		game.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		FendeDexPayActivity a = open("coins_100");
		a.findViewById(R.id.fendedex_pay_debug).performClick();
		// Declining the confirmation does not complete the order, and the screen shows the order
		// error toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> ORDER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
		// Queues one error reply for the next completeDebugOrder call. The first confirmed attempt
		// below therefore fails, and the second succeeds.
		GameServer.nextReply("completeDebugOrder", JsonParser.parseString("{code:1004,codeValue:'CODE_ORDER_ERROR'}").getAsJsonObject());
		for (boolean paid : new boolean[] { false, true }) {
			ShadowToast.reset();
			a.findViewById(R.id.fendedex_pay_debug).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			payWith(a, R.id.fendedex_pay_debug, paid);
		}
		// signed.get(0) is the paid round's data, because payWith clears signed before each click.
		// payType 0 marks the debug channel.
		assertTrue(signed.get(0).contains("\"payType\":0"));
	}

	@Test
	public void googlePlayPaysWhenBillingDoesAndProvisionsOwnedPurchases() throws Exception {
		FendeDexPayActivity a = open("coins_100", "google");
		payWith(a, R.id.fendedex_pay_google, false);
		IInAppBillingService.setPaid(true);
		payWith(a, R.id.fendedex_pay_google, true);
		// payType 1 marks the Google billing channel in the signed data.
		assertTrue(signed.get(0).contains("\"payType\":1"));
		IInAppBillingService billing = IInAppBillingService.bind(game);
		// Once the server has verified the purchase it is consumed, so the owned list must drain
		// within the wait.
		waitFor(() -> billing.getPurchases(3, game.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty()); // consumed once verified

		// Creates a server order directly and registers an owned, unconsumed purchase for it, as
		// if an earlier payment had never been delivered.
		String orderId = ApiRequests.createOrder(AppUtils.getUnid(), "coins_500", 1, "x").getAsJsonObject("data")
				.get("orderId").getAsString();
		IInAppBillingService.addOwned(game.getPackageName(), "coins_500", orderId);
		results.clear();
		// Opening the pay screen again checks owned purchases first. It delivers coins_500 with
		// the order id as payload rather than the product being bought, and the server marks that
		// order paid.
		open("coins_100", "google");
		waitFor(() -> results.size() == 1);
		assertEquals("[true,coins_500," + orderId + "]", results.toString());
		assertEquals("paid", GameServer.order(orderId).get("status").getAsString());
	}

	@Test
	@Config(application = PSDKApplication.class)
	public void amazonMolAndMyCardPayOnlyWhenTheirSdkDoes() throws Exception {
		int[] buttons = { R.id.fendedex_pay_amazon, R.id.fendedex_pay_mol, R.id.fendedex_pay_mycard };
		// Each channel is tried unpaid, then paid. Every button gets a fresh pay screen because a
		// paid run finishes its screen.
		for (boolean paid : new boolean[] { false, true }) {
			PurchasingService.setPaid(paid);
			MOLPayment.setPaid(paid);
			MyCardSDK.setPaid(paid);
			for (int b : buttons)
				payWith(open("coins_100", "amazon", "mol", "mycard"), b, paid);
		}
	}

	@Test
	public void otherPayAppResultPaysOnce() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		// The server's payKey is the public half of a fresh pair, so a result the test encrypts
		// with the private half can be read by the app.
		GameServer.config().addProperty("payKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		PackageInfo payApp = new PackageInfo();
		// A package with this name is installed so the other-pay button has an app to hand off to.
		payApp.packageName = "com.fendedex.paybox";
		shadowOf(game.getPackageManager()).installPackage(payApp);
		// Both rounds return the same order result. The first pays, and the second is reported
		// unpaid, so a result counts only once.
		for (int i = 0; i < 2; i++) {
			FendeDexPayActivity a = open("coins_100", "otherpay");
			a.findViewById(R.id.fendedex_pay_other).performClick();
			ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
			assertEquals("fendedexpay://com.fendedex.paybox", request.intent.getDataString());
			assertEquals("com.fendedex.paybox", request.intent.getPackage());
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// Decodes the param extra with KeyStringUtils and decrypts it with DES under the key
			// bytes given here, to read the request JSON the app sends.
			des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("CHANGEME".getBytes())));
			JsonObject param = JsonParser.parseString(new String(des.doFinal(KeyStringUtils.decode(
					request.intent.getStringExtra("param"))))).getAsJsonObject();
			assertEquals(AppUtils.getUnid(), param.get("unid").getAsString());
			assertEquals("coins_100", param.get("productId").getAsString());

			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
			String result = KeyStringUtils.encode(rsa.doFinal(
					"{\"orderId\":\"X1\",\"productId\":\"coins_100\",\"payload\":\"load1\"}".getBytes()));
			// Delivers the encrypted result as the pay app's reply. The screen finishes whether or
			// not the payment counts.
			shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("pay_other_result", result));
			assertTrue(a.isFinishing());
		}
		// Both callbacks carry the product and payload from the result, but only the first is
		// paid.
		assertEquals("[true,coins_100,load1, false,coins_100,load1]", results.toString());
	}

	@Test
	public void backEndsThePayUnpaidAndInfoShowsThePayboxDialog() throws Exception {
		// The payment_info button shows only when payboxEnabled is set on the server and a
		// sign_paybox file exists in the save folder.
		GameServer.config().addProperty("payboxEnabled", true);
		new File(AppUtils.getSaveFilePath(game), "sign_paybox").createNewFile();
		FendeDexPayActivity a = open("coins_100", "otherpay");
		assertTrue(shown(a, R.id.payment_info));
		a.findViewById(R.id.payment_info).performClick();
		assertEquals("Payment info", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

		// The on-screen back button finishes the pay screen unpaid, and the hardware back key
		// below does too.
		a.findViewById(R.id.payment_back).performClick();
		assertTrue(a.isFinishing());
		a = open("coins_100");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// The back button reports no product or payload, while the back key reports the open
		// order's product and payload.
		assertEquals("[false,null,null, false,coins_100,load1]", results.toString());
	}
}
