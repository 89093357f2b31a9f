/*
 * Holds four byte flags (asleep, wake-up, out of bed and sit-up) with plain accessors and a
 * toString that prints all four under the label SleepStatus.
 */
package com.pelrerex.sdk.z400twp.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class SleepState extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/** 睡着标识 */
	private byte asleepFlag;
	/** 醒来标识 */
	private byte wakeupFlag;
	/** 离床标志  */
	private byte outOfBedFlag;
	/** 坐起标志  */
	private byte situpFlag;
	/**
	 * The flags are signed bytes, so a value above 127 reads back negative.
	 */
	public byte getAsleepFlag() {
		return asleepFlag;
	}
	public void setAsleepFlag(byte asleepFlag) {
		this.asleepFlag = asleepFlag;
	}
	public byte getWakeupFlag() {
		return wakeupFlag;
	}
	public void setWakeupFlag(byte wakeupFlag) {
		this.wakeupFlag = wakeupFlag;
	}
	public byte getOutOfBedFlag() {
		return outOfBedFlag;
	}
	public void setOutOfBedFlag(byte outOfBedFlag) {
		this.outOfBedFlag = outOfBedFlag;
	}
	public byte getSitupFlag() {
		return situpFlag;
	}
	public void setSitupFlag(byte situpFlag) {
		this.situpFlag = situpFlag;
	}
	
	@Override
	public String toString() {
		return "SleepStatus [asleepFlag=" + asleepFlag + ", wakeupFlag=" + wakeupFlag + ", outOfBedFlag=" + outOfBedFlag + ", situpFlag=" + situpFlag + "]";
	}

	
	
}
