/*
 * Runs a pay flow inside a hosting activity: run reads the callback id and sign URI from the
 * intent and reflectively installs a PayActivityControl, which shows an SmsPayFloater for the
 * ZFB_DAIKOU type. The floater's listener either starts login through ensureLoggedIn or opens the
 * sign URI in an external app, and a later resume then queries the sign status. Once the tokens
 * and user id are present, startPayActivity fills mIntent with session data and a list of pay
 * types, starts it and finishes the current activity. mIntent, mActivity and the flags are shared
 * by the inner control, the listeners and the login callback.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackManager;
import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.utils.JsonResultUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginRequestHelper;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoo.gamecenter.sdk.pay.utils.PayChannelHelper;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.sms.MobileSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.sms.PackageChecker;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayFloater;
import com.qihoo.gamecenter.sdk.pay.sms.TelecomSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.sms.UnicomSmsPayUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发起SMS/ALI业务的登录工作流
 */
public class PayLoginFlow implements ActivityLauncher.Launchable {

	private Intent mIntent = null;
	private Activity mActivity = null;
	/**
	 * Read in run with a default of 0; used to look up the callback when login fails, and
	 * forwarded again in startPayActivity.
	 */
	private long mCallbackId;
	/**
	 * Blocks a second login while one is pending; the login callback clears it when it finishes.
	 */
	private boolean mIsBeginOAuth2 = false;
	private String mSignUri = null;
	/**
	 * Set when signing is launched so that the next resume queries the sign status once;
	 * onResumeControl then clears it.
	 */
	private boolean isStartPaySign = false;

	private class PayActivityControl extends BaseActivityControl {

		private SmsPayFloater mPayView;
		private String mPayType;
		private String mAmount;


		public PayActivityControl(ControlActivity activity, String payType,String amount) {
			super(activity);
			this.mPayType = payType;
			this.mAmount = amount;
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			if (mPayView == null) {
				mPayView = new SmsPayFloater(mActivity, mIntent,
						mPayType,mAmount);
				// Here the extra defaults to true when absent, whereas ensureLoggedIn reads the
				// same extra with a default of false.
				boolean screenOrientation = mIntent
						.getBooleanExtra(
								"screen_orientation",
								true);
				mPayView.setStyle(screenOrientation ? 65282 : 65281);

				mPayView.setListener(new FloatActionListener() {
					@Override
					public void onAction(int msgId, View view, Object... args) {
						if (msgId == 65286) {
							ensureLoggedIn(mActivity);//登录
						} else if (msgId == 65319) {
							isStartPaySign = true;
							// When the first argument isn't a String, the sign URI from the launch
							// intent or from an earlier action is reused.
							if (args[0] instanceof String) {
								mSignUri = (String) args[0];
							}
							startAlipaySign(mSignUri);
						}
					}
				});
			}

			// Runs on every create, including when the floater already exists.
			mPayView.showPayContent();
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			if (isStartPaySign && mPayView != null) {
				if (LoadingDialogManager.INSTANCE.isShowing()) {
					LoadingDialogManager.INSTANCE.dismiss();
				}
				mPayView.querySignStatus();
				// The flag is known to be true here, so negating it sets it to false and the query
				// runs once per sign launch.
				isStartPaySign = !isStartPaySign;
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			if (intent != null) {
				int action_code = intent.getIntExtra("action_code", -1);
				// These are the same two codes the account-setting control handles, but here the
				// pay lock is released and a login-expired dialog is shown instead of restarting.
				if (action_code == 4010201 || action_code == 4009911) {
					PayDelegate.INSTANCE.unLock();
					LoadingDialogManager.INSTANCE.dismiss();
					showLoginExpiredDialog(action_code);
					return;
				}
			}
		}
	}

