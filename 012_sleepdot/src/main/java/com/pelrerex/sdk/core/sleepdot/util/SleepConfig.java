/*
 * Constant values shared by the sleepdot code: sleep stage codes, temperature and humidity limits
 * with their invalid markers, and time thresholds in minutes. Of these, AnalysisUtil reads
 * LESS_REPORT_MIN.
 */
package com.pelrerex.sdk.core.sleepdot.util;

public class SleepConfig {
	public static final int SLEEP_POINT = 1;
	public static final int AWAKE_POINT = 2;

    public static final byte SleepDiff = 6;
	
    public static final int DeepSleep = 3;
    public static final int REMSleep = 2;
    public static final int LIGHTSleep = 1;
    public static final int WAKE = 0;
    
    public static final byte ETempLowValue = 16;// 温度下限
    public static final byte ETempHighValue = 26;// 温度上限

    public static final int ETempInvoid = 32700;//温度无效值

	public static final byte EWetLowValue = 35;// 湿度下限
    public static final byte EWetHighValue = 70;// 湿度上限

    public static final short EWetInvoid = (short) 0xFF;//湿度无效值

    public static final byte FallASleepTimeHigh = 30;
    public static final byte WakeUpTimesHigh = 2;

    public static final int MAX_MONITOR_TIME = 960;
    /**
     * Records shorter than this many minutes are rejected before the algorithm runs, and after it
     * this value decides between report flag 1 and 2.
     */
    public static final int LESS_REPORT_MIN = 180;

    public static final int SLEEPDOT_LOW_POWER_MIN = 10;
    public static final int MILKY_LOW_POWER_MIN = 10;

    public static final short NewSleepInPoint = 1;
	public static final short NewWakeUpPoint = 2;

}
