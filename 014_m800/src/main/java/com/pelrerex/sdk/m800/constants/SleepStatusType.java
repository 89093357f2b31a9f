package com.pelrerex.sdk.m800.constants;

/**
 * 睡眠状态分期类型
 *
 */
public class SleepStatusType {
	/**正常**/
	public static final byte SLEEP_OK = 0x00;
	/**初始化**/
	public static final byte SLEEP_INIT = 0x01;
	/**无呼吸**/
	public static final byte SLEEP_B_STOP = 0x02;
	/**无心跳**/
	public static final byte SLEEP_H_STOP = 0x03;
	/**体动**/
	public static final byte SLEEP_BODYMOVE = 0x04;
	/**离床**/
	public static final byte SLEEP_LEAVE = 0x05;
	/**翻身**/
	public static final byte SLEEP_TURN_OVER = 0x06;
	/**临时体动**/
	public static final byte SLEEP_BODYMOVE_TEMP = 0x07;
	/**数据无效**/
	public static final byte SLEEP_INVALID = (byte) 0xFF;
}
