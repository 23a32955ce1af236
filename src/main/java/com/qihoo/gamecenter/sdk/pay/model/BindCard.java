/*
 * Holds one bound bank card read from JSON: bank code, bank name, card number and card type.
 */
package com.qihoo.gamecenter.sdk.pay.model;

import org.json.JSONObject;

/**
 * 已绑定的银行卡
 */
public class BindCard {
	private String bankCode;
	private String bankName;
	private String cardNo;
	private String cardType;

	public static BindCard fromJson(JSONObject json) {
		// A null object gives null, which BindCardsTask skips; a missing key becomes an empty
		// string through optString.
		if (json == null) {
			return null;
		}
		BindCard card = new BindCard();
		card.bankCode = json.optString("bank_code");
		card.bankName = json.optString("bank_name");
		card.cardNo = json.optString("card_no");
		card.cardType = json.optString("card_type");
		return card;
	}

	@Override
	public String toString() {
		return "BindCard{" + bankCode + "," + bankName + "," + cardNo + "," + cardType + "}";
	}
}
