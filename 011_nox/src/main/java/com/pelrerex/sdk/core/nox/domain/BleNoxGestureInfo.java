/*
 * Holds a gesture code and an option byte as a plain pair, each read and set through its own
 * accessor.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class BleNoxGestureInfo extends BaseBean {
	private static final long serialVersionUID = 1L;

	private byte gesture;
	private byte opt;

	public byte getGesture() {
		return gesture;
	}

	public void setGesture(byte gesture) {
		this.gesture = gesture;
	}

	public byte getOpt() {
		return opt;
	}

	public void setOpt(byte opt) {
		this.opt = opt;
	}

}
