package com.pelrerex.sdk.binatone.util;

/**
 * Per-sample status codes in a detail record.
 */
public class SleepStatusType {

	public static final byte SLEEP_OK = 0x00; // 睡眠状态正常

	public static final byte SLEEP_INIT = 0x01; // 睡眠初始 (入睡由于心率为0持续1分钟，呼吸为0，心率和呼吸均为0)

	public static final byte SLEEP_B_STOP = 0x02; // 呼吸暂停 呼吸为0的(1,(这里如果是假设30s一个单元，判别方法就是连续两个30s呼吸为0),末尾值（1*inteval）)

	public static final byte SLEEP_H_STOP = 0x03; // 心跳暂停 心率为0的 末尾值（2*inteval）

	public static final byte SLEEP_BODYMOVE = 0x04; // 离床之后恢复状态,从体动阶段恢复

	public static final byte SLEEP_LEAVE = 0x05; // 离床之后恢复状态,从离床阶段恢复

	public static final byte SLEEP_TURN_OVER = 0x06; // 翻身

	public static final byte SLEEP_BODYMOVE_TEMP = 0x07; // 体动

	/**
	 * As a signed byte this is -1, so compare against the constant rather than 255.
	 */
	public static final byte SLEEP_INVALID = (byte) 0xFF; //无效值

}
