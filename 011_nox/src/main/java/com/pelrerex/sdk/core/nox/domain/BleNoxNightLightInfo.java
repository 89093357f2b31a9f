package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

/**
 * Night light settings of a nox device.
 */
public class BleNoxNightLightInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private boolean enable;
	private byte brightness;
	private SPLight light;
	private byte startHour;
	private byte startMinute;
	private short duration;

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

	public void setDuration(short duration) {
		this.duration = duration;
	}
}
