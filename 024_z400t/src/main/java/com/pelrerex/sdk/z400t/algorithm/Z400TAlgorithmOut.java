/*
 * Holds the result of the native analysis in AlgorithmUtils: summary averages, counts and
 * durations, scale values, version numbers and several per-point arrays. Almost every field is
 * public and no Java code here assigns it, so its value is set from outside this class. Only
 * major, minor and minor_2 have getters and setters, and toString renders most fields for logging.
 */
package com.pelrerex.sdk.z400t.algorithm;

import java.util.Arrays;

public class Z400TAlgorithmOut {
	/**
	 * Summary values are 16-bit signed shorts, so each holds at most 32767; the three int totals
	 * further down are the exception.
	 */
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

	/**
	 * These three totals are int rather than short, so they can exceed 32767 where the other time
	 * fields cannot.
	 */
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


	public short mdSleepAllTime; // 检测总时长
	/**
	 * The ahi, csa and osa fields, like ahiAry, never appear in toString, so they must be logged
	 * separately.
	 */
	public  short ahIndex;
	public  short ahiDur;
	public  short ahiCnt;
	public  short ahiMaxDur;
	public  short csaDur;
	public  short csaCnt;
	public  short csaMaxDur;
	public  short osaDur;
	public  short osaCnt;
	public  short osaMaxDur;
	public short offset_final_o;
	public short len_final_o;
	/**
	 * start_time_final_o is a long although the native call takes start_time as an int.
	 */
	public long start_time_final_o;
	/**
	 * The returned per-point arrays are short[] while the native call's inputs are int[]; no shown
	 * code ties their lengths to len_final_o.
	 */
	public short[] breathRateAry_o;
	public short[] heartRateAry_o;
	public short[] statusAry_o;
	public short[] statusValueAry_o;

	public short exceptioncode;
	/**
	 * Fifteen short fields follow, printed by toString in declaration order; md_is_sleep_time_long
	 * sits among them despite its different name.
	 */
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

	/**
	 * These three arrays use different element types (byte, float, short), and toString prints
	 * each one through Arrays.toString.
	 */
	public byte[] SleepStages;
	public float[] SleepCycle_plot;
	public short[] SleepFlag_array;
	public short sleepScore;


	/**
	 * These three are the only fields with getters and setters; toString prints them near the
	 * front, right after sleepScore and exceptioncode.
	 */
	public short major;
	public short minor;
	public short minor_2;

	public short[] ahiAry;

	public short getMajor() {
		return major;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	public short getMinor_2() {
		return minor_2;
	}

	public void setMinor_2(short minor_2) {
		this.minor_2 = minor_2;
	}

	@Override
	public String toString() {
		// Concatenates the fields in a fixed order that differs from declaration order at the
		// start. Arrays.toString prints "null" for an unset array, so an instance that was never
		// filled still renders without throwing, while full arrays can make the string very long.
		return "RestonAlgorithmOut [" +
				"sleepScore="+sleepScore+
				",mexceptioncode="+exceptioncode+
				", major=" + major +
				", minor=" + minor +
				", minor_2=" + minor_2 +
			",MdAverHeartRate=" + MdAverHeartRate +
					", MdAverBreathRate=" + MdAverBreathRate +
					", MdFallasleepTime=" + MdFallasleepTime +
					", MdWakeUpTime=" + MdWakeUpTime +
					", MdLeaveBedCnt=" + MdLeaveBedCnt +
					", MdTurnOverCnt=" + MdTurnOverCnt +
					", MdBodyMoveCnt=" + MdBodyMoveCnt +
					", MdHeartStopCnt=" + MdHeartStopCnt +
					", MdBreathStopCnt=" + MdBreathStopCnt +
					", MdDeepSleepPerc=" + MdDeepSleepPerc +
					", MdRemSleepPerc=" + MdRemSleepPerc +
					", MdLightSleepPerc=" + MdLightSleepPerc +
					", MdWakeSleepPerc=" + MdWakeSleepPerc +
					", MdWakeAllTime=" + MdWakeAllTime +
					", MdLightAllTime=" + MdLightAllTime +
					", MdRemAllTime=" + MdRemAllTime +
					", MdDeepAllTime=" + MdDeepAllTime +
					", MdWakeAllTimes=" + MdWakeAllTimes +
					", MdBreathStopAllTime=" + MdBreathStopAllTime +
					", MdHeartStopAllTime=" + MdHeartStopAllTime +
					", MdLeaveBedAllTime=" + MdLeaveBedAllTime +
					", MdHeartRateMax=" + MdHeartRateMax +
					", MdBreathRateMax=" + MdBreathRateMax +
					", MdHeartRateMin=" + MdHeartRateMin +
					", MdBreathRateMin=" + MdBreathRateMin +
					", MdHeartRateHigthAllTime=" + MdHeartRateHigthAllTime +
					", MdHeartRateLowAllTime=" + MdHeartRateLowAllTime +
					", MdBreathRateHigthAllTime=" + MdBreathRateHigthAllTime +
					", MdBreathRateLowAllTime=" + MdBreathRateLowAllTime +
					", mdSleepAllTime=" + mdSleepAllTime +
					", offset_final_o=" + offset_final_o +
					", len_final_o=" + len_final_o +
					", start_time_final_o=" + start_time_final_o +
					", breathRateAry_o=" + Arrays.toString(breathRateAry_o) +
					", heartRateAry_o=" + Arrays.toString(heartRateAry_o) +
					", statusAry_o=" + Arrays.toString(statusAry_o) +
					", statusValueAry_o=" + Arrays.toString(statusValueAry_o) +
					", md_body_move_decrease_scale=" + md_body_move_decrease_scale +
					", md_leave_bed_decrease_scale=" + md_leave_bed_decrease_scale +
					", md_wake_cnt_decrease_scale=" + md_wake_cnt_decrease_scale +
					", md_start_time_decrease_scale=" + md_start_time_decrease_scale +
					", md_fall_asleep_time_decrease_scale=" + md_fall_asleep_time_decrease_scale +
					", md_perc_deep_decrease_scale=" + md_perc_deep_decrease_scale +
					", md_is_sleep_time_long=" + md_is_sleep_time_long +
					", md_sleep_time_decrease_scale=" + md_sleep_time_decrease_scale +
					", md_breath_stop_decrease_scale=" + md_breath_stop_decrease_scale +
					", md_heart_stop_decrease_scale=" + md_heart_stop_decrease_scale +
					", md_heart_low_decrease_scale=" + md_heart_low_decrease_scale +
					", md_heart_high_decrease_scale=" + md_heart_high_decrease_scale +
					", md_breath_low_decrease_scale=" + md_breath_low_decrease_scale +
					", md_breath_high_decrease_scale=" + md_breath_high_decrease_scale +
					", md_perc_effective_sleep_decrease_scale=" + md_perc_effective_sleep_decrease_scale +
					", SleepStages=" + Arrays.toString(SleepStages) +
					", SleepCycle_plot=" + Arrays.toString(SleepCycle_plot) +
					", SleepFlag_array=" + Arrays.toString(SleepFlag_array) +
					"]";
	}
}
