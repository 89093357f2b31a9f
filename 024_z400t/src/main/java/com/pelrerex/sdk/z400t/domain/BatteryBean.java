package com.pelrerex.sdk.z400t.domain;

/**
 * Battery state: charging state and charge level, as for the heart/breath monitors.
 */
public class BatteryBean extends com.pelrerex.sdk.core.heartbreath.domain.BatteryBean {

	/**
	 * Adds no fields; changing this value breaks reading serialized instances.
	 */
	private static final long serialVersionUID = 1L;
}
