/*
 * Holds one alarm's settings as a plain value object: an id, a run flag, a smart flag with its
 * offset, the ring time as hour and minute, a week control byte, snooze count and length, volume,
 * light strength, a music id, a timestamp and a use flag. Each getter and setter only returns or
 * stores its field, with no range checks or conversions, so the caller decides which values are
 * valid.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 闹钟
 */
public class AlarmConfig extends BaseBean{
	private static final long serialVersionUID = 1L;
	private long alarmId;//闹钟ID
	/**
	 * Java byte is signed, so a raw value from 128 to 255 put into any byte field here reads back
	 * negative; for example 200 comes back as -56, and reading it with & 0xFF gives 200 again.
	 */
	private byte alarmFlag;//闹钟运行标志
	private byte smartFlag;//智能闹钟
	private byte smartOffset;//智能闹钟偏移时间
	
	private byte hour;//时
	private byte min;//分
	private byte week;//闹铃的星期控制字
	private byte lazyTimes;//闹铃的延时次数
	private byte lazyTime;	//闹铃的延时时间（分钟）
	private byte volum;//闹铃音量
	private byte lightStrength;//灯的强度
	/**
	 * musicId is a signed short, so an id above 32767 reads back negative unless it is masked with
	 * & 0xFFFF.
	 */
	private short musicId;//音乐ID
	private int timeStamp;//时间戳
	private byte useFlag;//用或者不用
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
	public short getMusicId() {
		return musicId;
	}
	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}
	public int getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}
	public byte getUseFlag() {
		return useFlag;
	}
	public void setUseFlag(byte useFlag) {
		this.useFlag = useFlag;
	}
	/**
	 * Joins the fields in declaration order for logging, and the numbers print as signed values,
	 * so a byte set from 200 shows as -56.
	 */
	@Override
	public String toString() {
		return "AlarmConfig [alarmId=" + alarmId + ", alarmFlag="
				+ alarmFlag + ", smartFlag=" + smartFlag + ", smartOffset="
				+ smartOffset + ", hour=" + hour + ", min=" + min + ", week="
				+ week + ", lazyTimes=" + lazyTimes + ", lazyTime=" + lazyTime
				+ ", volum=" + volum + ", lightStrength=" + lightStrength
				+ ", musicId=" + musicId + ", timeStamp=" + timeStamp + "]";
	}
	
}
