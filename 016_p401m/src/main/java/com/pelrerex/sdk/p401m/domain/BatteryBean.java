package com.pelrerex.sdk.p401m.domain;

/**
 * Battery of the pillow: charging state and charge in percent, as for the heart/breath monitors.
 */
public class BatteryBean extends com.pelrerex.sdk.core.heartbreath.domain.BatteryBean {
	/**
	 * Adds no fields; changing this value breaks reading serialized instances.
	 */
	private static final long serialVersionUID = 1L;
}
