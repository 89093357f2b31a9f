/*
 * Bean holding a device's id, version name and address, with a toString that prints all three
 * fields.
 */
package com.pelrerex.sdk.domain;

public class Device extends BaseBean {
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String versionName;
	private String address;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns 0 for every device; the version name is not read here.
	 */
	public float getVersionCode() {
		return 0f;
	}

	@Override
	public String toString() {
		return "Device{deviceId='" + deviceId + "', versionName='" + versionName + "', address='" + address + "'}";
	}
}
