/*
 * Holds what a login yields, a device id and a hardware version, as two strings that stay null
 * until their setters run.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * What a login returns: the device id and the hardware version.
 */
public class LoginBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	private String deviceId;
	/**
	 * Kept as the text given, with no parsing or comparison here.
	 */
	private String hardwareVersion;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
}
