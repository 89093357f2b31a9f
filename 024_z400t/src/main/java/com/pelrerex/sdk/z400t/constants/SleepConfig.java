/*
 * Static constants only, with no logic: stage codes 0 to 3, limit values, and status bit flags
 * meant to be combined.
 */
package com.pelrerex.sdk.z400t.constants;

public class SleepConfig {

	public static final int SLEEP_POINT = 1;
	public static final int AWAKE_POINT = 2;
	public static final byte SleepDiff = 6;

	/**
	 * The stage codes are all distinct, with WAKE at 0 and DeepSleep the largest at 3.
	 */
	public static final int DeepSleep = 3;
	public static final int REMSleep = 2;
	public static final int LIGHTSleep = 1;
	public static final int WAKE = 0;

	public static final byte HeartLowValue = 60;
	public static final byte HeartHighValue = 100;

	public static final byte ETempLowValue = 16;
	public static final byte ETempHighValue = 26;
	public static final float ETempInvoid = 32700;

	public static final byte ReportHeartLowValue = 50; // 报告心跳低限值
	public static final byte ReportHeartHightValue = 100; // 报告心跳高限值

	public static final byte BreathLowValueBoy = 10;
	public static final byte BreathLowValueGirl = 12;
	/**
	 * Declared short because 255 exceeds the byte maximum of 127, unlike the byte limits around
	 * it.
	 */
	public static final short BreathAndHeartInvoid = 255; // 心跳呼吸异常值
	public static final byte BreathHightValueBoy = 20;
	public static final byte BreathHightValueGirl = 20;

	public static final byte FallASleepTimeHigh = 30;
	public static final byte WakeUpTimesHigh = 2;
	public static final byte LeaveBedTimesHigh = 2;

	public static final int MAX_MONITOR_TIME = 960;
	public static final int LESS_REPORT_MIN = 180;


	// 状态位标志
	public static final short NewSleepInPoint = 0x01;//001
	public static final short NewWakeUpPoint = 0x02;//010
	public static final short NewHeartPause = 0x10;//10000
	public static final short NewBreathPause = 0x8;//1000

	public static final short NewLeaveBed = 0x4;//0100
	/**
	 * 0x6 is NewWakeUpPoint|NewLeaveBed, so (s & NewTurnOver) != 0 is true when either bit is set
	 * alone; test (s & 0x6) == 0x6 to require both.
	 */
	public static final short NewTurnOver = 0x6;//0100|0010
}
