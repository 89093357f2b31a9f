/*
 * Keeps one timed task's schedule together with its light, music and volume settings. It has no
 * packing or checking logic. Each field is stored and returned as given, so valid ranges for the
 * id, times and mode rest with callers.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

public class BleNoxTimeMission extends BaseBean {

	private static final long serialVersionUID = 1L;
	private byte timeID; // 0-11
	private boolean isOpen; // 开关
	private byte startHour; // 开始时
	private byte startMinute; // 开始分
	/**
	 * Nothing here requires the end time to fall after the start time.
	 */
	private byte endHour; // 结束时
	private byte endMinute; // 结束分
	private byte repeat; // 重复
	private byte mode; // 0: 场景 1:时钟 2:音乐 3:传感器
	private SPLight light;
	private byte brightness;
	/**
	 * musicID is a signed short here, while BleNoxAlarmInfo and BleNoxWorkStatus keep it as an
	 * int.
	 */
	private short musicID;
	private byte volume;
	private byte playMode;
	private byte valid;
	private int timeStamp;

	public byte getTimeID() {
		return timeID;
	}

	/**
	 * Any byte is accepted, not just the 0-11 noted on the field.
	 */
	public void setTimeID(byte timeID) {
		this.timeID = timeID;
	}

	/**
	 * isOpen is held as a boolean, unlike the byte flags used for most other settings.
	 */
	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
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

	public byte getEndHour() {
		return endHour;
	}

	public void setEndHour(byte endHour) {
		this.endHour = endHour;
	}

	public byte getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(byte endMinute) {
		this.endMinute = endMinute;
	}

	public byte getRepeat() {
		return repeat;
	}

	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public SPLight getLight() {
		return light;
	}

	/**
	 * The caller's SPLight object itself is stored, not a copy, so later changes to it show up
	 * here and in toString.
	 */
	public void setLight(SPLight light) {
		this.light = light;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public short getMusicID() {
		return musicID;
	}

	public void setMusicID(short musicID) {
		this.musicID = musicID;
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public byte getPlayMode() {
		return playMode;
	}

	public void setPlayMode(byte playMode) {
		this.playMode = playMode;
	}

	public byte getValid() {
		return valid;
	}

	public void setValid(byte valid) {
		this.valid = valid;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public String toString() {
		// The light is printed through SPLight's own toString, and it shows "null" when no light
		// is set.
		return "BleNoxTimeMission [timeID=" + timeID + ", isOpen=" + isOpen + ", startHour=" + startHour + ", startMinute=" + startMinute
				+ ", endHour=" + endHour + ", endMinute=" + endMinute + ", repeat=" + repeat + ", mode=" + mode + ", light=" + light
				+ ", brightness=" + brightness + ", musicID=" + musicID + ", volume=" + volume + ", playMode=" + playMode + ", valid=" + valid
				+ ", timeStamp=" + timeStamp + "]";
	}

}
