/*
 * Holds one session's sleep report as plain fields, each reached through its own getter and setter
 * pair, with no computation, check or link between fields. Scalar results (counts, totals, rates,
 * percentages, score, two timestamps, the md_ values) are ints. The per-point data are arrays, and
 * scoreDeductionAry lists ScoreDeduction objects. Setters store what they are given and getters
 * return it unchanged, so any consistency between fields, such as matching array lengths, rests on
 * whoever fills the object.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The sleep report of one session, as the sleep-analysis library computes it; times in minutes, shares in percent.
 */
public class Analysis extends BaseBean {
	/**
	 * Fixed at 1; where Java serialization reads a stored object it compares this id, so changing
	 * it makes earlier serialized reports unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setAlgorithmVer is called; every other scalar field starts at 0.
	 */
	private String algorithmVer;
	/**
	 * Counts (…Times) and totals (…AllTime) are set separately; nothing here keeps them in step.
	 */
	private int breathPauseTimes;
	private int breathPauseAllTime;
	private int fallAlseepAllTime;
	private int avgBreathRate;
	private int avgHeartRate;
	private int bodyMovementTimes;
	/**
	 * The slow and fast totals for heart and breath rate are four independent ints; nothing here
	 * checks them against duration.
	 */
	private int heartBeatRateSlowAllTime;
	private int breathRateSlowAllTime;
	private int deepSleepAllTime;
	/**
	 * As an int, an unset duration reads 0, the same as a session of zero length; callers cannot
	 * tell the two apart from this field alone.
	 */
	private int duration;
	private int heartBeatPauseTimes;
	private int heartBeatPauseAllTime;
	private int lightSleepAllTime;
	private int maxBreathRate;
	private int maxHeartBeatRate;
	/**
	 * The four percentage fields are whole numbers, so any fraction is gone before it is stored;
	 * nothing here checks that they lie in 0..100 or add up.
	 */
	private int deepSleepPerc;
	private int lightSleepPerc;
	private int inSleepPerc;
	private int wakeSleepPerc;
	private int wakeAndLeaveBedBeforeAllTime;
	/**
	 * Minimum and maximum rates are not compared; a min above the max would be stored as given.
	 */
	private int minBreathRate;
	private int minHeartBeatRate;
	private int leaveBedTimes;
	private int outOfBedDuration;
	private int inSleepAllTime;
	/**
	 * The score kept here is independent of scoreDeductionAry; no method of this class sums the
	 * deductions.
	 */
	private int sleepScore;
	private int heartBeatRateFastAllTime;
	private int breathRateFastAllTime;
	private int trunOverTimes;
	private int wake;
	private int wakeTimes;
	private int discTime;
	/**
	 * Held as a plain int; no method here reads it or gives its values a meaning.
	 */
	private int reportFlag;
	/**
	 * Both timestamps are ints; this class does no conversion, so the unit is whatever the setter
	 * was given.
	 */
	private int fallsleepTimeStamp;
	private int wakeupTimeStamp;
	/**
	 * The md_ values keep their underscore names in their accessors too
	 * (getMd_body_move_decrease_scale and so on); they are ints stored beside, not derived from,
	 * scoreDeductionAry.
	 */
	private int md_body_move_decrease_scale;
	private int md_leave_bed_decrease_scale;
	private int md_wake_cnt_decrease_scale;
	private int md_start_time_decrease_scale;
	private int md_fall_asleep_time_decrease_scale;
	private int md_perc_deep_decrease_scale;
	private int md_sleep_time_decrease_scale;
	private int md_sleep_time_increase_scale;
	private int md_breath_stop_decrease_scale;
	private int md_heart_stop_decrease_scale;
	private int md_heart_low_decrease_scale;
	private int md_heart_high_decrease_scale;
	private int md_breath_low_decrease_scale;
	private int md_breath_high_decrease_scale;
	private int md_perc_effective_sleep_decrease_scale;
	/**
	 * Arrays start null, not empty; a report with no deductions set returns null from
	 * getScoreDeductionAry.
	 */
	private ScoreDeduction[] scoreDeductionAry;
	/**
	 * sleepCurveArray and sleepCurveStatusArray are set by separate setters, so their lengths can
	 * differ.
	 */
	private float[] sleepCurveArray;
	private short[] sleepCurveStatusArray;
	/**
	 * Its elements are signed bytes, so a raw 0xC8 reads back as -56, not 200; mask with 0xFF for
	 * 0..255.
	 */
	private byte[] scaArray;
	/**
	 * The four status arrays are int[] and, like the others, each is held by reference.
	 */
	private int[] breathRateStatusAry;
	private int[] heartRateStatusAry;
	private int[] leftBedStatusAry;
	private int[] turnOverStatusAry;

