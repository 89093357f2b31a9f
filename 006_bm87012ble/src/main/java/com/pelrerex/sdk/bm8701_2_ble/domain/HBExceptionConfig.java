/*
 * Holds one monitored person's heart-rate and breathing-rate limits for one device as plain
 * get/set pairs. Each setter stores its value unchanged, with no range check and no check that a
 * minimum stays below its maximum.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**心率呼吸异常设置*/
	public class HBExceptionConfig extends BaseBean {
		/**蓝牙广播ID**/
		private String deviceId;

		/**设备类型
		0x5x系列表示雷达，0x7x系列表示压电*/
		private short deviceType;

		/**监测人序号**/
		private byte num;

		/**最小心率*/
		private byte minHeartRate;
		/**最大心率**/
		private byte maxHeartRate;

		/**最小呼吸率*/
		private byte minBreathRate;
		/**最大呼吸率**/
		private byte maxBreathRate;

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

		public byte getMinHeartRate() {
			return minHeartRate;
		}

		public void setMinHeartRate(byte minHeartRate) {
			this.minHeartRate = minHeartRate;
		}

		public byte getMaxHeartRate() {
			return maxHeartRate;
		}

		/**
		 * Limits are Java bytes and so are signed: a limit of 150 cast to byte reads back as -106
		 * (150 - 256), so reading it as an unsigned count needs & 0xFF.
		 */
		public void setMaxHeartRate(byte maxHeartRate) {
			this.maxHeartRate = maxHeartRate;
		}

		public byte getMinBreathRate() {
			return minBreathRate;
		}

		public void setMinBreathRate(byte minBreathRate) {
			this.minBreathRate = minBreathRate;
		}

		public byte getMaxBreathRate() {
			return maxBreathRate;
		}

		public void setMaxBreathRate(byte maxBreathRate) {
			this.maxBreathRate = maxBreathRate;
		}
	}
