// Stand-in for the coin pay SDK's pay screen (the SDK is not here): it finishes at once with
// RESULT_CANCELED, an unpaid answer.
package com.qihoopp.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

public class QcoinActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
