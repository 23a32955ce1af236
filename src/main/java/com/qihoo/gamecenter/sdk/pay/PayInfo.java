/*
 * A plain holder of a phone-bill channel's charging settings. It is filled field by field through
 * setters and read back through the matching getters. It does no parsing or checking of its own,
 * and every field stays null until its setter is called.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * 话费支付的计费信息，读取自 assets 中各通道的配置文件
 */
public class PayInfo {
	/**
	 * All fields are text and start null. A getter whose setter was never called returns null.
	 */
	private String gameName;
	private String gameKey;
	private String channelId;
	private String cpName;
	private String wappId;
	private String wappName;
	private String cpId;
	private String mappId;
	private String mappKey;
	private String goodId;
	private String goodName;
	/**
	 * The amount is kept as a String like every other field, so callers convert it to a number
	 * themselves.
	 */
	private String money;
	private String longCode;
	private String dMessage;
	private String vaccode;
	private String smsGoodId;
	private String cpDefine;

	public String getGameName() {
		return gameName;
	}

	/**
	 * Each setter stores the reference as given, null included, and never checks its format.
	 */
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameKey() {
		return gameKey;
	}

	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getWappId() {
		return wappId;
	}

	public void setWappId(String wappId) {
		this.wappId = wappId;
	}

	public String getWappName() {
		return wappName;
	}

	public void setWappName(String wappName) {
		this.wappName = wappName;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getMappId() {
		return mappId;
	}

	public void setMappId(String mappId) {
		this.mappId = mappId;
	}

	public String getMappKey() {
		return mappKey;
	}

	public void setMappKey(String mappKey) {
		this.mappKey = mappKey;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getLongCode() {
		return longCode;
	}

	public void setLongCode(String longCode) {
		this.longCode = longCode;
	}

	public String getDMessage() {
		return dMessage;
	}

	/**
	 * The accessors use a capital D. Bean-style introspection therefore maps them to the property
	 * name DMessage, not dMessage, because the first two letters are upper case.
	 */
	public void setDMessage(String dMessage) {
		this.dMessage = dMessage;
	}

	public String getVaccode() {
		return vaccode;
	}

	public void setVaccode(String vaccode) {
		this.vaccode = vaccode;
	}

	public String getSmsGoodId() {
		return smsGoodId;
	}

	public void setSmsGoodId(String smsGoodId) {
		this.smsGoodId = smsGoodId;
	}

	public String getCpDefine() {
		return cpDefine;
	}

	public void setCpDefine(String cpDefine) {
		this.cpDefine = cpDefine;
	}
}
