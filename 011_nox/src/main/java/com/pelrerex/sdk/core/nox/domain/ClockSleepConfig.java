/*
 * Holds one clock sleep window: an on/off flag plus start and end hour and minute, each kept as a
 * raw byte. The setters store any byte without range checks, so nothing here keeps hours within
 * 0–23 or minutes within 0–59. A window whose end is earlier than its start is not rejected
 * either.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 闹钟时间段设置
 * 
 * 
 */
public class ClockSleepConfig extends BaseBean {
	private static final long serialVersionUID = 1L;

	/** 是否开启 0-不开启，1-开启*/
	private byte sleepFlag;

	/** 开启小时 */
	private byte startHour;

	/** 开启分钟 */
	private byte startMin;

	/** 结束小时 */
	private byte endHour;

	/** 结束分钟 */
	private byte endMin;
	

	public byte getSleepFlag() {
		return sleepFlag;
	}

	public void setSleepFlag(byte sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public byte getStartHour() {
		return startHour;
	}

	public void setStartHour(byte startHour) {
		this.startHour = startHour;
	}

	public byte getStartMin() {
		return startMin;
	}

	public void setStartMin(byte startMin) {
		this.startMin = startMin;
	}

	public byte getEndHour() {
		return endHour;
	}

	public void setEndHour(byte endHour) {
		this.endHour = endHour;
	}

	public byte getEndMin() {
		return endMin;
	}

	public void setEndMin(byte endMin) {
		this.endMin = endMin;
	}

	@Override
	public String toString() {
		return "ClockSleepConfig [sleepFlag=" + sleepFlag + ", startHour=" + startHour + ", startMin=" + startMin
				+ ", endHour=" + endHour + ", endMin=" + endMin + "]";
	}
	
}
