// Stand-in for the game's server (what ApiRequests calls): a JDK HTTP server on 127.0.0.1 that
// keeps accounts, orders, achievement logs, the SDK config and the recorder's uploaded videos in memory.
package com.fendedex.stub;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	private static HttpServer server;
	private static int nextId = 100000;
	/** Accounts by account name; each holds unid, account, pwd, name, email, login. */
	private static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
	private static final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private static final Map<String, JsonObject> achievementLogs = new LinkedHashMap<>();
	private static final Map<String, String> friends = new LinkedHashMap<>();
	private static final List<String> exceptions = new ArrayList<>();
	private static JsonObject config = defaultConfig();
	private static final Map<String, JsonObject> nextReplies = new LinkedHashMap<>();
	private static final List<Map<String, Object>> uploads = new ArrayList<>();

	/**
	 * Starts on the port of the fendedex_server string (18765 if no app is up); once per JVM. Each Robolectric
	 * sandbox has its own copy of this class: a start stops another copy's server, which holds the port.
	 */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get(GameServer.class.getName());
		if (server != null && running == server)
			return;
		if (running instanceof HttpServer)
			((HttpServer) running).stop(0);
		Application app = ActivityThread.currentApplication();
		int port = app == null ? 18765 : Uri.parse(app.getString(R.string.fendedex_server)).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", GameServer::handle);
		server.start();
		System.getProperties().put(GameServer.class.getName(), server);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(GameServer.class.getName(), server);
		}
		server = null;
	}

	/** The SDK config reloads send (products, payTypes, payConfig, appInfo, payKey, online). */
	public static synchronized JsonObject config() {
		return config;
	}

	public static synchronized String addAccount(String account, String pwd) {
		JsonObject a = new JsonObject();
		a.addProperty("unid", String.valueOf(nextId++));
		a.addProperty("account", account);
		a.addProperty("pwd", pwd);
		accounts.put(account, a);
		return a.get("unid").getAsString();
	}

	/** The next call of that name gets this reply instead of its answer. */
	public static synchronized void nextReply(String call, JsonObject reply) {
		nextReplies.put(call, reply);
	}

	public static synchronized JsonObject account(String account) {
		return accounts.get(account);
	}

	public static synchronized JsonObject order(String orderId) {
		return orders.get(orderId);
	}

	public static synchronized String addAchievementLog(String unid, String type, String achievementId, int val) {
		JsonObject log = new JsonObject();
		log.addProperty("log_id", "L" + nextId++);
		log.addProperty("unid", unid);
		log.addProperty("type", type);
		log.addProperty("achievementId", achievementId);
		log.addProperty("val", val);
		achievementLogs.put(log.get("log_id").getAsString(), log);
		return log.get("log_id").getAsString();
	}

	public static synchronized boolean hasAchievementLog(String logId) {
		return achievementLogs.containsKey(logId);
	}

	public static synchronized List<String> exceptions() {
		return new ArrayList<>(exceptions);
	}

	public static synchronized String friends(String userId) {
		return friends.get(userId);
	}

	/** The videos the recorder uploaded: each its name, game_id, duration and device as sent, and its bytes. */
	public static synchronized List<Map<String, Object>> uploads() {
		return new ArrayList<>(uploads);
	}

	private static JsonObject defaultConfig() {
		return JsonParser.parseString("{payboxEnabled:false,payKey:'',appInfo:{name:'Example Game'},"
				+ "products:{coins_100:{price:0.99},coins_500:{price:4.99}},"
				+ "payTypes:['google','amazon','mol','mycard','otherpay'],"
				+ "payConfig:{MOL_ENABLED:'true',CONTACT_ID:'support@example.com',MOL_MERCHANT_ID:'merchant',"
				+ "MOL_VERIFY_KEY:'verify-key',MOL_RATE:'30',MOL_CURRENCY:'TWD'},"
				+ "online:{CONTACT_ID:'support@example.com'}}").getAsJsonObject();
	}

	private static void handle(HttpExchange ex) throws IOException {
		JsonObject reply;
		try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/uploadVideo"))
				reply = upload(Uri.parse(ex.getRequestURI().toString()), ex.getRequestBody().readAllBytes());
			else
				reply = answer(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseReader(in).getAsJsonObject());
		} catch (RuntimeException e) {
			reply = fail(1001, "CODE_PARAM_ERROR");
		}
		byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static synchronized JsonObject answer(String call, JsonObject in) {
		if (nextReplies.containsKey(call))
			return nextReplies.remove(call);
		switch (call) {
		case "reloadConfig":
			return ok(config.deepCopy());
		case "uploadExceptions":
			exceptions.add(str(in, "exceptions"));
			return ok(new JsonObject());
		case "uploadFriends":
			friends.put(str(in, "userId"), str(in, "friends"));
			return ok(new JsonObject());
		case "facebookLogin":
			if (str(in, "token") == null)
				return fail(1005, "CODE_FB_LOGIN_FAIL");
			return login("facebook:" + str(in, "id"), in);
		case "googleLogin":
			return login("google:" + str(in, "id"), in);
		case "changePassword": {
			JsonObject a = accounts.get(str(in, "account"));
			if (a == null)
				return fail(1002, "CODE_ACCOUNT_NOT_EXIST");
			if (!a.get("pwd").getAsString().equals(str(in, "pwd")))
				return fail(1003, "CODE_PWD_ERROR");
			String newPwd = str(in, "newPwd");
			if (newPwd == null || newPwd.length() < 6)
				return fail(1001, "CODE_PARAM_ERROR");
			a.addProperty("pwd", newPwd);
			return ok(publicAccount(a));
		}
		case "createOrder": {
			String unid = str(in, "unid");
			if (unid == null || !accounts.values().stream().anyMatch(a -> unid.equals(str(a, "unid")))
					|| !config.getAsJsonObject("products").has(str(in, "productId")))
				return fail(1004, "CODE_ORDER_ERROR");
			JsonObject o = new JsonObject();
			o.addProperty("orderId", "O" + nextId++);
			for (String k : new String[] { "unid", "productId", "payType", "payload" })
				o.add(k, in.get(k));
			o.add("price", config.getAsJsonObject("products").getAsJsonObject(str(in, "productId")).get("price"));
			o.addProperty("status", "created");
			orders.put(o.get("orderId").getAsString(), o);
			return ok(o.deepCopy());
		}
		case "completeDebugOrder":
			return pay(str(in, "orderId"), null);
		case "verifyGooglePurchase": {
			if (str(in, "signature") == null)
				return fail(1004, "CODE_ORDER_ERROR");
			JsonObject purchase = JsonParser.parseString(str(in, "json")).getAsJsonObject();
			return pay(str(in, "orderId"), purchase.has("productId") ? str(purchase, "productId") : null);
		}
		case "verifyMolPayment": {
			JsonObject data = decodeMol(str(in, "data"));
			return data == null ? fail(1004, "CODE_ORDER_ERROR") : pay(str(data, "orderId"), null);
		}
		case "verifyAmazonPurchase":
			return str(in, "receiptId") == null ? fail(1004, "CODE_ORDER_ERROR") : pay(str(in, "orderId"), null);
		case "requestMyCardAuth": {
			JsonObject o = orders.get(str(in, "orderId")), d = new JsonObject();
			d.addProperty("ReturnCode", o == null ? "0" : "1");
			d.addProperty("AuthCode", "AUTH" + str(in, "orderId"));
			d.add("Amount", o == null ? null : o.get("price"));
			return ok(d);
		}
		case "verifyMyCardPayment": {
			JsonObject r = JsonParser.parseString(str(in, "json")).getAsJsonObject();
			String auth = str(r, "authCode");
			return "1".equals(str(r, "returnCode")) && "3".equals(str(r, "payResult")) && auth != null
					&& auth.startsWith("AUTH") ? pay(auth.substring(4), null) : fail(1004, "CODE_ORDER_ERROR");
		}
		case "loadAchievementLogs": {
			JsonArray list = new JsonArray();
			for (JsonObject log : achievementLogs.values())
				if (java.util.Objects.equals(str(log, "unid"), str(in, "unid")))
					list.add(log.deepCopy());
			return ok(list);
		}
		case "finishAchievementLog":
			return achievementLogs.remove(str(in, "logId")) == null ? fail(1001, "CODE_PARAM_ERROR")
					: ok(new JsonObject());
		default:
			return null;
		}
	}

	/** Keeps an uploaded video: the .mp4 is the body, what it is comes as query. */
	private static synchronized JsonObject upload(Uri query, byte[] video) {
		Map<String, Object> u = new LinkedHashMap<>();
		for (String k : new String[] { "name", "game_id", "duration", "device" })
			u.put(k, query.getQueryParameter(k));
		u.put("bytes", video);
		uploads.add(u);
		return ok(new JsonObject());
	}

	/** Finds or makes the account of a Facebook/Google login. */
	private static JsonObject login(String key, JsonObject in) {
		if (str(in, "id") == null)
			return fail(1001, "CODE_PARAM_ERROR");
		JsonObject a = null;
		for (JsonObject each : accounts.values())
			if (key.equals(str(each, "login")))
				a = each;
		if (a == null) {
			String account = "u" + nextId;
			addAccount(account, "p" + Long.toHexString(Double.doubleToLongBits(Math.random())));
			a = accounts.get(account);
			a.addProperty("login", key);
		}
		a.add("name", in.get("name"));
		if (in.has("email"))
			a.add("email", in.get("email"));
		JsonObject data = publicAccount(a);
		data.add("pwd", a.get("pwd"));
		return ok(data);
	}

	private static JsonObject pay(String orderId, String productId) {
		JsonObject o = orderId == null ? null : orders.get(orderId);
		if (o == null || "paid".equals(str(o, "status")) || (productId != null && !productId.equals(str(o, "productId"))))
			return fail(1004, "CODE_ORDER_ERROR");
		o.addProperty("status", "paid");
		JsonObject r = ok(o.deepCopy());
		r.addProperty("signedData", o.toString());
		return r;
	}

	/** MOL's result as the SDK sends it: hex of DES("CHANGEME") of its JSON; paid (A10000) gives the order. */
	private static JsonObject decodeMol(String hex) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
					.generateSecret(new javax.crypto.spec.DESKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8))));
			JsonObject m = JsonParser.parseString(new String(c.doFinal(com.fendedex.model.KeyStringUtils.decode(hex)),
					StandardCharsets.UTF_8)).getAsJsonObject();
			if (!"A10000".equals(str(m, "result")))
				return null;
			m.add("orderId", m.get("referenceId"));
			return m;
		} catch (Exception e) {
			return null;
		}
	}

	private static JsonObject publicAccount(JsonObject a) {
		JsonObject d = new JsonObject();
		for (String k : new String[] { "unid", "account", "name", "email" })
			if (a.has(k))
				d.add(k, a.get(k));
		return d;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 1000);
		r.add("data", data);
		return r;
	}

	private static JsonObject fail(int code, String codeValue) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("codeValue", codeValue);
		return r;
	}
}
