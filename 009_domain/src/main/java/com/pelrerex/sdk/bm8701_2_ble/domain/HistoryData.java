/*
 * Holds one history block read for a device: the device and user identifiers, the recording
 * parameters, a position value, and the raw rows as a two-dimensional byte array. It is a plain
 * mutable bean. Every field keeps Java's default of null or zero until its setter is called, and
 * nothing checks the values or ties the fields together.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class HistoryData extends BaseBean {
	private String deviceId;
	private short deviceType;
	private byte num;
	private int userId;
	private String algorithmVersion;
	private int timestamp;
	private short interval;
	private int recordCount;
	private byte stopWay;
	private int offset;
	
	//data
	private byte[][] data;
	
	public HistoryData() {
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public short getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}
	public byte getNum() {
		return num;
	}
	public void setNum(byte num) {
		this.num = num;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getAlgorithmVersion() {
		return algorithmVersion;
	}
	public void setAlgorithmVersion(String algorithmVersion) {
		this.algorithmVersion = algorithmVersion;
	}
	public int getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	public short getInterval() {
		return interval;
	}
	public void setInterval(short interval) {
		this.interval = interval;
	}
	public int getRecordCount() {
		return recordCount;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public byte getStopWay() {
		return stopWay;
	}
	public void setStopWay(byte stopWay) {
		this.stopWay = stopWay;
	}
	public byte[][] getData() {
		return data;
	}
	/**
	 * Stores the caller's array reference without copying it, so later edits to that array show
	 * through getData.
	 */
	public void setData(byte[][] data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		// Reports only the number of rows as dataLen, never the byte contents. A null array prints
		// 0, so toString does not fail before data is set, and a 3-row array prints dataLen=3
		// whatever the row lengths.
		return "HistoryData{" +
				"deviceId='" + deviceId + '\'' +
				", deviceType=" + deviceType +
				", num=" + num +
				", userId=" + userId +
				", algorithmVersion='" + algorithmVersion + '\'' +
				", timestamp=" + timestamp +
				", interval=" + interval +
				", recordCount=" + recordCount +
				", stopWay=" + stopWay +
				", offset=" + offset +
				", dataLen=" + (data == null ? 0 : data.length) +
				'}';
	}
}
