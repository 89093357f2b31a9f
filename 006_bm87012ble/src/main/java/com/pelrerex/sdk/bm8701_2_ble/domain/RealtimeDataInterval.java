/*
 * Pairs a monitored person's number with a real-time sampling interval in seconds. The setters
 * store bytes as given, so 0 or negative intervals are not rejected here.
 */
package com.pelrerex.sdk.bm8701_2_ble.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**实时数据间隔对象*/
	public class RealtimeDataInterval extends BaseBean {
		/**监测人序号**/
		private byte num;
		/**上床后实时数据采集间隔,单位为秒。关于节能模式的说明:
	应用程序控制设置间隔为1秒时,控制模块自动调整数据发送间隔为2秒
	应用程序控制设置间隔为2秒或更大时,按设置间隔发送数据**/
		private byte interval;

		public byte getNum() {
			return num;
		}

		public void setNum(byte num) {
			this.num = num;
		}

		public byte getInterval() {
			return interval;
		}

		public void setInterval(byte interval) {
			this.interval = interval;
		}

	}
