/*
 * Holds a snapshot of what a device is doing. It carries the device's id and type, the current
 * work mode with an alarm id, the light state, brightness, mode and SPLight parameters, the music
 * state, volume, id and play mode, the sleep-aid status with its remaining time, and the aroma
 * speed. It only stores values: no field is checked or converted here.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

/**
 * 工作状态
 */
public class WorkStatus extends BaseBean {
    private static final long serialVersionUID = 1L;


    private String deviceId;
    private short deviceType;
    /**
     * 工作状态，0:无，1:小夜灯,2:香薰,3:助眠,4:设置状态
     */
    private byte alarmStatus;
    /**
     * This is a long, the same width as the 8-byte alarm id that AromaAlarm writes.
     */
    private long alarmId;

    //----------light-------------
    /**
     * 灯光标志（0：停止，1：开始）
     */
    private byte lightStatus;
    /**
     * 灯光强度（0为关灯，1-100）
     */
    private byte brightness;
    /**
     * 灯光模式
     */
    private byte lightMode;
    /**
     * 灯光参数
     */
    private SPLight light;

    //-----------music-------------
    /**
     * 音乐标志（0：停止，1：开始）
     */
    private byte musicStatus;
    /**
     * 音量（0-10）
     */
    private byte volume;
    /**
     * music_id
     */
    private int musicId;
    /**
     * 播放模式
     */
    private byte playMode;

    /**
     * Both sleep-aid fields are public. Code can read or write them directly as well as through
     * their getters and setters, and both routes use the same field.
     */
    public byte sleepAidStatus;
    /**
     * As a signed byte it holds at most 127. The unit is not stated here.
     */
    public byte sleepAidLeftTime;
    /**
     * 香薰速度
     */
    private byte aromaSpeed;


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
     * Null until set. The light mode and this SPLight are stored separately and are not kept in
     * step.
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

    /**
     * This is a raw byte, unlike SPAlbum's PlayMode type. Nothing here maps between the two.
     */
    public byte getPlayMode() {
        return playMode;
    }

    public void setPlayMode(byte playMode) {
        this.playMode = playMode;
    }

    public byte getAromaSpeed() {
        return aromaSpeed;
    }

    public void setAromaSpeed(byte aromaSpeed) {
        this.aromaSpeed = aromaSpeed;
    }
}
