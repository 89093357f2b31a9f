package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 睡眠统计信息.
 */
public class Summary extends BaseBean {

	private static final long serialVersionUID = 1L;

	
	/**
	 * No comment in the class explains recordCount, and nothing here checks it against timeStep.
	 */
	private int recordCount;
	
	/**
	 * 当次检测开始时间 UTC(时区换算在设备上)
	 */
	private int startTime;
	
	/**
	 * 终止模式：idle mode symbol = 0x01; idle sate lasts specificated time = 0x02; setting start mode only last specificated duration = 0x03
	 */
	private int stopMode;
	
	/**
	 * 设备类型.
	 */
	private short deviceType;
	
	/**
	 * 设备的mac地址(作为设备的唯一表示)
	 */
	private String deviceId;
	
	/**
	 * 时间偏移(单位min, 格式+N)
	 */
	private int timezone;
	
	/**
	 * 数据采集时间间隔(单位秒)
	 */
	private int timeStep;
	
	/**
	 * 数据来源(测试用)
	 */
	private short source;
	
	/**
	 * 算法版本号
	 */
	private String arithmeticVer;

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the timezone
	 */
	public int getTimezone() {
		return timezone;
	}

	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	/**
	 * @return the timeStep
	 */
	public int getTimeStep() {
		return timeStep;
	}

	/**
	 * @param timeStep the timeStep to set
	 */
	public void setTimeStep(int timeStep) {
		this.timeStep = timeStep;
	}

	/**
	 * @return the source
	 */
	public short getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(short source) {
		this.source = source;
	}

	/**
	 * @return the arithmeticVer
	 */
	public String getArithmeticVer() {
		return arithmeticVer;
	}

	/**
	 * @param arithmeticVer the arithmeticVer to set
	 */
	public void setArithmeticVer(String arithmeticVer) {
		this.arithmeticVer = arithmeticVer;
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

	/**
	 * UTC start of the session; the time-zone shift is done on the device, so no offset is applied
	 * to this value.
	 */
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getStopMode() {
		return stopMode;
	}

	/**
	 * 0x01 means an idle-mode marker, 0x02 idle for a set time and 0x03 the start mode lasting a
	 * set duration.
	 */
	public void setStopMode(int stopMode) {
		this.stopMode = stopMode;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Summary [recordCount=");
		builder.append(recordCount);
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", stopMode=");
		builder.append(stopMode);
		builder.append(", deviceType=");
		builder.append(deviceType);
		builder.append(", deviceId=");
		builder.append(deviceId);
		builder.append(", timezone=");
		builder.append(timezone);
		builder.append(", timeStep=");
		builder.append(timeStep);
		builder.append(", source=");
		builder.append(source);
		builder.append(", arithmeticVer=");
		builder.append(arithmeticVer);
		builder.append("]");
		return builder.toString();
	}
	
	

}
