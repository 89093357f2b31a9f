/*
 * Describes one stored session with three fields, a start time, the number of records and a
 * stop-mode byte, each set and read through plain accessors.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One stored session: start time (seconds), record count and how it stopped.
 */
public class Summary extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as an int count of seconds, with no conversion to a date here.
	 */
	private int startTime;
	private int recordCount;
	private byte stopMode;

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public byte getStopMode() {
		return stopMode;
	}

	public void setStopMode(byte stopMode) {
		this.stopMode = stopMode;
	}
}
