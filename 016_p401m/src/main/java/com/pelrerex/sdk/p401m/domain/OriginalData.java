package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 原始数据
 */
public class OriginalData extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The arrays are held by reference, so the caller and this object share them and any change
	 * shows through both.
	 */
	private float[] heartRate;
	private float[] breathRate;
	private int[] rawData;
	/**
	 * @return the heartRate
	 */
	public float[] getHeartRate() {
		return heartRate;
	}
	/**
	 * @param heartRate the heartRate to set
	 */
	public void setHeartRate(float[] heartRate) {
		this.heartRate = heartRate;
	}
	/**
	 * @return the breathRate
	 */
	public float[] getBreathRate() {
		return breathRate;
	}
	/**
	 * @param breathRate the breathRate to set
	 */
	public void setBreathRate(float[] breathRate) {
		this.breathRate = breathRate;
	}
	/**
	 * @return the rawData
	 */
	public int[] getRawData() {
		return rawData;
	}
	/**
	 * @param rawData the rawData to set
	 */
	public void setRawData(int[] rawData) {
		this.rawData = rawData;
	}
	
	
}
