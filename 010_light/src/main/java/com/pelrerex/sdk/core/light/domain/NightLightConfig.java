/*
 * Holds the night-light settings: an on/off flag, a start time as hour and minute bytes, a
 * duration, a brightness and an SPLight for the light's attributes. Values are stored exactly as
 * set and are not range-checked.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 夜灯配置
 *
 */
public class NightLightConfig extends BaseBean {
	private static final long serialVersionUID = 1L;
	//是否启用夜灯
	private boolean enable;
	//开灯时间
	private byte startHour;
	private byte startMinute;
	//夜灯持续时间
	private short duration;
	//亮度
	private byte brightness;
	//灯光属性
	private SPLight light;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	/**
	 * Returns the held reference itself, or null if setLight was never called.
	 */
	public SPLight getLight() {
		return light;
	}

	public void setLight(SPLight light) {
		this.light = light;
	}

	public byte getStartHour() {
		return startHour;
	}

	public void setStartHour(byte startHour) {
		this.startHour = startHour;
	}

	public byte getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(byte startMinute) {
		this.startMinute = startMinute;
	}

	public short getDuration() {
		return duration;
	}

	/**
	 * The duration is a signed short, so values run from -32768 to 32767.
	 */
	public void setDuration(short duration) {
		this.duration = duration;
	}

}
