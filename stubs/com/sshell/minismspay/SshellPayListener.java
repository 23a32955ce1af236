// Stand-in for the mini SMS billing SDK's result callback type (the SDK is not here).
package com.sshell.minismspay;

public interface SshellPayListener {
	void onPaymentResponse(int statusCode, String responseCode);
}
