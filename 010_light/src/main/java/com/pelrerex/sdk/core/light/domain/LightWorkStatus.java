/*
 * Holds a snapshot of one light's current state, keyed by device id and type. It covers the alarm,
 * lamp, colour, music and sleep-aid states. Setters store values as given and getters return them
 * unchanged. None of the ranges in the field comments is checked here. All the numeric fields are
 * signed Java bytes or shorts, so a raw value above 127 in a byte reads back negative; mask with &
 * 0xFF to get 0–255. The two sleep-aid fields are public, so they can be written directly without
 * going through their setters.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 智能灯当前工作状态
 *
 */
public class LightWorkStatus extends BaseBean{
	private static final long serialVersionUID = 1L;
	//设备id
    private String deviceId;
    //设备类型
    private short deviceType;
	//闹钟状态,{@link IConstants#ALARM_STATUS_OPEN}、{@link IConstants#ALARM_STATUS_CLOSE}、{@link IConstants#ALARM_STATUS_RUNNING}
	private byte alarmStatus;
	//当前工作闹钟id
	private long alarmId;
	//当前灯状态,{@link IConstants#LIGHT_STATUS_CLOSE}、{@link IConstants#LIGHT_STATUS_OPEN_BRIGHTNESS}、{@link IConstants#LIGHT_STATUS_OPEN_COLOR}
	private byte lightStatus;
	//颜色亮度1~5
	private byte brightness;
	//灯模式1~3
    private byte lightMode;
    //灯光属性
	private SPLight light;
	//歌曲播放状态,{@link IConstants#MUSIC_STATUS_STOP}、{@link IConstants#MUSIC_STATUS_PAUSE}、{@link IConstants#MUSIC_STATUS_PLAY}
	private byte musicStatus;
	//音量0~5
    private byte volume;
    //播放模式 0x01单曲 0x02整个专辑循环 0x03随机—只对专辑有效,在有专辑的播放时设置默认为随机
    private byte playMode;
    //音乐id
	private int musicId;
	//助眠状态,{@link IConstants#SLEEP_AID_STATUS_STOP}、{@link IConstants#SLEEP_AID_STATUS_RUNNING}
	public byte sleepAidStatus;
	//助眠剩余时间（分钟）
	public byte sleepAidLeftTime;
	
	/**
	 * This is null until setDeviceId is called.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public byte getLightStatus() {
		return lightStatus;
	}

	public void setLightStatus(byte lightStatus) {
		this.lightStatus = lightStatus;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}
	
	/**
	 * The value is in minutes. It can also be read or written through the public field, so this
	 * getter is not the only way to reach it.
	 */
	public byte getSleepAidLeftTime() {
		return sleepAidLeftTime;
	}

	public void setSleepAidLeftTime(byte sleepAidLeftTime) {
		this.sleepAidLeftTime = sleepAidLeftTime;
	}

	public byte getSleepAidStatus() {
		return sleepAidStatus;
	}

	public void setSleepAidStatus(byte sleepAidStatus) {
		this.sleepAidStatus = sleepAidStatus;
	}

	public byte getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(byte alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public byte getLightMode() {
		return lightMode;
	}

	public void setLightMode(byte lightMode) {
		this.lightMode = lightMode;
	}

	/**
	 * Returns the stored SPLight reference itself, so changes made through it change this status.
	 * It is null until setLight is called.
	 */
	public SPLight getLight() {
		return light;
	}

	public void setLight(SPLight light) {
		this.light = light;
	}

	public byte getMusicStatus() {
		return musicStatus;
	}

	public void setMusicStatus(byte musicStatus) {
		this.musicStatus = musicStatus;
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

}
