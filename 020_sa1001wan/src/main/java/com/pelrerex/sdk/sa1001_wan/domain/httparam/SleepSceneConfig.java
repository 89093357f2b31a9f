/*
 * Carries one sleep scene's settings: identity, on/off flags, the monitoring device, sound, light
 * colour, aroma and smart-timing values. Every field has a plain getter and setter with no range
 * checks, so ranges in the field comments rest on the caller. All fields but monitorDeviceId are
 * primitives and default to zero; monitorDeviceId defaults to null. toString prints every field
 * for logging.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

public class SleepSceneConfig {
	/**场景ID*/
	private long sceneId;
	/**场景开启标识（0=关闭，1=开启）*/
	private byte sceneFlag;
	/**场景类型（0=助眠，1=起床，2=陪伴），助眠1001，起床1002，陪伴2001*/
	private byte sceneType;
	/**场景监测标识（0=关闭，1=开启）*/
	private byte monitorFlag;
	/**场景监测设备类型，眠眠仪1000手环14001，智能手机6000*/
	private short monitorType;
	/**场景监测设备ID*/
	private String monitorDeviceId;
	/**场景辅助标识（0=关闭，1=开启），1001，2001语音和引导用2001，1002语音和唤醒用1002*/
	private byte aidFlag;
	/**场景主标识（0=关闭，1=开启），1001，1002语音用1002，2001语音用2001*/
	private byte masterFlag;
	/**场景是否为默认场景（0=非默认场景，1=默认场景），1001，1002默认用0x03，2001默认用0x02*/
	private byte defaultFlag;
	/**场景音量(0x00~0xFF)*/
	private byte volum;
	/**场景灯光亮度(0x00~0x64)*/
	private byte brightness;
	/**场景灯光颜色R值(0x00~0xFF)*/
	private byte colorR;
	/**场景灯光颜色G值(0x00~0xFF)*/
	private byte colorG;
	/**场景灯光颜色B值(0x00~0xFF)*/
	private byte colorB;
	/**场景灯光颜色W值(0x00~0xFF)*/
	private byte colorW;
	/**场景香薰频率（0x00~0xFE,0xFF=开机循环,0xFE=长开模式）*/
	private byte aromatherapyRate;
	/**场景智能标识(0=关闭，1=开启)*/
	private byte smartFlag;
	/**智能时间提前量（智能开启时有效）（0~30）*/
	private byte aidTimeRange;
	/**智能唤醒开关（0=关闭，1=开启）*/
	private byte smartWakeUp;
	public long getSceneId() {
		return sceneId;
	}
	public void setSceneId(long sceneId) {
		this.sceneId = sceneId;
	}
	public byte getSceneFlag() {
		return sceneFlag;
	}
	public void setSceneFlag(byte sceneFlag) {
		this.sceneFlag = sceneFlag;
	}
	/**
	 * A byte holds only -128 to 127, so small codes such as 0, 1 and 2 fit here, while a number
	 * like 1001 cannot be stored in this field.
	 */
	public byte getSceneType() {
		return sceneType;
	}
	public void setSceneType(byte sceneType) {
		this.sceneType = sceneType;
	}
	public byte getMonitorFlag() {
		return monitorFlag;
	}
	public void setMonitorFlag(byte monitorFlag) {
		this.monitorFlag = monitorFlag;
	}
	/**
	 * A short reaches 32767, so the listed device codes 1000, 6000 and 14001 all fit as positive
	 * values.
	 */
	public short getMonitorType() {
		return monitorType;
	}
	public void setMonitorType(short monitorType) {
		this.monitorType = monitorType;
	}
	/**
	 * The only reference field: it may be null, and toString then prints "null".
	 */
	public String getMonitorDeviceId() {
		return monitorDeviceId;
	}
	public void setMonitorDeviceId(String monitorDeviceId) {
		this.monitorDeviceId = monitorDeviceId;
	}
	public byte getAidFlag() {
		return aidFlag;
	}
	public void setAidFlag(byte aidFlag) {
		this.aidFlag = aidFlag;
	}
	public byte getMasterFlag() {
		return masterFlag;
	}
	public void setMasterFlag(byte masterFlag) {
		this.masterFlag = masterFlag;
	}
	public byte getDefaultFlag() {
		return defaultFlag;
	}
	public void setDefaultFlag(byte defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
	/**
	 * The 0x00~0xFF range overflows a signed byte, so values above 0x7F come back negative. For
	 * example, volume 200 (0xC8) reads as -56; use getVolum() & 0xFF to get 200.
	 */
	public byte getVolum() {
		return volum;
	}
	public void setVolum(byte volum) {
		this.volum = volum;
	}
	/**
	 * The 0x00~0x64 range (0 to 100) stays within the positive byte range, so no masking is needed
	 * here.
	 */
	public byte getBrightness() {
		return brightness;
	}
	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}
	/**
	 * The R, G, B and W channels span 0x00~0xFF, so as with volume, channel values from 0x80 up
	 * read back negative until masked with 0xFF.
	 */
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
	/**
	 * 0xFF and 0xFE are stored as -1 and -2 in this signed byte.
	 */
	public byte getAromatherapyRate() {
		return aromatherapyRate;
	}
	public void setAromatherapyRate(byte aromatherapyRate) {
		this.aromatherapyRate = aromatherapyRate;
	}
	public byte getSmartFlag() {
		return smartFlag;
	}
	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}
	/**
	 * The setter does not look at smartFlag: the value is kept even when smart mode is off. The
	 * 0~30 range is not enforced.
	 */
	public byte getAidTimeRange() {
		return aidTimeRange;
	}
	public void setAidTimeRange(byte aidTimeRange) {
		this.aidTimeRange = aidTimeRange;
	}
	public byte getSmartWakeUp() {
		return smartWakeUp;
	}
	public void setSmartWakeUp(byte smartWakeUp) {
		this.smartWakeUp = smartWakeUp;
	}
	/**
	 * Lists all 19 fields in declaration order. Bytes print as signed decimals, so a colour
	 * channel of 0xFF appears as -1. A field added to the class must be added here by hand.
	 */
	@Override
	public String toString() {
		return "SleepSceneConfig [sceneId=" + sceneId + ", sceneFlag="
				+ sceneFlag + ", sceneType=" + sceneType + ", monitorFlag="
				+ monitorFlag + ", monitorType=" + monitorType
				+ ", monitorDeviceId=" + monitorDeviceId + ", aidFlag="
				+ aidFlag + ", masterFlag=" + masterFlag + ", defaultFlag="
				+ defaultFlag + ", volum=" + volum + ", brightness="
				+ brightness + ", colorR=" + colorR + ", colorG=" + colorG
				+ ", colorB=" + colorB + ", colorW=" + colorW
				+ ", aromatherapyRate=" + aromatherapyRate + ", smartFlag="
				+ smartFlag + ", aidTimeRange=" + aidTimeRange
				+ ", smartWakeUp=" + smartWakeUp + "]";
	}
	
	
}
