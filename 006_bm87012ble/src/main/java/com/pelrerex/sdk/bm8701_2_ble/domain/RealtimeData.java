/*
 * Carries one real-time sample for one monitored person on one device: breathing and heart rate,
 * detection status, sleep, sit-up and body-movement states, and timestamps for the sample, getting
 * into bed and leaving bed. Every accessor is a plain field read or write, so the object does no
 * checking or conversion.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**实时数据对象*/
	public class RealtimeData extends BaseBean {
		/**蓝牙广播ID**/
		private String deviceId;

		/**设备类型
		0x5x系列表示雷达，0x7x系列表示压电*/
		private short deviceType;

		/**监测人序号**/
		private byte num;
		/**当前时间戳*/
		private int timestamp;
		/**呼吸率*/
		private short breathRate;
		/**心率**/
		private short heartRate;
		/**是否测到**/
		private byte status;
		/**睡眠状态，0=清醒，1=浅睡，2=深睡*/
		private byte sleepState;
		/**坐起状态，1=坐起 2=躺下*/
		private byte situpState;
		/** 体动，0 = 没有体动，1 = 有体动**/
		private byte bodymoveCount;
		/**进入床时间*/
		private int onbedTime;
		/**离开床时间*/
		private int wakeTime;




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

		public int getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(int timestamp) {
			this.timestamp = timestamp;
		}

		public short getBreathRate() {
			return breathRate;
		}

		public void setBreathRate(short breathRate) {
			this.breathRate = breathRate;
		}

		public short getHeartRate() {
			return heartRate;
		}

		/**
		 * Heart and breathing rates are shorts, wider than the byte limits in HBExceptionConfig,
		 * so comparing a rate with a limit above 127 needs that limit read as unsigned first.
		 */
		public void setHeartRate(short heartRate) {
			this.heartRate = heartRate;
		}

		public byte getStatus() {
			return status;
		}

		public void setStatus(byte status) {
			this.status = status;
		}						

		public byte getSleepState() {
			return sleepState;
		}

		/**
		 * Nothing limits these states to the codes listed on the fields: any byte, such as 3 or
		 * -1, is stored and returned as given.
		 */
		public void setSleepState(byte sleepState) {
			this.sleepState = sleepState;
		}

		public byte getSitupState() {
			return situpState;
		}

		public void setSitupState(byte situpState) {
			this.situpState = situpState;
		}
		
		public byte getBodymoveCount() {
			return bodymoveCount;
		}

		public void setBodymoveCount(byte bodymoveCount) {
			this.bodymoveCount = bodymoveCount;
		}

		public int getOnbedTime() {
			return onbedTime;
		}

		public void setOnbedTime(int onbedTime) {
			this.onbedTime = onbedTime;
		}

		public int getWakeTime() {
			return wakeTime;
		}

		public void setWakeTime(int wakeTime) {
			this.wakeTime = wakeTime;
		}
	}
