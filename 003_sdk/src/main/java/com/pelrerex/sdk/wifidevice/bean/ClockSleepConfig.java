/*
 * Holds a sleep time window for a clock device: a sleep flag plus start and end hour and minute,
 * each a signed byte with a plain getter and setter and no range checks.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

public class ClockSleepConfig extends BaseBean {
	private static final long serialVersionUID = 1L;
	private byte sleepFlag;// 睡眠标志
	/**
	 * Start and end are not ordered or checked against each other, so for example start 22:30 with
	 * end 07:00 is stored as given.
	 */
	private byte startHour,startMin;
	private byte endHour,endMin;
	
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
		return "ClockSleepConfig [sleepFlag=" + sleepFlag + ", startHour="
				+ startHour + ", startMin=" + startMin + ", endHour=" + endHour
				+ ", endMin=" + endMin + "]";
	}
}
