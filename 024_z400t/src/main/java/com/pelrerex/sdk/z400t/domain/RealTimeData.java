package com.pelrerex.sdk.z400t.domain;

/**
 * One realtime sample: the heart/breath sample plus temperature and humidity, as for the P401M
 * pillow.
 */
public class RealTimeData extends com.pelrerex.sdk.p401m.domain.RealTimeData {

	/**
	 * Adds no fields; changing this value breaks reading serialized instances.
	 */
	private static final long serialVersionUID = 1L;
}
