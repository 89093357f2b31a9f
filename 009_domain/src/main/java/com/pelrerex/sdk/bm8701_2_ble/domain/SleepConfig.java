/*
 * Holds one user's sleep-statistics settings for a device: the device id and type, a num byte,
 * weight, height and the mattress thickness and material, all stored through plain accessors.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**用户睡眠统计配置*/
public class SleepConfig extends BaseBean {
	private String deviceId;
	private short deviceType;
	private byte num;
	/**
	 * Weight and height are signed bytes, so values above 127 read back negative; nothing here
	 * fixes their units.
	 */
	private byte weight;
	private byte height;
	/**
	 * Thickness and material are raw bytes whose codes this class does not define.
	 */
	private byte mattressThickness;
	private byte mattressMaterial;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public byte getNum() {
		return num;
	}

	public void setNum(byte num) {
		this.num = num;
	}

	public byte getWeight() {
		return weight;
	}

	public void setWeight(byte weight) {
		this.weight = weight;
	}

	public byte getHeight() {
		return height;
	}

	public void setHeight(byte height) {
		this.height = height;
	}

	public byte getMattressThickness() {
		return mattressThickness;
	}

	public void setMattressThickness(byte mattressThickness) {
		this.mattressThickness = mattressThickness;
	}

	public byte getMattressMaterial() {
		return mattressMaterial;
	}

	public void setMattressMaterial(byte mattressMaterial) {
		this.mattressMaterial = mattressMaterial;
	}
}
