/*
 * Loads the recharge activity configuration: banner ads plus a recharge campaign with rebate
 * tiers. buildPostParams builds a signed map from the user id, access token and type. Because
 * isEncrypt is true, it then encrypts that map with a fresh random key and sends only k (the
 * encrypted key) and d (the encrypted signed parameters). parseResponse turns the reply into a
 * RechargeActConfig and fills the data fields only when error_code is 0. The GET path is not used.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.CryptUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取充值活动配置Task
 */
public class GetRechargeActConfigTask extends HttpTask {
	public GetRechargeActConfigTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, true);
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/act/get_config.json";
	}

	@Override
	protected boolean isEncrypt() {
		return true;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		return buildParams(context, prams);
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		return parseResponse(remoteContent);
	}

	/**
	 * One banner ad with its picture, link and display window, copied as strings from an element
	 * of the "ad" array.
	 */
	public class RechargeAd {
		private String pic;
		private String url;
		private String beginTime;
		private String endTime;

		public String getPic() {
			return pic;
		}

		public String getUrl() {
			return url;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}

	/**
	 * One rebate tier, holding an amount range and a rebate number, copied as strings from an
	 * element of the "rebates" array.
	 */
	public class RebateTier {
		private String beginAmount;
		private String endAmount;
		private String rebateNum;

		public String getBeginAmount() {
			return beginAmount;
		}

		public String getEndAmount() {
			return endAmount;
		}

		public String getRebateNum() {
			return rebateNum;
		}
	}

	/**
	 * Top-level result. isSuccess is true only for error_code 0, and a missing error_code reads as
	 * -1.
	 */
	public static class RechargeActConfig {
		private int errorCode;
		private String errorMsg;
		private String time;
		private String rechargeId;
		private String beginTime;
		private String endTime;
		private String endType;
		private String countdownText;
		private String rebateType;
		private RebateTier rebates[];
		private RechargeAd ads[];
		

		public String getTime() {
			return time;
		}

		public void setRechargeId(String rechargeId) {
			this.rechargeId = rechargeId;
		}

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public RechargeAd[] getAds() {
			return ads;
		}

		public String getRechargeId() {
			return rechargeId;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getEndType() {
			return endType;
		}

		public String getCountdownText() {
			return countdownText;
		}

		public RebateTier[] getRebates() {
			return rebates;
		}
	}

	protected RechargeActConfig parseResponse(JSONObject remoteContent) {
		RechargeActConfig result = null;
		if (null != remoteContent) {
			PayLogger.debug("GetRechargeActConfigTask",
					"getHttpResp remoteContent=" + remoteContent.toString());
			result = new RechargeActConfig();
			result.errorCode = remoteContent.optInt("error_code", -1);
			result.errorMsg = remoteContent.optString("error_msg");
			// On failure only errorCode and errorMsg are set, and every other field stays null.
			if (result.isSuccess()) {
				JSONObject content = remoteContent.optJSONObject("data");
				if (null != content) {
					JSONArray ads = content.optJSONArray("ad");
					if (null != ads) {
						// The array is sized before it is filled. If element i is not an object,
						// getJSONObject throws after slot i was created, so slot i holds an ad
						// with null fields and every later slot stays null.
						result.ads = new RechargeAd[ads.length()];
						try {
							for (int i = 0; i < ads.length(); i++) {
								result.ads[i] = new RechargeAd();
								JSONObject obj = ads.getJSONObject(i);
								result.ads[i].beginTime = obj.optString("begin_time");
								result.ads[i].endTime = obj.optString("end_time");
								result.ads[i].pic = obj.optString("pic");
								result.ads[i].url = obj.optString("url");
							}
						} catch (Exception e) {
							PayLogger.error("GetRechargeActConfigTask", e.toString());
						}
					}
					// time is read from inside data, not from the top level of the reply.
					result.time = content.optString("time");
					JSONObject recharge = content.optJSONObject("recharge");
					if (null != recharge) {
						result.rechargeId = recharge.optString("id");
						result.beginTime = recharge.optString("begin_time");
						result.endTime = recharge.optString("end_time");
						result.endType = recharge.optString("end_type");
						result.countdownText = recharge.optString("countdown_text");
						result.rebateType = recharge.optString("rebate_type");
						JSONArray rebates = recharge.optJSONArray("rebates");
						if (null != rebates) {
							result.rebates = new RebateTier[rebates.length()];
							try {
								for (int i = 0; i < rebates.length(); i++) {
									result.rebates[i] = new RebateTier();
									JSONObject obj = rebates.getJSONObject(i);
									result.rebates[i].beginAmount = obj.optString("begin_amount");
									String end = obj.optString("end_amount");
									// An end_amount of "0" is replaced with "99999", so a tier of
									// 100 to 0 is stored as 100 to 99999. A missing field reads as
									// "" and is kept as "".
									if (null != end && !end.equals("0")) {
										result.rebates[i].endAmount = end;
									} else {
										result.rebates[i].endAmount = "99999";
									}
									result.rebates[i].rebateNum = obj.optString("rebate_num");
								}
							} catch (Exception e) {
								PayLogger.error("GetRechargeActConfigTask", e.toString());
							}
						}
					}
				}
			}
		}
		return result;
	}

	private Map buildParams(Context context, String... prams) {
		// Returns null when any of the three required parameters is empty, so no post body is
		// built.
		TreeMap<String, String> reqParams = null;
		// 必填参数
		String qihooId = getParam(0, prams);
		if (TextUtils.isEmpty(qihooId)) {
			PayLogger.warn("GetRechargeActConfigTask", "GetRechargeActConfigTask: qihooId is null!");
		} else {
			String accessToken = getParam(1, prams);
			if (TextUtils.isEmpty(accessToken)) {
				PayLogger.warn("GetRechargeActConfigTask",
						"GetRechargeActConfigTask: access token is null!");
			} else {
				String type = getParam(2, prams);
				if (TextUtils.isEmpty(type)) {
					PayLogger.warn("GetRechargeActConfigTask",
							"GetRechargeActConfigTask: type is null!");
				} else {
					reqParams = new TreeMap<String, String>();
					reqParams.put("user_id", qihooId);
					reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
					reqParams.put("access_token", accessToken);
					reqParams.put("type", type);
					// The signature is computed over the plain parameters, before any encryption.
					String params = PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context));
					PayLogger.debug("GetRechargeActConfigTask", "params=", params);
					if (isEncrypt()) {
						// The random key is stored in the inherited cryptKey field, so each call
						// replaces the key from the previous call.
						cryptKey = PhoneInfoUtil.randomKey();
						String d = CryptUtil.encrypt(params, cryptKey);
						String k = KeyEncryptor.getInstance().encrypt(cryptKey);
						// The plain map is replaced, so only k and d are posted.
						reqParams = new TreeMap<String, String>();
						reqParams.put("k", k);
						reqParams.put("d", d);
						PayLogger.debug("GetRechargeActConfigTask", getApiUrl(), "?k=", k, "&d=", d);
					}
				}
			}
		}
		return reqParams;
	}
}
