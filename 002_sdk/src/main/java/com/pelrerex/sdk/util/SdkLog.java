package com.pelrerex.sdk.util;

import android.util.Log;

/**
 * The SDK's logger: every line goes to logcat under one tag.
 */
public class SdkLog {
	private static final String TAG = "PelrerexSdk";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// String.valueOf logs a null msg as "null" instead of passing null to Log.d.
		Log.d(tag, String.valueOf(msg));
	}
}
