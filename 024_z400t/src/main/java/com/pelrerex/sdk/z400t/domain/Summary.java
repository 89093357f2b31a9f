/*
 * Holds the header values for one z400t recording as plain getters and setters, with no
 * validation. AnalysisUtil.analysData reads startTime, timezone and firmwareVers. It then
 * overwrites firmwareVers with the algorithm version string it builds, so a caller that needs the
 * incoming value must read it before analysis.
 */
package com.pelrerex.sdk.z400t.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * analysData adds minute counts times 60 to this value when it derives timestamps, so it is
	 * used there in seconds.
	 */
	private int startTime;
	private int stopMode;
	private short deviceType;
	private String deviceId;
	private int timezone;
	private int timeStep;
	private short source;
	private int recordCount;
	/**
	 * analysData passes this to the algorithm as input and then replaces it with a dotted
	 * algorithm version.
	 */
	private String firmwareVers;
	
	public String getFirmwareVers() {
		return firmwareVers;
	}

	public void setFirmwareVers(String firmwareVers) {
		this.firmwareVers = firmwareVers;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getTimezone() {
		return timezone;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public int getTimeStep() {
		return timeStep;
	}

	public void setTimeStep(int timeStep) {
		this.timeStep = timeStep;
	}

	public short getSource() {
		return source;
	}

	public void setSource(short source) {
		this.source = source;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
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

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

}
