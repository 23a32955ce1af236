/*
 * Routes one payment request to the channel named by the pay mode in PayParams, and reports each
 * outcome through the caller's PayListener. delegatePay stores the context, intent, params and
 * listener in fields of this single instance, and every later callback reads those fields, so a
 * new call replaces the state of any payment still in progress. Bank-card requests are kept from
 * overlapping by syncLock/unLock. Carrier SMS payments pick a channel from per-carrier priority
 * lists, move to the next entry through cuccNextPay, cmccNextPay or ctccNextPay when one fails,
 * and record spent amounts with addConsumeMoney for the limit checks. Channel settings come from
 * an XML asset read by getPayInfo, and the eid flow listens for its result with a receiver that
 * stop removes.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.params.PayParamParser;
import com.qihoo.gamecenter.sdk.common.AppKeyUtil;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.SignUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.channel.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.channel.WeixinPayment;
import com.qihoo.gamecenter.sdk.pay.channel2.AliPayQuickPay;
import com.qihoo.gamecenter.sdk.pay.channel2.Qcoin360biPay;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecord;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecordDao;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayMessage;
import com.qihoo.gamecenter.sdk.pay.task.BankCardConfirmTask;
import com.qihoo.gamecenter.sdk.pay.task.BankCardOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.CmccSmsOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditTask;
import com.qihoo.gamecenter.sdk.pay.task.DxSmsSender;
import com.qihoo.gamecenter.sdk.pay.task.EidBankOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.GetCommandTask;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.qihoo.gamecenter.sdk.suspend.util.net.IpUtil;
import com.qihoo.stat.QHStatDo;
import com.valvifen.eid.StatusCode;
import com.valvifen.eid.base.QPEidEnv;
import com.sshell.minismspay.SshellPayListener;
import com.sshell.minismspay.SshellPayment;
import com.unicom.dcLoader.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mm.sms.purchasesdk.OnSMSPurchase360Listener;
import mm.sms.purchasesdk.SMSPurchase;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 支付业务代理，负责创建支付订单以及接收支付结果
 * 支持从微信、支付宝、360币支付，以及提供360银行卡支付
 * 支持话费支付
 */

public enum PayDelegate {

	/**
	 * The single instance; all fields below belong to it and are shared by every payment started
	 * through it.
	 */
	INSTANCE;

	/**
	 * Log tag passed to every PayLogger call in this class.
	 */
	private static final String TAG = "PayDelegate";

	/**
	 * These four fields are overwritten by each delegatePay call and read later by asynchronous
	 * callbacks, so they always refer to the latest request.
	 */
	private Context mContext;
	private PayListener mListener;
	private Intent mIntent;
	private PayParams mPayType;
	/**
	 * Non-null only between registResultReceiver and unregistResultReceiver.
	 */
	private PayResultReceiver mResultReceiver;
	/**
	 * Built in initcmcc, then handed both to smsInit and, through order, to smsOrder, so the same
	 * helper receives init and purchase results.
	 */
	private MmPayHelper mMmListener;
	/**
	 * Filled by initcmcc; order reads its SMS goods id and the MM success callback reads its
	 * money.
	 */
	private PayInfo ydmmpayInfo;
	/**
	 * Set in initcmcc. If order runs before initcmcc, this is still null, and the exception is
	 * swallowed by order's catch.
	 */
	private SMSPurchase purchase;

	/**
	 * 指定等待支付的状态
	 */
	public enum PayStatus {
		/**支付成功*/ SUCCESS,
		/**支付失败*/ FAILURE,
		/**建单失败*/ ORDER_FAILURE,
		/**支付已经发起，但没有结果*/ ONGOING,
		/**需要短信验证*/ VERIFY_NEEDED,
		VERIFY_DEATH,
		VERIFY_INCORRECT,
		VERIFY_NO_RETRY,
		LOCERROR,
		NOT_CREDIT_CARD,
		/**quickpay下单，需要支付密码*/ PAY_PWD_NEEDED,
		/**quickpay下单，需要密码和短信验证码*/ PWD_AND_SMS_NEEDED,
		/**quickpay下单，需要直接确认支付*/ CONFIRM_NEEDED,
		SMS_VERIFY_SENDED,
		TOKEN_INVALID,
		QT_INVALID,
		VERIFY_MOBILE_PAY_PWD_SUCCESS ,
		MOBILE_PAY_PWD_USER_INVALID,
		NO_MOBILE_PAY_PWD,
		MOBILE_PAY_PWD_ERROR,
		MOBILE_PAY_PWD_ERROR_LOCK,
		/**Eid支付取消*/EID_CANCEL,
		/**
		 * Enum constants are singletons, so extras assigned to a constant in doBankCardOrderPay
		 * stay attached to it and are seen by every later use of that constant until the next
		 * assignment replaces the map.
		 */
		;

		/**银行卡下单需要进一步验证时附带的信息*/
		public Map extras;
	}

	/**
	 * 支付过程各阶段状态的回调接口
	 */
	public static abstract class PayListener {

		/**
		 * 支付流程开始的相关处理可以在此处理
		 */
		public void onPayStart() {
		}

		/**
		 * 返回支付处理的最终结果
		 * @param payStatus 支付的最终状态
		 * @param orderId 支付订单号
		 * @param data 该字段对不同支付渠道其含义略有区别
		 */
		public void onPayResult(PayStatus payStatus, String orderId, String data) {
		}

		/**
		 * 返回支付结果以及到账查询的结果
		 * @param payStatus 支付状态
		 * @param orderId 支付订单号
		 * @param data 该字段对不同支付渠道其含义略有区别
		 */
		public void onPayResultDetailed(PayStatus payStatus, String orderId, String data
				, CreditTask.CreditTaskResult result) {}

		/**
		 * 用于进度提示框的相关处理
		 * @param show 为 true 时显示进度提示框
		 * @param data 进度提示文本内容
		 */
		public void onPayProgress(boolean show, String data) {
		}

		/**
		 * 当支付 UI 结束时，进行调用
		 */
		public void onPayDismissed() {
		}
	}

	/**
	 * While true, doBankCardConfirmPay and doBankCardOrderPay return at once without any listener
	 * callback; the HTTP callbacks clear it through unLock.
	 */
	public boolean syncLocked = false;

	/**
	 * The three carrier priority lists are reloaded on every delegatePay and shrink during a
	 * payment, as the fallback helpers remove each channel that failed.
	 */
	private List ltPriorityList = new ArrayList();
	private List ydPriorityList = new ArrayList();
	private List dxPriorityList = new ArrayList();


	/**
	 * Handler() binds to the looper of the thread that first touches INSTANCE, so the listener
	 * calls below run on that thread. Codes map to results: 0 success, 1 daily limit reached, 2
	 * monthly limit reached, 3 MM channel not supported.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
				case 0:
					mListener.onPayResult(PayStatus.SUCCESS, "abcdefg", "success");
					break;
				case 1:
					mListener.onPayResult(PayStatus.FAILURE, "", "话费支付金额已超过当日限额");
					break;
				case 2:
					mListener.onPayResult(PayStatus.FAILURE, "", "话费支付金额已超过当月限额");
					break;
				case 3:
					mListener.onPayResult(PayStatus.FAILURE, "", "当前移动MM通道不支持");
					break;
			}

			super.handleMessage(message);
		}
	};

	/**
	 * The daily limit is checked before the monthly one, so when both are exceeded only message 1
	 * is posted. When neither limit is exceeded nothing is posted, and the listener hears nothing
	 * from this call.
	 */
	private void overLimitCallback(Context context, String channelid){
		//当日限额
		if(SmsChannelLoader.isOverDayLimit(context, channelid)){
			mHandler.sendEmptyMessage(1);
			return;
		}
		//当月限额
		else if(SmsChannelLoader.isOverMonthLimit(context, channelid)){
			mHandler.sendEmptyMessage(2);
			return;
		}
	}

