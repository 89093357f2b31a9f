/*
 * Defines short-valued message-type codes as constants in a nested class; the outer class has no
 * fields or methods of its own.
 */
package com.pelrerex.sdk.z400twp;

public class Z400TWPDataPacket {

	/**
	 * Each constant is a short literal within 16 bits, and all eleven values are distinct.
	 */
	public static class MsgType
	{
		public static final short LOGIN = 0x0205;
		public static final short REALTIME_DATA_OPEN = 0x0007;
		public static final short REALTIME_DATA_CLOSE = 0x0008;
		public static final short COLLECT_STOP = 0x000A;
		public static final short DEVICE_UPGRADE = 0x0020;
		public static final short QUERY_ONLINE_STATE = 0x0401;
		public static final short QUERY_COLLECT_STATE = 0x0402;
		public static final short QUERY_SLEEP_STATE = 0x0406;
		public static final short QUERY_ENVIRONMENT_DATA = 0x0407;
		public static final short REALTIME_DATA = 0x0600;
		public static final short GET_WIFI_SIGNAL = 0x04A4;
	}
	
}
