/*
 * Holds four one-byte flags for falling asleep, waking up, being in or out of bed, and sitting up.
 * toString joins all four into one line.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class SleepState extends BaseBean {

	private static final long serialVersionUID = 1L;

	// 入睡标识
	private byte asleepFlag;
	// 醒来标识
	private byte wakeupFlag;
	// 在离床标识
	private byte outOfBedFlag;
	// 坐起标志
	private byte situpFlag;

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
		// The output begins with the label SleepStatus, not the class name, so searches through
		// logged text must use that label.
		return "SleepStatus [asleepFlag=" + asleepFlag + ", wakeupFlag=" + wakeupFlag
				+ ", outOfBedFlag=" + outOfBedFlag + ", situpFlag=" + situpFlag + "]";
	}

}
