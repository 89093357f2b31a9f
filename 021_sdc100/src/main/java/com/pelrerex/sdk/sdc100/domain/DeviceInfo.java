package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * What the device reports of itself over BLE: its type, id and current firmware version.
 */
public class DeviceInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * A signed short: type codes above 32767 read negative; mask with 0xFFFF. The strings stay
	 * null until set.
	 */
	private short deviceType;
	private String deviceId;
	private String firmwareVersion;

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

}
