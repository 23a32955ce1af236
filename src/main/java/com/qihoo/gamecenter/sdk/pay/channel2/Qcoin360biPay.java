/*
 * Places a 360bi (Qcoin) order through QcoinOrderTask and turns the reply into PayListener
 * outcomes, in one of two modes chosen for each reply from stored preferences. When pay_pwd_switch
 * is 0 and qcoin_pwd_switch is 1, a reply with a record holding token and seckey reports ONGOING
 * and opens QcoinActivity through startActivityForResult. In that case the final result reaches
 * the host activity, not this class. In every other case the reply is judged directly from
 * error_code, code, paydata and order_id. The callback writes the orderId field and passes it on
 * in the reported statuses.
 */
package com.qihoo.gamecenter.sdk.pay.channel2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PathUtils;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.QcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;
import com.qihoopp.qcoinpay.QcoinActivity;
import com.qihoopp.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class Qcoin360biPay {
    private Activity activity;
    private PayDelegate.PayListener callback;
    private String orderId;
    private Intent intent;

    /**
     * Sets the Qcoin library's resource path when the object is built, so it is already in place
     * before pay() can launch QcoinActivity.
     */
    public Qcoin360biPay(Activity activity, Intent intent, PayDelegate.PayListener callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
        PayLogger.log("", "360bi res_path:" + "");
        QcoinUtil.setResFullPath("");
    }

    private void launchQcoinActivity(String token, String seckey) {
        // Clones the order intent so the extras added below do not change the intent held by this
        // object and used by QcoinOrderTask.
        Intent launchIntent = (Intent) intent.clone();
        launchIntent.setClass(activity, QcoinActivity.class);
        launchIntent.putExtra("basefolder_load", PathUtils.getBasePath(activity) + "9036");
        launchIntent.putExtra("token", token);
        launchIntent.putExtra("seckey", seckey);
        // Request code 2 lets the host activity's onActivityResult recognise this launch; this
        // class never receives that result itself.
        activity.startActivityForResult(launchIntent, 2);
    }

    public void pay() {
        new QcoinOrderTask(activity, intent).start(new JsonCallback() {
            @Override
            public void onResult(int errNum, String errMsg, JSONObject response) {
                PayLogger.log("", "\nOrder Info: \n", response);
                callback.onPayProgress(true, null);
                // Both preferences are read again on every reply, so changing either switch
                // between calls changes which branch handles the next order.
                if (PrefUtils.getInt(activity, "pay_pwd_switch") == 0 && PrefUtils.getInt(activity, "qcoin_pwd_switch") == 1) {
                    // In this mode a nonzero errNum and a null response both report LOCERROR with
                    // errMsg, and no stat event is sent.
                    if (errNum == 0 && response != null) {
                        int errorCode = response.optInt("error_code");
                        if (errorCode == 0) {
                            orderId = response.optString("order_id");
                            JSONObject record = response.optJSONObject("record");
                            if (record != null) {
                                String token = record.optString("token");
                                String seckey = record.optString("seckey");
                                // Both credentials are needed to open the payment page; if either
                                // is empty the order counts as failed even though error_code was
                                // 0.
                                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seckey)) {
                                    callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail));
                                    return;
                                }
                                // ONGOING is reported before the launch, so the listener receives
                                // the order id even though payment finishes inside QcoinActivity.
                                callback.onPayResult(PayDelegate.PayStatus.ONGOING, orderId, "");
                                //开启页面
                                launchQcoinActivity(token, seckey);
                            } else if (!TextUtils.isEmpty(orderId)) {
                                // Without a record, an order with an id is treated as paid, and
                                // one without an id gives FAILURE rather than ORDER_FAILURE.
                                callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
                            } else {
                                callback.onPayResult(PayDelegate.PayStatus.FAILURE, "", StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail));
                            }
                        } else if ((errorCode == 4010201) || (errorCode == 4010202)) {
                            callback.onPayResult(PayDelegate.PayStatus.TOKEN_INVALID, "", "");
                        } else if ((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009913) || (errorCode == 4009914)) {
                            callback.onPayResult(PayDelegate.PayStatus.QT_INVALID, "", "");
                        } else {
                            callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", response.optString("error"));
                        }
                    } else {
                        callback.onPayResult(PayDelegate.PayStatus.LOCERROR, "", errMsg);
                    }
                } else if (errNum != 0) {
                    callback.onPayResult(PayDelegate.PayStatus.LOCERROR, "", errMsg);
                    QHStatDo.event("360PaySdk_Offline_360bi_pay_fail", StatHelper.infoParams(errMsg));
                } else {
                    // Integer.MAX_VALUE marks a null response. It skips the success path, sends
                    // the stat event and ends as ORDER_FAILURE with an empty message.
                    int errorCode = Integer.MAX_VALUE;
                    String errorMsg = "";
                    if (response != null) {
                        errorCode = response.optInt("error_code");
                        errorMsg = response.optString("error");
                        PayLogger.log("", "下单请求结果：" + response.toString());
                    }
                    if (errorCode == 0) {
                        String code = response.optString("code");
                        String payData = response.optString("paydata");
                        orderId = response.optString("order_id");
                        // The plain path also needs code "success". Any non-empty order id still
                        // yields SUCCESS, so the outcome is the same and only the logging differs.
                        // Example: code "pending" with order_id "B2" reports SUCCESS for "B2".
                        if ((!"success".equals(code)) || (TextUtils.isEmpty(payData)) || (TextUtils.isEmpty(orderId))) {
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
                            } else {
                                PayLogger.log("", "下单失败：errCode=0,但其他数据异常");
                                QHStatDo.event("360PaySdk_Offline_360bi_pay_fail", StatHelper.infoParams(errorCode + "" + errorMsg));
                                callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail));
                            }
                        } else {
                            PayLogger.log("", "");
                            callback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
                        }
                    } else {
                        PayLogger.log("", "");
                        QHStatDo.event("360PaySdk_Offline_360bi_pay_fail", StatHelper.infoParams(errorCode + "" + errorMsg));
                        // In this mode every unlisted code ends as ORDER_FAILURE, whether or not
                        // the reply carried an order id.
                        if ((errorCode == 400) || (errorCode == 4009909)) {
                            callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", response.optString("error"));
                        } else if ((errorCode == 4010201) || (errorCode == 4010202)) {
                            callback.onPayResult(PayDelegate.PayStatus.TOKEN_INVALID, "", "");
                        } else if ((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009914) || (errorCode == 4009913)) {
                            callback.onPayResult(PayDelegate.PayStatus.QT_INVALID, "", "");
                        } else {
                            callback.onPayResult(PayDelegate.PayStatus.ORDER_FAILURE, "", errorMsg);
                        }
                    }
                }
            }
        });
    }
}
