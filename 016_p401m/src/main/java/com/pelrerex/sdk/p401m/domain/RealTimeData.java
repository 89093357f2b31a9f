package com.pelrerex.sdk.p401m.domain;

/**
 * One realtime sample of the pillow: the heart/breath monitor's sample plus temperature and
 * humidity.
 */
public class RealTimeData extends com.pelrerex.sdk.core.heartbreath.domain.RealTimeData {
	private static final long serialVersionUID = 1L;

	/**
	 * Both default to 0, so an unset reading cannot be told from a zero one.
	 */
	private int temp;
	private int humidity;

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
}
