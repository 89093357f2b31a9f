/*
 * Holds the 16-bit message type codes as short constants in the nested MsgType class. The outer
 * class declares nothing else, so callers read the codes as M800DataPacket.MsgType fields.
 */
package com.pelrerex.sdk.m800;

/**
 * 通讯数据定义
 *
 */
public class M800DataPacket {
	
	/**
	 * Every code fits a signed short, so the (short) casts leave the values unchanged. LOGIN,
	 * 0x0205, equals the literal 517 that M800Helper passes to loginBySid once the connection is
	 * up.
	 */
	public static class MsgType{
		/**登录通讯服务器**/
		public static final short LOGIN = 0x0205; 
		/**打开实时数据采集**/
		public static final short REALTIME_DATA_OPEN = 0x0007; 
		/**关闭实时数据采集**/
		public static final short REALTIME_DATA_CLOSE = 0x0008; 
		/**打开原始数据采集**/
		public static final short RAW_DATA_OPEN = 0x000F; 
		/**关闭原始数据采集**/
		public static final short RAW_DATA_CLOSE = 0x0010; 
		/**停止数据采集**/
		public static final short COLLECT_STOP = 0x000A; 
		/**设备升级**/
		public static final short DEVICE_UPGRADE = 0x0020; 
		/**查询设备在线状态**/
		public static final short QUERY_ONLINE_STATE = (short)0x0401; 
		/**查询采集状态**/
		public static final short QUERY_COLLECT_STATE = (short)0x0402; 
		/**查询睡眠状态**/
		public static final short QUERY_SLEEP_STATE = (short)0x0406; 
		/**查询环境数据**/
		public static final short QUERY_ENVIRONMENT_DATA = (short)0x0407; 
		/**实时数据上传**/
		public static final short REALTIME_DATA = (short)0x0600; 
		/**原始数据上传**/
		public static final short RAW_DATA = (short)0x0506; 
		/**wifi信号强度**/
		public static final short GET_WIFI_SIGNAL = (short)0x04A4; 
	}
}
