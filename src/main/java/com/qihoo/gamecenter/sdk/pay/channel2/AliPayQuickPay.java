/*
 * Places an Alipay quick-pay order through AliPayOrderTask and turns the server reply into one
 * PayListener outcome. pay() starts the task. Its JsonCallback first reports progress with
 * onPayProgress(true, null). It then sorts the reply by the task's errNum, the response's
 * error_code, and whether paydata and order_id are present. The callback both writes and reads the
 * orderId field, and every successful outcome also records the last pay type through PayLauncher.
 */
package com.qihoo.gamecenter.sdk.pay.channel2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.AliPayOrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;

/**
 * @ClassName AliPayQuickPay
 * @Description 支付宝快捷支付
 */
public class AliPayQuickPay {
    private Activity activity;
    private PayDelegate.PayListener callback;
    /**
     * Written by the order callback; a later pay() call on the same instance starts with the value
     * left by the previous reply.
     */
    private String orderId;
    private Intent intent;


    public AliPayQuickPay(Activity activity, Intent intent, PayDelegate.PayListener callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns at once; the outcome arrives later through callback, with exactly one onPayResult
     * call per task reply.
     */
    public void pay() {
        new AliPayOrderTask(activity, intent).start(new JsonCallback() {
            @Override
            public void onResult(int errNum, String errMsg, JSONObject response) {
                PayLogger.log("ALiPayQuick", "\nOrder Info: \n", response);
                callback.onPayProgress(true, null);
                // A nonzero errNum means the task itself failed, so the response body is ignored
                // and LOCERROR carries the task's message.
                if (errNum != 0) {
                    callback.onPayResult(PayDelegate.PayStatus.LOCERROR, "", errMsg);
                    QHStatDo.event("", StatHelper.infoParams(errMsg));
                } else {
                    // Integer.MAX_VALUE marks a missing response: a null response keeps it, skips
                    // the success path, matches none of the listed codes and ends in the orderId
                    // test.
                    int errorCode = Integer.MAX_VALUE;
                    String errorMsg = "";
                    if (response != null) {
                        //下单请求结果
                        errorCode = response.optInt("error_code");
                        errorMsg = response.optString("error");
                        PayLogger.log("ALiPayQuick", "下单请求结果：" + response.toString());
                        orderId = response.optString("order_id");
                    }
                    if (errorCode == 0) {
                        String payData = response.optString("paydata");
                        orderId = response.optString("order_id");
                        // With paydata or order_id empty, an order id alone still counts as
                        // SUCCESS, so only a missing order id gives ORDER_FAILURE. Example:
                        // {error_code:0, order_id:"A1", paydata:""} reports SUCCESS with "A1".
                        if ((TextUtils.isEmpty(payData)) || (TextUtils.isEmpty(orderId))) {
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
                                PayLauncher.saveLastPayType(activity, "");
                            } else {
                                PayLogger.log("ALiPayQuick", "下单失败：errCode=0,但其他数据异常");
                                QHStatDo.event("", StatHelper.infoParams(errorCode + "" + errorMsg));
                                callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail));
                            }
                        } else {
                            PayLogger.log("ALiPayQuick", "");
                            callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
                            PayLauncher.saveLastPayType(activity, "");
                        }
                    } else {
                        PayLogger.log("ALiPayQuick", "");
                        QHStatDo.event("", StatHelper.infoParams(errorCode + "" + errorMsg));
                        // Listed codes map to their own statuses. For any other code, an order id
                        // in the reply gives FAILURE (the order exists but failed), and no order
                        // id gives ORDER_FAILURE.
                        if ((errorCode == 400) || (errorCode == 4009909)) {
                            callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", response.optString("error"));
                        } else if ((errorCode == 4010201) || (errorCode == 4010202)) {
                            callback.onPayResult(PayDelegate.PayStatus.TOKEN_INVALID, "", "");
                        } else if ((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009914) || (errorCode == 4009913)) {
                            callback.onPayResult(PayDelegate.PayStatus.QT_INVALID, "", "");
                        } else if (!TextUtils.isEmpty(orderId)) {
                            callback.onPayResult(PayDelegate.PayStatus.FAILURE, "", errorMsg);
                        } else {
                            callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", errorMsg);
                        }
                    }
                }
            }
        });
    }
}
