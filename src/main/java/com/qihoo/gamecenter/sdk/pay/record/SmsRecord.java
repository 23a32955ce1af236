/*
 * Plain holder for one channel's spending record: its id plus the day and month totals, kept as
 * strings just as SmsRecordDao stores them in TEXT columns.
 */
package com.qihoo.gamecenter.sdk.pay.record;

/**
 * 话费通道的消费记录：当日和当月的累计金额（元）
 */
public class SmsRecord {
	private String id;
	private String dayAmount;
	private String monthAmount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDayAmount() {
		return dayAmount;
	}

	public void setDayAmount(String dayAmount) {
		this.dayAmount = dayAmount;
	}

	public String getMonthAmount() {
		return monthAmount;
	}

	public void setMonthAmount(String monthAmount) {
		this.monthAmount = monthAmount;
	}
}
