package com.pelrerex.sdk.p401m.domain;

/**
 * What a login returns: the device id and the hardware version, as for the heart/breath monitors.
 */
public class LoginBean extends com.pelrerex.sdk.core.heartbreath.domain.LoginBean {
	/**
	 * Adds no fields; changing this value breaks reading serialized instances.
	 */
	private static final long serialVersionUID = 1L;
}
