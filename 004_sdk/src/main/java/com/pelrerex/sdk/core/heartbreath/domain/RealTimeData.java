/*
 * Holds one realtime sample as plain fields with getters and setters: the two rates as shorts, the
 * status as a byte, and its value and the sleep and wake flags as ints.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One realtime sample: breath and heart rate, status and its value, sleep and wake flags.
 */
public class RealTimeData extends BaseBean {
	private static final long serialVersionUID = 1L;

	private short breathRate;
	private short heartRate;
	/**
	 * The class gives the status byte no meaning of its own; statusValue is a separate int read
	 * alongside it.
	 */
	private byte status;
	private int statusValue;
	/**
	 * Any int is accepted, and nothing here limits the flags to 0 or 1.
	 */
	private int sleepFlag;
	private int wakeFlag;

	public short getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(short breathRate) {
		this.breathRate = breathRate;
	}

	public short getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(short heartRate) {
		this.heartRate = heartRate;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public int getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}

	public int getSleepFlag() {
		return sleepFlag;
	}

	public void setSleepFlag(int sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public int getWakeFlag() {
		return wakeFlag;
	}

	public void setWakeFlag(int wakeFlag) {
		this.wakeFlag = wakeFlag;
	}
}
