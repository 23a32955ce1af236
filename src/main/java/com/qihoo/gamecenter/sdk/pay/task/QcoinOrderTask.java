/*
 * Order request for paying with the Q-coin method: it reuses OrderRequestTask's request with the
 * common pay parameters and a fixed bank code.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.channel.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;

/**
 * 360币支付下单Task
 */
public class QcoinOrderTask extends OrderRequestTask {
	public QcoinOrderTask(Context context, Intent intent) {
		super(context, null);
		this.intent = intent;
	}

	@Override
	protected String request(String... params) {
		// The params passed in are ignored. With no isRecharge extra the flag is false, so the
		// query carries is_recharge=0.
		return super.request(FixedAmountChecker.buildPayParams(context, intent, intent.getBooleanExtra("isRecharge", false))
				+ "&bank_code=QCOIN");
	}
}
