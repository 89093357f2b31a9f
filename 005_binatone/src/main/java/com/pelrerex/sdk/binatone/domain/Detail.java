/*
 * Holds one record's per-minute series as four parallel short arrays: breath rate, heart rate,
 * status and status value.
 */
package com.pelrerex.sdk.binatone.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Per-minute series of one record: breath rate, heart rate, status and status value.
 */
public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Each setter keeps the passed array itself, and nothing here checks that the four lengths
	 * match, so callers must keep index i in step across all four.
	 */
	private short[] breathRate;
	private short[] heartRate;
	private short[] status;
	private short[] statusValue;

	public short[] getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(short[] breathRate) {
		this.breathRate = breathRate;
	}

	public short[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(short[] heartRate) {
		this.heartRate = heartRate;
	}

	public short[] getStatus() {
		return status;
	}

	public void setStatus(short[] status) {
		this.status = status;
	}

	public short[] getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(short[] statusValue) {
		this.statusValue = statusValue;
	}
}
