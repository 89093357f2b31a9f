/*
 * Holds a bound device's id and its device type as a short; callers can read both but set neither.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * A device bound to the user.
 */
public class DeviceInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private short deviceType;

	public String getDeviceId() {
		return deviceId;
	}

	public short getDeviceType() {
		return deviceType;
	}
}
