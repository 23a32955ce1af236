// Stand-in for the iapppay SDK's pay result callback type (the SDK is not here).
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
