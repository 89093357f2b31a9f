/*
 * Holds two byte flags, both 0 at start, stored exactly as passed; nothing limits them to the 0
 * and 1 the getter docs describe.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class SleepStatus extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	private byte sleepStatus; // 当前是否是第一次实时监测数据
	
	private byte wakeupStatus;// 当前是否已经起床
	
	/**
	 * @return 当前是否是否是第一次实时监测数据  0:是 1：否
	 */
	public byte getSleepStatus() {
		return sleepStatus;
	}

	public void setSleepStatus(byte status) {
		this.sleepStatus = status;
	}
	/**
	 * @return 当前是否是否已经起床 0:否 1：是
	 */
	public byte getWakeupStatus() {
		return wakeupStatus;
	}

	public void setWakeupStatus(byte wakeupStatus) {
		this.wakeupStatus = wakeupStatus;
	}
	
	@Override
	public String toString() {
		return "SleepStatus [sleepStatus=" + sleepStatus + ", wakeupStatus=" + wakeupStatus + "]";
	}

	
}
