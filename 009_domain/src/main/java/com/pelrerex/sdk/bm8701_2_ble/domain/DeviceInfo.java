/*
 * Holds a device's id, firmware version and name as three strings that stay null until their
 * setters run; no parsing is done.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**设备信息*/
public class DeviceInfo extends BaseBean {
	private String deviceId;
	/**
	 * Kept as text, so any version comparison is left to the caller.
	 */
	private String firmwareVersion;
	private String deviceName;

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

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
