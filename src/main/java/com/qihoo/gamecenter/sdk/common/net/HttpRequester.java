/*
 * Sends every SDK HTTP call synchronously, so it must run off the main thread. A GET has no body;
 * a POST sends a URL-encoded form. Both go through route, which may swap the server part of the
 * URL. Only a status-200 body is returned; any error or other status gives null.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The one place that sends the SDK's HTTP requests. When the system property "sdk.server" is set
 * (e.g. "http://127.0.0.1:40123"), it takes the place of scheme, host and port of every URL.
 * The answer's body, or null when no answer with status 200 came.
 */
public class HttpRequester {
	/**
	 * One shared instance; the Context is not kept.
	 */
	private static HttpRequester instance;

	public static synchronized HttpRequester getInstance(Context context) {
		if (instance == null) {
			instance = new HttpRequester();
		}
		return instance;
	}

	public String get(String url) {
		return send(url, null);
	}

	public String post(String url, List<NameValuePair> params) {
		// Parameters are form-encoded as UTF-8, e.g. "a=1&b=x+y".
		return send(url, URLEncodedUtils.format(params, "UTF-8"));
	}

	private static String route(String url) {
		String server = System.getProperty("sdk.server");
		return TextUtils.isEmpty(server) ? url : url.replaceFirst("^[A-Za-z]+://[^/?#]*", server);
	}

	private String send(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(route(url)).openConnection();
			// Fifteen seconds each to connect and to read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A body marks a POST; writing output makes the request carry it.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads until read returns 0 or -1.
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// The log shows the URL as given, before routing.
			Log.w("HttpRequester", url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}
}
