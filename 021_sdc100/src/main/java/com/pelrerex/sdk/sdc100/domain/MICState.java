/*
 * Carries left and right pairs of MIC state, sensor state and threshold, each as one byte. Every
 * value goes straight through its setter and getter with no conversion or range check.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class MICState extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Java bytes are signed, so a raw value of 0xC8 reads back as -56. A caller that needs 0 to
	 * 255 must mask with 0xff, as RealTimeData does for heart rate.
	 */
	private byte leftMICState;
	private byte rightMICState;
    private byte leftSensorState;
    private byte rightSensorState;
    private byte leftThreshold;
    private byte rightThreshold;
    
	public byte getLeftMICState() {
		return leftMICState;
	}
	public void setLeftMICState(byte leftMICState) {
		this.leftMICState = leftMICState;
	}
	public byte getRightMICState() {
		return rightMICState;
	}
	public void setRightMICState(byte rightMICState) {
		this.rightMICState = rightMICState;
	}
	public byte getLeftSensorState() {
		return leftSensorState;
	}
	public void setLeftSensorState(byte leftSensorState) {
		this.leftSensorState = leftSensorState;
	}
	public byte getRightSensorState() {
		return rightSensorState;
	}
	public void setRightSensorState(byte rightSensorState) {
		this.rightSensorState = rightSensorState;
	}
	public byte getLeftThreshold() {
		return leftThreshold;
	}
	public void setLeftThreshold(byte leftThreshold) {
		this.leftThreshold = leftThreshold;
	}
	public byte getRightThreshold() {
		return rightThreshold;
	}
	public void setRightThreshold(byte rightThreshold) {
		this.rightThreshold = rightThreshold;
	}
}
