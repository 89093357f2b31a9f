package com.pelrerex.sdk.core.nox.domain;

/**
 * Device info of the WiFi aroma model: the nox device info, its id under the name the WiFi
 * model's callers use.
 */
public class SAWDeviceInfo extends BleNoxDeviceInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Same field as getDeviceID, so setting either name changes both.
	 */
	public String getDeviceId() {
		return getDeviceID();
	}

	public void setDeviceId(String deviceId) {
		setDeviceID(deviceId);
	}
}
