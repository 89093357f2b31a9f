/*
 * Holds one environment reading, temperature and humidity, as two raw bytes with plain getters and
 * setters and no conversion or range check.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Temperature and humidity around the device.
 */
public class EnvironmentData extends BaseBean {
	private static final long serialVersionUID = 1L;

	private byte temperature;
	/**
	 * Stored as given, with no unit or scaling applied here.
	 */
	private byte humidity;

	public byte getTemperature() {
		return temperature;
	}

	public void setTemperature(byte temperature) {
		this.temperature = temperature;
	}

	public byte getHumidity() {
		return humidity;
	}

	public void setHumidity(byte humidity) {
		this.humidity = humidity;
	}
}
