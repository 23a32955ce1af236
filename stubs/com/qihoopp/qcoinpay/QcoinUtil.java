// Stand-in for the coin pay SDK's setup helper (the SDK and its resource pack are not here).
package com.qihoopp.qcoinpay;

public class QcoinUtil {
	private static String resPath;

	public static void setResFullPath(String path) {
		resPath = path;
	}
}
