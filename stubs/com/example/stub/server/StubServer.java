/*
 * Stand-in for the SDK's servers: the pay server (pay.example), the coupon API (api.example), the
 * game-box settings API (api.gamebox.example) and the SMS command server (203.0.113.10:8981). A
 * JDK HTTP server on 127.0.0.1 at a free port; start() sets the "sdk.server" property, through
 * which HttpRequester sends every request here (only the path counts). Requests sent as "k" / "d"
 * are decrypted with the private half of KeyEncryptor's key pair, and their answers are sent back
 * AES-encrypted with the request's key; a plain request to a path that the client encrypts gets 400.
 * It keeps its state in memory; each answer is worked out from the request and that state. A new
 * order is never paid: credit queries answer status 11 (in process) until a test calls
 * markPaid(orderId), and ask for a bind-card reload when the bound cards changed since the order.
 *
 * State methods for tests and the start:
 *   markPaid(orderId)                        an order counts as paid from now on
 *   smsCode(orderId)                         the SMS code "sent" for a bank-card order
 *   setBoundAlipay(account)                  the bound Alipay account (null: none bound)
 *   expireToken(token, errorCode)            the token is invalid from now on, answered with that code
 *   addBankCard(cardNo, bankName, verify)    a bound card; verify: what an order with it asks,
 *                                            "sms", "pwd", "sms,pwd", "confirm" or "" (nothing)
 *   addCoupon(code, balance)                 a coupon code that can be exchanged once
 *   setChannel(payType, maxAmount)           a pay type and its limit in fen (< 0 removes it)
 *   setWeixinChannel(channelType)            who serves WeChat orders: "IPAY_WEIXIN" (default) or "HEEPAY_WEIXIN"
 *   setLimit(channel, day, month)            the day and month limits of an SMS channel
 *   setLoginSetting(phoneReg, simReg, noSimReg)  the login settings of the game box
 *   removeLoginSetting()                     the game box answers without login settings
 *   lastRequest(path)                        the (decrypted) parameters of the last request to a path
 */