	/**
	 * Message 0 starts the MM purchase with the current mContext and mMmListener; any other code
	 * is ignored.
	 */
	private Handler mPaymmHandler = new Handler(){
		public void handleMessage(Message message){
			switch(message.what){
				case 0:
					order(mContext, mMmListener);
					break;
			}
		}
	};

	/**
	 * 开始支付流程
	 * @param context 启动支付控件时所依赖的 Context 对象
	 * @param intent 支付信息
	 * @param paytype 支付渠道
	 * @param extras 支付信息中的动态信息
	 * @param listener 支付状态的回调函数
	 * @param otherInfo 额外的信息
	 */
	public void delegatePay(Context context, Intent intent, PayParams paytype, String[] extras, PayListener listener,
	                        String... otherInfo) {
		// The fields are stored before the listener is checked, so even a call that throws below
		// replaces the previous request's state.
		mIntent = intent;
		mContext = context;
		mPayType = paytype;
		mListener = listener;

		PayLogger.log(TAG, "delegatePay");

		// A null listener is rejected here, because every path below reports through it.
		if (mListener == null) {
			throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
		}

		// onPayStart fires before any channel work, including the paths that end without a result.
		mListener.onPayStart();
		// Kept in fields because doMiniSmsPay's result callback later reads bankCode to decide
		// which fallback list to use.
		bankCode = mPayType.getPayMode();
		mRealPayType = mPayType.getRealPayType();

		ltPriorityList = SmsChannelLoader.getChannels(mContext, "UNICOM_SMS");
		ydPriorityList = SmsChannelLoader.getChannels(mContext, "");
		// The list is trimmed to its first entry by removing from the highest index down to 1, so
		// the remaining indices stay valid. For example, size 3 removes index 2, then index 1, and
		// leaves [0]. With one entry left, cmccNextPay reports failure as soon as the failed id
		// matches it.
		if(ydPriorityList.size() > 1){
			for (int i = ydPriorityList.size() - 1;i > 0;i--){
				ydPriorityList.remove(i);
			}
		}
		dxPriorityList = SmsChannelLoader.getChannels(mContext, "");

		// The SMS checks further down form a separate if chain, not an else of this one, so every
		// bankCode is tested against both chains.
		if(BANK_QUICKPAY.equalsIgnoreCase(bankCode)){
			// Only a first extra argument equal to DO_PAY_CONFIRM, ignoring case, selects the
			// confirm step; anything else, including no argument at all, places a new order.
			String confirm = PhoneInfoUtil.getArg(0, otherInfo);
			PayLogger.log(TAG, "是否确认支付:" + confirm);
			if (DO_PAY_CONFIRM.equalsIgnoreCase(confirm)) {
				doBankCardConfirmPay(extras);
			} else {
				// A missing isRecharge extra counts as false.
				doBankCardOrderPay(extras, mIntent.getBooleanExtra("isRecharge", false));
			}
		} else if(ALI_PAY.equalsIgnoreCase(bankCode)){
			doAliPay(mIntent.getBooleanExtra("isRecharge", false));
		} else if(WEIXIN_PAY.equalsIgnoreCase(bankCode)){
			doWeixinPay(mIntent.getBooleanExtra("isRecharge", false));
		} else if("".equalsIgnoreCase(bankCode)){
			doQihooBiPay();
		}else if("".equalsIgnoreCase(bankCode)){
			doALiPayQuick();
		} else if(EID_PAY.equalsIgnoreCase(bankCode)){
			goToCreateEidorder();
		}

		// Each carrier branch tests a different list: LT uses ltPriorityList, CM uses
		// dxPriorityList and TE uses ydPriorityList. A non-empty list starts pay with mRealPayType
		// when it is set. Otherwise the limit is checked here first, and pay repeats the check for
		// the channel it is given.
		if(SMS_PAY_BANK_CHANNEL_LT.equalsIgnoreCase(bankCode)) {
			PayLogger.log(TAG, "unicom init!!!!!!!!!!!!");
			if(ltPriorityList.size() != 0){
				if (!TextUtils.isEmpty(mRealPayType)) {
					pay(mRealPayType);
				} else {
					pay("");
				}
			}
			else{
				// When the limit is exceeded, overLimitCallback posts the day or month message,
				// and no channel is tried.
				if(SmsChannelLoader.isOverLimit(mContext, "")){
					overLimitCallback(mContext, "");
				}
				else{
					pay("");
				}
			}
		} else if (SMS_PAY_BANK_CHANNEL_CM.equalsIgnoreCase(bankCode)) {
			if(dxPriorityList.size() != 0){
				if (!TextUtils.isEmpty(mRealPayType)) {
					pay(mRealPayType);
				} else {
					pay("");
				}
			}
			else{
				if(SmsChannelLoader.isOverLimit(mContext, "")){
					overLimitCallback(mContext, "");
				}
				else{
					pay("");
				}
			}
		} else if (SMS_PAY_BANK_CHANNEL_TE.equalsIgnoreCase(bankCode)) {
			if(ydPriorityList.size() != 0){
				if (!TextUtils.isEmpty(mRealPayType)) {
					pay(mRealPayType);
				} else {
					pay("");
				}
			}
			else{
				if(SmsChannelLoader.isOverLimit(mContext, "")){
					overLimitCallback(mContext, "");
				}
				else{
					pay("");
				}
			}
		}
	}

