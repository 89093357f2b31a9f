/*
 * Holds three on/off switches, for light, audio and aroma, on the centre key.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 中控按键模型
 */
public class CenterKey extends BaseBean {
	private static final long serialVersionUID = 1L;

	private boolean lightEnable;
	private boolean audioEnable;
	private boolean aromaEnable;
	
	/**
	 * The no-argument constructor leaves all three switches false.
	 */
	public CenterKey() {
	}
	
	/**
	 * Arguments come as audio, light, aroma, which is not the field order; passing them in field
	 * order silently swaps the light and audio switches.
	 */
	public CenterKey(boolean audioEnable, boolean lightEnable, boolean aromaEnable) {
		this.audioEnable = audioEnable;
		this.lightEnable = lightEnable;
		this.aromaEnable = aromaEnable;
	}

	public boolean isLightEnable() {
		return lightEnable;
	}

	public void setLightEnable(boolean lightEnable) {
		this.lightEnable = lightEnable;
	}

	public boolean isAudioEnable() {
		return audioEnable;
	}

	public void setAudioEnable(boolean audioEnable) {
		this.audioEnable = audioEnable;
	}

	public boolean isAromaEnable() {
		return aromaEnable;
	}

	public void setAromaEnable(boolean aromaEnable) {
		this.aromaEnable = aromaEnable;
	}

	@Override
	public String toString() {
		return "SABCenterKey [lightEnable=" + lightEnable + ", audioEnable=" + audioEnable + ", aromaEnable=" + aromaEnable + "]";
	}

}
