/*
 * Holds a bed's working state: mode, push-rod state, lock state, bed-bottom light state, and four
 * angles. Each value passes through its setter unchanged.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class WorkStatus extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The four state fields are signed bytes stored as given, so raw values above 127 read back
	 * negative.
	 */
	private byte mode;
	private byte pushRodState;
	private byte lockState;
	private byte bedBottomLightState;
	// 实时角度
	private short backAngle;
	/**
	 * Leg, head and waist angles are shorts like backAngle, and the setters accept any short
	 * value, including negatives, with no range check.
	 */
	private short legAngle;
	private short headAngle;
	private short waistAngle;

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getPushRodState() {
		return pushRodState;
	}

	public void setPushRodState(byte pushRodState) {
		this.pushRodState = pushRodState;
	}

	public byte getLockState() {
		return lockState;
	}

	public void setLockState(byte lockState) {
		this.lockState = lockState;
	}

	public byte getBedBottomLightState() {
		return bedBottomLightState;
	}

	public void setBedBottomLightState(byte bedBottomLightState) {
		this.bedBottomLightState = bedBottomLightState;
	}

	public short getBackAngle() {
		return backAngle;
	}

	public void setBackAngle(short backAngle) {
		this.backAngle = backAngle;
	}

	public short getLegAngle() {
		return legAngle;
	}

	public void setLegAngle(short legAngle) {
		this.legAngle = legAngle;
	}

	public short getHeadAngle() {
		return headAngle;
	}

	public void setHeadAngle(short headAngle) {
		this.headAngle = headAngle;
	}

	public short getWaistAngle() {
		return waistAngle;
	}

	public void setWaistAngle(short waistAngle) {
		this.waistAngle = waistAngle;
	}

}
