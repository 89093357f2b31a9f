/*
 * Holds the four text fields a nox device identifies itself with. Each setter replaces one field
 * with no checks, so null or empty values pass through unchanged. SAWDeviceInfo extends this class
 * and routes its deviceId accessors onto the deviceID ones here.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Device info of a nox device: its id, firmware version, Bluetooth address and name.
 */
public class BleNoxDeviceInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String deviceID;
	private String firmwareVersion;
	private String btAddress;
	private String deviceName;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getBtAddress() {
		return btAddress;
	}

	public void setBtAddress(String btAddress) {
		this.btAddress = btAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
