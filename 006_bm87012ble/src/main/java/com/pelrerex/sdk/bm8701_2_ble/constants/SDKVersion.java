package com.pelrerex.sdk.bm8701_2_ble.constants;

/**SDK版本号*/
public class SDKVersion {
	/**SDK版本号*/
	public static final String VERSION="1.0.0";
}
