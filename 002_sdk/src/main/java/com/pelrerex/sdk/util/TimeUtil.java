package com.pelrerex.sdk.util;

import java.util.TimeZone;

public class TimeUtil {

	/**
	 * The local offset from UTC now, daylight saving included, in seconds.
	 */
	public static int getTimeZoneSecond() {
		// Integer division drops milliseconds; west of UTC the result is negative.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	/**
	 * The same offset in hours, e.g. 5.5 for UTC+05:30.
	 */
	public static float getTimeZone() {
		return getTimeZoneSecond() / 3600f;
	}
}
