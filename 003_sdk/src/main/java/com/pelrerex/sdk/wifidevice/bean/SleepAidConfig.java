/*
 * Holds one set of sleep-aid settings as plain fields. There is a short music id, and single bytes
 * for the music, loop, light, smart and auto-stop flags, the volume, the light strength and four
 * colour channels. It only stores values through getters and setters and renders them in toString,
 * with no validation, range check or conversion.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

public class SleepAidConfig extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Every byte field is a signed Java byte, so a value from 128 to 255 reads back negative: 200
	 * is held as -56. Mask with & 0xFF wherever the unsigned value is needed.
	 */
	private byte musicFlag;
	/**
	 * musicId is a signed short, so an id above 32767 reads back negative: 40000 is held as
	 * -25536.
	 */
	private short musicId;//音乐Id
	private byte volum;//音量
	private byte loopFlag;
	private byte lightFlag;
	private byte lightStrength;
	/**
	 * colorR, colorG, colorB and colorW are kept as separate bytes; nothing here packs them into
	 * one colour value or checks them against lightFlag.
	 */
	private byte colorR;
	private byte colorG;
	private byte colorB;
	private byte colorW;
	private byte smartFlag;
	private byte autoStop;
	
	public byte getMusicFlag() {
		return musicFlag;
	}
	public void setMusicFlag(byte musicFlag) {
		this.musicFlag = musicFlag;
	}
	public short getMusicId() {
		return musicId;
	}
	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}
	public byte getVolum() {
		return volum;
	}
	public void setVolum(byte volum) {
		this.volum = volum;
	}
	public byte getLoopFlag() {
		return loopFlag;
	}
	public void setLoopFlag(byte loopFlag) {
		this.loopFlag = loopFlag;
	}
	public byte getLightFlag() {
		return lightFlag;
	}
	public void setLightFlag(byte lightFlag) {
		this.lightFlag = lightFlag;
	}
	public byte getLightStrength() {
		return lightStrength;
	}
	public void setLightStrength(byte lightStrength) {
		this.lightStrength = lightStrength;
	}
	public byte getColorR() {
		return colorR;
	}
	public void setColorR(byte colorR) {
		this.colorR = colorR;
	}
	public byte getColorG() {
		return colorG;
	}
	public void setColorG(byte colorG) {
		this.colorG = colorG;
	}
	public byte getColorB() {
		return colorB;
	}
	public void setColorB(byte colorB) {
		this.colorB = colorB;
	}
	public byte getColorW() {
		return colorW;
	}
	public void setColorW(byte colorW) {
		this.colorW = colorW;
	}
	public byte getSmartFlag() {
		return smartFlag;
	}
	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}
	public byte getAutoStop() {
		return autoStop;
	}
	public void setAutoStop(byte autoStop) {
		this.autoStop = autoStop;
	}
	
	/**
	 * Prints every field as its signed numeric value, so a byte holding 255 appears as -1 in this
	 * text.
	 */
	@Override
	public String toString() {
		return "SleepAidConfig [musicFlag=" + musicFlag + ", musicId="
				+ musicId + ", volum=" + volum + ", loopFlag=" + loopFlag
				+ ", lightFlag=" + lightFlag + ", lightStrength="
				+ lightStrength + ", colorR=" + colorR + ", colorG=" + colorG
				+ ", colorB=" + colorB + ", colorW=" + colorW + ", smartFlag="
				+ smartFlag + ", autoStop=" + autoStop + "]";
	}
	
	
}
