/*
 * Holds one alarm as plain fields, each with its own getter and setter, and turns it into the
 * fixed byte layout the light expects through fillConfig. The serialVersionUID keeps serialized
 * copies compatible. No value is checked when set, so the ranges in the field comments hold only
 * if callers keep them.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.core.light.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class AlarmInfo extends BaseBean{
	private static final long serialVersionUID = 1L;
	//闹钟id
	private long alarmId;
	//闹钟状态
	private boolean isOpen;
	//智能闹铃提前量
	private byte smartOffset;
	
	private byte hour;
	private byte minute;
	//星期标志（利用每个bit为标志：0,1,2,3,4,5,6分别对应周日到周六。重复的为1，不重复为0）"01100110"重复星期日，二，五
	private byte repeat;
	//贪睡次数
	private byte snoozeCount;
	//贪睡时间（分钟）
	private byte snoozeLength;
	//音量1~5
	private byte volume;
	//亮度 1~5
	private byte brightness;
	//歌曲id
	private int musicId;
	//闹钟时间戳
	private int timestamp;
	//闹钟时长
	private short alarmDuration;
	
	public void setAlarmDuration(short alarmDuration) {
		this.alarmDuration=alarmDuration;
	}

	public short getAlarmDuration() {
		return alarmDuration;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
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

	public byte getSmartOffset() {
		return smartOffset;
	}

	public void setSmartOffset(byte smartOffset) {
		this.smartOffset = smartOffset;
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

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Writes the fields in a fixed order: the 8-byte id, then one-byte fields, then two 4-byte
	 * ints, each int led by a zero byte. It then copies bytes 0 to the current position out of the
	 * backing array. Bytes already in the buffer before the call are therefore part of the result.
	 * The buffer must be array-backed and have room, or the put and array calls throw.
	 */
	public byte[] fillConfig(ByteBuffer buffer) {
		buffer.putLong(getAlarmId());
		buffer.put((byte)(isOpen() ? 1 : 0));
		// This derived flag comes before the raw offset: an offset of 10 gives the bytes 1 and 10,
		// and 0 gives 0 and 0. Because byte is signed, an offset stored above 127 reads as
		// negative and gives flag 0.
		buffer.put((byte)(getSmartOffset() > 0 ? 1 : 0));
		buffer.put(getSmartOffset());
		buffer.put(getHour());
		buffer.put(getMinute());
		buffer.put(getRepeat());
		buffer.put(getSnoozeCount());
		buffer.put(getSnoozeLength());
		buffer.put(getVolume());
		buffer.put(getBrightness());
		buffer.put((byte)0);
		
		// The music source is always written as PELREREX_SINGLE, whatever music the alarm holds.
		buffer.put(IMusicManager.MusicFrom.PELREREX_SINGLE.getValue());
		buffer.put((byte)0);
		buffer.putInt(getMusicId());
		buffer.put((byte)0);
		buffer.putInt(getTimestamp());
		
		// The position counts every byte written since the buffer's start, so it is the length of
		// the copy.
		int len = buffer.position();
		byte[] data = new byte[len];
		System.arraycopy(buffer.array(), 0, data, 0, len);
		
		return data;
	}

}
