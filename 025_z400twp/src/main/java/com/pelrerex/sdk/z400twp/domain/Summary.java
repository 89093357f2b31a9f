/*
 * Holds the header values of a stored record set: start and end time, record count, stop mode,
 * time step, time zone, the arithmeticVer and firmwareVers strings, device type and an AHI switch.
 * Each value sits behind a plain getter and setter. There is no logic here, and the bean keeps
 * whatever its setters receive.
 */
package com.pelrerex.sdk.z400twp.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/** 开始时间 */
	private int startTime;
	/** 数据条数 */
	private int recordCount;
	/** 结束时间  */
	private int endTime;
	/** 停止模式 */
	private int stopMode;
	/** 数据间隔 */
	private int timeStep;
	/** 数据时区 */
	private int timezone;
	/**
	 * Both version strings stay null until set, while the numeric fields default to zero and
	 * ahiFlag to false.
	 */
	private String arithmeticVer;
	/** 设备类型 */
	private short deviceType;
	/** ahi计算开关 */
	private boolean ahiFlag;
	private String firmwareVers;
	
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Nothing here ties timeStep to startTime, endTime or recordCount, so each value is stored as
	 * given.
	 */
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

	public boolean isAhiFlag() {
		return ahiFlag;
	}

	public void setAhiFlag(boolean ahiFlag) {
		this.ahiFlag = ahiFlag;
	}
	
	
	
	

}
