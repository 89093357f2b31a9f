/*
 * Holds plain public fields with no behaviour. AlgorithmUtils.reston fills the analysis fields,
 * and autoPillow also sets major, minor and minor_2; any field left unset keeps its Java default.
 */
package com.medica.xiangshui.jni.reston;

/**
 * Stand-in for the result object of the native sleep-analysis library (reston analysis), with the
 * fields its callers read; {@link com.medica.xiangshui.jni.AlgorithmUtils#reston} fills them.
 * Durations are minutes, shares are percent.
 */
public class RestonAlgorithmOut {
	public short MdAverHeartRate;
	public short MdAverBreathRate;
	public short MdFallasleepTime;
	public short MdWakeUpTime;
	public short MdLeaveBedCnt;
	public short MdTurnOverCnt;
	public short MdBodyMoveCnt;
	public short MdHeartStopCnt;
	public short MdBreathStopCnt;
	public short MdDeepSleepPerc;
	public short MdRemSleepPerc;
	public short MdLightSleepPerc;
	public short MdWakeSleepPerc;
	public short MdWakeAllTime;
	public short MdLightAllTime;
	public short MdRemAllTime;
	public short MdDeepAllTime;
	public short MdWakeAllTimes;
	public int MdBreathStopAllTime;
	public int MdHeartStopAllTime;
	public int MdLeaveBedAllTime;
	public short MdHeartRateMax;
	public short MdBreathRateMax;
	public short MdHeartRateMin;
	public short MdBreathRateMin;
	public short MdHeartRateHigthAllTime;
	public short MdHeartRateLowAllTime;
	public short MdBreathRateHigthAllTime;
	public short MdBreathRateLowAllTime;
	public short mdSleepAllTime;

	public short hrate_mean;
	public short brate_mean;
	public short min_of_asleep;
	public short min_of_awake;
	public short min_of_offbed;
	public short min_of_disc;

	public short offset_final_o;
	public short len_final_o;
	public long start_time_final_o;
	public short[] breathRateAry_o;
	public short[] heartRateAry_o;
	public short[] statusAry_o;
	public short[] statusValueAry_o;

	public short exceptioncode;
	public short md_body_move_decrease_scale;
	public short md_leave_bed_decrease_scale;
	public short md_wake_cnt_decrease_scale;
	public short md_start_time_decrease_scale;
	public short md_fall_asleep_time_decrease_scale;
	public short md_perc_deep_decrease_scale;
	public short md_is_sleep_time_long;
	public short md_sleep_time_decrease_scale;
	public short md_breath_stop_decrease_scale;
	public short md_heart_stop_decrease_scale;
	public short md_heart_low_decrease_scale;
	public short md_heart_high_decrease_scale;
	public short md_breath_low_decrease_scale;
	public short md_breath_high_decrease_scale;
	public short md_perc_effective_sleep_decrease_scale;

	public byte[] SleepStages;
	public float[] SleepCycle_plot;
	public short[] SleepFlag_array;
	public short sleepScore;

	public short major;
	public short minor;
	public short minor_2;
}
