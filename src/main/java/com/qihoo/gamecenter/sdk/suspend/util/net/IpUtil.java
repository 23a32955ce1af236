/*
 * Turns the WLAN connection's int address into dotted text.
 */
package com.qihoo.gamecenter.sdk.suspend.util.net;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 本机 WLAN 地址
 */
public class IpUtil {
	public static String getWifiIp(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = manager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}
