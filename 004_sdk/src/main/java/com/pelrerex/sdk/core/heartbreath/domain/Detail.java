package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The records of one session, one value per record in each array; temperature is *100.
 */
public class Detail extends BaseBean {
	private static final long serialVersionUID = 1L;

	private int[] breathRate;
	private int[] heartRate;
	private int[] status;
	private int[] statusValue;
	private int[] temp;
	private int[] humidity;

	public int[] getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(int[] breathRate) {
		this.breathRate = breathRate;
	}

	public int[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}

	public int[] getStatus() {
		return status;
	}

	public void setStatus(int[] status) {
		this.status = status;
	}

	public int[] getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(int[] statusValue) {
		this.statusValue = statusValue;
	}

	public int[] getTemp() {
		return temp;
	}

	public void setTemp(int[] temp) {
		this.temp = temp;
	}

	public int[] getHumidity() {
		return humidity;
	}

	public void setHumidity(int[] humidity) {
		this.humidity = humidity;
	}
}