package com.example.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	private static final String PRIVATE_KEY =
			"MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC/VoHRkBELJsujd0FV2CoNEWXxF5fWJXK8p910SE9/rJtL" +
			"oZg5q7rBbu7F9vxC5H3sOdcSM1a9K2K5HrLXqnKj3lxIVQ3qVwlvRQz+m+EdowIcPOT5VC2MytTInriqJhgaHAYrEBw14ipJ" +
			"zqqacLTowW1uFzp8TW0vlSnsMh/gnc/TF4kpgb9escT+kM7nMCQREFI3GNWQZcDSvlcomGHOizjWwt2a4uNvrPN1OnX3+dYh" +
			"rsP06vWGFyVYzvV/1Qc3hN2V6+FHZAc8K4iPcwbvJN1fwKTFOCAGlAGBIVB51fSO9ThQ9Bo06UX5blKppHRyPN2LYxvbcq0Z" +
			"iQxapJFNAgMBAAECggEAWW7NWg8NMFmvWFYvBzl1GkuWCxUcht9VHGIYDDiaVBJxOe4rsVUYAz7fQ0/ZBEk5pHc6lErD0cLc" +
			"L6vuKwkD8Z1HJBYBXZXWFpi/ZKimlcwx+dHqsrGKYuMRhz5NEVah8F5F8c3jabovSvVa37orjRmQFSOtVhl4ngOKJ1kcdkdt" +
			"PlaDNrgcWY5WSKmSnRVBJac6SEnwmyRZBummTSQHwRmiw7oOd+dAI17Gs7/kXnZY5WyDv9LDo9ooDZm1B728JrOP6J40EX/8" +
			"PyBoI588LWpduVYHRbymPgTWcT47C1Pav3nwZVwsxXM0n4zq577VuvuC0ZD0ZQ6RK5nxcg5cvwKBgQD04HXjSuoyrAHrsUU0" +
			"NtDe16awJ1WXSxqgS+Vf4yX373AnVAT4GkumHuR7I7oKD71+mb5iKX+xlTR/Xa2jsAWi6ee98yRJsehp3N8U7WC7FnSSPo2F" +
			"CVVa+iO41RvoTH1lflxBiw+0rZ2LdeiW++xi3kXqUGyxVFxMmTD60NN55wKBgQDIB3jUzAyJUgBqypUh2P486fMonIDb9OXv" +
			"+22YhiQULSQ0Mah88Twb2B6JDaY2JIsOBxkGhxUkJ1NPzM7892MmrIt9NY8uDW6yXDr0LImptmlXGG1BW02UCnpqz2hw186r" +
			"bRrzsfFuwPTBVuL3OMnCy/nxkh78db0CDT+i0rA8qwKBgQDQr3Vn5ZEe692bKfCLJefs8SU529uiWrvvPZ7Vj7Pszp3qtjyh" +
			"3272vD8E/hZuuqlH+ef4qdsL0NbzcDcpVzoGc4YuJ8aWE0q45SUsJXwZFHL1qt9aL/EQ3jmRK/RjjMQUuZIPvV3+ITMxBaPZ" +
			"AAqc20YEANQQb49VK/xE07BVowKBgEK+m4cF/zji79iyeEivC0ZwGf73GdhLQ15sWwmF2QwSc/4mg74NEK2J08aPk2KFlxC7" +
			"NZKECH3j0VzTTk4CjkcdU/4XnQsU2FcTh2hqZBUJFOVG9U3VlXFMfcSeKI9es0toQJIIUjNOl1zcDSfI/ynMvj3pMAW1k7fX" +
			"i+BcxQm5AoGBAK7DULiwOg/04r+9m8FnoH72D7Hjin14R12jSRmC7FqxZ6dbqc7GS+tyBymVHAPSSGnNgFYs2jPDq4Gt+ekz" +
			"zaiAjAyFtAI2XegZTxO5kA3NTduUmtodha5N/cjUWg44gP74Bky+hx3NcfvKol36YQfb/+g/NURuC+VsOPyJiVcG";

	private static class Order {
		String id, appOrderId, verify = "", smsCode;
		boolean paid;
		int cards; // the number of bound cards when the order was made
	}

	/** The paths whose requests the client sends encrypted ("k" / "d"). */
	private static final Set<String> ENCRYPTED = Set.of("/zfbpay/unsign.json", "/zfbpay/query_bind.json",
			"/act/get_config.json", "/bankpay/confirm.json", "/bankpay/bind_cards.json", "/9/coupon/exchange");

	private final HttpServer server;
	private final AtomicInteger seq = new AtomicInteger(1000);
	private final Random random = new Random();
	private final Map<String, Order> orders = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> cards = new LinkedHashMap<>();
	private final Map<String, String> coupons = new HashMap<>();
	private final Map<String, Integer> channels = new LinkedHashMap<>();
	private final Map<String, String> priorities = new LinkedHashMap<>();
	private final Map<String, int[]> limits = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
	private int[] loginSetting = {1, 1, 1};
	private volatile String boundAlipay;
	private volatile String weixinChannel = "IPAY_WEIXIN";
	private final JSONObject rechargeActivity;

	private StubServer() throws Exception {
		channels.put("ZFB_DAIKOU", 50000);
		channels.put("BANK_QUICKPAY", 500000);
		channels.put("MOBILE_WEIXIN", 300000);
		priorities.put("ydpriority", "YDMM:");
		priorities.put("ltpriority", "LTWSD:LTYBK:");
		priorities.put("dxpriority", "DXLT");
		limits.put("YDMM", new int[] {200, 1000});
		limits.put("LTWSD", new int[] {100, 300});
		limits.put("LTYBK", new int[] {200, 300});
		limits.put("DXLT", new int[] {60, 100});
		long now = System.currentTimeMillis() / 1000;
		rechargeActivity = new JSONObject().put("id", "1").put("begin_time", String.valueOf(now - 86400))
				.put("end_time", String.valueOf(now + 30 * 86400)).put("end_type", "1").put("rebate_type", "1")
				.put("countdown_text", "").put("rebates", new JSONArray()
						.put(new JSONObject().put("begin_amount", "100").put("end_amount", "999").put("rebate_num", "5"))
						.put(new JSONObject().put("begin_amount", "1000").put("end_amount", "0").put("rebate_num", "10")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start() {
		try {
			StubServer stub = new StubServer();
			System.setProperty("sdk.server", stub.baseUrl());
			return stub;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("sdk.server");
		server.stop(0);
	}

	public void markPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	public String smsCode(String orderId) {
		return orders.get(orderId).smsCode;
	}

	public void setBoundAlipay(String account) {
		boundAlipay = account;
	}

	public synchronized void addBankCard(String cardNo, String bankName, String verify) {
		try {
			cards.put(cardNo, new JSONObject().put("card_no", cardNo).put("bank_code", bankName.toUpperCase())
					.put("bank_name", bankName).put("card_type", "CC").put("verify", verify));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void addCoupon(String code, String balance) {
		coupons.put(code, balance);
	}

	public synchronized void setChannel(String payType, int maxAmount) {
		if (maxAmount < 0) {
			channels.remove(payType);
		} else {
			channels.put(payType, maxAmount);
		}
	}

	public synchronized void setLimit(String channel, int day, int month) {
		limits.put(channel, new int[] {day, month});
	}

	public synchronized void setLoginSetting(int phoneReg, int simReg, int noSimReg) {
		loginSetting = new int[] {phoneReg, simReg, noSimReg};
	}

	public synchronized void removeLoginSetting() {
		loginSetting = null;
	}

	public void setWeixinChannel(String channelType) {
		weixinChannel = channelType;
	}

	public Map<String, String> lastRequest(String path) {
		return requests.get(path);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String key = null;
			if (p.containsKey("k") && p.containsKey("d")) {
				key = rsaDecrypt(p.get("k"));
				p = parse(new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(p.get("d"))),
						StandardCharsets.UTF_8));
			} else if (ENCRYPTED.contains(path)) {
				ex.sendResponseHeaders(400, -1); // the client encrypts its requests to these paths
				return;
			}
			requests.put(path, p);
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, p);
			}
			byte[] body = new byte[0];
			if (answer != null) {
				String text = answer.toString();
				if (key != null) {
					text = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key)
							.doFinal(text.getBytes(StandardCharsets.UTF_8)));
				}
				body = text.getBytes(StandardCharsets.UTF_8);
			}
			ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the client is gone
			}
		} finally {
			ex.close();
		}
	}

	private final Map<String, Integer> expiredTokens = new ConcurrentHashMap<>();

	/** The access token is no longer valid; requests with it get this error code. */
	public void expireToken(String token, int errorCode) {
		expiredTokens.put(token, errorCode);
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		Integer expired = expiredTokens.get(str(p.get("access_token")));
		boolean noToken = empty(p.get("access_token")) || expired != null;
		JSONObject tokenError = new JSONObject().put("error_code", expired != null ? expired : 4010201).put("error", "access token invalid");
		switch (path) {
			case "/internal/mobile_pay.json":
			case "/recharge/create_order.json":
				return noToken ? tokenError : order(p);
			case "/bankpay/confirm.json":
				return noToken ? tokenError : confirm(p);
			case "/credit/query.json": {
				Order o = orders.get(String.valueOf(p.get("order_id")));
				if (o == null) {
					return error(400, "order not found");
				}
				return new JSONObject().put("error_code", 0).put("status", o.paid ? 0 : 11)
						.put("msg", o.paid ? "支付成功" : "支付处理中").put("reload_bind", o.cards != cards.size() ? 1 : 0);
			}
			case "/bankpay/bind_cards.json": {
				JSONArray list = new JSONArray();
				for (JSONObject card : cards.values()) {
					list.put(card);
				}
				return noToken ? tokenError : new JSONObject().put("error_code", 0).put("cards", list);
			}
			case "/sms/cmcc_order.json": {
				if (empty(p.get("order_info"))) {
					return error(400, "order info missing");
				}
				Order o = newOrder(p);
				return new JSONObject().put("error_code", 0).put("order_id", o.id).put("sms_content", "YD" + o.id);
			}
			case "/center/getCommand.sys": {
				if (!String.valueOf(p.get("fee")).matches("\\d+")) {
					return new JSONObject().put("resultCode", "0001");
				}
				Order o = newOrder(p);
				return new JSONObject().put("resultCode", "0000").put("longCode", "10661234")
						.put("code", "DX" + p.get("channelId") + "#" + p.get("fee") + "#" + o.id);
			}
			case "/zfbpay/query_bind.json":
				if (noToken) {
					return tokenError;
				}
				return new JSONObject().put("error_code", 0).put("account", str(boundAlipay))
						.put("bind_info", str(boundAlipay)).put("sign_uri", boundAlipay == null ? signUri(p) : "")
						.put("agreement_no", boundAlipay == null ? "" : "AG" + Math.abs(boundAlipay.hashCode()));
			case "/zfbpay/sign_status.json":
				if (noToken) {
					return tokenError;
				}
				return new JSONObject().put("error_code", 0).put("sign_data", new JSONObject()
						.put("sign_url", boundAlipay == null ? signUri(p) : "").put("account_id", str(boundAlipay))
						.put("token", "DK" + seq.incrementAndGet()));
			case "/zfbpay/unsign.json": {
				String acc = str(p.get("account_no"));
				if (noToken) {
					return tokenError;
				}
				if (boundAlipay == null || !(acc.equals(boundAlipay)
						|| acc.equals("*****" + boundAlipay.substring(Math.min(4, boundAlipay.length()))))) {
					return error(400, "该支付宝账号未绑定");
				}
				boundAlipay = null;
				return error(0, "");
			}
			case "/9/coupon/exchange": {
				String balance = coupons.get(str(p.get("code")));
				if (noToken || balance == null || balance.startsWith("used:")) {
					return new JSONObject().put("errno", noToken ? 1 : balance == null ? 2 : 3)
							.put("errmsg", noToken ? "access token invalid" : balance == null ? "兑换码无效" : "兑换码已使用");
				}
				coupons.put(p.get("code"), "used:" + balance);
				long now = System.currentTimeMillis() / 1000;
				return new JSONObject().put("errno", 0).put("errmsg", "").put("time", String.valueOf(now))
						.put("data", new JSONObject().put("balance", balance).put("coupon_limit", "0")
								.put("valid_begin", String.valueOf(now)).put("valid_end", String.valueOf(now + 30 * 86400))
								.put("coupon_status", "1").put("valid_apps", new JSONArray().put(str(p.get("app_key")))));
			}
			case "/act/get_config.json": {
				if (noToken) {
					return new JSONObject().put("error_code", 4010201).put("error_msg", "access token invalid");
				}
				JSONObject data = new JSONObject().put("time", String.valueOf(System.currentTimeMillis() / 1000))
						.put("ad", new JSONArray()).put("recharge", rechargeActivity);
				return new JSONObject().put("error_code", 0).put("error_msg", "").put("data", data);
			}
			case "/page/mobile_pay_guide.json": {
				String bank = str(p.get("bank_code"));
				return channels.containsKey(bank) ? new JSONObject().put("error_code", 0).put("bank_code", bank)
						.put("guide", bank + ": " + channels.get(bank) / 100 + " yuan at most per pay")
						: error(400, "unknown bank_code");
			}
			case "/page/mobile_config_v3.json": {
				JSONArray list = new JSONArray();
				for (JSONObject card : cards.values()) {
					list.put(card);
				}
				return new JSONObject().put("error_code", 0).put("can_use_sms", 1).put("credit_verify_amount", 20000)
						.put("credit_reload_multi", 1).put("pay_types", new JSONArray(channels.keySet()))
						.put("bind_cards", new JSONObject().put("succ", empty(p.get("user_id")) ? 0 : 1).put("cards", list));
			}
			case "/sdk/offline_config.json": {
				JSONObject day = new JSONObject();
				JSONObject month = new JSONObject();
				for (Map.Entry<String, int[]> e : limits.entrySet()) {
					day.put(e.getKey(), String.valueOf(e.getValue()[0]));
					month.put(e.getKey(), String.valueOf(e.getValue()[1]));
				}
				JSONObject data = new JSONObject(priorities).put("daylimit", day).put("monthlimit", month)
						.put("server_time", String.valueOf(System.currentTimeMillis())).put("extra", new JSONObject().put("channel_code", "31"));
				return new JSONObject().put("error_code", empty(p.get("app_key")) ? 400 : 0).put("data", data);
			}
			case "/sdk/pay_channels.json": {
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Integer> e : channels.entrySet()) {
					list.put(new JSONObject().put("pay_type", e.getKey()).put("max_amount", e.getValue()));
				}
				return new JSONObject().put("error_code", 0).put("channels", list);
			}
			case "/10/popup/gamesetting":
				return empty(p.get("appid")) ? new JSONObject().put("errno", 1) : new JSONObject().put("errno", 0)
						.put("data", loginSetting == null ? new JSONObject() : new JSONObject().put("setting", new JSONObject()
								.put("phone_reg", loginSetting[0]).put("sim_reg", loginSetting[1]).put("nosim_reg", loginSetting[2])));
			default:
				return null;
		}
	}

	private JSONObject order(Map<String, String> p) throws Exception {
		if (!str(p.get("amount")).matches("[1-9]\\d*")) {
			return error(400, "amount missing");
		}
		String appOrderId = p.get("app_order_id");
		for (Order o : orders.values()) {
			if (!empty(appOrderId) && appOrderId.equals(o.appOrderId)) {
				return error(4009909, "app order id used");
			}
		}
		String bank = str(p.get("bank_code"));
		JSONObject card = cards.get(str(p.get("card_no")));
		if (bank.equals("eID") && !rsaDecrypt(str(p.get("pay_info1"))).contains("Q=")) {
			return error(4009911, "QT invalid");
		}
		if (bank.equals("BANK_QUICKPAY") && card == null) {
			return error(400, "card not bound");
		}
		if (bank.equals("ZFB_DAIKOU") && boundAlipay == null) {
			return error(4009950, "支付宝未签约");
		}
		Order o = newOrder(p);
		JSONObject answer = new JSONObject().put("error_code", 0).put("order_id", o.id);
		switch (bank) {
			case "eID":
			case "QCOIN":
				String token = "TK" + o.id;
				String seckey = Integer.toHexString(random.nextInt());
				return answer.put("record", new JSONObject().put("token", token).put("seckey", seckey)
						.put("sign", md5(token + seckey)));
			case "BANK_QUICKPAY":
				o.verify = card.getString("verify");
				boolean sms = o.verify.contains("sms");
				if (sms) {
					o.smsCode = String.valueOf(100000 + random.nextInt(900000));
				}
				return answer.put("sms_verify", o.verify.isEmpty() ? 0 : 1).put("need_sms", sms ? 1 : 0)
						.put("need_pwd", o.verify.contains("pwd") ? 1 : 0).put("has_send_sms", sms ? 1 : 0)
						.put("smscodelen", 6).put("channel_type", card.getString("card_type")).put("interval", 60);
			case "MOBILE_WEIXIN":
				return answer.put("code", "S").put("paydata", new JSONObject().put("bank_trade_code", "T" + o.id)
						.put("inner_trade_code", o.id).put("channel_type", weixinChannel).toString());
			default:
				return answer.put("code", "success").put("paydata", "partner=\"stub\"&out_trade_no=\"" + o.id
						+ "\"&subject=\"" + str(p.get("product_name")) + "\"&total_fee=\"" + p.get("amount") + "\"");
		}
	}

	private JSONObject confirm(Map<String, String> p) throws Exception {
		Order o = orders.get(str(p.get("order_id")));
		if (o == null) {
			return error(400, "order not found");
		}
		if ((o.verify.contains("sms") && !str(p.get("sms_code")).equals(o.smsCode))
				|| (o.verify.contains("pwd") && empty(p.get("pay_pwd")))) {
			return error(4009920, "验证码或密码错误").put("order_id", o.id);
		}
		return error(0, "").put("order_id", o.id);
	}

	private Order newOrder(Map<String, String> p) {
		Order o = new Order();
		o.id = String.valueOf(seq.incrementAndGet());
		o.appOrderId = p.get("app_order_id");
		o.cards = cards.size();
		orders.put(o.id, o);
		return o;
	}

	private static String signUri(Map<String, String> p) {
		return "https://pay.example/zfbpay/sign.htm?user_id=" + str(p.get("user_id"));
	}

	private static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("error_code", code).put("error", msg);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new HashMap<>();
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static String rsaDecrypt(String text) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		byte[] data = Base64.getDecoder().decode(text);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += 256) {
			out.write(rsa.doFinal(data, i, Math.min(256, data.length - i)));
		}
		return out.toString("UTF-8");
	}

	private static Cipher aes(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
		return cipher;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
