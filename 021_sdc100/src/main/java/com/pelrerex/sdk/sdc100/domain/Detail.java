/*
 * Holds four parallel int arrays of breath rate, heart rate, status and status value, set and read
 * through plain accessors and printed together by toString.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Detail extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each setter stores the caller's array reference as is, and no length check ties the four
	 * arrays together.
	 */
	private int[] breathRate;
	private int[] heartRate;
	private int[] status;
	private int[] statusValue;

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

	@Override
	public String toString() {
		// Arrays.toString prints "null" for an unset array, so a fresh instance prints each field
		// as null rather than throwing.
		return "Detail [breathRate=" + Arrays.toString(breathRate) + ", heartRate=" + Arrays.toString(heartRate)
				+ ", status=" + Arrays.toString(status) + ", statusValue=" + Arrays.toString(statusValue) + "]";
	}

}
