/*
 * Holds the SDK version both as a dotted display string and as an integer code.
 */
package com.pelrerex.sdk.core.nox.constant;

/**
 * sdk版本号
 */
public class SdkVersion {

	public static final String VERSION_NAME = "3.4.5";

	public static final int VERSION_CODE = 345;
}