	public String getAlgorithmVer() {
		return algorithmVer;
	}

	public void setAlgorithmVer(String algorithmVer) {
		this.algorithmVer = algorithmVer;
	}

	public int getBreathPauseTimes() {
		return breathPauseTimes;
	}

	public void setBreathPauseTimes(int breathPauseTimes) {
		this.breathPauseTimes = breathPauseTimes;
	}

	public int getBreathPauseAllTime() {
		return breathPauseAllTime;
	}

	public void setBreathPauseAllTime(int breathPauseAllTime) {
		this.breathPauseAllTime = breathPauseAllTime;
	}

	/**
	 * The accessor keeps the field's spelling, fallAlseep.
	 */
	public int getFallAlseepAllTime() {
		return fallAlseepAllTime;
	}

	public void setFallAlseepAllTime(int fallAlseepAllTime) {
		this.fallAlseepAllTime = fallAlseepAllTime;
	}

	public int getAvgBreathRate() {
		return avgBreathRate;
	}

	public void setAvgBreathRate(int avgBreathRate) {
		this.avgBreathRate = avgBreathRate;
	}

	public int getAvgHeartRate() {
		return avgHeartRate;
	}

	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public int getBodyMovementTimes() {
		return bodyMovementTimes;
	}

	public void setBodyMovementTimes(int bodyMovementTimes) {
		this.bodyMovementTimes = bodyMovementTimes;
	}

	public int getHeartBeatRateSlowAllTime() {
		return heartBeatRateSlowAllTime;
	}

	public void setHeartBeatRateSlowAllTime(int heartBeatRateSlowAllTime) {
		this.heartBeatRateSlowAllTime = heartBeatRateSlowAllTime;
	}

	public int getBreathRateSlowAllTime() {
		return breathRateSlowAllTime;
	}

	public void setBreathRateSlowAllTime(int breathRateSlowAllTime) {
		this.breathRateSlowAllTime = breathRateSlowAllTime;
	}

	public int getDeepSleepAllTime() {
		return deepSleepAllTime;
	}

	public void setDeepSleepAllTime(int deepSleepAllTime) {
		this.deepSleepAllTime = deepSleepAllTime;
	}

	/**
	 * Returns the minutes as set; the class does not compare it with the sleep and wake totals.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getHeartBeatPauseTimes() {
		return heartBeatPauseTimes;
	}

	public void setHeartBeatPauseTimes(int heartBeatPauseTimes) {
		this.heartBeatPauseTimes = heartBeatPauseTimes;
	}

	public int getHeartBeatPauseAllTime() {
		return heartBeatPauseAllTime;
	}

	public void setHeartBeatPauseAllTime(int heartBeatPauseAllTime) {
		this.heartBeatPauseAllTime = heartBeatPauseAllTime;
	}

	public int getLightSleepAllTime() {
		return lightSleepAllTime;
	}

	public void setLightSleepAllTime(int lightSleepAllTime) {
		this.lightSleepAllTime = lightSleepAllTime;
	}

	public int getMaxBreathRate() {
		return maxBreathRate;
	}

	public void setMaxBreathRate(int maxBreathRate) {
		this.maxBreathRate = maxBreathRate;
	}

	public int getMaxHeartBeatRate() {
		return maxHeartBeatRate;
	}

	public void setMaxHeartBeatRate(int maxHeartBeatRate) {
		this.maxHeartBeatRate = maxHeartBeatRate;
	}

	/**
	 * Returns the stored whole percentage as set; no rounding is done here.
	 */
	public int getDeepSleepPerc() {
		return deepSleepPerc;
	}

