/*
 * Holds one alarm's settings and packs a subset of them into a byte buffer. Setters store values
 * with no checks. fillBuffer then writes id, switch, time, repeat mask, snooze, volume,
 * brightness, music id and timestamp in a fixed layout padded with zero bytes. The max-time, aroma
 * rate, duration, owner and smart fields are held for callers but are never written by fillBuffer.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class BleNoxAlarmInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private long alarmID; // 闹钟id
	private boolean isOpen; // 闹钟开关状态
	private byte hour; // 闹钟时
	private byte minute; // 闹钟分
	private byte repeat; // 重复周
	private byte snoozeCount; // 贪睡次数
	private byte snoozeLength; // 贪睡时间
	private byte volume; // 音量
	private byte brightness; // 亮度
	/**
	 * musicID is an int here and goes out as 4 bytes.
	 */
	private int musicID; // 音乐id
	private int timestamp; // 时间戳
	private byte alarmMaxTime;// 闹钟最大时长
	private byte aromaRate; // 发香转速
	private short alarmDuration;// 闹钟最大时长
	/**
	 * userFul is public, so code can change it without going through setUserFul.
	 */
	public byte  userFul; //拥有者
	private byte smartFlag;
	private byte smartOffset;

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

	public byte getUserFul() {
		return userFul;
	}

	public void setUserFul(byte userFul) {
		this.userFul = userFul;
	}

	public void setAlarmDuration(short alarmDuration) {
		this.alarmDuration = alarmDuration;
	}

	public short getAlarmDuration() {
		return alarmDuration;
	}

	public byte getAromaRate() {
		return aromaRate;
	}

	public void setAromaRate(byte aromaRate) {
		this.aromaRate = aromaRate;
	}

	public long getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(long alarmID) {
		this.alarmID = alarmID;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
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

	public byte getSnoozeLength() {
		return snoozeLength;
	}

	public void setSnoozeLength(byte snoozeLength) {
		this.snoozeLength = snoozeLength;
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

	public int getMusicID() {
		return musicID;
	}

	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public byte getAlarmMaxTime() {
		return alarmMaxTime;
	}

	public void setAlarmMaxTime(byte alarmMaxTime) {
		this.alarmMaxTime = alarmMaxTime;
	}

	/**
	 * Writes 30 bytes in the buffer's byte order: 8 for the id, 1 for the switch, 2 zeros, 7
	 * one-byte settings, 1 zero, 1 source byte, 1 zero, 4 for the music id, 1 zero and 4 for the
	 * timestamp. The buffer needs 30 bytes free or a BufferOverflowException is thrown.
	 */
	public void fillBuffer(ByteBuffer buffer) {
		buffer.putLong(getAlarmID());
		// The boolean becomes one byte, 1 when open and 0 when closed.
		byte swf = 0;
		if (isOpen())
			swf = 1;
		buffer.put(swf);
		buffer.put((byte) 0);
		buffer.put((byte) 0);

		// The order of these seven puts is the layout; swapping two of them swaps which value
		// lands in which position.
		buffer.put(getHour());
		buffer.put(getMinute());
		buffer.put(getRepeat());
		buffer.put(getSnoozeCount());
		buffer.put(getSnoozeLength());
		buffer.put(getVolume());
		buffer.put(getBrightness());
		buffer.put((byte) 0);
		// The music source is always the fixed PELREREX_SINGLE value, whatever musicID refers to.
		buffer.put(IMusicManager.MusicFrom.PELREREX_SINGLE.getValue());
		buffer.put((byte) 0);
		buffer.putInt(getMusicID());
		buffer.put((byte) 0);
		buffer.putInt(getTimestamp());
	}

	@Override
	public String toString() {
		// smartFlag and smartOffset are not included in this text.
		return "BleNoxAlarmInfo [alarmID=" + alarmID + ", isOpen=" + isOpen + ", hour=" + hour + ", minute=" + minute + ", repeat=" + repeat
				+ ", snoozeCount=" + snoozeCount + ", snoozeLength=" + snoozeLength + ", volume=" + volume + ", brightness=" + brightness
				+ ", musicID=" + musicID + ", timestamp=" + timestamp + ", alarmMaxTime=" + alarmMaxTime + ", aromaRate=" + aromaRate
				+ ", alarmDuration=" + alarmDuration + ", userFul=" + userFul + "]";
	}


	
	
}
