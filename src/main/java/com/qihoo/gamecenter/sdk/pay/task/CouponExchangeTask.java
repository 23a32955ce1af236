/*
 * Exchanges a coupon code for a wallet record with a signed GET request and turns the JSON reply
 * into a CouponExchangeResult. buildGetUrl checks the user id, access token and code passed as the
 * first three parameters. It signs them together with the app key and a timestamp in seconds,
 * using the app secret, and returns the full URL. parseResult hands the reply to parseResponse,
 * which fills the wallet record only when errno is 0. Nothing is posted: buildPostParams returns
 * null.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.pay.WalletRecord;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换钱包券Task
 */
public class CouponExchangeTask extends HttpTask {
	public CouponExchangeTask(Context ctx, HttpCallback callback, boolean cache) {
		super(ctx, callback, false);
	}

	@Override
	protected String getApiUrl() {
		return "https://api.example/9/coupon/exchange?";
	}

	@Override
	protected boolean isEncrypt() {
		return true;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		// Stays null when any required parameter is empty, so no URL is produced and only a
		// warning is logged.
		String getUrl = null;
		String qihooId = getParam(0, prams);
		if (TextUtils.isEmpty(qihooId)) {
			PayLogger.warn("CouponExchangeTask", "CouponExchangeTask: qihooId is null!");
		} else {
			String accessToken = getParam(1, prams);
			if (TextUtils.isEmpty(accessToken)) {
				PayLogger.warn("CouponExchangeTask", "CouponExchangeTask: access token is null!");
			} else {
				String code = getParam(2, prams);
				if (TextUtils.isEmpty(code)) {
					PayLogger.warn("CouponExchangeTask", "CouponExchangeTask: type is null!");
				} else {
					// TreeMap keeps the keys sorted, so signParams always receives them in the
					// same order: access_token, app_key, code, ts, user_id.
					TreeMap<String, String> reqParams = new TreeMap<String, String>();
					reqParams.put("user_id", qihooId);
					reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
					reqParams.put("access_token", accessToken);
					reqParams.put("code", code);
					// Dividing milliseconds by 1000 gives whole seconds, e.g. 1234567 ms becomes
					// "1234".
					reqParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
					getUrl = "https://api.example/9/coupon/exchange?"
							+ PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context));
					PayLogger.debug("CouponExchangeTask", "req url = " + getUrl);
				}
			}
		}
		return getUrl;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		return null;
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		return parseResponse(remoteContent);
	}

	/**
	 * Result holder filled only by parseResponse. isSuccess is true only for errno 0, and a reply
	 * without errno reads as -1, which counts as a failure.
	 */
	public static class CouponExchangeResult {
		private int errno;
		private String errmsg;
		private WalletRecord data;
		private String time;

		public boolean isSuccess() {
			return errno == 0;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public WalletRecord getData() {
			return data;
		}
	}

	protected CouponExchangeResult parseResponse(JSONObject remoteContent) {
		CouponExchangeResult result = null;
		if (null != remoteContent) {
			PayLogger.debug("CouponExchangeTask", "getHttpResp remoteContent=" + remoteContent.toString());
			result = new CouponExchangeResult();
			result.errno = remoteContent.optInt("errno", -1);
			result.errmsg = remoteContent.optString("errmsg");
			result.time = remoteContent.optString("time");
			// getJSONObject and getJSONArray throw when "data" or "valid_apps" is missing. The
			// catch then leaves data null even though isSuccess is true, so callers must check
			// getData for null.
			if (result.isSuccess()) {
				try {
					JSONObject dataJson = remoteContent.getJSONObject("data");
					PayLogger.debug("CouponExchangeTask", "getHttpResp data=" + dataJson.toString());
					WalletRecord wr = new WalletRecord();
					wr.setBalance(dataJson.optString("balance"));
					wr.setCouponLimit(dataJson.optString("coupon_limit"));
					wr.setValidBegin(dataJson.optString("valid_begin"));
					wr.setValidEnd(dataJson.optString("valid_end"));
					String state = dataJson.optString("coupon_status");
					PayLogger.debug("CouponExchangeTask", "state=" + state);
					// Codes "1", "2" and "3" become "using", "future" and "soon". Any other value,
					// including "" for a missing field, is stored unchanged.
					if (state.equals("1")) {
						state = "using";
					} else if (state.equals("2")) {
						state = "future";
					} else if (state.equals("3")) {
						state = "soon";
					}
					wr.setState(state);
					JSONArray array = dataJson.getJSONArray("valid_apps");
					// An empty valid_apps array leaves the record's valid apps unset instead of
					// setting an empty array.
					if (null != array && array.length() > 0) {
						String sApps[] = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							sApps[i] = array.get(i).toString();
						}
						wr.setValidApps(sApps);
					}
					result.data = wr;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
