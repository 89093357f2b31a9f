/*
 * Names the byte codes for a single sleep status, 0 through 7 plus 0xFF for invalid data; these
 * are sequential codes, not bit flags like SleepConfig's New values.
 */
package com.pelrerex.sdk.core.heartbreath.util;

/**
 * 睡眠状态
 */
public class SleepStatusType {
	public static final byte SLEEP_OK = (byte) 0x00; // 正常睡眠
	public static final byte SLEEP_INIT = (byte) 0x01; // 初始睡眠状态
	public static final byte SLEEP_B_STOP = (byte) 0x02; // 呼吸暂停
	public static final byte SLEEP_H_STOP = (byte) 0x03; // 心跳暂停
	public static final byte SLEEP_BODYMOVE = (byte) 0x04; // 体动
	public static final byte SLEEP_LEAVE = (byte) 0x05; // 离床
	public static final byte SLEEP_TURN_OVER = (byte) 0x06; // 翻身
	public static final byte SLEEP_BODYMOVE_TEMP = (byte) 0x07; // 临时体动
	/**
	 * Cast to byte, 0xFF holds -1, so it matches other byte values but not the int 255.
	 */
	public static final byte SLEEP_INVALID =  (byte) 0xFF; // 此状态下呼吸心率等数据无效
	 
}
