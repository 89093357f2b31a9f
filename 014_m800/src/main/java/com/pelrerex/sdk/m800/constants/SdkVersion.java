/*
 * Constants giving the SDK version name and its integer build code.
 */
package com.pelrerex.sdk.m800.constants;

public class SdkVersion {
	/**
	 * 版本号
	 */
	public static final String VERSION_NAME = "3.5.0";
	/**
	 * 构建号
	 */
	public static final int VERSION_CODE = 350;
}
