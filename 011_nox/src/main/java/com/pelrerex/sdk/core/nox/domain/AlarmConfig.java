/*
 * Keeps one alarm's settings as a plain value object whose fields are read and written only
 * through matching accessors. There are no range checks, so valid hours, minutes and flags are the
 * caller's concern. Nearly all settings are Java bytes, which are signed, so a value above 127
 * comes back negative.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class AlarmConfig extends BaseBean {

	/**
	 * A fixed serialization id lets serialized copies still load after fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;
	// 闹钟id
	private long alarmId;
	// 闹钟开关
	private byte alarmFlag;
	// 智能闹钟标记
	private byte smartFlag;
	// 智能闹钟偏移量
	private byte smartOffset;
	// 时
	private byte hour;
	// 分
	private byte min;
	// 星期 bit0-bit6
	private byte week;
	// 贪睡次数
	private byte lazyTimes;
	// 贪睡时间,单位分钟
	private byte lazyTime;
	// 音量
	private byte volum;
	// 亮灯强度
	private byte lightStrength;
	// 音乐id
	private short musicId;
	// 时间戳
	private int timeStamp;
	// 当前闹钟是否在使用,0:未使用 1:正在使用
	private byte useFlag;

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public byte getAlarmFlag() {
		return alarmFlag;
	}

	public void setAlarmFlag(byte alarmFlag) {
		this.alarmFlag = alarmFlag;
	}

	public byte getSmartFlag() {
		return smartFlag;
	}

	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}

	public byte getSmartOffset() {
		return smartOffset;
	}

	public void setSmartOffset(byte smartOffset) {
		this.smartOffset = smartOffset;
	}

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public byte getMin() {
		return min;
	}

	public void setMin(byte min) {
		this.min = min;
	}

	/**
	 * The day mask uses bit0 to bit6, so an alarm on all seven days is 127, the largest positive
	 * byte.
	 */
	public byte getWeek() {
		return week;
	}

	public void setWeek(byte week) {
		this.week = week;
	}

	public byte getLazyTimes() {
		return lazyTimes;
	}

	public void setLazyTimes(byte lazyTimes) {
		this.lazyTimes = lazyTimes;
	}

	public byte getLazyTime() {
		return lazyTime;
	}

	public void setLazyTime(byte lazyTime) {
		this.lazyTime = lazyTime;
	}

	public byte getVolum() {
		return volum;
	}

	public void setVolum(byte volum) {
		this.volum = volum;
	}

	public byte getLightStrength() {
		return lightStrength;
	}

	public void setLightStrength(byte lightStrength) {
		this.lightStrength = lightStrength;
	}

	/**
	 * musicId is a signed short, so ids range from -32768 to 32767.
	 */
	public short getMusicId() {
		return musicId;
	}

	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}

	/**
	 * timeStamp is a 32-bit int, unlike the 64-bit alarmId.
	 */
	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public byte getUseFlag() {
		return useFlag;
	}

	/**
	 * The setter accepts any byte, not just the 0 and 1 listed on the field.
	 */
	public void setUseFlag(byte useFlag) {
		this.useFlag = useFlag;
	}

	@Override
	public String toString() {
		// useFlag is not included in this text.
		return "AlarmConfig [alarmId=" + alarmId + ", alarmFlag=" + alarmFlag + ", smartFlag=" + smartFlag
				+ ", smartOffset=" + smartOffset + ", hour=" + hour + ", min=" + min + ", week=" + week + ", lazyTimes=" + lazyTimes
				+ ", lazyTime=" + lazyTime + ", volum=" + volum + ", lightStrength=" + lightStrength + ", musicId=" + musicId
				+ ", timeStamp=" + timeStamp + "]";
	}

}
