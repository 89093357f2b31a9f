/*
 * Holds one alarm's settings as a plain mutable bean: each field has a getter and a setter that
 * store and return the value unchanged. Nothing here checks the ranges given in the field
 * comments, so any value that fits the Java type is accepted. Unset fields stay at zero, and unset
 * musicId is 0 rather than the 0xFFFF marker.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

/**
 * 闹钟信息
 * 
 */
public class Alarm {
	/** 闹钟Id*/
	private long alarmId;
	/** 闹钟开启状态00=关，01=开*/
	private byte alarmFlag;
	/** 智能开关00=关，01=开*/
	private byte smartFlag;
	/** 智能提前量分钟 (范围0~30)*/
	private byte smartOffset;
	/**闹钟时*/
	private byte hour;
	/**闹钟分*/
	private byte min;
	/**闹钟星期 7为周日，6为周六，以此类推*/
	private byte week;
	/**赖床延时 (1次9分钟)*/
	private byte lazyTimes;
	/**赖床周期 范围:3~60分钟*/
	private byte lazyTime;
	/**音量 范围 0~30*/
	private byte volum;
	/**光强 范围 0~30*/
	private byte lightStrength;
	/**香薰开关0x00~0xFE，0xFF=开机循环，0xFE=长开模式，其它= 关*/
	private byte aromatherapyRate;
	/**摇头00=关，01=开*/
	private byte oscillator;
	/**闹钟音乐类型 0自选音乐(默认) 1单个片音乐 2推荐音乐 3单个片段推荐音乐*/
	private byte musicType;
	/**当闹钟音乐类型=1 音乐的Id，否则为0xFFFF*/
	private short musicId;
	/**是否循环播放*/
	private byte loopFlag;
	/**单个片音乐 音乐时间截*/
	private int timeStamp;
	
	/**
	 * The id is a 64-bit long, the same type as the alarmId carried by AlarmDelOpt.
	 */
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
	/**
	 * Stored unchecked: the 0~30 range is up to the caller, and any byte from -128 to 127 is kept.
	 */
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
	/**
	 * Java bytes are signed, so the 0xFF and 0xFE codes are held and returned as -1 and -2.
	 * Compare against (byte) 0xFF, or mask with 0xFF, rather than against the int literal 0xFF.
	 */
	public byte getAromatherapyRate() {
		return aromatherapyRate;
	}
	public void setAromatherapyRate(byte aromatherapyRate) {
		this.aromatherapyRate = aromatherapyRate;
	}
	public byte getOscillator() {
		return oscillator;
	}
	public void setOscillator(byte oscillator) {
		this.oscillator = oscillator;
	}
	public byte getMusicType() {
		return musicType;
	}
	public void setMusicType(byte musicType) {
		this.musicType = musicType;
	}
	/**
	 * The 0xFFFF marker fits this signed short only as -1, so the getter returns -1 for it;
	 * (getMusicId() & 0xFFFF) gives 65535.
	 */
	public short getMusicId() {
		return musicId;
	}
	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}
	public byte getLoopFlag() {
		return loopFlag;
	}
	public void setLoopFlag(byte loopFlag) {
		this.loopFlag = loopFlag;
	}
	public int getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}
	
}
