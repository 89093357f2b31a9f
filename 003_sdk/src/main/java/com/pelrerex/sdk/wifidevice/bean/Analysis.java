/*
 * Carries one sleep analysis result. It holds event counts such as body movements, bed leavings
 * and apneas, total times per state, fall-asleep and wake-up timestamps, heart and breath rate
 * statistics, and a sleep score with stage percentages. It also holds per-sample curve and status
 * arrays, a list of score deductions, and short md_ scale values, one for each score factor. Every
 * accessor only stores or returns its field, and nothing is derived, checked or kept in step, so
 * whoever fills an instance decides how the fields agree.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 睡眠分析
 */
public class Analysis extends BaseBean{
	private static final long serialVersionUID = 1L;
	/**体动次数*/
	private int bodyMovementTimes;
	
	/**离床次数*/
	private int leaveBedTimes;
	
	/**翻身次数*/
	private int trunOverTimes;
	
	/**清醒次数*/
	private int wakeTimes;
	/**呼吸暂停*/
	private int breathPauseTimes;
	/**心跳暂停*/
	private int heartBeatPauseTimes;
	/**呼吸暂停总时间*/
	private int breathPauseAllTime;
	/**心跳暂停总时间*/
	private int heartBeatPauseAllTime;
	
	/**呼吸率快总时间*/
	private int breathRateFastAllTime;
	/**呼吸率慢总时间*/
	private int breathRateSlowAllTime;
	/**心跳率快总时间*/
	private int heartBeatRateFastAllTime;
	/**心跳率慢总时间*/
	private int heartBeatRateSlowAllTime;
	/**离床总时间*/
	private int leaveBedAllTime;
	/**清醒总时间*/
	private int wakeAllTime;
	/**醒来离床前总时间*/
	private int wakeAndLeaveBedBeforeAllTime;
	/**睡着前总时间*/
	private int fallAlseepAllTime;
	/**睡着期间总时间*/
	private int inSleepAllTime;
	/**入睡时间戳*/
	private int fallsleepTimeStamp;
	/**起床时间戳*/
	private int wakeupTimeStamp;
	/**睡眠总时间*/
	private int duration;
	/**深睡时间*/
	private int deepSleepAllTime;
	/**轻睡总时间*/
	private int lightSleepAllTime;
	
	/**平均心率*/
	private int averageHeartBeatRate;
	/**最大心率*/
	private int maxHeartBeatRate;
	/**最小心率*/
	private int minHeartBeatRate;
	/**平均呼吸率*/
	private int averageBreathRate;
	/**最大呼吸率*/
	private int maxBreathRate;
	/**最小呼吸率 */
	private int minBreathRate;
	
	/**睡眠得分*/
	private int sleepScore;
	/**深睡率*/
	private int deepSleepPerc;
	/**睡着时间百分比*/
	private int inSleepPerc;
	/**轻睡*/
	private int lightSleepPerc;
	/**醒来离床时间百分比*/
	private int wakeSleepPerc;
	
	/**睡眠曲线*/
	private float[] sleepCurveArray;
	/**
	 * Sits next to sleepCurveArray, but no code here ties the lengths of the two arrays together.
	 * Each array setter keeps the caller's array reference without copying it, so later writes
	 * into that array show through the getter, and a null stays null.
	 */
	private short[] sleepCurveStatusArray;
	//呼吸率状态数组
	private int[] breathRateStatusAry;
	//心跳率状态数组
	private int[] heartRateStatusAry;
	//离床状态数组
	private int[] leftBedStatusAry;
	//翻身状态数组
	private int[] turnOverStatusAry;
	