	@Override
	public void run(ControlActivity activity, Intent intent) {
		mIntent = intent;
		mActivity = (Activity) activity;
		mCallbackId = intent.getLongExtra("callback_id", 0);
		mSignUri = mIntent.getStringExtra("signUri");
		try {
			Method method = mActivity.getClass().getDeclaredMethod("setActivityControl", ControlActivity.class);
			method.invoke(mActivity,
					new PayActivityControl((ControlActivity) mActivity, "ZFB_DAIKOU", ""));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private final void showLoginExpiredDialog(final int action_code) {
		PayDialog dialog = new PayDialog(mActivity);
		dialog.setStyle(0);
		// Confirming passes a result built from the action code back through the callback activity
		// and then finishes it. The settings below make this the dialog's only exit.
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CallbackActivity) mActivity).execCallback(FixedAmountChecker.buildResult(
						action_code, "online"));
				mActivity.finish();
			}
		}, -1073741678, -1073741676);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCloseVisible(false);
		dialog.setMessage("登录已失效,请重新登录", Gravity.CENTER,
				new FrameLayout.LayoutParams(PhoneInfoUtil.dipToPx(mActivity, 310.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setHeaderImage(-1073741716);
		dialog.show();
		// If the dialog could not be shown, the same result is delivered at once, the activity
		// finishes and the pay dispatcher is released, so the caller still gets a result.
		if (dialog.isShowFailed()) {
			((CallbackActivity) mActivity).execCallback(FixedAmountChecker.buildResult(
					action_code, "online"));
			if (mActivity != null && !mActivity.isFinishing()) {
				mActivity.finish();
			}
			DispatcherPay.release();
		}
	}

	private void ensureLoggedIn(Context context) {
		// 判断网络状态
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			ToastHelper.show(mActivity, "请检查您的网络是否可用");
			mActivity.finish();
			return;
		}

		// The user counts as logged in only when the refresh token, access token and user id are
		// all non-empty.
		if (!TextUtils.isEmpty(DeviceInfo.getRefreshToken())
				&& !TextUtils.isEmpty(DeviceInfo.getAccessToken())
				&& !TextUtils.isEmpty(DeviceInfo.getUserId())) {
			// 已登陆
			startPayActivity();
		} else {
			// 启动登录
			final boolean isOrientationLandscape = mIntent.getBooleanExtra(
					"screen_orientation",
					false);
			if (!mIsBeginOAuth2) {
				mIsBeginOAuth2 = true;
				// These extras go into the shared mIntent; startPayActivity later overwrites
				// function_code with 1025.
				mIntent.putExtra("function_code",
						257);
				mIntent.putExtra(
						"screen_orientation",
						isOrientationLandscape);
				mIntent.putExtra("is_in_sdk_call", true);
				LoginRequestHelper.startLogin(context, mIntent,
						new IDispatcherCallback() {
							@Override
							public void onFinished(String data) {
								// An empty login result only finishes the activity. A non-empty
								// one rechecks the tokens and, if any is still missing, sends a
								// code-1 failure result to the registered callback when one
								// exists.
								if (!TextUtils.isEmpty(data)) {
									// 回调
									PayLogger.info("ALiPaySign" ,"mLoginCallback, data is " + data);
									if (!TextUtils
											.isEmpty(DeviceInfo.getRefreshToken())
											&& !TextUtils
													.isEmpty(DeviceInfo
															.getAccessToken())
											&& !TextUtils
													.isEmpty(DeviceInfo
															.getUserId())) {
										startPayActivity();
									} else {
										// 没有登录
										new JSONObject();
										JSONObject buildResult = JsonResultUtil
												.makeResult(
														1,
														"支付失败",
														null);
										IDispatcherCallback callback = CallbackManager
												.getCallback(mCallbackId);
										if (callback != null) {
											callback.onFinished(buildResult
													.toString());
										}
										mActivity.finish();
									}
								} else {
									mActivity.finish();
								}
								mIsBeginOAuth2 = false;
							}
						});
			}
		}
	}


	private void startAlipaySign(String signUri) {
		boolean isInstalled = PackageChecker.isPackageInstalled(mActivity, "com.eg.android.AlipayGphone");
		if (!isInstalled) {
			ToastHelper.show(mActivity, "您需要先安装支付宝钱包才能授权", android.widget.Toast.LENGTH_SHORT, Gravity.BOTTOM);
		} else {
			LoadingDialogManager.INSTANCE.show(mActivity, "正在跳转去支付宝签约...");
			String url = signUri;
			try {
				// The sign URI is GBK-encoded and wrapped in an alipays deep link; if encoding
				// fails, the raw URI is opened instead.
				url = "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(signUri, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			mActivity.startActivity(intent);
		}
	}

	private boolean getALiPaySignStatus(){
		// Reads a flag stored per user id; a missing value or any value other than "true" parses
		// to false.
		boolean status = Boolean.parseBoolean(PayPrefsWriter.read(mActivity, "com.qihoo.sdk.setdefault", "zfbdk" + DeviceInfo.getUserId()));
		PayLogger.info("ALiPaySign", "getZfbdkStatus = "+ status);
		return status;
	}

	private void startPayActivity(){
		mIntent.putExtra("access_token", DeviceInfo.getAccessToken());
		mIntent.putExtra("qihoo_user_id", SessionHelper.getUserId());
		mIntent.putExtra("function_code", 1025);
		mIntent.putExtra("callback_id", mCallbackId);
		Bundle extras = new Bundle();
		// Three types are always offered, and ZFB_DAIKOU and duandai are appended only when their
		// checks pass, so the list holds three to five entries.
		List<String> payTypes = new ArrayList<>();
		payTypes.add("BANK_QUICKPAY");
		payTypes.add("zfb");
		payTypes.add("MOBILE_WEIXIN");
		mIntent.putExtra("pay_type_default",
				"MOBILE_WEIXIN");

        // ZFB_DAIKOU needs either the wallet app installed or a stored sign flag, and also a
        // channel whose limit covers the amount.
        if (PackageChecker.isPackageInstalled(mActivity, "com.eg.android.AlipayGphone") || getALiPaySignStatus()) {
            if (isZfbdkChannelAvailable()) {
                PayLogger.info("ALiPaySign", "add zfbdk!!!!!!!");
                payTypes.add("ZFB_DAIKOU");
            }
        }

		// By operator precedence, the tablet check applies only to Unicom and China Mobile SIMs; a
		// Telecom SIM adds duandai even on a tablet.
		if (!PhoneInfoUtil.isTablet(mActivity) && (UnicomSmsPayUtil.isUnicomSim(mActivity) || MobileSmsPayUtil.isChinaMobileSim(mActivity)) || TelecomSmsPayUtil.isTelecomSim(mActivity)) {
			PayLogger.info("ALiPaySign", "add sms!!!!!!!");
			payTypes.add("duandai");
		}

		int size = payTypes.size();
		// size is at least three at this point, so the array is always put.
		if (size > 0) {
			extras.putStringArray("pay_type_definition", payTypes.toArray(new String[size]));
		}
		mIntent.putExtras(extras);
		// The same intent object, now carrying the pay extras, is started again, and this activity
		// finishes.
		mActivity.startActivity(mIntent);
		mActivity.finish();
	}

    private boolean isZfbdkChannelAvailable(){
        boolean status = false;

        int payAmount;
        String amount = mIntent.getStringExtra("amount");

        try {
            // A missing or non-numeric amount makes the parse throw, and the method returns false.
            payAmount = Integer.parseInt(amount);
        } catch (Exception e) {
            return status;
        }
        List<PayChannel> channels = PayChannelHelper.loadPayChannels(mActivity, mIntent);
        // Only the first ZFB_DAIKOU channel decides the result: with a max of 500, an amount of
        // 300 gives true and 600 gives false. If there is no such channel, the result stays false.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getPayType().equals("ZFB_DAIKOU")) {
                if (channels.get(i).getMaxAmount() >= payAmount) {
                    status = true;
                }else{
                    status = false;
                }
                break;
            }
        }
        PayLogger.info("ALiPaySign", "getZfbdkChanel = " + status);
        return status;
    }
}
