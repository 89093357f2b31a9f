/*
 * Holds fixed thresholds, limits and status flag values for sleep reports; AnalysisUtil compares
 * LESS_REPORT_MIN with the record count and masks per-record status flags with the New flag
 * values.
 */
package com.pelrerex.sdk.core.heartbreath.util;

/**
 * 睡眠报告默认配置
 */
public class SleepConfig {
	public static final int SLEEP_POINT = 1; // 入睡时间点
	public static final int AWAKE_POINT = 2; // 清醒时间点
	public static final byte SleepDiff = (byte)6; // 相邻两个数据的最大幅度调动值

	public static final int DeepSleep = 3; // 深睡眠
	public static final int REMSleep = 2; // 入睡期
	public static final int LIGHTSleep = 1; // 中睡
	public static final int WAKE = 0; // 清醒

	public static final byte HeartLowValue = 60; // 心率下限
	public static final byte HeartHighValue = 100; // 心率上限
	
	public static final byte ETempLowValue = 16; // 温度下限
	public static final byte ETempHighValue = 26; // 温度上限
	public static final float ETempInvoid = (float)32700; // 温度无效值
	
	
	public static final byte ReportHeartLowValue = 50; // 报告心率下限
	public static final byte ReportHeartHightValue = 100; // 报告心率上限

	public static final byte BreathLowValueBoy = 10; // 呼吸下限（男）
	public static final byte BreathLowValueGirl = 12; // 呼吸下限（女）

	/**
	 * Declared as short because 255 does not fit in a signed byte, whose maximum is 127.
	 */
	public static final short BreathAndHeartInvoid = 255; // 设备无值时显示此值
	public static final byte BreathHightValueBoy = 20; // 呼吸上限（男）
	public static final byte BreathHightValueGirl = 20; // 呼吸上限（女）

	public static final byte FallASleepTimeHigh = 30; // 入睡偏长阈值(分钟)
	public static final byte WakeUpTimesHigh = 2; // 夜醒次数上限(次)
	public static final byte LeaveBedTimesHigh = 2; // 离床次数上限(次)

	public static final int MAX_MONITOR_TIME = 960; // 记录有效数据的最长时间，16小时(单位 分钟)
	/**
	 * AnalysisUtil compares this with the summary's record count, so a count of 180 or more sets
	 * report flag 1.
	 */
	public static final int LESS_REPORT_MIN = 180; // 需要生成报告的监测的最少时间，3小时(单位 分钟)

	/**
	 * The New values 1, 2, 4, 8 and 16 are single bits tested with a bitwise AND, so one status
	 * value can carry several at once.
	 */
	public static final short NewSleepInPoint = (short) 1; // 入睡时间点
	public static final short NewWakeUpPoint = (short) 2; // 清醒时间点
	public static final short NewHeartPause = (short) 16; // 心跳暂停
	public static final short NewBreathPause = (short) 8; // 呼吸暂停
	public static final short NewLeaveBed = (short) 4; // 离床
	/**
	 * 6 is the 4 and 2 bits combined, so a mask test against it passes only when both the
	 * NewLeaveBed and NewWakeUpPoint bits are set.
	 */
	public static final short NewTurnOver = (short) 6; // 体动
	
}
