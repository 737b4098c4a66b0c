/*
 * Each public method names one server call and packs its arguments into a JSON body with body.
 * post then adds appId, appKey and lang from AppUtils, sends the body to the configured server
 * address and parses the answer. It blocks on network I/O, with up to 10 s to connect and 20 s to
 * read. Any failure, including a status other than 200, is logged and turned into null, which
 * AppUtils.isSuccess treats as failure.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The game server's calls: one JSON POST to &lt;server address&gt;/&lt;call&gt; each. Every call
 * returns the server's JSON reply, or null when the request fails.
 */
public class ApiRequests {
	private static final Logger logger = LoggerFactory.getLogger(ApiRequests.class);

	public static JsonObject reloadConfig() {
		// AppUtils.getDeviceId falls back to a random UUID stored in preferences when ANDROID_ID
		// is empty, so the id stays the same across calls on one install.
		return post("reloadConfig", body("deviceId", AppUtils.getDeviceId()));
	}

	public static JsonObject uploadExceptions(String exceptions) {
		return post("uploadExceptions", body("deviceId", AppUtils.getDeviceId(), "exceptions", exceptions));
	}

	public static JsonObject uploadFriends(String userId, String friends) {
		return post("uploadFriends", body("userId", userId, "friends", friends));
	}

	public static JsonObject facebookLogin(String id, String name, String token) {
		return post("facebookLogin", body("id", id, "name", name, "token", token));
	}

	public static JsonObject googleLogin(String id, String name, String email, String deviceId) {
		return post("googleLogin", body("id", id, "name", name, "email", email, "deviceId", deviceId));
	}

	public static JsonObject changePassword(String account, String pwd, String newPwd) {
		return post("changePassword", body("account", account, "pwd", pwd, "newPwd", newPwd));
	}

	public static JsonObject createOrder(String unid, String productId, int payType, String payload) {
		return post("createOrder", body("unid", unid, "productId", productId, "payType", payType,
				"payload", payload));
	}

	public static JsonObject completeDebugOrder(String orderId) {
		return post("completeDebugOrder", body("orderId", orderId));
	}

	public static JsonObject verifyGooglePurchase(String json, String signature, String orderId) {
		return post("verifyGooglePurchase", body("json", json, "signature", signature, "orderId", orderId));
	}

	public static JsonObject verifyMolPayment(String encrypted) {
		return post("verifyMolPayment", body("data", encrypted));
	}

	public static JsonObject verifyAmazonPurchase(String receiptId, String userId, String orderId) {
		return post("verifyAmazonPurchase", body("receiptId", receiptId, "userId", userId, "orderId", orderId));
	}

	public static JsonObject requestMyCardAuth(String orderId, boolean debug) {
		// debug is sent as the string "true" or "false", not as a JSON boolean, because body keeps
		// only Numbers as numbers.
		return post("requestMyCardAuth", body("orderId", orderId, "debug", String.valueOf(debug)));
	}

	public static JsonObject verifyMyCardPayment(String json, boolean debug) {
		return post("verifyMyCardPayment", body("json", json, "debug", String.valueOf(debug)));
	}

	/** The achievement logs still to be sent to Google for this account. */
	public static JsonObject loadAchievementLogs(String unid) {
		return post("loadAchievementLogs", body("unid", unid));
	}

	public static JsonObject finishAchievementLog(String logId) {
		return post("finishAchievementLog", body("logId", logId));
	}

	/**
	 * pairs alternate key and value, and each key must be a String; an odd count throws on the
	 * last key. A Number stays a JSON number (payType 3 gives 3), any other value becomes its
	 * toString, and a null value is added as JSON null.
	 */
	private static JsonObject body(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof Number)
				o.addProperty((String) pairs[i], (Number) v);
			else
				o.addProperty((String) pairs[i], v == null ? null : v.toString());
		}
		return o;
	}

	static JsonObject post(String call, JsonObject body) {
		HttpURLConnection conn = null;
		try {
			// These reads go through the app context that bindActivity sets, so a call made before
			// any activity is bound throws here and ends as null. Added last, they overwrite any
			// body key of the same name.
			body.addProperty("appId", AppUtils.getAppId());
			body.addProperty("appKey", AppUtils.getAppKey());
			body.addProperty("lang", AppUtils.getLang());
			conn = (HttpURLConnection) new URL(AppUtils.getServerAddress() + "/" + call).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200, including other 2xx codes, counts as failure, and the
			// body of such a reply is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.warn("{}: HTTP {}", call, conn.getResponseCode());
				return null;
			}
			try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				// A reply that is valid JSON but not an object throws here and is caught below, so
				// it also gives null.
				return JsonParser.parseReader(in).getAsJsonObject();
			}
		} catch (Exception e) {
			logger.warn("{} failed", call, e);
			return null;
		} finally {
			// conn is null only when the failure came before openConnection returned.
			if (conn != null)
				conn.disconnect();
		}
	}
}
