/*
 * Holds one pillow alarm as plain fields, and the setters do no checks. The field types follow the
 * wire layout: eleven single bytes, the two-byte musicId, the four-byte timestamp and the trailing
 * byte add up to 11 + 2 + 4 + 1 = 18. Every field uses Java's signed types, so a caller that needs
 * the raw unsigned value must mask it.
 */
package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One alarm of the pillow, in the order of its 18 bytes on the wire.
 */
public class AlarmInfo extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields below follow the order of the bytes on the wire, so inserting a field shifts the
	 * offset of every later one.
	 */
	private byte alarmId;
	private byte enable;
	private byte smartAwaken;
	private byte smartOffset;
	private byte hour;
	private byte minute;
	private byte repeat;
	private byte snoozeCount;
	private byte snoozeDuration;
	/**
	 * Java bytes are signed, so a stored 200 reads back as -56, and getVolume() & 0xFF gives 200
	 * again.
	 */
	private byte volume;
	private byte brightness;
	/**
	 * A short holds at most 32767, so higher ids come back negative unless masked with & 0xFFFF.
	 */
	private short musicId;
	private int timestamp;
	private byte useFul;

	public byte getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(byte alarmId) {
		this.alarmId = alarmId;
	}

	public byte getEnable() {
		return enable;
	}

	public void setEnable(byte enable) {
		this.enable = enable;
	}

	public byte getSmartAwaken() {
		return smartAwaken;
	}

	public void setSmartAwaken(byte smartAwaken) {
		this.smartAwaken = smartAwaken;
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

	public byte getMinute() {
		return minute;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public byte getRepeat() {
		return repeat;
	}

	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}

	public byte getSnoozeCount() {
		return snoozeCount;
	}

	public void setSnoozeCount(byte snoozeCount) {
		this.snoozeCount = snoozeCount;
	}

	public byte getSnoozeDuration() {
		return snoozeDuration;
	}

	public void setSnoozeDuration(byte snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public short getMusicId() {
		return musicId;
	}

	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public byte getUseFul() {
		return useFul;
	}

	public void setUseFul(byte useFul) {
		this.useFul = useFul;
	}
}
