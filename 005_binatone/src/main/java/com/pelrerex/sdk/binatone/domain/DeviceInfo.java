package com.pelrerex.sdk.binatone.domain;

/**
 * What a login and getDeviceInfo return: the device id and the version, as for the heart/breath monitors.
 */
public class DeviceInfo extends com.pelrerex.sdk.core.heartbreath.domain.LoginBean {
	/**
	 * No fields of its own; device id and version come from LoginBean.
	 */
	private static final long serialVersionUID = 1L;
}
