package com.pelrerex.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Uses the default time zone as it was when this class loaded.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Each part is 0..255 with no leading zeros, so "01" fails.
	 */
	private static final Pattern IP_PATTERN = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * A bluetooth device code is "type-material", both decimal numbers, e.g. "22-4".
	 */
	private static final Pattern DEVICE_CODE_PATTERN = Pattern.compile("^\\d{1,5}-\\d{1,9}$");

	public static boolean checkIP(String ip) {
		return ip != null && IP_PATTERN.matcher(ip).matches();
	}

	public static boolean checkDeviceCode(String deviceCode) {
		return deviceCode != null && DEVICE_CODE_PATTERN.matcher(deviceCode).matches();
	}

	/**
	 * @param seconds unix time in seconds
	 */
	public static String getDate(int seconds) {
		// 1000L makes the product a long, so large second counts do not overflow int.
		return DATE_FORMAT.format(new Date(seconds * 1000L));
	}

	/**
	 * Android's DhcpInfo holds an address with its first octet in the lowest byte.
	 */
	public static String int2IP(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