	public void setDeepSleepPerc(int deepSleepPerc) {
		this.deepSleepPerc = deepSleepPerc;
	}

	public int getLightSleepPerc() {
		return lightSleepPerc;
	}

	public void setLightSleepPerc(int lightSleepPerc) {
		this.lightSleepPerc = lightSleepPerc;
	}

	public int getInSleepPerc() {
		return inSleepPerc;
	}

	public void setInSleepPerc(int inSleepPerc) {
		this.inSleepPerc = inSleepPerc;
	}

	public int getWakeSleepPerc() {
		return wakeSleepPerc;
	}

	public void setWakeSleepPerc(int wakeSleepPerc) {
		this.wakeSleepPerc = wakeSleepPerc;
	}

	public int getWakeAndLeaveBedBeforeAllTime() {
		return wakeAndLeaveBedBeforeAllTime;
	}

	public void setWakeAndLeaveBedBeforeAllTime(int wakeAndLeaveBedBeforeAllTime) {
		this.wakeAndLeaveBedBeforeAllTime = wakeAndLeaveBedBeforeAllTime;
	}

	public int getMinBreathRate() {
		return minBreathRate;
	}

	public void setMinBreathRate(int minBreathRate) {
		this.minBreathRate = minBreathRate;
	}

	public int getMinHeartBeatRate() {
		return minHeartBeatRate;
	}

	public void setMinHeartBeatRate(int minHeartBeatRate) {
		this.minHeartBeatRate = minHeartBeatRate;
	}

	/**
	 * Stored apart from outOfBedDuration and leftBedStatusAry; the three are not reconciled here.
	 */
	public int getLeaveBedTimes() {
		return leaveBedTimes;
	}

	public void setLeaveBedTimes(int leaveBedTimes) {
		this.leaveBedTimes = leaveBedTimes;
	}

	public int getOutOfBedDuration() {
		return outOfBedDuration;
	}

	public void setOutOfBedDuration(int outOfBedDuration) {
		this.outOfBedDuration = outOfBedDuration;
	}

	public int getInSleepAllTime() {
		return inSleepAllTime;
	}

	public void setInSleepAllTime(int inSleepAllTime) {
		this.inSleepAllTime = inSleepAllTime;
	}

	/**
	 * Returns the score exactly as set; it is not recomputed from the deduction fields.
	 */
	public int getSleepScore() {
		return sleepScore;
	}

