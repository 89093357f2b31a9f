/*
 * Declares protocol message-type codes as short constants, grouped in the nested MsgType class;
 * the class holds no state and none of these constants is read by the helper below.
 */
package com.pelrerex.sdk.m8701w;

public class M8701WDataPacket {

	/**
	 * Codes mix one-byte values such as 0x7 with two-byte values such as 0x0500.
	 */
	public static class MsgType {
		public static final short LOGIN = 0x0200;
		public static final short REALTIME_DATA_OPEN = 0x7;// 开启实时无线传输数据通道
		public static final short REALTIME_DATA_CLOSE = 0x8;// 关闭实时无线传输数据通道
		public static final short COLLECT_STOP = 0xa;// 设备停止采集

		public static final short DEVICE_UPGRADE = 0x20;

		public static final short QUERY_ONLINE_STATE = 0x0401;
		public static final short QUERY_COLLECT_STATE = 0x0402;
		public static final short QUERY_SLEEP_STATE = 0x0406;

		public static final short QUERY_ENVIRONMENT_DATA = 0x0407;

		public static final short REALTIME_DATA = 0x0500;

		public static final short GET_WIFI_SIGNAL = 0x04A4;

	}
}
