/*
 * Converts a hyphenated device code into a DeviceType and narrows int arrays into byte, short or
 * char arrays by casting; the parser checks the first number against each DeviceType's type number
 * in turn.
 */
package com.pelrerex.sdk.util;

import android.text.TextUtils;

import com.pelrerex.sdk.manager.DeviceType;

public class SleepUtil {

	public static DeviceType getDeviceTypeFromCode(String deviceCode) {
		DeviceType deviceType = null;
		if (!TextUtils.isEmpty(deviceCode)) {
			try {
				// A code without a hyphen leaves one element, so ss[1] throws and, like a
				// non-numeric part, ends in the catch with null returned.
				String[] ss = deviceCode.split("-");
				int dType = Integer.valueOf(ss[0]);
				int material = Integer.valueOf(ss[1]);
				if (dType == DeviceType.DEVICE_TYPE_Z2.getType()) {
					deviceType = DeviceType.DEVICE_TYPE_Z2;
				} else if(dType == DeviceType.DEVICE_TYPE_PILLOW.getType()){
					if(material>=0&&material<=6){
						deviceType = DeviceType.DEVICE_TYPE_PILLOW;
						// Material is set on the shared DEVICE_TYPE_PILLOW object, so it keeps the
						// value from the latest matching parse.
						deviceType.setMaterial(material);
					}
				} else if (dType == DeviceType.DEVICE_TYPE_Z4.getType()) {
					if (material >= 3 && material <= 4) {
						deviceType = DeviceType.DEVICE_TYPE_Z4;
						deviceType.setMaterial(material);
					}
				}else  if(dType == DeviceType.DEVICE_TYPE_SLEEPDOT.getType()){
					deviceType = DeviceType.DEVICE_TYPE_SLEEPDOT;
				}else if(dType == DeviceType.DEVICE_TYPE_SLEEPDOT_502.getType()){
					deviceType=DeviceType.DEVICE_TYPE_SLEEPDOT_502;
				}else if(dType == DeviceType.DEVICE_TYPE_SLEEPDOT_502T.getType()){
					deviceType=DeviceType.DEVICE_TYPE_SLEEPDOT_502T;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceType;
	}

	/**
	 * Casting keeps only the low 8 bits, so 200 becomes -56 and 256 becomes 0.
	 */
	public static byte[] int2ByteArray(int[] intAry) {
		byte[] byteAry = new byte[intAry.length];
		for (int i = 0; i < byteAry.length; i++) {
			byteAry[i] = (byte) intAry[i];
		}
		return byteAry;
	}

	public static short[] int2ShortArray(int[] intAry) {
		short[] shortAry = new short[intAry.length];
		for (int i = 0; i < shortAry.length; i++) {
			shortAry[i] = (short) intAry[i];
		}
		return shortAry;
	}

	public static char[] int2CharArray(int[] intAry) {
		char[] charAry = new char[intAry.length];
		for (int i = 0; i < charAry.length; i++) {
			charAry[i] = (char) intAry[i];
		}
		return charAry;
	}

}
