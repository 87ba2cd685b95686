/*
 * Returns the device IPv4 address as a dotted string, or null when neither Wi-Fi nor mobile data
 * is connected. On Wi-Fi it comes from WifiManager's packed int, and on mobile data from the first
 * non-loopback IPv4 address on any network interface.
 */
package com.renrevik.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtils {
	private final static String TAG = IpUtils.class.getSimpleName();
	
	/**
	 * Returns the first match in enumeration order, which can be any interface. Returns null when
	 * there is none or the enumeration throws.
	 */
	private static String getLocalIpv4Address() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.toString();
			Reporter.flush();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public static String getIpAddress(Context context) {
		String ipAddress = null;
		if (NetworkUtil.isWifiConnected(context)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// For example, 0x0101A8C0 gives 192.168.1.1. The & 0xFF after the shift by 24 removes
			// sign bits from a negative int.
			int address = wifiInfo.getIpAddress();

			// the address int is little-endian: lowest byte is the first octet
			ipAddress = (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
					+ ((address) >> 24 & 0xFF);
		} else if (NetworkUtil.isMobileConnected(context)) {
			ipAddress = getLocalIpv4Address();
		}

		return ipAddress;
	}
}
