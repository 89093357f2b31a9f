/*
 * Holds the nightly upload setting for one device, its id, its type and an hour byte, each read
 * and written through plain accessors.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**夜间数据上传时间*/
public class DataUploadConfig extends BaseBean {
	private String deviceId;
	private short deviceType;
	/**
	 * A byte with no range check, so values above 127 would read back negative.
	 */
	private byte hour;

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

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}
}