	/**
	 * Stored and returned unchanged; nothing in this class reads it or changes any other field
	 * because of it.
	 */
	private int reportFlag;
	/**
	 * Holds the deductions as ScoreDeduction items. The class neither sums them nor compares them
	 * with sleepScore, and it does not check for null entries or a null array.
	 */
	private ScoreDeduction[] scoreDeductionAry;	
	/**体动减值占所占时间的比例*/
	private short md_body_move_decrease_scale;
	/**离床减值占所占时间的比例*/
	private short md_leave_bed_decrease_scale;
	/**醒来减值占所占时间的比例*/
	private short md_wake_cnt_decrease_scale;
	/**入睡时间减值占所占时间的比例*/
	private short md_start_time_decrease_scale;
	/**睡眠减值时间点，如果睡前超过此时间点还没有睡着，则需要减分*/
	private short md_fall_asleep_time_decrease_scale;
	/**深睡比例减值占所占时间的比例*/
	private short md_perc_deep_decrease_scale;
	/**深睡时长减值占所占时间的比例*/
	private short md_sleep_time_decrease_scale;
	/**深睡时长加值占所占时间的比例*/
	private short md_sleep_time_increase_scale;
	/**呼吸暂停减值占所占时间的比例*/
	private short md_breath_stop_decrease_scale;
	/**心跳暂停减值占所占时间的比例*/
	private short md_heart_stop_decrease_scale;
	/**心跳过缓减值占所占时间的比例*/
	private short md_heart_low_decrease_scale;
	/**心跳过速减值占所占时间的比例*/
	private short md_heart_high_decrease_scale;
	/**呼吸过缓减值占所占时间的比例*/
	private short md_breath_low_decrease_scale;
	/**呼吸过速减值占所占时间的比例*/
	private short md_breath_high_decrease_scale;
	/**有效睡眠减值占所占时间的比例*/
	private short md_perc_effective_sleep_decrease_scale;
	/**
	 * One score deduction: a type code and the score it accounts for, both plain ints, with no set
	 * of types defined here. Because it is a static nested class it needs no Analysis instance; it
	 * is created as new Analysis.ScoreDeduction() and then filled with setType and setScore.
	 */
	public static class ScoreDeduction{
		private int type;
		private int score;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
		
	}
	
