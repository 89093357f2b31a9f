/*
 * Holds three int values, all 0 at start and stored without checks.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 *有效实时监测记录数
		索引超出有效len-1代表没有检测到有效心率和血氧
	 */
	private int recordCount;
	/**
	 * 最新实时监测记录时间戳
	 */
	private int startTime;

	private int stopMode;
	
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int len) {
		this.recordCount = len;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getStopMode() {
		return stopMode;
	}

	public void setStopMode(int stopMode) {
		this.stopMode = stopMode;
	}

	/**
	 * Prints all three fields; a fresh object gives Summary{recordCount=0, startTime=0,
	 * stopMode=0}.
	 */
	@Override
	public String toString() {
		return "Summary{" +
				"recordCount=" + recordCount +
				", startTime=" + startTime +
				", stopMode=" + stopMode +
				'}';
	}
}
