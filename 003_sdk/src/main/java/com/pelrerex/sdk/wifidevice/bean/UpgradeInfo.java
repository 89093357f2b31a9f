package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Newest firmware of a device type and where to fetch it.
 */
public class UpgradeInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private short deviceType;
	private short versionCode;
	private String url;

	public short getDeviceType() {
		return deviceType;
	}

	public short getVersionCode() {
		// Signed short: versions above 32767 read back negative unless masked with 0xFFFF.
		return versionCode;
	}

	public String getUrl() {
		return url;
	}
}
