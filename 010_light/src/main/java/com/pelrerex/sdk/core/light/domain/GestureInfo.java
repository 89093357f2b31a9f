/*
 * Holds one gesture setting: a gesture code and the operation byte paired with it. It is a
 * serializable bean with no logic beyond its getters and setters.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 手势配置
 *
 */
public class GestureInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	//手势：{@link IConstants#LIGHT_SINGLE_CLICK}、{@link IConstants#LIGHT_DOUBLE_CLICK}、{@link IConstants#LIGHT_HOLD_ON}
	private byte gesture;
	//操作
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
