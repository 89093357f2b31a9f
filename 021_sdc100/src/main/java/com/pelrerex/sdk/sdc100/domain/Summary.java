/*
 * Holds the summary of one recorded session: record count, start and end time, stop mode, time
 * step, timezone, two version strings and a device type. All of these are set and read through
 * plain accessors.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The six int fields are stored exactly as set, with no check that endTime is at least
	 * startTime or that timeStep is positive.
	 */
	private int recordCount;
	private int startTime;
	private int endTime;
	private int stopMode;
	private int timeStep;
	private int timezone;
	/**
	 * Both version strings stay null until set, and the class never parses them.
	 */
	private String arithmeticVer;
	private String firmwareVers;
	/**
	 * A short, the same type RealTimeData uses for its deviceType.
	 */
	private short deviceType;

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getTimeStep() {
		return timeStep;
	}

	public void setTimeStep(int timeStep) {
		this.timeStep = timeStep;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getStopMode() {
		return stopMode;
	}

	public void setStopMode(int stopMode) {
		this.stopMode = stopMode;
	}

	public int getTimezone() {
		return timezone;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public String getArithmeticVer() {
		return arithmeticVer;
	}

	public void setArithmeticVer(String arithmeticVer) {
		this.arithmeticVer = arithmeticVer;
	}

	public String getFirmwareVers() {
		return firmwareVers;
	}

	public void setFirmwareVers(String firmwareVers) {
		this.firmwareVers = firmwareVers;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public String toString() {
		// Lists all nine fields in declaration order, and unset strings appear as null.
		return "Summary [recordCount=" + recordCount + ", startTime=" + startTime + ", endTime=" + endTime + ", stopMode=" + stopMode
				+ ", timeStep=" + timeStep + ", timezone=" + timezone + ", arithmeticVer=" + arithmeticVer + ", firmwareVers="
				+ firmwareVers + ", deviceType=" + deviceType + "]";
	}

}
