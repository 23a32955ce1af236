package com.rentemex.mrblack2;

/**
 * Callback receiving a response string, or notice of cancellation.
 */
public interface SdkHttpListener {

	public void onResponse(String response);

	public void onCancelled();
}
