/*
 * Carries one block of raw sensor samples: the device id and type, a num byte, a start position,
 * an interval, a pressure raw value and the samples as a short array.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**原始数据*/
public class RawData extends BaseBean {
	private String deviceId;
	private short deviceType;
	private byte num;
	/**
	 * Nothing here relates startPostion and interval to the length of data; the three are stored
	 * independently.
	 */
	private int startPostion;
	private short interval;
	private short pressureRawValue;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show through
	 * getData.
	 */
	private short[] data;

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

	public int getStartPostion() {
		return startPostion;
	}

	public void setStartPostion(int startPostion) {
		this.startPostion = startPostion;
	}

	public short getInterval() {
		return interval;
	}

	public void setInterval(short interval) {
		this.interval = interval;
	}

	public short getPressureRawValue() {
		return pressureRawValue;
	}

	public void setPressureRawValue(short pressureRawValue) {
		this.pressureRawValue = pressureRawValue;
	}

	public short[] getData() {
		return data;
	}

	public void setData(short[] data) {
		this.data = data;
	}
}
