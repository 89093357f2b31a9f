/*
 * Reports sleep events for one monitored person on one device as flag and timestamp pairs: getting
 * into bed, getting up, leaving the bed, a sleep-state change and sitting up. Each flag says
 * whether its event has been reported, and the matching int holds its time. The accessors neither
 * link a flag to its time nor check either value, so setting one leaves the other as it was.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**睡眠状态上报对象*/
	public class SleepState extends BaseBean {
		/**蓝牙广播ID**/
		private String deviceId;

		/**设备类型
		0x5x系列表示雷达，0x7x系列表示压电*/
		private short deviceType;

		/**监测人序号**/
		private byte num;

		/**上床标识：0 = 未上报上床，1 = 已上报上床**/
		private byte asleepFlag;
		/**上床时间戳*/
		private int asleepTime;

		/**起床标识：0 = 未上报起床 ，1 = 已上报起床**/
		private byte wakeupFlag;
		/**起床时间戳*/
		private int wakeupTime;

		/**离床标识：0 = 未上报离床 ，1 = 已上报离床**/
		private byte outOfBedFlag;
		/**离床时间戳*/
		private int outOfBedTime;

		/**睡眠状态，0=清醒，1=浅睡，2=深睡*/
		private byte sleepState;
		/**状态时间戳*/
		private int sleepStateTime;

		/**坐起标识：0 = 未上报坐起，1 = 已上报坐起**/
		private byte situpFlag;
		/**坐起时间戳*/
		private int situpTime;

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

		public byte getAsleepFlag() {
			return asleepFlag;
		}

		/**
		 * Setting this flag to 1 does not fill asleepTime: a new object keeps 0 there until
		 * setAsleepTime is called, so readers should check the flag before trusting the time.
		 */
		public void setAsleepFlag(byte asleepFlag) {
			this.asleepFlag = asleepFlag;
		}

		public int getAsleepTime() {
			return asleepTime;
		}

		public void setAsleepTime(int asleepTime) {
			this.asleepTime = asleepTime;
		}

		public byte getWakeupFlag() {
			return wakeupFlag;
		}

		public void setWakeupFlag(byte wakeupFlag) {
			this.wakeupFlag = wakeupFlag;
		}

		public int getWakeupTime() {
			return wakeupTime;
		}

		public void setWakeupTime(int wakeupTime) {
			this.wakeupTime = wakeupTime;
		}

		public byte getOutOfBedFlag() {
			return outOfBedFlag;
		}

		public void setOutOfBedFlag(byte outOfBedFlag) {
			this.outOfBedFlag = outOfBedFlag;
		}

		public int getOutOfBedTime() {
			return outOfBedTime;
		}

		public void setOutOfBedTime(int outOfBedTime) {
			this.outOfBedTime = outOfBedTime;
		}

		public byte getSleepState() {
			return sleepState;
		}

		/**
		 * sleepState uses the same 0, 1, 2 codes as the field of that name in RealtimeData. Unlike
		 * there, it comes with its own timestamp in sleepStateTime.
		 */
		public void setSleepState(byte sleepState) {
			this.sleepState = sleepState;
		}

		public int getSleepStateTime() {
			return sleepStateTime;
		}

		public void setSleepStateTime(int sleepStateTime) {
			this.sleepStateTime = sleepStateTime;
		}

		public byte getSitupFlag() {
			return situpFlag;
		}

		public void setSitupFlag(byte situpFlag) {
			this.situpFlag = situpFlag;
		}

		public int getSitupTime() {
			return situpTime;
		}

		public void setSitupTime(int situpTime) {
			this.situpTime = situpTime;
		}
	}
