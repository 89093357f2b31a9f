/*
 * Holds the SDK version as a name and a matching integer code.
 */
package com.pelrerex.sdk.z400t.constants;

public class SdkVersion {

	public final static String VERSION_NAME = "3.4.3";//sdk版本号
	public final static int VERSION_CODE = 343;//sdk版本号序号

}
