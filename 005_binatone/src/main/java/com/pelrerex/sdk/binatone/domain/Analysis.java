/*
 * Holds the outcome of one sleep analysis. AnalysisUtil.analysData fills every field from the
 * algorithm output; when the algorithm returns nothing it sets only errCode, to -100, and leaves
 * the numbers at 0 and the string and array null.
 */
package com.pelrerex.sdk.binatone.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Analysis extends BaseBean {
	
	private static final long serialVersionUID = 1L;

	private int avgBreathRate;
	
	private int avgHeartRate;
	
	/**
	 * Minutes asleep, taken from min_of_asleep; wake, outOfBedDuration and discTime hold minutes
	 * awake, off bed and disc the same way.
	 */
	private int duration;
	
	private int wake;
	
	private int outOfBedDuration;
	
	private int discTime;
	
	/**
	 * Sleep stage bytes from the algorithm; the setter keeps the caller's array reference, not a
	 * copy.
	 */
	private byte[] sca_array;
	
	private String algorithmVer;
	
	/**
	 * Algorithm exception code, or -100 when the algorithm gave no output.
	 */
	private int errCode;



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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getWake() {
		return wake;
	}

	public void setWake(int wake) {
		this.wake = wake;
	}

	public int getOutOfBedDuration() {
		return outOfBedDuration;
	}

	public void setOutOfBedDuration(int outOfBedDuration) {
		this.outOfBedDuration = outOfBedDuration;
	}

	public int getDiscTime() {
		return discTime;
	}

	public void setDiscTime(int discTime) {
		this.discTime = discTime;
	}

	public byte[] getSca_array() {
		return sca_array;
	}

	public void setSca_array(byte[] sca_array) {
		this.sca_array = sca_array;
	}

	public String getAlgorithmVer() {
		return algorithmVer;
	}

	public void setAlgorithmVer(String algorithmVer) {
		this.algorithmVer = algorithmVer;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	@Override
	public String toString() {
		return "Analysis [avgBreathRate=" + avgBreathRate + ", avgHeartRate="
				+ avgHeartRate + ", duration=" + duration + ", wake=" + wake
				+ ", outOfBedDuration=" + outOfBedDuration + ", discTime="
				+ discTime + ", sca_array=" + Arrays.toString(sca_array)
				+ ", algorithmVer=" + algorithmVer + "]";
	}
	

}
