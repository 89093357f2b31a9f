/*
 * Holds six int arrays of readings (breath rate, heart rate, status flag, status value, humidity
 * and temperature) behind plain getters and setters, and prints them all with Arrays.toString.
 */
package com.pelrerex.sdk.z400twp.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/** 呼吸率 */
	private int breathRate[];
	/** 心率  */
	private int heartRate[];
	/** 状态标识  */
	private int status[];
	/** 状态值  */
	private int statusValue[];
	/** 湿度  */
	private int eHumidity[];
	/** 温度  */
	private int eTemp[];
	/**
	 * Getters return, and setters keep, the caller's own array reference, so changing an element
	 * afterwards changes what this bean holds.
	 */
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
	/**
	 * The humidity accessors read and write the eHumidity field, and the temperature pair below
	 * uses eTemp, so toString shows the field names rather than the accessor names.
	 */
	public int[] getHumidity() {
		return eHumidity;
	}
	public void setHumidity(int[] eHumidity) {
		this.eHumidity = eHumidity;
	}
	public int[] getTemp() {
		return eTemp;
	}
	public void setTemp(int[] eTemp) {
		this.eTemp = eTemp;
	}
	@Override
	public String toString() {
		// Arrays.toString prints null for an array that was never set, so a partly filled bean
		// still prints without error.
		return "Detail [breathRate=" + Arrays.toString(breathRate) + ", heartRate=" + Arrays.toString(heartRate) + ", status=" + Arrays.toString(status)
				+ ", statusValue=" + Arrays.toString(statusValue) + ", eHumidity=" + Arrays.toString(eHumidity) + ", eTemp=" + Arrays.toString(eTemp) + "]";
	}

	
	
}
