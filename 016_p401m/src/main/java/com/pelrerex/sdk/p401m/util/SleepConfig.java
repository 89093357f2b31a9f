/*
 * Holds shared constants for sleep reporting: stage codes, heart, breath and temperature
 * thresholds, time limits, and point flags. In this code, AnalysisUtil reads LESS_REPORT_MIN.
 */
package com.pelrerex.sdk.p401m.util;

public class SleepConfig {
	public static final int SLEEP_POINT = 1;
	public static final int AWAKE_POINT = 2;

	public static final byte SleepDiff = 6;

	public static final int DeepSleep = 3;
	public static final int REMSleep = 2;
	public static final int LIGHTSleep = 1;
	public static final int WAKE = 0;

	public static final byte HeartLowValue = 60;
	public static final byte HeartHighValue = 100;

	public static final byte ETempLowValue = 16;
	public static final byte ETempHighValue = 26;
	public static final float ETempInvoid = (float) 32700.0;

	public static final byte ReportHeartLowValue = 50;
	public static final byte ReportHeartHightValue = 100;

	public static final byte BreathLowValueBoy = 10;
	public static final byte BreathLowValueGirl = 12;

	public static final short BreathAndHeartInvoid = 255;

	public static final byte BreathHightValueBoy = 20;
	public static final byte BreathHightValueGirl = 20;

	public static final byte FallASleepTimeHigh = 30;
	public static final byte WakeUpTimesHigh = 2;
	public static final byte LeaveBedTimesHigh = 2;

	/**
	 * Evaluates to 960.
	 */
	public static final int MAX_MONITOR_TIME = (60 * 16);
	// 正常上传的睡眠长度最小是3个小时
	public static final int LESS_REPORT_MIN = (180);

	/**
	 * The first five flags are the single bits 0x01, 0x02, 0x04, 0x08 and 0x10.
	 */
	public static final short NewSleepInPoint = 0x0001;
	public static final short NewWakeUpPoint = 0x0002;
	public static final short NewHeartPause = 0x0010;
	public static final short NewBreathPause = 0x0008;
	public static final short NewLeaveBed = 0x0004;
	public static final short NewTurnOver = 0x0006;
}
