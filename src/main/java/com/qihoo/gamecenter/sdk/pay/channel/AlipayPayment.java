/*
 * Drives one Alipay payment in two stages. submitOrder posts the order parameters through
 * OrderRequestTask. When the JSON reply has code "success" and a non-empty paydata, runAliPayTask
 * hands that string to the Alipay PayTask on a worker thread. The worker posts message 1 after one
 * second to show progress, then message 2 with the raw result string; the handler parses that
 * result and sends one final status to the listener. submitOrder must run first, because it sets
 * the activity, listener and orderId that the worker and handler read.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPayment {

	/**
	 * Maps Alipay result status codes to the text sent to the listener; only the 9000 and 8000
	 * entries are read.
	 */
	private static final Map resultMessages = new HashMap();

	static {
		resultMessages.put("9000", "支付成功");
		resultMessages.put("8000", "支付结果确认中");
		resultMessages.put("4000", "系统异常");
		resultMessages.put("4001", "数据格式不正确");
		resultMessages.put("6001", "用户中途取消支付操作");
	}

	private Activity activity;
	private PayDelegate.PayListener callback;
	/**
	 * Set when a PayTask thread starts and cleared only when message 2 is handled, so a repeated
	 * runAliPayTask call during a payment does nothing.
	 */
	boolean paying = false;
	String payData;
	/**
	 * Filled from the order reply's order_id; success and ongoing results send it, while failures
	 * send an empty id.
	 */
	String orderId = null;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so both
	 * messages are handled there rather than on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 arrives one second after the PayTask starts and only tells the
				// listener that a payment is in progress.
				callback.onPayProgress(true, "");
				break;
			case 2:
				paying = false;
				// Drops a pending progress message, so a payment that ends within the first second
				// never reports progress after its result.
				handler.removeMessages(1);
				String per = (String) msg.obj;
				// A null or empty result from PayTask counts as a failure and is not parsed.
				if (TextUtils.isEmpty(per)) {
					QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams("orderId:" + orderId));
					if (callback != null) {
						callback.onPayResult(PayDelegate.PayStatus.FAILURE, "",
								StringResources.getString(StringResources.PayMessageCode.retry_for_recharge_order));
					}
					break;
				}
				// Stays as the marker text when the result carries no status, which falls through to failure
				String statusCode = "resultStatus={";
				int startIndex;
				int endIndex;
				// Takes the text between "resultStatus={" and the next "};". For example,
				// resultStatus={9000};memo={} gives 9000.
				if (per.indexOf("resultStatus={") > -1) {
					startIndex = per.indexOf("resultStatus={") + "resultStatus={".length();
					endIndex = per.indexOf("};", startIndex);
					statusCode = per.substring(startIndex, endIndex);
					PayLogger.debug("QiHooPayAlipay", "支付宝支付接口通知statusCode:" + statusCode);
				}
				String out_trade_no = null;
				// out_trade_no is read here only for the debug log below.
				if (per.indexOf("out_trade_no=\"") > -1) {
					startIndex = per.indexOf("out_trade_no=\"") + "out_trade_no=\"".length();
					endIndex = per.indexOf("\"", startIndex);
					out_trade_no = per.substring(startIndex, endIndex);
				}
				PayLogger.debug("QiHooPayAlipay", "tradeNo = ",
						TextUtils.isEmpty(out_trade_no) ? "" : out_trade_no);
				// Status 9000 alone is not enough: the result must also carry success="true", or
				// it is reported as a failure.
				if (statusCode.equals("9000")) {
					String success = "success=\"";
					if (per.indexOf(success) > -1) {
						startIndex = per.indexOf(success) + success.length();
						endIndex = per.indexOf("\"", startIndex);
						// If the success marker is absent, success keeps the marker text, which
						// never equals "true", so the payment fails.
						success = per.substring(startIndex, endIndex);
					}
					PayLogger.debug("QiHooPayAlipay", "success = ", success);
					if (success.equalsIgnoreCase("true")) {
						QHStatDo.event("360PaySdk_Offline_alipay_success", StatHelper.activityParams(activity));
						if (callback != null) {
							callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId,
									(String) resultMessages.get("9000"));
						}
					} else {
						QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams("orderId:" + orderId));
						if (callback != null) {
							callback.onPayResult(PayDelegate.PayStatus.FAILURE, "",
									StringResources.getString(StringResources.PayMessageCode.retry_for_recharge_order));
						}
					}
				} else if (statusCode.equals("8000")) {
					// Status 8000 means the outcome is still being confirmed, so the listener gets
					// ONGOING with the order id instead of a final result.
					if (callback != null) {
						callback.onPayResult(PayDelegate.PayStatus.ONGOING, orderId,
								(String) resultMessages.get("8000"));
					}
				} else {
					// Every other status, including 4000, 6001 or no status at all, is reported as
					// a failure.
					QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams("orderId:" + orderId));
					if (callback != null) {
						callback.onPayResult(PayDelegate.PayStatus.FAILURE, "",
								StringResources.getString(StringResources.PayMessageCode.retry_for_recharge_order));
					}
				}
				break;
			}
		}
	};

	/**
	 * The reply is sorted by searching its serialized JSON text, first for both paydata and code,
	 * then for error_code; a reply with neither is an order failure.
	 */
	public void submitOrder(final Activity activity, String params, final PayDelegate.PayListener listener) {
		this.activity = activity;
		this.callback = listener;
		new OrderRequestTask(this.activity, new JsonCallback() {
			@Override
			public void onResult(int resultCode, String resultInfo, JSONObject obj) {
				// A nonzero resultCode from the request layer is reported as LOCERROR, with the
				// request's own message.
				if (resultCode != 0) {
					callback.onPayResult(PayDelegate.PayStatus.LOCERROR, "", resultInfo);
					QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams(resultInfo));
					return;
				}
				if (obj == null) {
					callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", "");
					return;
				}
				PayLogger.debug("QiHooPayAlipay", "json:" + obj.toString());
				String json = obj.toString();
				if ((json.indexOf("paydata") >= 0) && (json.indexOf("code") >= 0)) {
					String code = obj.optString("code");
					String data = obj.optString("paydata");
					orderId = obj.optString("order_id");
					// Only code "success" with a non-empty paydata starts Alipay; the paydata is
					// also kept in payData.
					if (("success".equals(code)) && (!TextUtils.isEmpty(data))) {
						PayLogger.debug("QiHooPayAlipay", "下单成功：准备调用支付宝");
						payData = data;
						runAliPayTask(data);
					} else {
						PayLogger.debug("QiHooPayAlipay", "下单失败：orderId=" + orderId + "，paydata=" + data);
						QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams(data));
						// With no order id, the order itself failed, so ORDER_FAILURE is sent with
						// the generic order text; with an id, FAILURE is sent with paydata as the
						// message.
						callback.onPayResult(TextUtils.isEmpty(orderId) ? PayDelegate.PayStatus.ORDER_FAILURE
								: PayDelegate.PayStatus.FAILURE, "",
								TextUtils.isEmpty(orderId)
										? StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail)
										: data);
					}
				} else if (json.indexOf("error_code") >= 0) {
					// A missing or non-numeric error_code becomes Integer.MAX_VALUE, which matches
					// none of the listed codes and ends in ORDER_FAILURE with the error text.
					int errorcode = obj.optInt("error_code", Integer.MAX_VALUE);
					String msg = obj.optString("error");
					// error_code 0 with an order id means the order is settled without opening
					// Alipay, so SUCCESS is sent at once.
					if (errorcode == 0) {
						orderId = obj.optString("order_id");
						if (!TextUtils.isEmpty(orderId)) {
							PayLogger.debug("QiHooPayAlipay", "下单成功：不必调用支付宝");
							callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
						} else {
							PayLogger.debug("QiHooPayAlipay", "下单失败：errCode=" + 0 + ",orderId=" + orderId + "errMsg:" + msg);
							QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams(errorcode + ":" + msg));
							// orderId is empty in this branch, so this always sends ORDER_FAILURE
							// with the generic order text.
							callback.onPayResult(TextUtils.isEmpty(orderId) ? PayDelegate.PayStatus.ORDER_FAILURE
									: PayDelegate.PayStatus.FAILURE, "",
									TextUtils.isEmpty(orderId)
											? StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail)
											: msg);
						}
					} else {
						PayLogger.debug("QiHooPayAlipay", "下单失败");
						QHStatDo.event("360PaySdk_Offline_alipay_fail", StatHelper.infoParams(errorcode + ":" + msg));
						// Nonzero codes fall into groups. 400 and 4009909 send the server's error
						// text as ORDER_FAILURE. 4010201 and 4010202 send TOKEN_INVALID. 4009911
						// to 4009914 send QT_INVALID. Any other code sends ORDER_FAILURE with the
						// error text.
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
	 * PayTask.pay returns only when the payment flow ends, so it runs on a new thread, and its
	 * result is sent back through the handler.
	 */
	public void runAliPayTask(final String orderInfo) {
		if (!paying) {
			PayLogger.debug("QiHooPayAlipay", "支付宝支付接口支付接口调用runAliPayTask");
			paying = true;
			new Thread() {
				@Override
				public void run() {
					// Scheduled before pay, so progress shows only if the flow lasts longer than
					// one second; message 2 removes it otherwise.
					handler.sendEmptyMessageDelayed(1, 1000L);
					PayTask alipay = new PayTask(activity);
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
