/*
 * Clears what the last payment left behind: it releases the pay lock and then resets the card
 * config.
 */
package com.qihoo.gamecenter.sdk.pay.utils;

import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;

/**
 * 打开支付界面时重置上一次支付留下的状态：支付锁、绑定卡信息
 */
public class PayInitializer {
	public static void init() {
		PayDelegate.INSTANCE.unLock();
		CreditConfig.reset();
	}
}