	/**
	 * Requests the MM SMS purchase for the goods id loaded by initcmcc; the result arrives on the
	 * MmPayHelper callback. Any exception is only printed, so a failure here produces no listener
	 * callback.
	 */
	public void order(Context context, OnSMSPurchase360Listener listener){
		try {
			PayLogger.log(TAG, "order!!!!!! Context context = " + context + " OnSMSPurchaseListener listener =" + listener);
			purchase.smsOrder(context, ydmmpayInfo.getSmsGoodId(),
					listener, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* --  录入话费支付信息	--  */
	/*
	先查询是否存在记录,存在则累加当日和当月金额
	 */
	private void addConsumeMoney(Context context, String chanelid, String money){
		// A null context, an empty amount or an empty channel id records nothing and leaves the
		// saved record time unchanged.
		if ( null == context || TextUtils.isEmpty(money) || TextUtils.isEmpty(chanelid) )
			return ;

		// A zero last-record time means no payment has been recorded yet, so a fresh row is
		// inserted without a lookup.
		if(PayPrefsWriter.getLastRecordTime(context) == 0){

			SmsRecord record = new SmsRecord();
			record.setId(chanelid);
			record.setDayAmount(money);
			record.setMonthAmount(money);
			SmsRecordDao.getInstance(context).insert(record);

		}else{
			long millis = System.currentTimeMillis();

			// An existing row is updated in place; a channel without a row gets a new one starting
			// at this amount.
			SmsRecord record = SmsRecordDao.getInstance(context).find(chanelid);
			if(record == null){
				record = new SmsRecord();
				record.setId(chanelid);
				record.setDayAmount(money);
				record.setMonthAmount(money);
				SmsRecordDao.getInstance(context).insert(record);
			}else{
				String dayAmount = money;
				// Day and month totals restart at the new amount unless the same-day or same-month
				// check passes. Example: stored day total "5", money "3", same day gives "8"; a
				// new day gives "3". Amounts are kept as strings, and Integer.valueOf throws
				// NumberFormatException on non-numeric values, which nothing here catches.
				if(SmsChannelLoader.isSameDay(context, millis)){
					if(!TextUtils.isEmpty(record.getDayAmount()))
						dayAmount = String.valueOf(Integer.valueOf(record.getDayAmount()) + Integer.valueOf(money));
				}
				String monthAmount = money;
				if(SmsChannelLoader.isSameMonth(context, millis)){
					if(!TextUtils.isEmpty(record.getMonthAmount()))
						monthAmount = String.valueOf(Integer.valueOf(record.getMonthAmount()) + Integer.valueOf(money));
				}
				record.setDayAmount(dayAmount);
				record.setMonthAmount(monthAmount);

				SmsRecordDao.getInstance(context).update(record);
			}
		}
		// Saved after every recorded payment, which makes getLastRecordTime non-zero, so later
		// calls take the lookup-and-add path.
		PayPrefsWriter.saveRecordTime(context);
	}

	/**
	 * Removes the eid result receiver; this does nothing when none is registered.
	 */
	public void stop() {
		unregistResultReceiver(); // 取消注册广播
	}

	/**
	 * 执行银行卡确认支付
	 * @param extras 确认支付参数
	 */
	private void doBankCardConfirmPay(String[] extras) {
		// If another bank-card request already holds the lock, this returns silently and the
		// listener gets no result for this call.
		if (syncLock()) {
			return;
		} else {
			// 执行确认支付,并根据返回结果进行回调
			new BankCardConfirmTask(mContext, mIntent, new HttpTask.HttpCallback<BankCardConfirmTask.Result>() {

				@Override
				public void onResult(int errCode, String errMsg, BankCardConfirmTask.Result result) {
					// The lock is released before the listener is called, so a listener that
					// reacts by starting the next step through delegatePay is not blocked.
					unLock();
					// A non-zero errCode is treated as a network problem: a toast is shown and
					// LOCERROR is reported with the task's message.
					if (errCode != 0) {
						ToastHelper.show(
								mContext,
								StringResources.getString(StringResources.PayMessageCode.network_not_connected),
								Toast.LENGTH_SHORT, Gravity.BOTTOM);
						mListener.onPayResult(PayStatus.LOCERROR, "", errMsg);
					} else if (result == null) {
						mListener.onPayResult(PayStatus.FAILURE, "","");
					} else {
						if (result.isSuccess()) {
							// A confirmed payment is followed by a credit query. errCode 1 maps to
							// FAILURE, 0 to SUCCESS, and any other value to ONGOING. The last pay
							// type is saved only for SUCCESS and ONGOING, and the result goes to
							// onPayResultDetailed, not onPayResult.
							CreditConfig.queryCreditWithRetry(mContext,
									SessionHelper.getUserId(), result.getOrderId(), mIntent.getStringExtra("access_token"),
									new CreditConfig.CreditResultListener() {
										@Override
										public void onResult(int errCode, String errMsg, CreditTask.CreditTaskResult creditResult) {
											PayStatus payStatus;
											if (errCode == 1) {
												payStatus = PayStatus.FAILURE;
											} else if (errCode == 0) {
												payStatus = PayStatus.SUCCESS;
												PayLauncher.saveLastPayType(mContext, mPayType.getPayMode());
											} else {
												payStatus = PayStatus.ONGOING;
												PayLauncher.saveLastPayType(mContext, mPayType.getPayMode());
											}
											mListener.onPayResultDetailed(payStatus, result.getOrderId(), errMsg, creditResult);
										}
									}
							);
						} else {
							// A rejected confirmation tells a wrong verification code apart from
							// other failures, so the caller can ask for the code again.
							if (result.isVerifyIncorrect()) {
								mListener.onPayResult(PayStatus.VERIFY_INCORRECT, result.getOrderId(), result.getMessage());
							} else {
								mListener.onPayResult(PayStatus.FAILURE, result.getOrderId(), result.getMessage());
							}
						}
					}
				}

			}).execute(extras);
		}
	}

	/**
	 * 执行下单操作，并根据下单返回结果进行回调或短信扣款操作
	 *
	 * 当前支持：
	 * 1、使用支付密码支付
	 * 2、使用短信验证码支付
	 * 3、使用支付密码和短信验证码支付
	 * 4、直接使用支付确认支付
	 *
	 */
	private void doBankCardOrderPay(String[] extras, final boolean isRecharge) {
		// Uses the same lock as doBankCardConfirmPay, so an order and a confirmation never run at
		// the same time.
		if (syncLock()) {
			PayLogger.log(TAG, "doBankCardOrderPay_syncLock");
			return;
		} else {
			// 执行下单,并根据返回结果决定是短信验证或直接成功或直接失败
			PayLogger.log(TAG, "doBankCardOrderPay下单");
			new BankCardOrderTask(mContext, isRecharge, new HttpTask.HttpCallback<BankCardOrderTask.Result>() {
				@Override
				public void onResult(int errCode, String errMsg, BankCardOrderTask.Result result) {
					unLock();
					if (errCode != 0) {
						ToastHelper.show(
								mContext,
								StringResources.getString(StringResources.PayMessageCode.network_not_connected),
								Toast.LENGTH_SHORT,Gravity.BOTTOM);
						mListener.onPayResult(PayStatus.LOCERROR, "", errMsg);
					} else if (result == null) {
						mListener.onPayResult(PayStatus.FAILURE, "", "");
					} else {
						if (result.isSuccess()) {
							// When more input is needed, the status is chosen from two flags. Both
							// set gives PWD_AND_SMS_NEEDED, password only gives PAY_PWD_NEEDED,
							// SMS only gives VERIFY_NEEDED, and neither gives CONFIRM_NEEDED. The
							// caller is expected to come back with DO_PAY_CONFIRM.
							boolean isPayPwdNeeded = result.isPayPwdNeeded();
							boolean isSmsNeeded = result.isSmsNeeded();
							if (result.isSmsVerifyRequired()) {
								boolean sended = result.hasSendSms();
								PayStatus nextPayStatus;
								if (isPayPwdNeeded && isSmsNeeded) {
									nextPayStatus = PayStatus.PWD_AND_SMS_NEEDED;
								} else if (isPayPwdNeeded) {
									nextPayStatus = PayStatus.PAY_PWD_NEEDED;
								} else if (isSmsNeeded) {
									nextPayStatus = PayStatus.VERIFY_NEEDED;
								} else {
									nextPayStatus = PayStatus.CONFIRM_NEEDED;
								}

								// A fresh map replaces the constant's previous extras. All values
								// are strings; the listener reads has_send_sms, smscodelen,
								// channel_type and interval to drive the next step.
								nextPayStatus.extras = new HashMap();
								nextPayStatus.extras.put("has_send_sms", String.valueOf(sended));
								nextPayStatus.extras.put("smscodelen", String.valueOf(result.getSmsCodeLength()));
								nextPayStatus.extras.put("channel_type", result.getChannelType());
								nextPayStatus.extras.put("interval", String.valueOf(result.getInterval()));
								mListener.onPayResult(nextPayStatus, result.getOrderId(),result.getMessage());
							}
							else {
								// An order that needs no further input goes straight to the credit
								// query, with the same status mapping as in doBankCardConfirmPay.
								CreditConfig.queryCreditWithRetry(mContext,
										SessionHelper.getUserId(), result.getOrderId(), mIntent.getStringExtra("access_token"),
										new CreditConfig.CreditResultListener() {
											@Override
											public void onResult(int errCode, String errMsg, CreditTask.CreditTaskResult creditResult) {
												PayStatus payStatus;
												if (errCode == 1) {
													payStatus = PayStatus.FAILURE;
												} else if (errCode == 0) {
													payStatus = PayStatus.SUCCESS;
													PayLauncher.saveLastPayType(mContext, mPayType.getPayMode());
												} else {
													payStatus = PayStatus.ONGOING;
													PayLauncher.saveLastPayType(mContext, mPayType.getPayMode());
												}
												mListener.onPayResultDetailed(payStatus, result.getOrderId(), errMsg, creditResult);
											}
										}
								);
							}
						} else {
							mListener.onPayResult(PayStatus.FAILURE, result.getOrderId(), result.getMessage());
						}
					}
				}
			}, mIntent).execute(extras);
		}
	}

	/*******************************************************************************************************************
	 ************************************* 移动短信下单并查询到账结果 ***************************************************
	 ******************************************************************************************************************/
	private void doCmccSmsPay() {
		// The SMS message is built from the intent extras, and its cp info is the only argument of
		// the order task.
		final SmsPayMessage message = new SmsPayMessage(mIntent.getExtras());
		new CmccSmsOrderTask(mContext, new HttpTask.HttpCallback<CmccSmsOrderTask.Result>() {

			// Polls the credit state of an order after the SMS has been sent, reusing one callback
			// object for every retry.
			private void queryCredit(final String orderId) {
				HttpTask.HttpCallback<CreditTask.CreditTaskResult> creditCallback =
						new HttpTask.HttpCallback<CreditTask.CreditTaskResult>() {
					// The callback object is reused for every retry, so this counter adds up
					// across queries.
					private int queryCount = 0;

					private void notifyResult(PayStatus payStatus, String id, String msg) {
						mListener.onPayResult(payStatus, id, msg);
					}

					@Override
					public void onResult(int errCode, String errMsg, CreditTask.CreditTaskResult creditResult) {
						// Counted before evaluating. Status 0 gives SUCCESS, 22 gives ONGOING, and
						// any other status gives FAILURE. Status 11 queries again only while
						// queryCount < 5: queries 1 to 4 retry, and an 11 on query 5 breaks out
						// and reports ONGOING, so at most five queries run.
						queryCount++;
						if (errCode == 0 && creditResult != null) {
							int status = creditResult.getStatus();
							String msg = creditResult.getMessage();
							if (creditResult.getErrorCode() == 0) {
								switch (status) {
									case 0:
										notifyResult(PayStatus.SUCCESS, orderId, msg);
										return;
									case 11:
										// 状态11时重新查询，最多查询5次
										if (queryCount < 5) {
											new CreditTask(mContext, this)
													.execute(new String[]{SessionHelper.getUserId(), orderId});
											return;
										}
										break;
									case 22:
										notifyResult(PayStatus.ONGOING, orderId, msg);
										return;
									default:
										notifyResult(PayStatus.FAILURE, orderId, msg);
										return;
								}
							}
							// A non-zero error code in the result, or retries that ran out, give
							// ONGOING rather than FAILURE, since the SMS has already been sent at
							// this point.
							notifyResult(PayStatus.ONGOING, orderId, msg);
						} else {
							notifyResult(PayStatus.ONGOING, orderId, errMsg);
						}
					}
				};
				new CreditTask(mContext, creditCallback).execute(new String[]{SessionHelper.getUserId(), orderId});
			}

			@Override
			public void onResult(int errCode, String errMsg, CmccSmsOrderTask.Result result) {
				if (errCode != 0) {
					ToastHelper.show(
							mContext,
							StringResources.getString(StringResources.PayMessageCode.network_not_connected),
							Toast.LENGTH_SHORT, Gravity.BOTTOM);
					mListener.onPayResult(PayStatus.LOCERROR, "", errMsg);
				} else if (result == null) {
					mListener.onPayResult(PayStatus.FAILURE, "", "");
				} else if (result.isSuccess()) {
					// The server's SMS content is set as the trade id before the message goes out,
					// and the credit query starts only after sendSms.
					message.setTradeId(result.getSmsContent());
					message.sendSms();
					queryCredit(result.getOrderId());
				} else {
					mListener.onPayResult(PayStatus.FAILURE, result.getOrderId(), result.getMessage());
				}
			}
		}, mIntent).execute(new String[]{message.getCpInfo()});
	}

	private void doUnicomStorePay(String chanelid){
		// Configuration is read for this specific channel id.
		PayInfo payinfo = getPayInfo(mContext, mIntent.getStringExtra("productId"), chanelid);

		final String appKey = AppKeyUtil.getAppKey(mContext);
		// The parsed orderid value is appended to the goods id to form the order id passed to the
		// SDK and reported to the listener. For example, "G1" plus "X9" gives "G1X9"; a null value
		// gives "G1null".
		Map params = PayParamParser.parse("", appKey);
		String cpDefine = (String)params.get("orderid");
		PayLogger.log(TAG, "" + appKey + "" + cpDefine);

		PayLogger.log(TAG, " cpName = " + payinfo.getGameName() + " wstoreappid = " + payinfo.getWappId()
				+ " wstorecpid = " + payinfo.getCpId() + " channelId = " + payinfo.getChannelId()
				+ " wstoreappname = " + payinfo.getWappName() + " wstoreVaccode = " + payinfo.getVaccode()
				+ " productName=" + payinfo.getGoodName() + " money = " + payinfo.getMoney() + "order id = " + payinfo.getGoodId() + cpDefine);

		Utils.getInstances().pay(mContext, payinfo.getWappId(), payinfo.getCpId(), payinfo.getChannelId(), payinfo.getWappName(),
				payinfo.getVaccode(), payinfo.getGoodName(), payinfo.getMoney(), payinfo.getGoodId() + cpDefine, new Utils.UnipayPayResultListener() {

					@Override
					public void PayResult(String paycode, int resultcode, String msg) {

						PayLogger.log(TAG, "paycode = " + paycode + " result =" + resultcode + " msg =" + msg);

						// Result code 1 records the configured money and reports SUCCESS. Code 3
						// reports FAILURE with no fallback. Any other code moves to the next
						// unicom channel through cuccNextPay.
						if (resultcode == 1) {
							addConsumeMoney(mContext, "", payinfo.getMoney());
							mListener.onPayResult(PayStatus.SUCCESS, payinfo.getGoodId() + cpDefine, msg);
						}else if(resultcode == 3){
							mListener.onPayResult(PayStatus.FAILURE, payinfo.getGoodId() + cpDefine, msg);
						}
						else {
							/*    --    	进行其他的话费渠道支付    --       */
							cuccNextPay(chanelid, PayStatus.FAILURE, payinfo.getGoodId() + cpDefine, msg);
						}
					}
				});
	}

	/**
	 * The channel id is not used; initcmcc loads the configuration with its own fixed id.
	 */
	private void doCmccmmPay(String chanelid){
		initcmcc();
	}

	/*******************************************************************************************************************
	 ************************************* 初始化移动MM支付 *************************************************************
	 ******************************************************************************************************************/
	private void initcmcc() {
		// The call order is setAppInfo, then smsInit; onInitFinished then calls order, which calls
		// smsOrder; the purchase outcome arrives on onResult.
		ydmmpayInfo = getPayInfo(mContext, mIntent.getStringExtra("productId"), "");
		MmPayDialog mmPayDialog = new MmPayDialog(mContext);
		mMmListener = new MmPayHelper(mContext, mmPayDialog, new MmPayHelper.MmPayCallback() {
			@Override
			public void onDismissed() {
				mListener.onPayDismissed();
			}

			@Override
			public void onResult(PayStatus payStatus, String orderId, String msg) {
				if (payStatus == PayStatus.SUCCESS) {
					// The configured money is divided by 100 with integer division before it is
					// recorded, unlike the other channels. For example, "600" records 6 and "150"
					// records 1. A non-numeric money string throws here.
					PayDelegate.INSTANCE.addConsumeMoney(mContext, "",
							String.valueOf(Integer.valueOf(ydmmpayInfo.getMoney()) / 100));
					mListener.onPayResult(PayStatus.SUCCESS, orderId, msg);
				} else if (payStatus == PayStatus.ONGOING) {
					mListener.onPayResult(PayStatus.ONGOING, orderId, msg);
				} else {
					// Any status other than SUCCESS or ONGOING moves to the next mobile channel
					// through cmccNextPay.
					cmccNextPay("", PayStatus.FAILURE, orderId, msg);
				}
			}

			@Override
			public void onInitFinished() {
				order(mContext, mMmListener);
			}

			@Override
			public void onInitFailed(PayStatus payStatus, String orderId, String msg) {
				// An init failure is reported directly, without trying another channel.
				mListener.onPayResult(PayStatus.FAILURE, "", msg);
			}
		});
		purchase = SMSPurchase.getInstance();
		// Each SDK call has its own catch, so a failure in setAppInfo still lets smsInit run. A
		// failure in either is only printed, and the listener gets no callback from these catches.
		try {
			PayLogger.log(TAG, "" + ydmmpayInfo.getMappId() + "" + ydmmpayInfo.getMappKey());
			purchase.setAppInfo(ydmmpayInfo.getMappId(), ydmmpayInfo.getMappKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.smsInit(mContext, mMmListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*  --  联通话费处理  --  */
	private void cuccNextPay(String id, PayStatus payStatus, String orderId, String msg){
		// An empty list reports the given status directly.
		if(ltPriorityList.size() != 0){
				/*
				 *	查找当前出错元素的序号,如果是最后元素,则直接返回
				 */
			if(ltPriorityList.indexOf(id) == ltPriorityList.size() - 1){
				mListener.onPayResult(payStatus, orderId, msg);
			}else{
				ltPriorityList.remove(id);
				// A statistics event is sent for every channel switch.
				QHStatDo.event("360PaySdk_Offline_pay_dialog_change_channel", null);
				pay((String)ltPriorityList.get(0));
			}
		}
		else{
			mListener.onPayResult(payStatus, orderId, msg);
		}
	}

	private void cmccNextPay(String id, PayStatus payStatus, String orderId, String msg){
		// Same walk as cuccNextPay over ydPriorityList, which delegatePay cuts to a single entry.
		if(ydPriorityList.size() != 0){
				/*
				 *	查找当前出错元素的序号,如果是最后元素,则直接返回
				 */
			if(ydPriorityList.indexOf(id) == ydPriorityList.size() - 1){
				mListener.onPayResult(payStatus, orderId, msg);
			}else{
				//删除不需要的元素
				ydPriorityList.remove(id);
				QHStatDo.event("360PaySdk_Offline_pay_dialog_change_channel", null);
				//进行下次支付,每次都只删除一个元素,所以每次下标都应该是0
				pay((String)ydPriorityList.get(0));
			}
		}
		else{
			mListener.onPayResult(payStatus, orderId, msg);
		}
	}


	private void ctccNextPay(String id, PayStatus payStatus, String orderId, String msg){
		// Same walk as cuccNextPay over dxPriorityList.
		if(dxPriorityList.size() != 0){
				/*
				 *	查找当前出错元素的序号,如果是最后元素,则直接返回
				 */
			if(dxPriorityList.indexOf(id) == dxPriorityList.size() - 1){
				mListener.onPayResult(payStatus, orderId, msg);
			}else{
				dxPriorityList.remove(id);
				QHStatDo.event("360PaySdk_Offline_pay_dialog_change_channel", null);
				pay((String)dxPriorityList.get(0));
			}
		}
		else{
			mListener.onPayResult(payStatus, orderId, msg);
		}
	}


	/**
	 * Possible values of the first extra argument to delegatePay; only DO_PAY_CONFIRM is compared
	 * in this class.
	 */
	public static final String DO_PAY_ORDER = "do_pay_order";
	public static final String DO_PAY_CONFIRM = "do_pay_confirm";

	/*
	*
	*	其他支付处理
	*
	* */
	private void doOtherPay(String chanelid){
		// A channel id with no handler fails at once, with the id in the message and no fallback.
		mListener.onPayResult(PayStatus.FAILURE, "", "" + chanelid + "通道支付！！！");
	}

	/*******************************************************************************************************************
	 ************************************* 按话费渠道发起支付 ***********************************************************
	 ******************************************************************************************************************/
	private void pay(String chanelid) {
		PayLogger.log(TAG, "---------------------pay chanel----------------- " + chanelid);
		// Every attempt, including each fallback that re-enters here, is checked against that
		// channel's limits first. An exceeded limit ends the chain with the limit message instead
		// of trying the next channel.
		if (SmsChannelLoader.isOverLimit(mContext, chanelid)) {
			overLimitCallback(mContext, chanelid);
		} else {
			// The three YBK variants share doMiniSmsPay; LTWSD, DXLT and YDMM each have their own
			// handler, and any other channel goes to doOtherPay.
			switch (ProtocolKeys.Chanel.getChanel(chanelid)) {
				case YDYBK:
				case LTYBK:
				case DXYBK:
					doMiniSmsPay(chanelid);
					break;
				case LTWSD:
					doUnicomStorePay(chanelid);
					break;
				case DXLT:
					doTelecomSMSPay(chanelid);
					break;
				case YDMM:
					doCmccmmPay(chanelid);
					break;
				default:
					doOtherPay(chanelid);
					break;
			}
		}
	}

	/*******************************************************************************************************************
	 ************************************* 发起调用支付宝支付 **********************************************************
	 ******************************************************************************************************************/
	private void doAliPay(boolean isRecharge) {
		// mContext must be an Activity, or the cast throws ClassCastException. The listener is
		// handed to the channel, which reports its own results.
		AlipayPayment payment = new AlipayPayment();
		payment.submitOrder((Activity) mContext, FixedAmountChecker.buildPayParams(mContext, mIntent, isRecharge),
				mListener);
	}

	/*******************************************************************************************************************
	 ************************************* 发起调用支付宝快捷支付 *******************************************************
	 ******************************************************************************************************************/
	private void doALiPayQuick() {
		// Also requires an Activity context; the channel class reads the intent and reports to
		// mListener itself.
		AliPayQuickPay payment = new AliPayQuickPay((Activity) mContext, mIntent, mListener);
		payment.pay();
	}

	/*******************************************************************************************************************
	 ************************************* 获取本机ip ****************************************************************
	 ******************************************************************************************************************/
	public static String getLocalIpAddress() {
		// Returns the first non-loopback IPv4 address found, walking interfaces and their
		// addresses in enumeration order. Returns null when there is none or when a
		// SocketException occurs.
		try {
			Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

			while (interfaces.hasNext()) {
				NetworkInterface networkInterface = (NetworkInterface) interfaces.next();
				Iterator addresses = Collections.list(networkInterface.getInetAddresses()).iterator();

				while (addresses.hasNext()) {
					InetAddress address = (InetAddress) addresses.next();
					if (!address.isLoopbackAddress()) {
						String hostAddress = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(hostAddress)) {
							return hostAddress;
						}
					}
				}
			}
		} catch (SocketException e) {
			PayLogger.log(TAG, e.toString());
		}

		return null;
	}

	/*******************************************************************************************************************
	 ************************************* byte[] ---> hex ****************************************************************
	 ******************************************************************************************************************/
	public static String byte2hex(byte[] bytes) {
		// Each byte is masked with 255 so negative bytes do not sign-extend. Byte -1 becomes "ff",
		// and 0x0A becomes "a", which is padded to "0a". Output is two lowercase hex digits per
		// byte with no separators. A null array throws.
		StringBuffer buffer = new StringBuffer(bytes.length);

		for (int i = 0; i < bytes.length; ++i) {
			byte value = bytes[i];
			String hex = Integer.toHexString(value & 255);
			if (hex.length() == 1) {
				buffer = buffer.append("0").append(hex);
			} else {
				buffer = buffer.append(hex);
			}
		}

		return String.valueOf(buffer);
	}

	/***************************************************
	 *    ---     根据本机ip获取mac    ---
	 ***************************************************/
	public static String getLocalMacAddressFromIp(Context context) {
		String mac_s = "";
		try {
			// Looks up the interface that holds the local IP and hex-encodes its hardware address.
			// For example, bytes 00 1A 2B give "001a2b". Any exception along the way is logged and
			// the empty string is returned.
			NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
			mac_s = byte2hex(ne.getHardwareAddress());
		} catch (Exception e) {
			PayLogger.log(TAG, e.toString());
		}

		return mac_s;
	}

	/*******************************************************************************************************************
	 ************************************* 发起调用微信支付 *******************************************************
	 ******************************************************************************************************************/
	private void doWeixinPay(boolean isRecharge) {
		// Same pattern as doAliPay: an Activity context is required, and the channel reports to
		// mListener directly.
		WeixinPayment payment = new WeixinPayment();
		payment.submitOrder((Activity) mContext, FixedAmountChecker.buildPayParams(mContext, mIntent, isRecharge),
				mListener);
	}

	/*******************************************************************************************************************
	 ************************************* 发起调用360币支付 *******************************************************
	 ******************************************************************************************************************/
	private void doQihooBiPay() {
		// Requires an Activity context; the channel class handles the payment and reports to
		// mListener.
		Qcoin360biPay payment = new Qcoin360biPay((Activity) mContext, mIntent, mListener);
		payment.pay();
	}

	/*******************************************************************************************************************
	 ************************************* 发起调用电信支付 *******************************************************
	 ******************************************************************************************************************/
	private void doTelecomSMSPay(String chanelid){
		// Configuration is read for this channel id. The game and goods names are URL-encoded as
		// UTF-8 before they are signed and sent.
		PayInfo payinfo = getPayInfo(mContext, mIntent.getStringExtra("productId"), chanelid);

		String cpname = "";
		String goodname = "";
		String money = "";
		try {
			cpname = URLEncoder.encode(payinfo.getGameName(), "UTF-8");
			goodname = URLEncoder.encode(payinfo.getGoodName(), "UTF-8");
			money = payinfo.getMoney();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// First field of the signed string and first argument of the command task.
		final String APP_CLASS = "1030";
		String ip = "";
		// The Wi-Fi IP is used when Wi-Fi is connected or connecting; otherwise the first
		// non-loopback IPv4 is used, which may be null and then becomes "null" in the string
		// below.
		if (isWifiAvailable(mContext)){
			ip = IpUtil.getWifiIp(mContext);
		} else {
			ip = getLocalIpAddress();
		}
		String macid = "";

		// The fields are joined in this exact order without separators: class, money, ip, encoded
		// names, then macid, which is empty here. The task arguments carry the same values, and
		// the signature is uppercased before it is sent.
		String signMessage = APP_CLASS +
				payinfo.getMoney() +
				ip +
				cpname +
				goodname +
				macid;

		PayLogger.log(TAG, "" + signMessage);
		String sign = SignUtil.sign(signMessage);
		sign = sign.toUpperCase();
		PayLogger.log(TAG, "" + sign);

		if (PhoneInfoUtil.isNetworkConnected(mContext)) {

			// Runs only when a network is connected. A "0000" result replaces the SMS content and
			// long code stored in payinfo.
			new GetCommandTask(mContext, new HttpTask.HttpCallback<GetCommandTask.CommandResult>() {

				@Override
				public void onResult(int statusCode, String errMsg, GetCommandTask.CommandResult data) {
					if (null != data && data.getResultCode().equals("0000")) {
						payinfo.setDMessage(data.getCode());
						payinfo.setLongCode(data.getLongCode());
					}
				}
			}).execute(APP_CLASS, money, ip, PhoneInfoUtil.getPhoneNumber(mContext), cpname, goodname, sign);
		}

		// Called right after the task is started, not from its callback, so the SMS does not wait
		// for the server command and uses whatever payinfo holds at that moment.
		sendDxSms(payinfo, chanelid);
	}

	private void doMiniSmsPay(String chanelid) {
		// The parsed cpDefine becomes the custom order number sent to the SDK and the order id
		// reported to the listener; the parsed channelid is only logged.
		final String appKey = AppKeyUtil.getAppKey(mContext);
		Map params = PayParamParser.parse("", appKey);
		final String cpDefine = (String)params.get("cpDefine");
		String channelid = (String)params.get("channelid");
		PayLogger.log(TAG, "" + appKey + "" + cpDefine + " ybkchannelid = " + channelid);
		final PayInfo payinfo = getPayInfo(mContext, mIntent.getStringExtra("productId"), chanelid);

		payinfo.setCpDefine(cpDefine);
		PayLogger.log(TAG, "intent-productId:" + mIntent.getStringExtra("productId"));
		PayLogger.log(TAG, "appkey = " + payinfo.getGameKey() + " productId = " + payinfo.getGoodId()
		+ " productName=" + payinfo.getGoodName() + " cpName = " + payinfo.getCpName() + " gameName = " + payinfo.getGameName()
		+  " money = " + payinfo.getMoney() + " channelId = " + payinfo.getChannelId() + " cpdefine = " + payinfo.getCpDefine());

		// The keys of this map are the parameters passed to SshellPayment.getPurchaseOrder, filled
		// from the channel configuration.
		Map schemes = new HashMap();

		schemes.put("appKey", payinfo.getGameKey());
		schemes.put("productId", payinfo.getGoodId());
		schemes.put("productName", payinfo.getGoodName());
		schemes.put("money", payinfo.getMoney());
		schemes.put("gameName", payinfo.getGameName());
		schemes.put("cpName", payinfo.getCpName());
		schemes.put("customorderno", payinfo.getCpDefine());
		schemes.put("channelId", payinfo.getChannelId());

		SshellPayment.getPurchaseOrder((Activity) mContext, schemes, new SshellPayListener() {
			@Override
			public void onPaymentResponse(int statusCode, String responseCode) {
				PayLogger.log(TAG, "unicom response msg:" + statusCode + responseCode);
				// Status 0 records the amount for the channel that succeeded before reporting
				// SUCCESS.
				if (statusCode == 0) {
					addConsumeMoney(mContext, chanelid, payinfo.getMoney());
					if(chanelid.equals("")){
						PayDelegate.this.addConsumeMoney(mContext, "", payinfo.getMoney());
					}
					mListener.onPayResult(PayStatus.SUCCESS, payinfo.getCpDefine(), responseCode);
				} else {
					PayLogger.log(TAG, "" + statusCode + "" + responseCode);
					// On failure the fallback list is chosen by the bankCode field saved in
					// delegatePay. A bankCode matching none of the three constants gets no
					// callback.
					if(SMS_PAY_BANK_CHANNEL_LT.equalsIgnoreCase(bankCode)) {
						cuccNextPay(chanelid, PayStatus.FAILURE, payinfo.getCpDefine(), responseCode);
					} else if (SMS_PAY_BANK_CHANNEL_CM.equalsIgnoreCase(bankCode)) {
						cmccNextPay(chanelid, PayStatus.FAILURE, payinfo.getCpDefine(), responseCode);
					} else if (SMS_PAY_BANK_CHANNEL_TE.equals(bankCode)) {
						ctccNextPay(chanelid, PayStatus.FAILURE, payinfo.getCpDefine(), responseCode);
					}
				}
			}
		});

	}

	/*******************************************************************************************************************
	 *************************************    发送电信短信计费   *******************************************************
	 ******************************************************************************************************************/
	private void sendDxSms(final PayInfo payInfo, final String chanelid) {
		// A non-empty parsed channelid is appended to the SMS content after "#", so "ABC" with
		// channel "77" becomes "ABC#77"; otherwise the content is unchanged.
		Map params = PayParamParser.parse("", AppKeyUtil.getAppKey(mContext));
		String channelid = (String)params.get("channelid");
		if (TextUtils.isEmpty(channelid)) {
			payInfo.setDMessage(payInfo.getDMessage());
		}
		else {
			payInfo.setDMessage(payInfo.getDMessage() + "#" + channelid);
		}
		PayLogger.log(TAG, "info.getdMessage() " + payInfo.getDMessage() + " info.getLongCode() = " + payInfo.getLongCode());

		new DxSmsSender().send(mContext, mIntent, payInfo.getLongCode(), payInfo.getDMessage(),
				new DxSmsSender.DxSmsCallback() {
					@Override
					public void onResult(PayStatus payStatus, String data, String msg) {
						// On success the amount is recorded twice: once under this channel id and
						// once under the fixed id that delegatePay's limit checks use. FAILURE
						// moves to the next telecom channel; any other status produces no
						// callback.
						if(payStatus == PayStatus.SUCCESS){
							addConsumeMoney(mContext, chanelid, payInfo.getMoney());
							PayDelegate.this.addConsumeMoney(mContext, "", payInfo.getMoney());
							mListener.onPayResult(payStatus, data, msg);
						}
						else if(payStatus == PayStatus.FAILURE){

							ctccNextPay(chanelid, payStatus, data, msg);
						}
					}
				});
	}

	/*******************************************************************************************************************
	 ************************************* 读取内置的支付信息 *******************************************************
	 ******************************************************************************************************************/

	public PayInfo getPayInfo(Context context, String productId, String chanel_id) {
		// The asset file name depends on the channel id. A parse failure is only printed and
		// leaves doc null, so the getDocumentElement call below then throws NullPointerException
		// to the caller. The stream is closed in either case.
		PayLogger.log(TAG, "input good id:" + productId + " channel = " + chanel_id);

		InputStream inputstream = null;
		PayInfo payinfo = new PayInfo();
		Document doc = null;

		try {
			inputstream = context.getAssets().open(SmsChannelLoader.getConfigFileName(chanel_id));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(inputstream);
		} catch (Exception e ) {
			e.printStackTrace();
		} finally {
			try {
				if (inputstream != null)
					inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Element element = doc.getDocumentElement();
		// getElementsByTagName searches all descendants, so each field takes the text of the first
		// matching element anywhere in the file. A missing tag leaves that PayInfo field unset.
		NodeList gameName = element.getElementsByTagName("gamename");
		if(gameName != null && gameName.getLength() != 0){
			Element line = (Element) gameName.item(0);
			payinfo.setGameName(line.getTextContent());
		}

		NodeList keyid = element.getElementsByTagName("gamekey");
		if(keyid != null && keyid.getLength() != 0){
			Element line = (Element) keyid.item(0);
			payinfo.setGameKey(line.getTextContent());
		}

		NodeList channelid = element.getElementsByTagName("channelid");
		if(channelid != null && channelid.getLength() != 0){
			Element line = (Element) channelid.item(0);
			payinfo.setChannelId(line.getTextContent());
		}

		NodeList cpname = element.getElementsByTagName("cpname");
		if(cpname != null && cpname.getLength() != 0){
			Element line = (Element) cpname.item(0);
			payinfo.setCpName(line.getTextContent());
		}

		NodeList wstoreappid = element.getElementsByTagName("wappid");
		if(wstoreappid != null && wstoreappid.getLength() != 0){
			Element line = (Element) wstoreappid.item(0);
			payinfo.setWappId(line.getTextContent());
		}

		NodeList wstoreappname = element.getElementsByTagName("wappname");
		if(wstoreappname != null && wstoreappname.getLength() != 0){
			Element line = (Element) wstoreappname.item(0);
			payinfo.setWappName(line.getTextContent());
		}

		NodeList wstorecpid = element.getElementsByTagName("cpid");
		if(wstorecpid != null && wstorecpid.getLength() != 0){
			Element line = (Element) wstorecpid.item(0);
			payinfo.setCpId(line.getTextContent());
		}

		NodeList mappid = element.getElementsByTagName("mappid");
		if(mappid != null && mappid.getLength() != 0){
			Element line = (Element) mappid.item(0);
			payinfo.setMappId(line.getTextContent());
		}

		NodeList mappkey = element.getElementsByTagName("mappkey");
		if(mappkey != null && mappkey.getLength() != 0){
			Element line = (Element) mappkey.item(0);
			payinfo.setMappKey(line.getTextContent());
		}

		NodeList goodlist = element.getElementsByTagName("good");
		PayLogger.log(TAG, "goodList:" + goodlist.getLength());

		// The first good whose goodinputid equals productId supplies the goods fields, and the
		// loop stops there. A null productId or a missing match leaves all goods fields unset.
		for(int i = 0; i < goodlist.getLength(); i++){
			Element subelement = (Element) goodlist.item(i);

			NodeList good_input_id_tmp = subelement.getElementsByTagName("goodinputid");
			String good_input_id_value = null;
			if(good_input_id_tmp != null && good_input_id_tmp.getLength() != 0){
				Element line = (Element) good_input_id_tmp.item(0);
				good_input_id_value = line.getTextContent();
			}

			if(good_input_id_value != null){
				if(good_input_id_value.equals(productId)){
					NodeList goodid = subelement.getElementsByTagName("goodid");
					if(goodid != null && goodid.getLength() != 0){
						Element line = (Element) goodid.item(0);
						payinfo.setGoodId(line.getTextContent());
						PayLogger.log(TAG, "gooid:" + good_input_id_value);
					}

					NodeList goodname = subelement.getElementsByTagName("goodname");
					if(goodname != null && goodname.getLength() != 0){
						Element line = (Element) goodname.item(0);
						payinfo.setGoodName(line.getTextContent());
					}

					NodeList goodmoney = subelement.getElementsByTagName("goodmoney");
					if(goodmoney != null && goodmoney.getLength() != 0){
						Element line = (Element) goodmoney.item(0);
						payinfo.setMoney(line.getTextContent());
					}

					NodeList longcode = subelement.getElementsByTagName("longcode");
					if(longcode != null && longcode.getLength() != 0){
						Element line = (Element) longcode.item(0);
						payinfo.setLongCode(line.getTextContent());
					}

					NodeList dmessage = subelement.getElementsByTagName("dmessage");
					if(dmessage != null && dmessage.getLength() != 0){
						Element line = (Element) dmessage.item(0);
						payinfo.setDMessage(line.getTextContent());
					}

					NodeList vaccode = subelement.getElementsByTagName("vaccode");
					if(vaccode != null && vaccode.getLength() != 0){
						Element line = (Element) vaccode.item(0);
						payinfo.setVaccode(line.getTextContent());
					}

					// SmsGoodId is read from the same goodid element as GoodId, so both always
					// hold the same text.
					NodeList smsgoodid = subelement.getElementsByTagName("goodid");
					if(smsgoodid != null && smsgoodid.getLength() != 0){
						Element line = (Element) smsgoodid.item(0);
						payinfo.setSmsGoodId(line.getTextContent());
					}
					break;
				}
			}
		}

		return payinfo;
	}

	/**
	 * check whether the network is wifi
	 */
	public static boolean isWifiAvailable(Context context) {
		// getNetworkInfo returns null on devices without Wi-Fi; the Throwable catch turns that,
		// and any other error, into false. A connection that is still being set up also counts as
		// available.
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				isAvailable = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			}
		} catch (Throwable e) {
			isAvailable = false;
		}

		return isAvailable;
	}

	/*
	eid支付:
	*/
	private String mRealPayType ;
	/**
	 * Both fields are set at the start of delegatePay. bankCode picks the branch there and the
	 * fallback list in doMiniSmsPay's callback.
	 */
	private String bankCode ;
	/**
	 * Creates an eid order and, on success, hands its token and key to QPEidEnv. The loading
	 * dialog is dismissed first on every callback path. The intent's amount is copied under
	 * pay_amount before the intent is handed to the order task.
	 */
	private void goToCreateEidorder() {
		//loading --
		LoadingDialogManager.INSTANCE.show(mContext, "");
		mIntent.putExtra("pay_amount", mIntent.getStringExtra("amount"));
		EidBankOrderTask eidBankOrderTask = new EidBankOrderTask(mContext, mIntent);
		eidBankOrderTask.start(new JsonCallback(){
			@Override
			public void onResult(int statusCode, String errMsg, JSONObject data) {
				//卸载 loading画面
				LoadingDialogManager.INSTANCE.dismiss();

				PayLogger.log(TAG, "\nOrder Info: \n", data);
				// A transport error reports LOCERROR and logs a failure event.
				if (statusCode != 0) {
					mListener.onPayResult(PayStatus.LOCERROR, "", errMsg);
					QHStatDo.event("360PaySdk_Offline_eid_pay_fail", StatHelper.infoParams(errMsg));
				} else { // 请求网络成功
					// Null data leaves errcode at Integer.MAX_VALUE, so it can never be taken as
					// success.
					int errcode = Integer.MAX_VALUE;
					String errorMessage = "";
					if (data != null) {
						errcode = data.optInt("error_code");
						errorMessage = data.optString("error");
						PayLogger.log(TAG, "下单请求结果：" + data.toString());
						mEidorderId = data.optString("order_id");
					}

					if (errcode == 0) {
						JSONObject record = data.optJSONObject("record");
						String  token = record.optString("token");
						String seckey = record.optString("seckey");
						String sign = record.optString("sign");
						mEidorderId = data.optString("order_id");

						// When the order id is missing, the order counts as failed. This branch
						// ends with return, so no receiver is registered and QPEidEnv is not
						// started.
						if(TextUtils.isEmpty(record.toString()) || TextUtils.isEmpty(mEidorderId)) {
							if(!TextUtils.isEmpty(mEidorderId))
							{
								mListener.onPayResult(PayStatus.SUCCESS, mEidorderId, "");
							}
							else
							{
								PayLogger.log(TAG, "下单失败：errCode=0,但其他数据异常");
								QHStatDo.event("360PaySdk_Offline_eid_pay_fail", StatHelper.infoParams(""+errcode + errorMessage));
								mListener.onPayResult(PayStatus.ORDER_FAILURE, "", StringResources.getString(StringResources.PayMessageCode.order_num_achieve_fail)); //订单号获取失败
							}
							return;
						}
						PayLogger.log(TAG, "");
						PayLogger.log(TAG, "eid token and seckey received");

						// The receiver is registered before QPEidEnv.pay, so a result broadcast
						// cannot arrive before anything is listening. The broadcast action is the
						// order token itself.
						registResultReceiver(token);

						QPEidEnv.pay(mContext, token, seckey);

						return;
					} else { // 不是创建成功
						PayLogger.log(TAG, "");
						QHStatDo.event("360PaySdk_Offline_eid_pay_fail",  StatHelper.infoParams("" + errcode + errorMessage));
						// Codes 400 and 4009909 give ORDER_FAILURE with the server's text. 4010201
						// and 4010202 give TOKEN_INVALID. 4009911 to 4009914 give QT_INVALID.
						// Every other code gives ORDER_FAILURE.
						if(errcode == PAY_STATUS_ORDER_ID_NONE_400 || errcode == PAY_STATUS_ORDER_ID_REPEAT_4009909) {
							mListener.onPayResult(PayStatus.ORDER_FAILURE, "", data.optString("error"));
						} else if(errcode == PAY_STATUS_TOKEN_INVALID_4010201 || errcode == PAY_STATUS_TOKEN_INVALID_4010202) {
							mListener.onPayResult(PayStatus.TOKEN_INVALID, "", "");
						} else if(errcode == PAY_STATUS_QT_AUTH_FAIL_4009911
								|| errcode == PAY_STATUS_QT_AUTH_FAIL_4009912
								|| errcode == PAY_STATUS_QT_SIGN_ERROR_4009914
								|| errcode == PAY_STATUS_QT_GET_USER_INFO_FAIL_4009913)
						{
							mListener.onPayResult(PayStatus.QT_INVALID, "","");
						} else {
							mListener.onPayResult(PayStatus.ORDER_FAILURE, "", data.optString("error"));
						}
					}
				}
			}
		});
	}


	/**
	 * Server error codes compared against error_code in goToCreateEidorder.
	 */
	private static final int PAY_STATUS_ORDER_ID_NONE_400 = 400;
	private static final int PAY_STATUS_ORDER_ID_REPEAT_4009909 = 4009909;
	private static final int PAY_STATUS_TOKEN_INVALID_4010201 = 4010201;
	private static final int PAY_STATUS_TOKEN_INVALID_4010202 = 4010202;
	private static final int PAY_STATUS_QT_AUTH_FAIL_4009911 = 4009911;
	private static final int PAY_STATUS_QT_AUTH_FAIL_4009912 = 4009912;
	private static final int PAY_STATUS_QT_SIGN_ERROR_4009914 = 4009914;
	private static final int PAY_STATUS_QT_GET_USER_INFO_FAIL_4009913 = 4009913;
	/**
	 * Set from each order response and reported by PayResultReceiver, which has no order id of its
	 * own.
	 */
	private String mEidorderId = "";

	/**
	 * Maps pay_state from the broadcast: CODE_100 gives SUCCESS, CODE_200 gives FAILURE, CODE_300
	 * gives EID_CANCEL, and anything else gives FAILURE, each with a matching statistics event. It
	 * then calls stop, so only the first broadcast is handled.
	 */
	private class PayResultReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int payState = bundle.getInt("pay_state");
			PayLogger.log(TAG, "eid pay payState = " + payState);
			if (payState == StatusCode.CODE_100)
			{
				//成功
				QHStatDo.event("360PaySdk_Offline_eid_pay_success", StatHelper.activityParams(mContext));
				mListener.onPayResult(PayStatus.SUCCESS, mEidorderId, ""); // eid call back success
			} else if (payState == StatusCode.CODE_200){
				//失败
				QHStatDo.event("360PaySdk_Offline_eid_pay_fail", null);
				mListener.onPayResult(PayStatus.FAILURE, mEidorderId, ""); // eid call back failed
			} else if (payState == StatusCode.CODE_300) {
				//取消支付
				QHStatDo.event("360PaySdk_Offline_eid_pay_cancel", null);
				mListener.onPayResult(PayStatus.EID_CANCEL, mEidorderId, ""); // eid call back cancel
			} else {
				//其他状态按失败处理
				QHStatDo.event("360PaySdk_Offline_eid_pay_fail", null);
				mListener.onPayResult(PayStatus.FAILURE, mEidorderId, "");
			}
			// Unregisters this receiver after reporting, so the listener gets one result per eid
			// order.
			stop();
		}
	}

	private void registResultReceiver(String action_str)
	{
		// Concatenating "" turns a null token into the action "null". Registration and
		// unregistration both go through mContext, and Android requires the same Context for both.
		IntentFilter intentFilter = new IntentFilter(action_str + "");
		mResultReceiver = new PayResultReceiver();
		mContext.registerReceiver(mResultReceiver, intentFilter);
	}

	// 结束时调用
	public void unregistResultReceiver()
	{
		PayLogger.log(TAG, "EID unregistResultReceiver");
		// The null check makes repeated stop calls harmless; clearing the field lets the next
		// registration start fresh.
		if (mResultReceiver != null) {
			mContext.unregisterReceiver(mResultReceiver);
			mResultReceiver = null;
		}
	}

	/**
	 * A test-and-set on a plain field: it returns true when the lock is already held, otherwise
	 * takes the lock and returns false. Callers continue only on false, and must call unLock on
	 * every completion path.
	 */
	public boolean syncLock() {
		if( this.syncLocked ) {
			PayLogger.log(TAG, "syncLock:true");
			return true;
		} else {
			PayLogger.log(TAG, "syncLock:false");
			this.syncLocked = true;
			return false;
		}
	}

	/**
	 * Called at the start of each bank-card HTTP callback, whatever the outcome.
	 */
	public void unLock() {
		this.syncLocked = false;
	}

	/**
	 * Compared, ignoring case, with the pay mode from PayParams in delegatePay;
	 * SMS_PAY_BANK_CHANNEL_LT is also the category passed to SmsChannelLoader.getChannels.
	 */
	private final static String BANK_QUICKPAY = "BANK_QUICKPAY";
	private final static String ALI_PAY = "";
	private final static String WEIXIN_PAY = "MOBILE_WEIXIN";
	private final static String SMS_PAY_BANK_CHANNEL_LT = "UNICOM_SMS";
	private final static String SMS_PAY_BANK_CHANNEL_TE = "";
	private final static String SMS_PAY_BANK_CHANNEL_CM = "";

	/**
	 * eid 支付方式
	 */
	private final static String EID_PAY = "";

}
