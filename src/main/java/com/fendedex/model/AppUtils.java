package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The facade a game calls.
 */
public class AppUtils {
	public static final Logger logger = LoggerFactory.getLogger(AppUtils.class);
	public static Activity activity;
	public static LoginCallback loginCallback;
	public static PayListener payListener;
	public static String orderKeyPrefix = "FENDEDEX_ORDER_";

	static final String EXCEPTIONS = "FENDEDEX_EXCEPTION_ARRAY";
	static final String CONFIG = "FENDEDEX_CONFIG";
	static final String ONLINE_CONFIG = "FENDEDEX_ONLINE_CONFIG";

	private static Context context;
	/** The game activity bound first; it gives the orientation. */
	private static Activity gameActivity;
	private static boolean landscape;
	private static String lang;
	private static AdRuntimeConfig config;
	private static boolean handlerInstalled;
	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "fendedex");
		t.setDaemon(true);
		return t;
	});

	// ---- lifecycle

	/** The first call of an app starts the SDK; later ones (SDK screens) only bind. */
	public static void onCreate(Activity act) {
		if (gameActivity != null && gameActivity.getApplicationContext() == act.getApplicationContext()) {
			bindActivity(act);
			return;
		}
		gameActivity = null;
		config = null;
		bindActivity(act);
		initLang(act);
		if (!handlerInstalled) {
			handlerInstalled = true;
			Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				recordException(e);
				if (previous != null)
					previous.uncaughtException(thread, e);
			});
		}
		String exceptions = getPreference(EXCEPTIONS, null);
		if (StringUtils.isNotEmpty(exceptions))
			executor.execute(() -> {
				JsonObject reply = ApiRequests.uploadExceptions(exceptions);
				new ExceptionsUploadReply().callback(reply == null ? null : reply.toString());
			});
	}

	public static void onStart(Activity act) {
		AdManager.getInstance().onStart(act);
	}

	public static void onResume(Activity act) {
		bindActivity(act);
		AdManager.getInstance().onResume(act);
	}

	public static void onPause(Activity act) {
		AdManager.getInstance().onPause(act);
	}

	public static void onStop(Activity act) {
		AdManager.getInstance().onStop(act);
	}

	/** The end of the game activity ends the SDK run: the next onCreate starts it again. */
	public static void onDestroy(Activity act) {
		AdManager.getInstance().onDestroy(act);
		if (act != gameActivity)
			return;
		gameActivity = null;
		config = null;
		if (activity == act)
			activity = null;
	}

	public static void bindActivity(Activity act) {
		activity = act;
		context = act.getApplicationContext();
		if (gameActivity == null) {
			gameActivity = act;
			int orientation = act.getRequestedOrientation();
			landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
					|| (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && act.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	public static boolean isLandscape() {
		return landscape;
	}

	// ---- settings

	/** Sets the SDK screens to the game's language (fendedex_lang), else the device's. */
	public static void initLang(Activity act) {
		String language = act.getString(R.string.fendedex_lang);
		if (StringUtils.isNotEmpty(language)) {
			Configuration c = act.getResources().getConfiguration();
			c.setLocale(Locale.forLanguageTag(language));
			act.getResources().updateConfiguration(c, act.getResources().getDisplayMetrics());
			lang = language;
		} else {
			lang = Locale.getDefault().getLanguage();
		}
	}

	public static String getLang() {
		return lang != null ? lang : Locale.getDefault().getLanguage();
	}

	public static String getAppId() {
		return context.getString(R.string.fendedex_app_id);
	}

	public static String getAppKey() {
		return context.getString(R.string.fendedex_app_key);
	}

	public static String getServerAddress() {
		return context.getString(R.string.fendedex_server);
	}

	public static boolean isDebugable() {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	/** The text of the string resource named by a server's codeValue. */
	public static String getCodeMessage(String codeValue) {
		int id = context.getResources().getIdentifier(codeValue, "string", context.getPackageName());
		return context.getString(id != 0 ? id : R.string.unknown_fail);
	}

	public static String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.isNotEmpty(id))
			return id;
		id = getPreference("FENDEDEX_DEVICE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			savePreference("FENDEDEX_DEVICE_ID", id);
		}
		return id;
	}

	public static String getSaveFilePath(Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		dir = new File(dir != null ? dir : ctx.getFilesDir(), "fendedex");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	// ---- preferences

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("fendedex", Context.MODE_PRIVATE);
	}

	public static void savePreference(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static String getPreference(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void removePreference(String key) {
		prefs().edit().remove(key).commit();
	}

	public static String getUnid() {
		return getPreference("FENDEDEX_UNID", null);
	}

	public static void setUnid(String unid) {
		savePreference("FENDEDEX_UNID", unid);
	}

	public static void setLocation(String location) {
		if (location == null)
			removePreference("FENDEDEX_LOCATION");
		else
			savePreference("FENDEDEX_LOCATION", location);
	}

	/** Keeps an exception under FENDEDEX_EXCEPTION_ARRAY until the next start uploads it. */
	static synchronized void recordException(Throwable e) {
		String stored = getPreference(EXCEPTIONS, null);
		JsonArray list = stored == null ? new JsonArray() : JsonParser.parseString(stored).getAsJsonArray();
		JsonObject o = new JsonObject();
		o.addProperty("time", System.currentTimeMillis());
		o.addProperty("exception", Log.getStackTraceString(e));
		list.add(o);
		savePreference(EXCEPTIONS, list.toString());
	}

	// ---- config

	/** Loads the SDK config from the server and stores it; the callback runs on the UI thread. */
	public static void reload(Activity act, ResultCallback callback) {
		bindActivity(act);
		ProgressDialog dialog = new LoadingDialog(act);
		dialog.show();
		executor.execute(() -> {
			JsonObject reply = ApiRequests.reloadConfig();
			boolean ok = isSuccess(reply);
			String message = replyMessage(reply);
			if (ok) {
				JsonObject data = reply.getAsJsonObject("data");
				savePreference(CONFIG, data.toString());
				savePreference(ONLINE_CONFIG, data.has("online") ? data.get("online").toString() : "{}");
				config = null;
			} else {
				act.runOnUiThread(new ReloadFailureToast(act, message, dialog));
			}
			act.runOnUiThread(new ReloadResult(ok, reply, dialog, callback, message));
		});
	}

	static boolean isSuccess(JsonObject reply) {
		return reply != null && reply.has("code") && reply.get("code").getAsInt() == 1000;
	}

	/** What a server reply says: success, its code message with the code, or a network failure. */
	static String replyMessage(JsonObject reply) {
		if (reply == null || !reply.has("code"))
			return context.getString(R.string.network_fail);
		if (isSuccess(reply))
			return context.getString(R.string.CODE_SUCCESS);
		if (!reply.has("codeValue"))
			return context.getString(R.string.unknown_fail);
		return getCodeMessage(reply.get("codeValue").getAsString()) + "(" + reply.get("code").getAsInt() + ")";
	}

	/** The stored config, null before the first reload. */
	public static AdRuntimeConfig getConfig() {
		if (config == null) {
			String json = getPreference(CONFIG, null);
			if (json != null)
				config = new Gson().fromJson(json, AdRuntimeConfig.class);
		}
		return config;
	}

	public static Map<String, ProductInfo> getProducts() {
		AdRuntimeConfig c = getConfig();
		return c == null ? null : c.products;
	}

	public static String getOnlineConfig(String key, String def) {
		String json = getPreference(ONLINE_CONFIG, null);
		if (json == null)
			return def;
		TreeMap<String, String> values = new Gson().fromJson(json, new SortedStringMapType().getType());
		String value = values.get(key);
		return value != null ? value : def;
	}

	// ---- rewarded ads (the game asks AdManager.getInstance().showRewardedAd)

	/** Gets the amount of each ad reward; set by the game. */
	public static ArgCallback<Integer> rewardListener;
	/** True while an ad shows. */
	static volatile boolean adShowing;

	/** The app settings: the stored config's appInfo, null before the first reload. */
	public static AppConfig getAppConfig() {
		AdRuntimeConfig c = getConfig();
		return c == null || c.appInfo == null ? null : new Gson().fromJson(c.appInfo, AppConfig.class);
	}

	static void onAdShown() {
		adShowing = true;
		logger.info("ad shown");
	}

	static void onAdClosed() {
		adShowing = false;
		logger.info("ad closed");
	}

	/** Hands an ad reward to the game's rewardListener; false when nothing is given. */
	static boolean addReward(int amount) {
		ArgCallback<Integer> listener = rewardListener;
		if (amount <= 0 || listener == null) {
			logger.warn("ad reward {} not given", amount);
			return false;
		}
		listener.callback(amount);
		return true;
	}

	// ---- account

	/** Opens the login home page (FendeDexActivity on HomePage); pages report to loginCallback. */
	public static void login(Activity act, LoginCallback callback) {
		bindActivity(act);
		loginCallback = callback;
		Intent intent = new Intent(act, FendeDexActivity.class);
		intent.putExtra(FendeDexActivity.PAGE, HomePage.class.getName());
		act.startActivity(intent);
	}

	// ---- Facebook and Google login, Play Games

	/** Play Games and the Google account; made by the first googleLogin. */
	public static GoogleCalls googleCalls;
	private static LoginCallback gameLoginCallback;
	private static LoginCallback afterLoginCallback;

	/** Logins report to the game's callback, then a success runs afterLogin (friends upload). */
	private static void setLoginCallback(Activity act, LoginCallback callback, Runnable afterLogin) {
		bindActivity(act);
		if (callback != afterLoginCallback)
			gameLoginCallback = callback;
		LoginCallback game = gameLoginCallback;
		loginCallback = afterLoginCallback = (ok, args) -> {
			game.callback(ok, args);
			if (ok)
				afterLogin.run();
		};
	}

	/** Signs in with Facebook; the Graph user and the token then log in at the server (FacebookUserCallback). */
	public static void facebookLogin(Activity act, LoginCallback callback) {
		setLoginCallback(act, callback, AppUtils::loadFacebookFriends);
		LoginManager.getInstance().registerCallback(new FacebookListener());
		LoginManager.getInstance().logInWithReadPermissions(act,
				Arrays.asList("public_profile", "user_friends", "user_likes"));
	}

	/** Caches and uploads the signed-in Facebook user's friends (FacebookFriendsUpload). */
	private static void loadFacebookFriends() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		GraphRequest.newMyFriendsRequest(token, (friends, response) -> {
			if (friends != null)
				executor.execute(new FacebookFriendsUpload(
						JsonParser.parseString(friends.toString()).getAsJsonArray().asList(), token.getUserId()));
		}).executeAsync();
	}

	/** The outcome of a Facebook sign-in. */
	static class FacebookListener implements FacebookCallback<LoginResult> {
		@Override
		public void onSuccess(LoginResult result) {
			GraphRequest.newMeRequest(result.getAccessToken(), new FacebookUserCallback()).executeAsync();
		}

		@Override
		public void onCancel() {
			activity.runOnUiThread(new FacebookLoginCancel(activity));
		}

		@Override
		public void onError(FacebookException error) {
			logger.warn("facebook login", error);
			activity.runOnUiThread(new FacebookLoginError(activity));
		}
	}

	/** Sets whether the Facebook user likes status's page (LikedStatusReply); the callback always gets status. */
	public static void queryLikedStatus(FbLikedStatus status, ArgCallback<FbLikedStatus> callback) {
		ArgCallback<JsonObject> done = new LikedStatusReply(callback, status);
		GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/likes",
				r -> done.callback(r.getJSONObject() == null ? null
						: JsonParser.parseString(r.getJSONObject().toString()).getAsJsonObject()))
				.executeAsync();
	}

	/** Signs in with Google; the account and the device id then log in at the server. */
	public static void googleLogin(Activity act, LoginCallback callback) {
		GoogleListener listener = new GoogleListener(act);
		setLoginCallback(act, callback, listener::loggedIn);
		if (googleCalls == null)
			googleCalls = new GoogleCalls(act.getApplicationContext());
		googleCalls.startConnect(act, listener, listener);
	}

	/** The Google account and friends of one googleLogin; friends upload once the login succeeded. */
	static class GoogleListener implements GoogleCalls.GoogleAccountCallback, GoogleCalls.FriendsCallback {
		final Activity activity;
		private List<GoogleCalls.GoogleAccount> friends;
		private boolean loggedIn;

		GoogleListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void postGoogleAccount(GoogleCalls.GoogleAccount account) {
			if (account == null)
				activity.runOnUiThread(new NoGoogleAccount());
			else
				executor.execute(new GoogleServerLogin(this, account));
		}

		@Override
		public void postFriends(List<GoogleCalls.GoogleAccount> list) {
			friends = list;
			uploadFriends();
		}

		void loggedIn() {
			loggedIn = true;
			uploadFriends();
		}

		private void uploadFriends() {
			if (loggedIn && friends != null) {
				executor.execute(new GoogleFriendsUpload(friends));
				friends = null;
			}
		}
	}

	/** Opens the Play Games achievements screen; its close (or no connection) runs AchievementsClosed. */
	public static void showAchievements(Activity act) {
		VoidCallback closed = new AchievementsClosed();
		if (googleCalls == null)
			closed.callback();
		else
			googleCalls.achievements_show(act, closed);
	}

	/** The server's achievement logs still to send to Play Games for the stored account. */
	public static JsonArray loadPendingAchievements() {
		JsonObject reply = ApiRequests.loadAchievementLogs(getUnid());
		return isSuccess(reply) ? reply.getAsJsonArray("data") : new JsonArray();
	}

	/** Hands a screen's result on to Google Play services (sign-in, achievements, leaderboards). */
	public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		if (googleCalls != null)
			googleCalls.onActivityResult(requestCode, resultCode, data);
	}

	// ---- pay

	/** Pays for a product; with no unid stored the player logs in first (PayAfterLogin). */
	public static void pay(Activity act, String productId, String payload) {
		bindActivity(act);
		if (StringUtils.isNotEmpty(getUnid()))
			startPay(act, productId, payload);
		else
			login(act, new PayAfterLogin(act, productId, payload));
	}

	/** Opens the pay screen with the order ("payOrder"). */
	public static void startPay(Activity act, String productId, String payload) {
		Intent intent = new Intent(act, FendeDexPayActivity.class);
		intent.putExtra("payOrder", new OrderInfo(productId, payload));
		act.startActivity(intent);
	}

	/** Tells the game's payListener how the payment ended and closes the pay screen. */
	public static void finishPay(Activity act, boolean success, String productId, String payload, String signedData) {
		logger.info("pay finished: {} {} {}", success, productId, payload);
		if (payListener != null)
			payListener.onPayResult(success, productId, payload, signedData);
		act.finish();
	}

	/** Marks an order paid outside the pay screen as done and tells the game. */
	static void finishOrder(String productId, String orderId) {
		savePreference(orderKeyPrefix + orderId, orderId);
		if (payListener != null)
			payListener.onPayResult(true, productId, orderId, null);
	}

	/** Whether the config enables the pay type named by that pay_type_* string. */
	public static boolean isPayTypeEnabled(int payTypeRes) {
		AdRuntimeConfig c = getConfig();
		return c != null && c.payTypes != null && c.payTypes.contains(context.getString(payTypeRes));
	}

	/** The game's raw resource sign_paybox (the pay box app), 0 when it has none. */
	static int getPayboxResource() {
		return context.getResources().getIdentifier("sign_paybox", "raw", context.getPackageName());
	}

	static boolean copyResource(int resId, String dir, String name) {
		try (InputStream in = context.getResources().openRawResource(resId)) {
			Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			logger.warn("copy of {} failed", name, e);
			return false;
		}
	}

	static void requestMyCardAuth(String orderId, boolean debug, ArgCallback<JsonObject> callback) {
		executor.execute(() -> callback.callback(ApiRequests.requestMyCardAuth(orderId, debug)));
	}

	static void verifyMyCardPayment(String json, boolean debug, ArgCallback<JsonObject> callback) {
		executor.execute(() -> callback.callback(ApiRequests.verifyMyCardPayment(json, debug)));
	}

	/** Keeps a Google purchase until the server has answered for it. */
	static void savePendingPurchase(String json, String signature) {
		savePreference("FENDEDEX_PENDING_" + SecurityUtils.md5Hex(json.getBytes()), signature + "\n" + json);
	}

	static void removePendingPurchase(String json) {
		removePreference("FENDEDEX_PENDING_" + SecurityUtils.md5Hex(json.getBytes()));
	}

	/** Counts the purchases of each product. */
	static void onProductPurchased(String productId) {
		String key = "FENDEDEX_PURCHASED_" + productId;
		savePreference(key, String.valueOf(Integer.parseInt(getPreference(key, "0")) + 1));
	}

	/** Reports a consumed Google purchase to the server (up to 3 tries); a paid order goes to finishOrder. */
	static void provisionPurchase(Executor exec, String json, String signature) {
		savePendingPurchase(json, signature);
		exec.execute(() -> {
			JsonObject reply = null;
			for (int i = 3; i > 0 && reply == null; i--)
				reply = ApiRequests.verifyGooglePurchase(json, signature, new Purchase(json, signature).developerPayload);
			if (reply != null)
				removePendingPurchase(json);
			if (!isSuccess(reply)) {
				logger.warn("purchase not provisioned: {}", reply);
				return;
			}
			OrderData order = OrderData.fromJson(reply.getAsJsonObject("data"));
			onProductPurchased(order.productId);
			new Handler(Looper.getMainLooper()).post(new FinishOrderTask(order));
		});
	}
}
