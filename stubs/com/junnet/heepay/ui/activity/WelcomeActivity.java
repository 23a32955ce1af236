// Stand-in for the heepay SDK's WeChat pay screen (the SDK is not here): it finishes at once with
// RESULT_CANCELED, an unpaid answer.
package com.junnet.heepay.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
