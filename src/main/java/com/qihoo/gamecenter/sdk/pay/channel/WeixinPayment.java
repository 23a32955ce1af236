/*
 * Runs a Weixin payment through one of two outside channels. submitOrder posts the order through
 * OrderRequestTask and sorts the JSON reply; success needs code "S" and a non-empty paydata.
 * startWeixinPay then reads bank_trade_code, inner_trade_code and channel_type from paydata. The
 * IAppPay type, or no type at all, starts IAppPay with payCallback, which checks the returned RSA
 * signature before reporting success. The Heepay type sends ONGOING and opens the Heepay
 * WelcomeActivity. submitOrder must run first, because it sets activity, callback and orderId.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayment {

	private static final String CHANNEL_TYPE_HEEPAY = "HEEPAY_WEIXIN";
	private static final String CHANNEL_TYPE_IPAY = "IPAY_WEIXIN";
	private Activity activity;
	private PayDelegate.PayListener callback;
	boolean paying = false;
	String payData;
	String orderId = null;
	/**
	 * Receives the IAppPay result: code 0 leads to signature checking, code 4 to ONGOING, and any
	 * other code to FAILURE with the info text it was given.
	 */
	IPayResultCallback payCallback = new IPayResultCallback() {
		private void onFailure(int resultCode, String resultInfo) {
			PayLogger.debug("QiHooPayWeixin",
					"failure pay, callback cp errorinfo : " + resultCode + "," + resultInfo);
			QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams("orderId:" + orderId));
			if (callback != null) {
				callback.onPayResult(PayDelegate.PayStatus.FAILURE, "", resultInfo);
			}
		}

		// Success is reported only when the signed string verifies; an empty value fails before
		// any parsing is done.
		private void onSuccessSign(String signValue) {
			boolean verifyResult = false;
			PayLogger.info("QiHooPayWeixin", "sign = " + signValue);
			if (TextUtils.isEmpty(signValue)) {
				PayLogger.debug("QiHooPayWeixin", "pay success,but it's signValue is null");
				QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams("没有签名值"));
				if (callback != null) {
					callback.onPayResult(PayDelegate.PayStatus.FAILURE, "",
							StringResources.getString(StringResources.PayMessageCode.retry_for_recharge_order));
				}
				return;
			}
			// Any exception from parsing or verifying leaves verifyResult false, so malformed
			// input is reported as a signature failure.
			try {
				verifyResult = verifySign(signValue);
			} catch (Exception localException) {
			}
			if (verifyResult) {
				QHStatDo.event("360PaySdk_Offline_weixin_success", StatHelper.activityParams(activity));
				if (callback != null) {
					callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
				}
			} else {
				QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams("签名错误"));
				if (callback != null) {
					callback.onPayResult(PayDelegate.PayStatus.FAILURE, "",
							StringResources.getString(StringResources.PayMessageCode.retry_for_recharge_order));
				}
			}
		}

		// Expects signValue in the form transdata=...&sign=...&signtype=... and URL-decodes
		// transdata and sign. For example, transdata=%7B%7D&sign=abc&signtype=RSA gives {} as the
		// data, abc as the signature and RSA as the type. If either marker is missing, indexOf
		// returns -1 and substring throws.
		private boolean verifySign(String signValue)
				throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException,
				InvalidKeySpecException {
			int successFlag = 1;
			int indexOfSign = signValue.indexOf("&sign=");
			String tmpTransData = signValue.substring("transdata=".length(), indexOfSign);
			String transData = URLDecoder.decode(tmpTransData);
			int indexOfSignType = signValue.indexOf("&signtype=");
			String sign = URLDecoder.decode(signValue.substring(indexOfSign + "&sign=".length(), indexOfSignType));
			String signType = signValue.substring(indexOfSignType + "&signtype=".length());
			// The signature is only checked when the sign type is RSA
			if (!signType.equals("RSA") || !RSAHelper.verify(transData, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB",
					sign)) {
				// Reached for any type other than RSA, or for a signature that does not verify
				// against the embedded key; both give false.
				PayLogger.debug("QiHooPayWeixin", "wrong type ");
				successFlag = 0;
			}
			return successFlag == 0 ? false : true;
		}

		@Override
		public void onPayResult(int requestCode, String signvalue, String resultInfo) {
			switch (requestCode) {
			case 0:
				onSuccessSign(signvalue);
				break;
			case 4:
				if (callback != null) {
					callback.onPayResult(PayDelegate.PayStatus.ONGOING, orderId, "支付进行中");
				}
				break;
			default:
				onFailure(requestCode, resultInfo);
			}
			// Logged after the listener has been told, for every result code.
			PayLogger.debug("QiHooPayWeixin", "requestCode:" + requestCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
		}
	};

	/**
	 * The extras carry tid (the bank trade code) and bn (the inner trade code), and the activity's
	 * result returns under request code 262144.
	 */
	private void startHeepayActivity(String transid, String bn) {
		Bundle bundle = new Bundle();
		bundle.putString("tid", transid);
		bundle.putInt("aid", Integer.parseInt("0000000"));
		bundle.putString("bn", bn);
		activity.startActivityForResult(new Intent(this.activity, WelcomeActivity.class).putExtras(bundle), 262144);
	}

	public void submitOrder(Activity activity, String params, final PayDelegate.PayListener listener) {
		this.activity = activity;
		this.callback = listener;
		new OrderRequestTask(this.activity, new JsonCallback() {
			@Override
			public void onResult(int resultCode, String resultInfo, JSONObject obj) {
				if (resultCode != 0) {
					callback.onPayResult(PayDelegate.PayStatus.LOCERROR, "", resultInfo);
					QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams(resultInfo));
					return;
				}
				// A null reply is logged and counted as a failure event before ORDER_FAILURE is
				// sent.
				if (obj == null) {
					PayLogger.debug("QiHooPayWeixin", "下单失败");
					QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams(""));
					callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", "");
					return;
				}
				PayLogger.debug("QiHooPayWeixin", "下单请求结果：" + obj.toString());
				String json = obj.toString();
				if ((json.indexOf("paydata") >= 0) && (json.indexOf("code") >= 0)) {
					String code = obj.optString("code");
					String data = obj.optString("paydata");
					orderId = obj.optString("order_id");
					// Only code "S" with a non-empty paydata starts payment; orderId was already
					// set from the reply above.
					if (("S".equals(code)) && (!TextUtils.isEmpty(data))) {
						PayLogger.debug("QiHooPayWeixin", "下单成功：准备调用微信支付");
						payData = data;
						startWeixinPay(data);
					} else {
						PayLogger.debug("QiHooPayWeixin", "下单失败：orderId=" + orderId + "，paydata=" + data);
						QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams(data));
						// With no order id, ORDER_FAILURE is sent with the generic order text;
						// with an id, FAILURE is sent with paydata as the message.
						callback.onPayResult(TextUtils.isEmpty(orderId) ? PayDelegate.PayStatus.ORDER_FAILURE
								: PayDelegate.PayStatus.FAILURE, "",
								TextUtils.isEmpty(orderId)
										? StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail)
										: data);
					}
				} else if (json.indexOf("error_code") >= 0) {
					// A missing or non-numeric error_code becomes Integer.MAX_VALUE, which falls
					// to ORDER_FAILURE with the error text.
					int errorcode = obj.optInt("error_code", Integer.MAX_VALUE);
					String msg = obj.optString("error");
					// error_code 0 with an order id is reported as SUCCESS without starting any
					// payment screen.
					if (errorcode == 0) {
						orderId = obj.optString("order_id");
						if (!TextUtils.isEmpty(orderId)) {
							PayLogger.debug("QiHooPayWeixin", "下单成功：不必调用");
							callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
						} else {
							PayLogger.debug("QiHooPayWeixin", "下单失败：errCode=" + 0 + ",orderId=" + orderId + "errMsg:" + msg);
							QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams(errorcode + ":" + msg));
							// orderId is empty in this branch, so this always sends ORDER_FAILURE
							// with the generic order text.
							callback.onPayResult(TextUtils.isEmpty(orderId) ? PayDelegate.PayStatus.ORDER_FAILURE
									: PayDelegate.PayStatus.FAILURE, "",
									TextUtils.isEmpty(orderId)
											? StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail)
											: msg);
						}
					} else {
						PayLogger.debug("QiHooPayWeixin", "下单失败");
						QHStatDo.event("360PaySdk_Offline_weixin_fail", StatHelper.infoParams(errorcode + ":" + msg));
						// The same groups as the Alipay flow: 400 and 4009909 send the error text,
						// 4010201 and 4010202 send TOKEN_INVALID, 4009911 to 4009914 send
						// QT_INVALID, and all other codes send ORDER_FAILURE.
						if ((errorcode != 400) && (errorcode != 4009909)) {
							if ((errorcode != 4010201) && (errorcode != 4010202)) {
								if ((errorcode != 4009911) && (errorcode != 4009912) && (errorcode != 4009914)
										&& (errorcode != 4009913)) {
									callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", msg);
								} else {
									callback.onPayResult(PayDelegate.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
								}
							} else {
								callback.onPayResult(PayDelegate.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
							}
						} else {
							callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", obj.optString("error"));
						}
					}
				} else {
					callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "",
							StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail));
				}
			}
		}).execute(new String[] { params });
	}

	/**
	 * If paydata is not valid JSON, the error is only logged. All three fields then stay empty, so
	 * IAppPay starts with an empty transid.
	 */
	public void startWeixinPay(String orderInfo) {
		PayLogger.debug("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + orderInfo);
		String bankTradeCode = "";
		String innerTradeCode = "";
		String channelType = "";
		try {
			JSONObject json = new JSONObject(orderInfo);
			if (json != null) {
				bankTradeCode = json.optString("bank_trade_code");
				innerTradeCode = json.optString("inner_trade_code");
				channelType = json.optString("channel_type");
			}
		} catch (JSONException e) {
			PayLogger.error("QiHooPayWeixin", e.toString());
		}
		// bank_trade_code serves as IAppPay's transid, and the same value is passed to Heepay as
		// tid.
		String trandIdApp = "transid=" + bankTradeCode + "&appid=YOUR_IAPPPAY_APP_ID";
		if (!TextUtils.isEmpty(channelType)) {
			if (channelType.equals(CHANNEL_TYPE_IPAY)) {
				// The loading dialog is dismissed only on this path; the Heepay path and the
				// fallback below leave it open.
				LoadingDialogManager.INSTANCE.dismiss();
				IAppPay.startPay(this.activity, trandIdApp, this.payCallback, 403);
			} else if (channelType.equals(CHANNEL_TYPE_HEEPAY)) {
				// The listener gets ONGOING before the Heepay screen starts.
				callback.onPayResult(PayDelegate.PayStatus.ONGOING, orderId, "支付进行中");
				startHeepayActivity(bankTradeCode, innerTradeCode);
			} else {
				// A non-empty channel type that matches neither constant is a failure, and nothing
				// is started.
				callback.onPayResult(PayDelegate.PayStatus.FAILURE, "",
						StringResources.getString(StringResources.PayMessageCode.retry_for_recharge_order));
			}
		} else {
			// An empty channel type, including after a JSON error above, still starts IAppPay.
			IAppPay.startPay(this.activity, trandIdApp, this.payCallback, 403);
		}
	}
}
