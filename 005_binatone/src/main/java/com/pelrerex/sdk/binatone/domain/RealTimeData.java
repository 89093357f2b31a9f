package com.pelrerex.sdk.binatone.domain;

/**
 * One realtime sample: breath and heart rate, status and status value, as for the heart/breath monitors.
 */
public class RealTimeData extends com.pelrerex.sdk.core.heartbreath.domain.RealTimeData {
	/**
	 * No fields of its own; every sample field comes from the heart/breath RealTimeData.
	 */
	private static final long serialVersionUID = 1L;
}
