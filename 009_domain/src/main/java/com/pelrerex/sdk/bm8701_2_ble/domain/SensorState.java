/*
 * Holds one sensor-state report, the device id, device type, a num byte and a state byte, with
 * plain getters and setters and no validation.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**传感器状态*/
public class SensorState extends BaseBean {
	private String deviceId;
	private short deviceType;
	private byte num;
	/**
	 * The class attaches no meaning to the state values; any byte is stored.
	 */
	private byte state;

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

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}
}
