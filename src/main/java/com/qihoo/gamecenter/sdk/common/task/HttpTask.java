/*
 * Base for one background server call. doInBackground builds either POST parameters or a GET URL
 * from the subclass. For an encrypted GET it replaces the query with k and d, and it decrypts the
 * answer with the same one-time key. parseResult turns the answer JSON into the result. errCode
 * and errMsg start as a network failure and become 0 and "" only when parsing succeeds.
 * onPostExecute then reports all three to the callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.net.HttpRequester;
import com.qihoo.gamecenter.sdk.common.utils.CryptUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A server call in the background: GET of buildGetUrl, or POST of buildPostParams to getApiUrl.
 * An encrypted call sends "k" (the one-time key, RSA) and "d" (the parameters, AES with that
 * key) and the answer comes back encrypted with cryptKey. parseResult turns the JSON answer into
 * the result, which the callback gets on the main thread.
 */
public abstract class HttpTask extends AsyncTask<String, Void, Object> {

	/**
	 * Generic result callback; HttpTask itself uses it raw with Object results.
	 */
	public interface HttpCallback<T> {
		void onResult(int errCode, String errMsg, T result);
	}

	protected Context context;
	/**
	 * Set by encryptParams; while null, answers are parsed as plain text.
	 */
	protected String cryptKey;
	private HttpCallback callback;
	private boolean post;
	/**
	 * Left as -1 unless parseResult succeeds; the message tells network, parameter and answer
	 * failures apart.
	 */
	private int errCode = -1;
	private String errMsg = "network error";

	public HttpTask(Context ctx, HttpCallback callback, boolean post) {
		this.context = ctx;
		this.callback = callback;
		this.post = post;
	}

	protected abstract String getApiUrl();

	protected abstract boolean isEncrypt();

	protected abstract String buildGetUrl(Context context, String... prams);

	protected abstract Map buildPostParams(Context context, String... prams);

	protected abstract Object parseResult(JSONObject remoteContent);

	protected String getParam(int index, String... prams) {
		// Null when the index is past the arguments.
		return PhoneInfoUtil.getArg(index, prams);
	}

	/** The "k" / "d" pair of signed parameters; keeps the key for the answer. */
	protected Map encryptParams(String params) {
		// A fresh key for each call, kept so the encrypted answer can be decrypted.
		cryptKey = PhoneInfoUtil.randomKey();
		TreeMap<String, String> map = new TreeMap<String, String>();
		// TreeMap keeps k before d; a failed RSA or AES step puts null as the value.
		map.put("k", KeyEncryptor.getInstance().encrypt(cryptKey));
		map.put("d", CryptUtil.encrypt(params, cryptKey));
		return map;
	}

	@Override
	protected Object doInBackground(String... params) {
		HttpRequester requester = HttpRequester.getInstance(context);
		String response;
		if (post) {
			Map map = buildPostParams(context, params);
			// A null map means the subclass rejected the arguments; no request is sent.
			if (map == null) {
				errMsg = "invalid params";
				return null;
			}
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys and values become text with String.valueOf, so a null value is sent as
				// "null".
				list.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
			}
			response = requester.post(getApiUrl(), list);
		} else {
			String url = buildGetUrl(context, params);
			if (url == null) {
				errMsg = "invalid params";
				return null;
			}
			if (isEncrypt()) {
				int query = url.indexOf('?');
				Map kd = encryptParams(url.substring(query + 1));
				url = url.substring(0, query + 1) + "k=" + Uri.encode((String) kd.get("k"))
						+ "&d=" + Uri.encode((String) kd.get("d"));
			}
			response = requester.get(url);
		}
		try {
			String body = response;
			// Decrypts only when this call made a key; a failed decrypt gives null, which the JSON
			// parse rejects.
			if (body != null && isEncrypt() && cryptKey != null) {
				body = CryptUtil.decrypt(body, cryptKey);
			}
			// Parse errors and exceptions from parseResult alike end in the catch.
			Object result = parseResult(new JSONObject(body));
			errCode = 0;
			errMsg = "";
			return result;
		} catch (Exception e) {
			// With no response the message stays "network error"; with one it is "bad response".
			// errCode stays -1 either way.
			if (response != null) {
				errMsg = "bad response";
			}
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult(errCode, errMsg, result);
		}
	}
}
