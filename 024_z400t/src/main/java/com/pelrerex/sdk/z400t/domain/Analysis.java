package com.pelrerex.sdk.z400t.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The sleep analysis of one stored session, as AnalysisUtil builds it from the algorithm output.
 */
public class Analysis extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String algorithmVer;
	private int startTime;
	private int duration;
	private int sleepScore;
	private int reportFlag;
	private int offset;
	private int finalLen;
	private int fallsleepTimeStamp;
	private int wakeupTimeStamp;
	private int fallAlseepAllTime;
	private int wakeAndLeaveBedBeforeAllTime;
	private int avgBreathRate;
	private int avgHeartRate;
	private int maxBreathRate;
	private int minBreathRate;
	private int maxHeartBeatRate;
	private int minHeartBeatRate;
	private int bodyMovementTimes;
	private int trunOverTimes;
	private int leaveBedTimes;
	private int outOfBedDuration;
	private int wake;
	private int wakeTimes;
	private int breathPauseTimes;
	private int breathPauseAllTime;
	private int heartBeatPauseTimes;
	private int heartBeatPauseAllTime;
	private int breathRateFastAllTime;
	private int breathRateSlowAllTime;
	private int heartBeatRateFastAllTime;
	private int heartBeatRateSlowAllTime;
	private int deepSleepAllTime;
	private int lightSleepAllTime;
	private int inSleepAllTime;
	private int deepSleepPerc;
	private int lightSleepPerc;
	private int inSleepPerc;
	private int wakeSleepPerc;
	private int ahIndex;
	private int ahiDur;
	private int ahiCnt;
	private int ahiMaxDur;
	private int csaDur;
	private int csaCnt;
	private int csaMaxDur;
	private int osaDur;
	private int osaCnt;
	private int osaMaxDur;
	private short[] ahiAry;
	private short md_body_move_decrease_scale;
	private short md_leave_bed_decrease_scale;
	private short md_wake_cnt_decrease_scale;
	private short md_start_time_decrease_scale;
	private short md_fall_asleep_time_decrease_scale;
	private short md_perc_deep_decrease_scale;
	private short md_sleep_time_increase_scale;
	private short md_sleep_time_decrease_scale;
	private short md_breath_stop_decrease_scale;
	private short md_heart_stop_decrease_scale;
	private short md_heart_low_decrease_scale;
	private short md_heart_high_decrease_scale;
	private short md_breath_low_decrease_scale;
	private short md_breath_high_decrease_scale;
	private short md_perc_effective_sleep_decrease_scale;
	private ScoreDeduction[] scoreDeductionAry;
	private float[] sleepCurveArray;
	private short[] sleepCurveStatusArray;
	private byte[] scaArray;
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

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSleepScore() {
		return sleepScore;
	}

	public void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}

	public int getReportFlag() {
		return reportFlag;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getFinalLen() {
		return finalLen;
	}

	public void setFinalLen(int finalLen) {
		this.finalLen = finalLen;
	}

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

	public int getFallAlseepAllTime() {
		return fallAlseepAllTime;
	}

	public void setFallAlseepAllTime(int fallAlseepAllTime) {
		this.fallAlseepAllTime = fallAlseepAllTime;
	}

	public int getWakeAndLeaveBedBeforeAllTime() {
		return wakeAndLeaveBedBeforeAllTime;
	}

	public void setWakeAndLeaveBedBeforeAllTime(int wakeAndLeaveBedBeforeAllTime) {
		this.wakeAndLeaveBedBeforeAllTime = wakeAndLeaveBedBeforeAllTime;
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

	public int getMaxBreathRate() {
		return maxBreathRate;
	}

	public void setMaxBreathRate(int maxBreathRate) {
		this.maxBreathRate = maxBreathRate;
	}

	public int getMinBreathRate() {
		return minBreathRate;
	}

	public void setMinBreathRate(int minBreathRate) {
		this.minBreathRate = minBreathRate;
	}

	public int getMaxHeartBeatRate() {
		return maxHeartBeatRate;
	}

	public void setMaxHeartBeatRate(int maxHeartBeatRate) {
		this.maxHeartBeatRate = maxHeartBeatRate;
	}

	public int getMinHeartBeatRate() {
		return minHeartBeatRate;
	}

	public void setMinHeartBeatRate(int minHeartBeatRate) {
		this.minHeartBeatRate = minHeartBeatRate;
	}

	public int getBodyMovementTimes() {
		return bodyMovementTimes;
	}

	public void setBodyMovementTimes(int bodyMovementTimes) {
		this.bodyMovementTimes = bodyMovementTimes;
	}

	public int getTrunOverTimes() {
		return trunOverTimes;
	}

	public void setTrunOverTimes(int trunOverTimes) {
		this.trunOverTimes = trunOverTimes;
	}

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

	public int getBreathRateFastAllTime() {
		return breathRateFastAllTime;
	}

	public void setBreathRateFastAllTime(int breathRateFastAllTime) {
		this.breathRateFastAllTime = breathRateFastAllTime;
	}

	public int getBreathRateSlowAllTime() {
		return breathRateSlowAllTime;
	}

	public void setBreathRateSlowAllTime(int breathRateSlowAllTime) {
		this.breathRateSlowAllTime = breathRateSlowAllTime;
	}

	public int getHeartBeatRateFastAllTime() {
		return heartBeatRateFastAllTime;
	}

	public void setHeartBeatRateFastAllTime(int heartBeatRateFastAllTime) {
		this.heartBeatRateFastAllTime = heartBeatRateFastAllTime;
	}

	public int getHeartBeatRateSlowAllTime() {
		return heartBeatRateSlowAllTime;
	}

	public void setHeartBeatRateSlowAllTime(int heartBeatRateSlowAllTime) {
		this.heartBeatRateSlowAllTime = heartBeatRateSlowAllTime;
	}

	public int getDeepSleepAllTime() {
		return deepSleepAllTime;
	}

	public void setDeepSleepAllTime(int deepSleepAllTime) {
		this.deepSleepAllTime = deepSleepAllTime;
	}

	public int getLightSleepAllTime() {
		return lightSleepAllTime;
	}

	public void setLightSleepAllTime(int lightSleepAllTime) {
		this.lightSleepAllTime = lightSleepAllTime;
	}

	public int getInSleepAllTime() {
		return inSleepAllTime;
	}

	public void setInSleepAllTime(int inSleepAllTime) {
		this.inSleepAllTime = inSleepAllTime;
	}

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

	public int getAhIndex() {
		return ahIndex;
	}

	public void setAhIndex(int ahIndex) {
		this.ahIndex = ahIndex;
	}

	public int getAhiDur() {
		return ahiDur;
	}

	public void setAhiDur(int ahiDur) {
		this.ahiDur = ahiDur;
	}

	public int getAhiCnt() {
		return ahiCnt;
	}

	public void setAhiCnt(int ahiCnt) {
		this.ahiCnt = ahiCnt;
	}

	public int getAhiMaxDur() {
		return ahiMaxDur;
	}

	public void setAhiMaxDur(int ahiMaxDur) {
		this.ahiMaxDur = ahiMaxDur;
	}

	public int getCsaDur() {
		return csaDur;
	}

	public void setCsaDur(int csaDur) {
		this.csaDur = csaDur;
	}

	public int getCsaCnt() {
		return csaCnt;
	}

	public void setCsaCnt(int csaCnt) {
		this.csaCnt = csaCnt;
	}

	public int getCsaMaxDur() {
		return csaMaxDur;
	}

	public void setCsaMaxDur(int csaMaxDur) {
		this.csaMaxDur = csaMaxDur;
	}

	public int getOsaDur() {
		return osaDur;
	}

	public void setOsaDur(int osaDur) {
		this.osaDur = osaDur;
	}

	public int getOsaCnt() {
		return osaCnt;
	}

	public void setOsaCnt(int osaCnt) {
		this.osaCnt = osaCnt;
	}

	public int getOsaMaxDur() {
		return osaMaxDur;
	}

	public void setOsaMaxDur(int osaMaxDur) {
		this.osaMaxDur = osaMaxDur;
	}

	public short[] getAhiAry() {
		return ahiAry;
	}

	public void setAhiAry(short[] ahiAry) {
		this.ahiAry = ahiAry;
	}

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

	public void setMd_fall_asleep_time_decrease_scale(short md_fall_asleep_time_decrease_scale) {
		this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
	}

	public short getMd_perc_deep_decrease_scale() {
		return md_perc_deep_decrease_scale;
	}

	public void setMd_perc_deep_decrease_scale(short md_perc_deep_decrease_scale) {
		this.md_perc_deep_decrease_scale = md_perc_deep_decrease_scale;
	}

	public short getMd_sleep_time_increase_scale() {
		return md_sleep_time_increase_scale;
	}

	public void setMd_sleep_time_increase_scale(short md_sleep_time_increase_scale) {
		this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
	}

	public short getMd_sleep_time_decrease_scale() {
		return md_sleep_time_decrease_scale;
	}

	public void setMd_sleep_time_decrease_scale(short md_sleep_time_decrease_scale) {
		this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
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

	public void setMd_breath_high_decrease_scale(short md_breath_high_decrease_scale) {
		this.md_breath_high_decrease_scale = md_breath_high_decrease_scale;
	}

	public short getMd_perc_effective_sleep_decrease_scale() {
		return md_perc_effective_sleep_decrease_scale;
	}

	public void setMd_perc_effective_sleep_decrease_scale(short md_perc_effective_sleep_decrease_scale) {
		this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
	}

	public ScoreDeduction[] getScoreDeductionAry() {
		return scoreDeductionAry;
	}

	public void setScoreDeductionAry(ScoreDeduction[] scoreDeductionAry) {
		this.scoreDeductionAry = scoreDeductionAry;
	}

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
	 * One score deduction: the factor (0 to 14, in the order AnalysisUtil lists them) and its score.
	 */
	public static class ScoreDeduction extends BaseBean {

		private static final long serialVersionUID = 1L;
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
}
