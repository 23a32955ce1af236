/*
 * Creates an eID bank payment order by posting a form of order, user and device fields to the pay
 * server. request reads the Q and T session cookies and encrypts them into pay_info1. It copies
 * the order values from the task's Intent extras, adds device, risk and sign-token fields, and
 * posts every entry as a name-value pair. The isRecharge extra chooses between the recharge
 * endpoint and the mobile pay endpoint. doInBackground only casts its arguments and passes them to
 * request, which does not read them.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppKeyUtil;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.net.HttpRequester;
import com.qihoo.gamecenter.sdk.common.task.IntentTask;
import com.qihoo.gamecenter.sdk.common.utils.CookieUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.pay.risk.RiskInfoUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.utils.SignTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EidBankOrderTask extends IntentTask {
	
	private Context context;
	private HttpRequester requester;
	
	public EidBankOrderTask(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
		// The requester obtained here is reused for the post at the end of request.
		requester = HttpRequester.getInstance(context);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return request((String[]) params);
	}
	

	@Override
	protected String request(String... params) {
		// tokens[0] goes into the map under Q and tokens[1] under T. Each value loses its first
		// two characters before the cookie string is rebuilt, and an empty token is left out
		// entirely.
		String tokens[] = SessionHelper.getQTCookies();
		Map<String, String> QTMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(tokens[0])) {
			QTMap.put("Q", tokens[0].substring(2));
		}
		if (!TextUtils.isEmpty(tokens[1])) {
			QTMap.put("T", tokens[1].substring(2));
		}
		String origin = CookieUtil.buildCookie(QTMap);
		PayLogger.debug("EidBankOrderTask", "The QT cookie str = ", origin);
		// The rebuilt cookie string is encrypted with KeyEncryptor and sent as pay_info1, with
		// crypt_type set to rsa.
		String enc = KeyEncryptor.getInstance().encrypt(origin);
		TreeMap<String, String> extraParams = new TreeMap<String, String>();
		// A missing Intent extra yields null, which TreeMap accepts, so the pair list carries that
		// key with a null value.
		extraParams.put("access_token", intent.getStringExtra("access_token"));
		extraParams.put("amount", intent.getStringExtra("pay_amount"));
		extraParams.put("daikou_token", intent.getStringExtra("daikou_token"));
		extraParams.put("app_ext1", intent.getStringExtra("app_ext_1"));
		extraParams.put("app_ext2", intent.getStringExtra("app_ext_2"));
		extraParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		extraParams.put("app_order_id", intent.getStringExtra("app_order_id"));
		extraParams.put("app_uid", intent.getStringExtra("app_user_id"));
		extraParams.put("app_uname", intent.getStringExtra("app_user_name"));
		extraParams.put("bank_code", "eID");
		extraParams.put("notify_uri", intent.getStringExtra("notify_uri"));
		extraParams.put("platform_id", "10");
		extraParams.put("pay_mode", "21");
		extraParams.put("product_id", intent.getStringExtra("productId"));
		extraParams.put("product_name", intent.getStringExtra("product_name"));
		extraParams.put("sign_type", "md5");
		extraParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		extraParams.put("src", PhoneInfoUtil.getSrc(context));
		extraParams.put("sign_attr", "1");
		extraParams.put("ret_orderid", "1");
		extraParams.put("pay_info1", enc);
		extraParams.put("crypt_type", "rsa");
		extraParams.put("coupon_code", intent.getStringExtra("coupon_id"));
		extraParams.put("coupon_amount", intent.getStringExtra("coupon_amount"));
		extraParams.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
		extraParams.put("yaphonepwd_token", intent.getStringExtra("pay_token"));
		extraParams.put("is_qiku", SessionHelper.isQiku() ? "1" : "0");
		extraParams.put("channel", AppKeyUtil.getChannel(context));
		PayLogger.debug("EidBankOrderTask", "yaphonepwd_token:"+intent.getStringExtra("pay_token"));
		PayLogger.debug("EidBankOrderTask", "qcoin_amount:"+intent.getStringExtra("qihoo_amount"));
		extraParams.put("has_qcoinpwd", "0");
		// Device, quick and risk-control fields are optional: each is added only when its helper
		// returns a non-empty string.
		String deviceInfo = PhoneInfoUtil.getDeviceInfo(context);
		if (!TextUtils.isEmpty(deviceInfo)) {
			extraParams.put("device_info", deviceInfo);
		}
		String quickInfo = RiskInfoUtil.getQuickInfo(context);
		if (!TextUtils.isEmpty(quickInfo)) {
			extraParams.put("quick_info", quickInfo);
		}
		String riskInfo = RiskInfoUtil.getRiskControl(context);
		if (!TextUtils.isEmpty(riskInfo)) {
			extraParams.put("risk_control", riskInfo);
		}
		extraParams.put("st", SignTokenUtil.getSignToken("1"));
		String signedParams = PhoneInfoUtil.signParams(extraParams, PhoneInfoUtil.getAppSecret(context));
		ArrayList<NameValuePair> payParams  = new ArrayList<NameValuePair>();
		// Because extraParams is a TreeMap, the pairs are appended in key order.
		Iterator<Map.Entry<String, String>> iter = extraParams.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (null != entry) {
				PayLogger.debug("EidBankOrderTask", entry.getKey(),"=", entry.getValue());
				payParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		PayLogger.debug("EidBankOrderTask", "https://pay.example/internal/mobile_pay.json?", "?", signedParams);
		// Defaults to false when the extra is absent, so orders go to the mobile pay endpoint
		// unless isRecharge is explicitly true.
		boolean isrecharge = intent.getBooleanExtra("isRecharge", false);
		String api = "";
		if (isrecharge) {
			api = "https://pay.example/recharge/create_order.json?";
		}else {
			api = "https://pay.example/internal/mobile_pay.json?";
		}
		return requester.post(api, payParams);
	}
}
