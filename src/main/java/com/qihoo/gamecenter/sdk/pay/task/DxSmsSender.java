/*
 * Sends a carrier billing instruction as a text message to the given long number and reports the
 * outcome through DxSmsCallback. The outcome comes from a sent-status broadcast: send registers a
 * one-shot receiver for ACTION_SENT, then hands the message to SmsManager with a PendingIntent for
 * that action. The receiver unregisters itself and maps the broadcast's result code to SUCCESS or
 * FAILURE.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;

/**
 * 电信短信计费：把计费指令发到长号码，结果取自短信的发送广播
 */
public class DxSmsSender {
	private static final String ACTION_SENT = "com.qihoo.gamecenter.sdk.pay.DX_SMS_SENT";

	public interface DxSmsCallback {
		void onResult(PayStatus payStatus, String data, String msg);
	}

	public void send(final Context context, Intent intent, String longCode, final String message,
			final DxSmsCallback callback) {
		// Either value missing fails at once, before any receiver is registered, so nothing is
		// left to unregister.
		if (TextUtils.isEmpty(longCode) || TextUtils.isEmpty(message)) {
			callback.onResult(PayStatus.FAILURE, "", "短信指令获取失败");
			return;
		}
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Unregistering on the first broadcast makes the receiver fire once per send and
				// releases the captured context.
				context.unregisterReceiver(this);
				boolean sent = getResultCode() == Activity.RESULT_OK;
				// The message itself is passed back as data on both outcomes; the error text is
				// empty only on success.
				callback.onResult(sent ? PayStatus.SUCCESS : PayStatus.FAILURE, message, sent ? "" : "短信发送失败");
			}
		};
		// The receiver is registered before the message is sent so that an early sent broadcast
		// cannot be missed.
		IntentFilter filter = new IntentFilter(ACTION_SENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(longCode, null, message, sentIntent, null);
	}
}
