/*
 * Holds the summary of one record set. It has a record count, start and end times, a stop mode, a
 * time step, a timezone, algorithm and firmware version strings and a device type. Each value is
 * set and read through plain accessors, with no checks.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The int fields default to 0 and the strings to null until set. Nothing here ties endTime to
	 * startTime, or recordCount to timeStep, so code that derives one from another must check them
	 * itself.
	 */
	private int recordCount;
	private int startTime;
	private int endTime;
	private int stopMode;
	private int timeStep;
	private int timezone;
	private String arithmeticVer;
	private String firmwareVers;
	/**
	 * deviceType is a signed short, so a value above 32767 reads back negative: 40000 is held as
	 * -25536.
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
    
    
}