	/**
	 * Averages are stored as given, like the max and min rates further down: nothing here computes
	 * them from the status arrays or keeps the average between the minimum and the maximum.
	 */
	public int getAverageBreathRate() {
		return averageBreathRate;
	}
	public void setAverageBreathRate(int averageBreathRate) {
		this.averageBreathRate = averageBreathRate;
	}
	public int getAverageHeartBeatRate() {
		return averageHeartBeatRate;
	}
	public void setAverageHeartBeatRate(int averageHeartBeatRate) {
		this.averageHeartBeatRate = averageHeartBeatRate;
	}
	/**
	 * wakeAllTime is a total time, while the number of awakenings is the separate wakeTimes field;
	 * setting one leaves the other unchanged.
	 */
	public int getWakeAllTime() {
		return wakeAllTime;
	}
	public void setWakeAllTime(int wakeAllTime) {
		this.wakeAllTime = wakeAllTime;
	}
	/**
	 * leaveBedAllTime, leaveBedTimes and leftBedStatusAry describe bed leavings separately, and
	 * none is updated when another is set.
	 */
	public int getLeaveBedAllTime() {
		return leaveBedAllTime;
	}
	public void setLeaveBedAllTime(int leaveBedAllTime) {
		this.leaveBedAllTime = leaveBedAllTime;
	}
	public int getReportFlag() {
		return reportFlag;
	}
	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}
	/**
	 * duration is its own field, so nothing ties it to wakeupTimeStamp minus fallsleepTimeStamp;
	 * when one of these changes, the caller has to update the others to match.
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
	/**
	 * Bean introspection takes the property name md_body_move_decrease_scale from
	 * getMd_body_move_decrease_scale, so renaming any md_ accessor changes the property name that
	 * bean-based tools see. Each md_ value is a signed short in the range -32768 to 32767.
	 */
	public short getMd_body_move_decrease_scale() {
		return md_body_move_decrease_scale;
	}
	public void setMd_body_move_decrease_scale(short md_body_move_decrease_scale) {
		this.md_body_move_decrease_scale = md_body_move_decrease_scale;
	}
	public short getMd_leave_bed_decrease_scale() {
		return md_leave_bed_decrease_scale;
	}
	public void setMd_leave_bed_decrease_scale(short md_leave_bed_decrease_scale) {
		this.md_leave_bed_decrease_scale = md_leave_bed_decrease_scale;
	}
	public short getMd_wake_cnt_decrease_scale() {
		return md_wake_cnt_decrease_scale;
	}
	public void setMd_wake_cnt_decrease_scale(short md_wake_cnt_decrease_scale) {
		this.md_wake_cnt_decrease_scale = md_wake_cnt_decrease_scale;
	}
	public short getMd_start_time_decrease_scale() {
		return md_start_time_decrease_scale;
	}
	public void setMd_start_time_decrease_scale(short md_start_time_decrease_scale) {
		this.md_start_time_decrease_scale = md_start_time_decrease_scale;
	}
	public short getMd_fall_asleep_time_decrease_scale() {
		return md_fall_asleep_time_decrease_scale;
	}
	public void setMd_fall_asleep_time_decrease_scale(
			short md_fall_asleep_time_decrease_scale) {
		this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
	}
	public short getMd_perc_deep_decrease_scale() {
		return md_perc_deep_decrease_scale;
	}
	public void setMd_perc_deep_decrease_scale(short md_perc_deep_decrease_scale) {
		this.md_perc_deep_decrease_scale = md_perc_deep_decrease_scale;
	}
	public short getMd_sleep_time_decrease_scale() {
		return md_sleep_time_decrease_scale;
	}
	public void setMd_sleep_time_decrease_scale(short md_sleep_time_decrease_scale) {
		this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
	}
	/**
	 * md_sleep_time_increase_scale is the only md_ field named as an increase rather than a
	 * decrease, yet it is stored like the others and no sign is applied here.
	 */
	public void setMd_sleep_time_increase_scale(short md_sleep_time_increase_scale) {
		this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
	}
	public short getMd_sleep_time_increase_scale(){
		return md_sleep_time_increase_scale;
	}
	public short getMd_breath_stop_decrease_scale() {
		return md_breath_stop_decrease_scale;
	}
	public void setMd_breath_stop_decrease_scale(short md_breath_stop_decrease_scale) {
		this.md_breath_stop_decrease_scale = md_breath_stop_decrease_scale;
	}
	public short getMd_heart_stop_decrease_scale() {
		return md_heart_stop_decrease_scale;
	}
	public void setMd_heart_stop_decrease_scale(short md_heart_stop_decrease_scale) {
		this.md_heart_stop_decrease_scale = md_heart_stop_decrease_scale;
	}
	public short getMd_heart_low_decrease_scale() {
		return md_heart_low_decrease_scale;
	}
	public void setMd_heart_low_decrease_scale(short md_heart_low_decrease_scale) {
		this.md_heart_low_decrease_scale = md_heart_low_decrease_scale;
	}
	public short getMd_heart_high_decrease_scale() {
		return md_heart_high_decrease_scale;
	}
	public void setMd_heart_high_decrease_scale(short md_heart_high_decrease_scale) {
		this.md_heart_high_decrease_scale = md_heart_high_decrease_scale;
	}
	public short getMd_breath_low_decrease_scale() {
		return md_breath_low_decrease_scale;
	}
	public void setMd_breath_low_decrease_scale(short md_breath_low_decrease_scale) {
		this.md_breath_low_decrease_scale = md_breath_low_decrease_scale;
	}
	public short getMd_breath_high_decrease_scale() {
		return md_breath_high_decrease_scale;
	}
	public void setMd_breath_high_decrease_scale(
			short md_breath_high_decrease_scale) {
		this.md_breath_high_decrease_scale = md_breath_high_decrease_scale;
	}
	public short getMd_perc_effective_sleep_decrease_scale() {
		return md_perc_effective_sleep_decrease_scale;
	}
	public void setMd_perc_effective_sleep_decrease_scale(
			short md_perc_effective_sleep_decrease_scale) {
		this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
	}
	public int getBreathPauseTimes() {
		return breathPauseTimes;
	}

	/**
	 * The parameter name is singular, but the setter writes breathPauseTimes, which is the count,
	 * not the total time breathPauseAllTime.
	 */
	public void setBreathPauseTimes(int breathPauseTime) {
		this.breathPauseTimes = breathPauseTime;
	}

	public int getBreathPauseAllTime() {
		return breathPauseAllTime;
	}

	public void setBreathPauseAllTime(int breathPauseAllTime) {
		this.breathPauseAllTime = breathPauseAllTime;
	}

	public int getFallAlseepAllTime() {
		return fallAlseepAllTime;
	}

	public void setFallAlseepAllTime(int fallAlseepAllTime) {
		this.fallAlseepAllTime = fallAlseepAllTime;
	}

	/**
	 * As with setBreathPauseTimes, the singular parameter writes the count field
	 * bodyMovementTimes.
	 */
	public int getBodyMovementTimes() {
		return bodyMovementTimes;
	}

	public void setBodyMovementTimes(int bodyMovementTime) {
		this.bodyMovementTimes = bodyMovementTime;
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

	/**
	 * deepSleepAllTime and lightSleepAllTime are not checked against duration; for example, 300
	 * deep plus 200 light with a duration of 400 is stored exactly as given.
	 */
	public int getDeepSleepAllTime() {
		return deepSleepAllTime;
	}

	public void setDeepSleepAllTime(int deepSleepAllTime) {
		this.deepSleepAllTime = deepSleepAllTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getHeartBeatPauseTimes() {
		return heartBeatPauseTimes;
	}

	/**
	 * The singular parameter writes the count heartBeatPauseTimes, not heartBeatPauseAllTime.
	 */
	public void setHeartBeatPauseTimes(int heartBeatPauseTime) {
		this.heartBeatPauseTimes = heartBeatPauseTime;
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

	public int getLeaveBedTimes() {
		return leaveBedTimes;
	}

	public void setLeaveBedTimes(int leaveBedTimes) {
		this.leaveBedTimes = leaveBedTimes;
	}

	/**
	 * Setting inSleepAllTime does not recompute inSleepPerc, and setting inSleepPerc does not
	 * change inSleepAllTime.
	 */
	public int getInSleepAllTime() {
		return inSleepAllTime;
	}

	public void setInSleepAllTime(int inSleepAllTime) {
		this.inSleepAllTime = inSleepAllTime;
	}

	/**
	 * sleepScore is independent of scoreDeductionAry and the md_ scales, so changing any of them
	 * leaves the others as they were.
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

	public int getWakeTimes() {
		return wakeTimes;
	}

	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}

	/**
	 * The four percentage fields are ints stored as given; nothing checks that deepSleepPerc,
	 * inSleepPerc, lightSleepPerc and wakeSleepPerc add up to 100 or stay within 0 to 100.
	 */
	public int getDeepSleepPerc() {
		return deepSleepPerc;
	}

	public void setDeepSleepPerc(int deepSleepPerc) {
		this.deepSleepPerc = deepSleepPerc;
	}

	public int getInSleepPerc() {
		return inSleepPerc;
	}

	public void setInSleepPerc(int inSleepPerc) {
		this.inSleepPerc = inSleepPerc;
	}

	public int getLightSleepPerc() {
		return lightSleepPerc;
	}

	public void setLightSleepPerc(int lightSleepPerc) {
		this.lightSleepPerc = lightSleepPerc;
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

	/**
	 * Log labels differ from the field names: scale is sleepScore, apneaCount is breathPauseTimes,
	 * mdDeepSleepPerc is deepSleepPerc, mdRemSleepPerc is inSleepPerc, mdLightSleepPerc is
	 * lightSleepPerc and mdWakeSleepPerc is wakeSleepPerc. Searches through logs must use these
	 * labels; apart from them, only the md_ scales are printed.
	 */
	@Override
	public String toString() {
		return "Analysis [scale=" + sleepScore + ", apneaCount=" + breathPauseTimes
				+ ", mdDeepSleepPerc=" + deepSleepPerc + ", mdRemSleepPerc="
				+ inSleepPerc + ", mdLightSleepPerc=" + lightSleepPerc
				+ ", mdWakeSleepPerc=" + wakeSleepPerc + ", md_body_move_decrease_scale="
				+ md_body_move_decrease_scale + ", md_leave_bed_decrease_scale="
				+ md_leave_bed_decrease_scale + ", md_wake_cnt_decrease_scale="
				+ md_wake_cnt_decrease_scale + ", md_start_time_decrease_scale="
				+ md_start_time_decrease_scale
				+ ", md_fall_asleep_time_decrease_scale="
				+ md_fall_asleep_time_decrease_scale
				+ ", md_perc_deep_decrease_scale="
				+ md_perc_deep_decrease_scale
				+ ", md_sleep_time_increase_scale="
				+ md_sleep_time_increase_scale
				+ ", md_sleep_time_decrease_scale="
				+ md_sleep_time_decrease_scale
				+ ", md_breath_stop_decrease_scale="
				+ md_breath_stop_decrease_scale
				+ ", md_heart_stop_decrease_scale="
				+ md_heart_stop_decrease_scale + ", md_heart_low_decrease_scale="
				+ md_heart_low_decrease_scale + ", md_heart_high_decrease_scale="
				+ md_heart_high_decrease_scale + ", md_breath_low_decrease_scale="
				+ md_breath_low_decrease_scale + ", md_breath_high_decrease_scale="
				+ md_breath_high_decrease_scale
				+ ", md_perc_effective_sleep_decrease_scale="
				+ md_perc_effective_sleep_decrease_scale + "]";
	}
	/**
	 * None of the curve, status or deduction arrays appear in toString, so the logs show no
	 * per-sample data.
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
	public void setTurnOverStatusAry(int[] turnOverStatusAry) {
		this.turnOverStatusAry = turnOverStatusAry;
	}
	/**
	 * Returns the stored array itself, so changing an element's score through it changes this
	 * Analysis.
	 */
	public ScoreDeduction[] getScoreDeductionAry() {
		return scoreDeductionAry;
	}
	public void setScoreDeductionAry(ScoreDeduction[] scoreDeductionAry) {
		this.scoreDeductionAry = scoreDeductionAry;
	}
	
}
