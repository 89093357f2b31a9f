/*
 * Holds Wi-Fi settings, with the SSID kept as raw bytes and the password as a String.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class WiFiConfig extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as bytes so no character encoding is applied here, and the setter stores the caller's
	 * array reference.
	 */
	private byte[] ssidRaw;

	private String password;

	public byte[] getSsidRaw() {
		return ssidRaw;
	}

	public void setSsidRaw(byte[] ssidRaw) {
		this.ssidRaw = ssidRaw;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
