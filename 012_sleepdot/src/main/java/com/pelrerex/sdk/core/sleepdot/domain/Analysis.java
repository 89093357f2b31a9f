/*
 * Carries one set of sleep-report figures as plain values: stage times, stage percentages, a
 * score, the md_ scale shorts, motion and curve arrays, and two timestamps. Every member is a
 * private field behind a getter and setter that store or return it unchanged. Nothing here
 * derives, validates or cross-checks values, so whoever fills the object decides their units and
 * consistency. toString prints only a subset of the fields.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Analysis extends BaseBean {

	/**
	 * When instances go through Java serialization, this value is compared on read, and changing
	 * it makes previously written instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All int fields start at 0 until set, so a 0 cannot be told apart from a value that was never
	 * filled in.
	 */
	private int duration; // 监测时长 

	private int deepSleepAllTime; // 深睡时长
	
	private int lightSleepAllTime;// 浅睡时长
	
	private int inSleepAllTime; // 中睡时长
	
	private int wakeAllTime;// 觉醒时常

	private int fallAlseepAllTime;// 入睡时间

	private int wakeAndLeaveBedBeforeAllTime;// 0点前觉醒和离床时间
	
	private int sleepScore;// 该次睡眠的睡眠质量指数

	private int wakeTimes;// 觉醒次数

	private int motionfreqLevel; // 体动频度参数

	/**
	 * The four percentage fields are stored as given; no code here makes them sum to 100 or
	 * matches them to the stage times above.
	 */
	private int deepSleepPerc;
	
	private int inSleepPerc;
	
	private int lightSleepPerc;
	
	private int wakeSleepPerc;
	
	/**
	 * Set only through setSleepEfficient; the class never computes it from duration or the stage
	 * times, so it can disagree with them.
	 */
	private int sleepEfficient;//(睡眠时长/在床时间) * 100 

	// 算法版本
	private String algorithmVer;

	/**
	 * algorithmVer stays null until set, and toString then prints ver=null.
	 */
	public void setAlgorithmVer(String algorithmVer) {
		this.algorithmVer = algorithmVer;
	}

	public String getAlgorithmVer() {
		return this.algorithmVer;
	}

	public int getMotionfreqLevel() {
		return motionfreqLevel;
	}

	public void setMotionfreqLevel(int motionfreqLevel) {
		this.motionfreqLevel = motionfreqLevel;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller writing into it changes this
	 * object; every array getter and setter in this class shares that behaviour.
	 */
	public int[] getMotionIntensityArray() {
		return motionIntensityArray;
	}

	public void setMotionIntensityArray(int[] motionIntensityArray) {
		this.motionIntensityArray = motionIntensityArray;
	}

	public short getMd_body_move_decrease_scale() {
		return md_body_move_decrease_scale;
	}

	public void setMd_body_move_decrease_scale(short md_body_move_decrease_scale) {
		this.md_body_move_decrease_scale = md_body_move_decrease_scale;
	}

	public short getMd_perc_effective_sleep_decrease_scale() {
		return md_perc_effective_sleep_decrease_scale;
	}

	public void setMd_perc_effective_sleep_decrease_scale(short md_perc_effective_sleep_decrease_scale) {
		this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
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


	public void setMd_sleep_time_increase_scale(short md_sleep_time_increase_scale) {
		this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
	}
	
	public short getMd_sleep_time_increase_scale() {
		return md_sleep_time_increase_scale;
	}
	
	public short getMd_sleep_time_decrease_scale() {
		return md_sleep_time_decrease_scale;
	}

	public void setMd_sleep_time_decrease_scale(short md_sleep_time_decrease_scale) {
		this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
	}

	public short getMd_sleep_efficiency_decrease_scale() {
		return md_sleep_efficiency_decrease_scale;
	}

	public void setMd_sleep_efficiency_decrease_scale(short md_sleep_efficiency_decrease_scale) {
		this.md_sleep_efficiency_decrease_scale = md_sleep_efficiency_decrease_scale;
	}

	/**
	 * Each md_ short is set on its own, and unlike most other fields all eight appear in toString.
	 */
	private short md_body_move_decrease_scale;

	private short md_wake_cnt_decrease_scale;

	private short md_start_time_decrease_scale;

	private short md_fall_asleep_time_decrease_scale;

	private short md_sleep_time_decrease_scale; 
	
	private short md_sleep_time_increase_scale;
	
	private short md_sleep_efficiency_decrease_scale;
	
	private short md_perc_effective_sleep_decrease_scale;

	private int[] motionIntensityArray;

	/**
	 * sleepCurveArray and sleepCurveStatusArray are independent; nothing checks that their lengths
	 * match or that either is non-null.
	 */
	private float[] sleepCurveArray;
	
	/**
	 * Both timestamps are kept as the int passed in, with no unit or time zone conversion.
	 */
	private int fallsleepTimeStamp;
	
	private int wakeupTimeStamp;
	
	private short[] sleepCurveStatusArray;

	public int getFallAlseepAllTime() {
		return fallAlseepAllTime;
	}

	public void setFallAlseepAllTime(int fallAlseepAllTime) {
		this.fallAlseepAllTime = fallAlseepAllTime;
	}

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

	public int getSleepScore() {
		return sleepScore;
	}

	public void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}

	public int getWakeAllTime() {
		return wakeAllTime;
	}

	public void setWakeAllTime(int wakeAllTime) {
		this.wakeAllTime = wakeAllTime;
	}

	public int getWakeTimes() {
		return wakeTimes;
	}

	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}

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
	 * Labels differ from field names: sleepScore prints as scale, and deepSleepPerc, inSleepPerc,
	 * lightSleepPerc and wakeSleepPerc print as mdDeepSleepPerc, mdRemSleepPerc, mdLightSleepPerc
	 * and mdWakeSleepPerc, so search logs by these labels. Durations, arrays, timestamps,
	 * reportFlag and sleepEfficient are left out. For example, a fresh bean with only
	 * setSleepScore(80) called prints scale=80, ver=null, and 0 for every other listed field.
	 */
	@Override
	public String toString() {
		return "Analysis [ scale=" + sleepScore + "," + "ver=" + algorithmVer + ", mdDeepSleepPerc=" + deepSleepPerc
				+ ", mdRemSleepPerc=" + inSleepPerc + ", mdLightSleepPerc=" + lightSleepPerc + ", mdWakeSleepPerc="
				+ wakeSleepPerc + ", md_body_move_decrease_scale=" + md_body_move_decrease_scale + ", md_perc_effective_sleep_decrease_scale="
				+ md_perc_effective_sleep_decrease_scale + ", md_wake_cnt_decrease_scale=" + md_wake_cnt_decrease_scale
				+ ", md_start_time_decrease_scale=" + md_start_time_decrease_scale + ", md_fall_asleep_time_decrease_scale="
				+ md_fall_asleep_time_decrease_scale + ", md_sleep_time_increase_scale=" + md_sleep_time_increase_scale 
				+ ", md_sleep_time_decrease_scale=" + md_sleep_time_decrease_scale + ", md_sleep_efficiency_decrease_scale="
				+ md_sleep_efficiency_decrease_scale + "]";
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
	 * reportFlag starts at 0, is stored as given and is left out of toString.
	 */
	private int reportFlag;
	
	public int getReportFlag() {
		return reportFlag;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public int getSleepEfficient() {
		return sleepEfficient;
	}

	public void setSleepEfficient(int sleepEfficient) {
		this.sleepEfficient = sleepEfficient;
	}

}
