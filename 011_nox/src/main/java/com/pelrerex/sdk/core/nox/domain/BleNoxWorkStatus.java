/*
 * Holds a snapshot of a device's working state: alarm, light, music, aroma, system switches, sleep
 * aid and sensor channel. Each value is stored and read back unchanged through its accessor, with
 * no checks. No value is derived from another, so the meaning of each byte code sits with whoever
 * fills it in.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

/**
 * 闹钟及灯产品工作状态
 */
public class BleNoxWorkStatus extends BaseBean {

	private static final long serialVersionUID = 1L;

	private byte alarmStatus; // 闹钟状态
	/**
	 * alarmID is a 64-bit long, the same width as the alarm ids in AlarmConfig and
	 * BleNoxAlarmInfo.
	 */
	private long alarmID; // 闹钟开启id
	private byte lightStatus; // 灯光开关
	private byte brightness; // 亮度
	private byte lightMode; // 灯光模式
	/**
	 * The light is kept by reference, so changes to the given SPLight show up here.
	 */
	private SPLight light; // 灯颜色
	private byte musicStatus; // 音乐状态
	private byte volume; // 音量
	/**
	 * musicID is an int, so it can carry ids beyond the short range used by BleNoxTimeMission.
	 */
	private int musicID;
	private byte playMode;
	private byte aromaRate;
	private byte deviceStatus;
	private byte timeFormat; // 时间制式
	private byte systemBluetoothSwitch; // 系统蓝牙开关
	private byte systemBluetoothPinSwitch; // 系统蓝牙配对开关
	private byte clockSynSwitch; // 时钟同步开关
	private byte sleepAidStatus; // 睡眠辅助开关
	private byte sleepAidLightStatus; // 睡眠辅助光模式
	/**
	 * The remaining sleep-aid time is a signed byte, so only 0 to 127 reads back as a positive
	 * number.
	 */
	private byte sleepAidLeftTime; // 睡眠辅助剩余时间
	/**
	 * channel is a full int, wider than the byte status values around it.
	 */
	private int channel; // 传感器频率
	private byte localAlarmSwitch;// 本地帐号有闹钟开关

	public byte getLocalAlarmSwitch() {
		return localAlarmSwitch;
	}

	public void setLocalAlarmSwitch(byte localAlarmSwitch) {
		this.localAlarmSwitch = localAlarmSwitch;
	}

	public byte getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(byte timeFormat) {
		this.timeFormat = timeFormat;
	}

	public byte getSystemBluetoothSwitch() {
		return systemBluetoothSwitch;
	}

	public void setSystemBluetoothSwitch(byte systemBluetoothSwitch) {
		this.systemBluetoothSwitch = systemBluetoothSwitch;
	}

	public byte getSystemBluetoothPinSwitch() {
		return systemBluetoothPinSwitch;
	}

	public void setSystemBluetoothPinSwitch(byte systemBluetoothPinSwitch) {
		this.systemBluetoothPinSwitch = systemBluetoothPinSwitch;
	}

	public byte getClockSynSwitch() {
		return clockSynSwitch;
	}

	public void setClockSynSwitch(byte clockSynSwitch) {
		this.clockSynSwitch = clockSynSwitch;
	}

	public byte getSleepAidStatus() {
		return sleepAidStatus;
	}

	public void setSleepAidStatus(byte sleepAidStatus) {
		this.sleepAidStatus = sleepAidStatus;
	}

	public byte getSleepAidLightStatus() {
		return sleepAidLightStatus;
	}

	public void setSleepAidLightStatus(byte sleepAidLightStatus) {
		this.sleepAidLightStatus = sleepAidLightStatus;
	}

	public byte getSleepAidLeftTime() {
		return sleepAidLeftTime;
	}

	public void setSleepAidLeftTime(byte sleepAidLeftTime) {
		this.sleepAidLeftTime = sleepAidLeftTime;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * The setter just stores the byte; no other status field changes with it.
	 */
	public void setDeviceStatus(byte deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public byte getDeviceStatus() {
		return deviceStatus;
	}

	public byte getAromaRate() {
		return aromaRate;
	}

	public void setAromaRate(byte aromaRate) {
		this.aromaRate = aromaRate;
	}

	/**
	 * Status bytes such as this one are stored as given; nothing here maps them to named states.
	 */
	public byte getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(byte alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public long getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(long alarmID) {
		this.alarmID = alarmID;
	}

	public byte getLightStatus() {
		return lightStatus;
	}

	public void setLightStatus(byte lightStatus) {
		this.lightStatus = lightStatus;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	/**
	 * lightMode is independent of lightStatus; nothing keeps the two consistent.
	 */
	public byte getLightMode() {
		return lightMode;
	}

	public void setLightMode(byte lightMode) {
		this.lightMode = lightMode;
	}

	public SPLight getLight() {
		return light;
	}

	/**
	 * The caller's SPLight object itself is stored, not a copy.
	 */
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

	public int getMusicID() {
		return musicID;
	}

	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}

	public byte getPlayMode() {
		return playMode;
	}

	public void setPlayMode(byte playMode) {
		this.playMode = playMode;
	}

}
