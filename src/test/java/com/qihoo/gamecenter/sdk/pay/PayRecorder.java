/*
 * Records each pay result in three parallel lists, where index i holds the status, order id and
 * message of the i-th callback. The detailed callback forwards to the plain one, so each result is
 * kept once whichever callback the delegate uses.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.task.CreditTask;

import java.util.ArrayList;
import java.util.List;

/** Keeps the results a pay reports, and runs the main looper until one arrives. */
public class PayRecorder extends PayDelegate.PayListener {
	public final List<PayDelegate.PayStatus> statuses = new ArrayList<PayDelegate.PayStatus>();
	public final List<String> orderIds = new ArrayList<String>();
	public final List<String> messages = new ArrayList<String>();

	@Override
	public void onPayResult(PayDelegate.PayStatus payStatus, String orderId, String data) {
		statuses.add(payStatus);
		orderIds.add(orderId);
		messages.add(data);
	}

	@Override
	public void onPayResultDetailed(PayDelegate.PayStatus payStatus, String orderId, String data,
			CreditTask.CreditTaskResult result) {
		onPayResult(payStatus, orderId, data);
	}

	/** The last result, after running the main looper until there are count results (10 s at most). */
	public PayDelegate.PayStatus await(int count) throws InterruptedException {
		// Each round runs the work posted to the main looper, then sleeps 10 ms so background
		// threads can post their results. The 1000 rounds bound the wait.
		for (int i = 0; i < 1000 && statuses.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs any work posted by the last result. A null return means no result
		// came in time.
		shadowOf(Looper.getMainLooper()).idle();
		return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
	}

	public String lastMessage() {
		// Throws if no result has been recorded yet; the same holds for lastOrderId.
		return messages.get(messages.size() - 1);
	}

	public String lastOrderId() {
		return orderIds.get(orderIds.size() - 1);
	}
}
