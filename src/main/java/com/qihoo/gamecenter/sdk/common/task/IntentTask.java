/*
 * Base for a background request built from the pay Intent. start stores the callback and runs
 * request off the main thread with the given text arguments. The returned body is parsed as JSON
 * on the main thread and reported with code 0, or with -1 and a reason.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.net.HttpRequester;

import org.json.JSONObject;

/**
 * A server call built from the pay Intent: request(...) runs in the background and returns the
 * answer's body, which the JsonCallback gets as JSON on the main thread.
 */
public abstract class IntentTask extends AsyncTask<Object, Void, Object> {
	protected Context context;
	protected Intent intent;
	/**
	 * The shared requester, taken once at construction.
	 */
	protected HttpRequester requester;
	protected JsonCallback callback;

	public IntentTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		this.requester = HttpRequester.getInstance(context);
	}

	protected abstract String request(String... params);

	@Override
	protected Object doInBackground(Object[] params) {
		// Works because start passes a String[]; executing with plain Object arguments would throw
		// ClassCastException.
		return request((String[]) params);
	}

	public void start(JsonCallback callback, String... params) {
		this.callback = callback;
		// An AsyncTask runs only once, so a second start throws IllegalStateException.
		execute((Object[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback == null) {
			return;
		}
		JSONObject json = null;
		try {
			json = new JSONObject((String) result);
		} catch (Exception e) {
			// no answer, or not JSON
		}
		// A null body gives -1 and "network error"; a body that is not a JSON object gives -1 and
		// "bad response".
		callback.onResult(json == null ? -1 : 0, json == null ? (result == null ? "network error" : "bad response") : "", json);
	}
}
