/*
 * Lists the current user's bound bank cards through an encrypted, signed POST. The user id and
 * token come from SessionHelper, not from an intent. Each JSON entry becomes a BindCard in the
 * result's list, in reply order.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询当前用户绑定的银行卡Task
 */
public class BindCardsTask extends HttpTask {
	public BindCardsTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, true);
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/bankpay/bind_cards.json";
	}

	@Override
	protected boolean isEncrypt() {
		return true;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("user_id", SessionHelper.getUserId());
		reqParams.put("access_token", SessionHelper.getAccessToken());
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		return encryptParams(PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context)));
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		BindCardsResult result = new BindCardsResult();
		result.errorCode = remoteContent.optInt("error_code", -1);
		JSONArray cards = remoteContent.optJSONArray("cards");
		// A missing cards array leaves the list empty. An entry that is not an object gives null
		// from fromJson and is skipped, so the list can be shorter than the array.
		for (int i = 0; cards != null && i < cards.length(); i++) {
			BindCard card = BindCard.fromJson(cards.optJSONObject(i));
			if (card != null) {
				result.cards.add(card);
			}
		}
		return result;
	}

	public static class BindCardsResult {
		private int errorCode;
		private List cards = new ArrayList();

		/**
		 * This is -1 when the reply has no error_code.
		 */
		public int getErrorCode() {
			return errorCode;
		}

		public List getCards() {
			return cards;
		}
	}
}
