package com.pelrerex.sdk.wificonfig;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * What a device reports of itself during WiFi configuration: its id and firmware version.
 */
public class DeviceInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String deviceId;
	/**
	 * A free string; nothing in this class parses or compares versions.
	 */
	private String version;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
