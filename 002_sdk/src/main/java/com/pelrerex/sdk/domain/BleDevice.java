/*
 * Device subclass that adds a Bluetooth address and a model name. toString appends both after the
 * parent's text, and getVersionCode turns the version name string into a float.
 */
package com.pelrerex.sdk.domain;

import android.text.TextUtils;

public class BleDevice extends Device {
	private static final long serialVersionUID = 1L;
	
	private String btAddress;// 设备蓝牙地址
	private String modelName;
	
	public String getBtAddress() {
		return btAddress;
	}

	public void setBtAddress(String btAddress) {
		this.btAddress = btAddress;
	}

	
	
	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(super.toString())).append("BleDevice{").append("btAddress='").append(btAddress).append('\'').append(", modelName='").append(modelName).append('\'').append('}').toString();
	}

	@Override
	public float getVersionCode() {
		float verCode = 0f;
		// A null or empty name gives 0. A name of "1.5" gives 1.5f, while non-numeric text makes
		// Float.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(getVersionName()))
			verCode = Float.valueOf(getVersionName());
		return verCode;
	}
	
}