	public void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}

	public int getHeartBeatRateFastAllTime() {
		return heartBeatRateFastAllTime;
	}

	public void setHeartBeatRateFastAllTime(int heartBeatRateFastAllTime) {
		this.heartBeatRateFastAllTime = heartBeatRateFastAllTime;
	}

	public int getBreathRateFastAllTime() {
		return breathRateFastAllTime;
	}

	public void setBreathRateFastAllTime(int breathRateFastAllTime) {
		this.breathRateFastAllTime = breathRateFastAllTime;
	}

	public int getTrunOverTimes() {
		return trunOverTimes;
	}

	public void setTrunOverTimes(int trunOverTimes) {
		this.trunOverTimes = trunOverTimes;
	}

	public int getWake() {
		return wake;
	}

	public void setWake(int wake) {
		this.wake = wake;
	}

	public int getWakeTimes() {
		return wakeTimes;
	}

	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}

	/**
	 * Plain int accessor; the class gives discTime no unit or meaning beyond the stored value.
	 */
	public int getDiscTime() {
		return discTime;
	}

	public void setDiscTime(int discTime) {
		this.discTime = discTime;
	}

	public int getReportFlag() {
		return reportFlag;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	/**
	 * The class does not check that this comes before wakeupTimeStamp.
	 */
	public int getFallsleepTimeStamp() {
		return fallsleepTimeStamp;
	}

	public void setFallsleepTimeStamp(int fallsleepTimeStamp) {
		this.fallsleepTimeStamp = fallsleepTimeStamp;
	}

	public int getWakeupTimeStamp() {
		return wakeupTimeStamp;
	}

	public void setWakeupTimeStamp(int wakeupTimeStamp) {
		this.wakeupTimeStamp = wakeupTimeStamp;
	}

	public int getMd_body_move_decrease_scale() {
		return md_body_move_decrease_scale;
	}

	public void setMd_body_move_decrease_scale(int md_body_move_decrease_scale) {
		this.md_body_move_decrease_scale = md_body_move_decrease_scale;
	}

	public int getMd_leave_bed_decrease_scale() {
		return md_leave_bed_decrease_scale;
	}

	public void setMd_leave_bed_decrease_scale(int md_leave_bed_decrease_scale) {
		this.md_leave_bed_decrease_scale = md_leave_bed_decrease_scale;
	}

	public int getMd_wake_cnt_decrease_scale() {
		return md_wake_cnt_decrease_scale;
	}

	public void setMd_wake_cnt_decrease_scale(int md_wake_cnt_decrease_scale) {
		this.md_wake_cnt_decrease_scale = md_wake_cnt_decrease_scale;
	}

	public int getMd_start_time_decrease_scale() {
		return md_start_time_decrease_scale;
	}

	public void setMd_start_time_decrease_scale(int md_start_time_decrease_scale) {
		this.md_start_time_decrease_scale = md_start_time_decrease_scale;
	}

	public int getMd_fall_asleep_time_decrease_scale() {
		return md_fall_asleep_time_decrease_scale;
	}

	public void setMd_fall_asleep_time_decrease_scale(int md_fall_asleep_time_decrease_scale) {
		this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
	}

	public int getMd_perc_deep_decrease_scale() {
		return md_perc_deep_decrease_scale;
	}

	public void setMd_perc_deep_decrease_scale(int md_perc_deep_decrease_scale) {
		this.md_perc_deep_decrease_scale = md_perc_deep_decrease_scale;
	}

	public int getMd_sleep_time_decrease_scale() {
		return md_sleep_time_decrease_scale;
	}

	public void setMd_sleep_time_decrease_scale(int md_sleep_time_decrease_scale) {
		this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
	}

	public int getMd_sleep_time_increase_scale() {
		return md_sleep_time_increase_scale;
	}

	public void setMd_sleep_time_increase_scale(int md_sleep_time_increase_scale) {
		this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
	}

	public int getMd_breath_stop_decrease_scale() {
		return md_breath_stop_decrease_scale;
	}

	public void setMd_breath_stop_decrease_scale(int md_breath_stop_decrease_scale) {
		this.md_breath_stop_decrease_scale = md_breath_stop_decrease_scale;
	}

	public int getMd_heart_stop_decrease_scale() {
		return md_heart_stop_decrease_scale;
	}

	public void setMd_heart_stop_decrease_scale(int md_heart_stop_decrease_scale) {
		this.md_heart_stop_decrease_scale = md_heart_stop_decrease_scale;
	}

	public int getMd_heart_low_decrease_scale() {
		return md_heart_low_decrease_scale;
	}

	public void setMd_heart_low_decrease_scale(int md_heart_low_decrease_scale) {
		this.md_heart_low_decrease_scale = md_heart_low_decrease_scale;
	}

	public int getMd_heart_high_decrease_scale() {
		return md_heart_high_decrease_scale;
	}

	public void setMd_heart_high_decrease_scale(int md_heart_high_decrease_scale) {
		this.md_heart_high_decrease_scale = md_heart_high_decrease_scale;
	}

	public int getMd_breath_low_decrease_scale() {
		return md_breath_low_decrease_scale;
	}

	public void setMd_breath_low_decrease_scale(int md_breath_low_decrease_scale) {
		this.md_breath_low_decrease_scale = md_breath_low_decrease_scale;
	}

	public int getMd_breath_high_decrease_scale() {
		return md_breath_high_decrease_scale;
	}

	public void setMd_breath_high_decrease_scale(int md_breath_high_decrease_scale) {
		this.md_breath_high_decrease_scale = md_breath_high_decrease_scale;
	}

	/**
	 * Last md_ accessor; each md_ getter returns 0 until its setter runs.
	 */
	public int getMd_perc_effective_sleep_decrease_scale() {
		return md_perc_effective_sleep_decrease_scale;
	}

	public void setMd_perc_effective_sleep_decrease_scale(int md_perc_effective_sleep_decrease_scale) {
		this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
	}

	/**
	 * Returns the stored array itself, not a copy: a caller that sets getScoreDeductionAry()[0] =
	 * null changes this report's deduction list too.
	 */
	public ScoreDeduction[] getScoreDeductionAry() {
		return scoreDeductionAry;
	}

	/**
	 * Stores the reference given, so later writes by the caller to that array show through this
	 * object; null clears it.
	 */
	public void setScoreDeductionAry(ScoreDeduction[] scoreDeductionAry) {
		this.scoreDeductionAry = scoreDeductionAry;
	}

	/**
	 * Same sharing as the other arrays: getSleepCurveArray()[0] = 2f changes the stored curve.
	 */
	public float[] getSleepCurveArray() {
		return sleepCurveArray;
	}

	public void setSleepCurveArray(float[] sleepCurveArray) {
		this.sleepCurveArray = sleepCurveArray;
	}

	public short[] getSleepCurveStatusArray() {
		return sleepCurveStatusArray;
	}

	public void setSleepCurveStatusArray(short[] sleepCurveStatusArray) {
		this.sleepCurveStatusArray = sleepCurveStatusArray;
	}

	public byte[] getScaArray() {
		return scaArray;
	}

	public void setScaArray(byte[] scaArray) {
		this.scaArray = scaArray;
	}

	/**
	 * Returns the shared int[] or null; its length is whatever the setter was given, including 0.
	 */
	public int[] getBreathRateStatusAry() {
		return breathRateStatusAry;
	}

	public void setBreathRateStatusAry(int[] breathRateStatusAry) {
		this.breathRateStatusAry = breathRateStatusAry;
	}

	public int[] getHeartRateStatusAry() {
		return heartRateStatusAry;
	}

	public void setHeartRateStatusAry(int[] heartRateStatusAry) {
		this.heartRateStatusAry = heartRateStatusAry;
	}

	public int[] getLeftBedStatusAry() {
		return leftBedStatusAry;
	}

	public void setLeftBedStatusAry(int[] leftBedStatusAry) {
		this.leftBedStatusAry = leftBedStatusAry;
	}

	public int[] getTurnOverStatusAry() {
		return turnOverStatusAry;
	}

	/**
	 * Last setter of the report; like all the others it stores its argument without checking it.
	 */
	public void setTurnOverStatusAry(int[] turnOverStatusAry) {
		this.turnOverStatusAry = turnOverStatusAry;
	}

	/**
	 * One deduction from the sleep score: its type (0 to 14) and the points taken.
	 */
	public static class ScoreDeduction extends BaseBean {
		private static final long serialVersionUID = 1L;
		private int type;
		/**
		 * The points are an int with no sign check, so the class alone does not keep deductions
		 * non-negative.
		 */
		private int score;

		/**
		 * Returns the int as set, 0 when never set, which is also the lowest named type.
		 */
		public int getType() {
			return type;
		}

		/**
		 * Stores any int; a call such as setType(20) is kept as 20, since no range check is made.
		 */
		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Returns the points as set; an entry never given a score reads 0.
		 */
		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}
}
