package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One raw-data push: the raw samples and the breath and heart rates filtered from them.
 */
public class OriginalData extends BaseBean {
	private static final long serialVersionUID = 1L;

	private int[] rawData;
	private float[] breathRate;
	private float[] heartRate;

	public int[] getRawData() {
		return rawData;
	}

	public void setRawData(int[] rawData) {
		this.rawData = rawData;
	}

	public float[] getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(float[] breathRate) {
		this.breathRate = breathRate;
	}

	public float[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(float[] heartRate) {
		this.heartRate = heartRate;
	}
}
