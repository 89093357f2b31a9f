/*
 * Groups history summaries for one device and user. The outer bean carries the device and user
 * identifiers, and its list holds one HistorySummary per entry. Each entry has the same recording
 * fields HistoryData has, but without the position value or the raw rows. Both classes are mutable
 * beans with no validation, and their fields default to null or zero until set.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.List;

public class HistorySummaryData extends BaseBean {
	private String deviceId;
	private short deviceType;
	private byte num;
	private int userId;
	//data
	private List<HistorySummary> list;
	
	
	/**
	 * Declared static, so entries are created with new HistorySummaryData.HistorySummary() and
	 * need no enclosing HistorySummaryData instance.
	 */
	public static final class HistorySummary{
		private String algorithmVersion;
		private int timestamp;
		private short interval;
		private int recordCount;
		private byte stopWay;
		
		public HistorySummary() {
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

		public byte getStopWay() {
			return stopWay;
		}

		public void setStopWay(byte stopWay) {
			this.stopWay = stopWay;
		}

		@Override
		public String toString() {
			return "HistorySummary{" +
					"algorithmVersion='" + algorithmVersion + '\'' +
					", timestamp=" + timestamp +
					", interval=" + interval +
					", recordCount=" + recordCount +
					", stopWay=" + stopWay +
					'}';
		}
	}
	
	public HistorySummaryData() {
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
	
	public List<HistorySummary> getList() {
		return list;
	}

	public void setList(List<HistorySummary> list) {
		// No copy is made: the caller's list, including any changes made to it later, becomes this
		// bean's contents, and getList hands back that same list.
		this.list = list;
	}



	@Override
	public String toString() {
		// The list text comes from the list's own toString, which for standard java.util lists
		// calls HistorySummary.toString on each entry. A null list prints as the word null rather
		// than throwing.
		return "HistorySummaryData{" +
				"deviceId='" + deviceId + '\'' +
				", deviceType=" + deviceType +
				", num=" + num +
				", userId=" + userId +
				", list=" + list +
				'}';
	}
}
