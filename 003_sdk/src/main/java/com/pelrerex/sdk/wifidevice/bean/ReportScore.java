package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Score of the sleep report that starts at startTime.
 */
public class ReportScore extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int startTime;
	private int sleepScore;

	public int getStartTime() {
		return startTime;
	}

	/**
	 * An int field, so it is 0 until a value is set.
	 */
	public int getSleepScore() {
		return sleepScore;
	}
}
