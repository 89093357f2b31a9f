/*
 * Constant thresholds and codes for sleep analysis: stage values from wake 0 to deep 3, heart,
 * breath and ambient temperature limits, report alert counts, and the new sleep-state point codes.
 * Time limits are in minutes, so MAX_MONITOR_TIME is 16 * 60 = 960 and LESS_REPORT_MIN is 3 * 60 =
 * 180.
 */
package com.pelrerex.sdk.m800.constants;

public class SleepConfig {

	// 入睡点为1
	public static final int SLEEP_POINT = 1;
	// 清醒点为2
	public static final int AWAKE_POINT = 2;
	/**
	 * 睡眠分期开始时，清醒的前面多少分钟不入睡
	 **/
	public static final byte SleepDiff = 6;
	/****** 睡眠值,由深到浅为3,2,1,明确不在床为0 ********/
	/** 深睡眠值为3 **/
	public static final int DeepSleep = 3;
	/** 中睡眠值为2 **/
	public static final int REMSleep = 2;
	/** 浅睡眠值为1 **/
	public static final int LIGHTSleep = 1;
	/** 清醒值为0 **/
	public static final int WAKE = 0;

	// 心率不规则的上下限
	public static final byte HeartLowValue = 60;// 心率下限
	/**
	 * Per-point heart rate limits span 60 to 100. The report limits further down keep 100 but
	 * lower the floor to 50.
	 */
	public static final byte HeartHighValue = 100;// 心率上限

	// 点中的环境温度
	public static final byte ETempLowValue = 16;// 环境较低温度
	public static final byte ETempHighValue = 26;// 环境较高温度
	/**
	 * Declared float because 32700 is beyond a byte's maximum of 127.
	 */
	public static final float ETempInvoid = 32700;

	// 报告中的上下限
	public static final byte ReportHeartLowValue = 50;// 心率下限
	public static final byte ReportHeartHightValue = 100;// 心率上限

	// 呼吸率限制
	public static final byte BreathLowValueBoy = 10;
	public static final byte BreathLowValueGirl = 12;
	/**
	 * Declared short because 255 does not fit a signed byte, whose maximum is 127.
	 */
	public static final short BreathAndHeartInvoid = 255;

	public static final byte BreathHightValueBoy = 20;
	public static final byte BreathHightValueGirl = 20;

	/** 入睡耗时30分钟 **/
	public static final byte FallASleepTimeHigh = 30;
	/** 睡眠中起夜大于2次，提示 **/
	public static final byte WakeUpTimesHigh = 2;
	/** 睡眠中离床大于2次 **/
	public static final byte LeaveBedTimesHigh = 2;
	/** 监测时间超过16小时 **/
	public static final int MAX_MONITOR_TIME = 16 * 60;
	/** 总上报异常小于的分钟数 **/
	public static final int LESS_REPORT_MIN = 3 * 60;
	
	/****** 新睡眠状态 *******/
	
	/**入睡点**/
	public static final short NewSleepInPoint = 0x0001;
	/***清醒点**/
	public static final short NewWakeUpPoint = 0x0002;
	/**无心跳**/
	public static final short NewHeartPause = 0x0010;
	/**无呼吸**/
	public static final short NewBreathPause = 0x0008;
	/**离床**/
	public static final short NewLeaveBed = 0x0004;
	/**翻身**/
	public static final short NewTurnOver = 0x0006;
}
