/*
 * Keeps the settings of one alarm, which also drives the aroma diffuser, and packs them into a
 * fixed 31-byte binary record. Callers fill the fields through the setters, then call fillConfig
 * with a heap ByteBuffer. The method writes the record in order at the buffer's position and
 * returns a copy of the bytes written so far. All fields default to zero or false until set.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.sa1001_wan.constants.MusicFrom;

import java.nio.ByteBuffer;

/**
 * 香薰闹钟
 */
public class AromaAlarm extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * 闹铃Id
     */
    private long alarmId;
    /**
     * 是否开启
     */
    private boolean isOpen;
    /**
     * 开始响铃时间(小时)
     */
    private byte hour;
    /**
     * 开始响铃时间(分钟)
     */
    private byte minute;
    /**
     * 智能时间偏移(0-60 分钟),0:关闭,闹铃由hour:minute 决定 大于0:开启，根据移动开启时间决定闹铃
     */
    private byte smartOffset;
    /**
     * 重复闹铃(星期一到星期天用每一位表示，0表示关，1表示开，bit0表示星期一,bit1表示星期二,依此类推,0x7f表示每天
     */
    private byte repeat;
    /**
     * 贪睡次数(10表示一直贪睡)
     */
    private byte snoozeCount;
    /**
     * 贪睡时长(分钟,1-60)
     */
    private byte snoozeLength;
    /**
     * 音量大小
     */
    private byte volume;
    /**
     * 亮度大小
     */
    private byte brightness;
    /**
     * 音乐ID
     */
    private int musicId;
    /**
     * 闹钟定时时间
     */
    private int timestamp;
    /**
     * 闹钟执行时长，单位为秒。
     * 如果alarmDuration为0,则不作处理,按照每个设备是否完成全部的灯光序列和音乐序列作为停止条件；
     * 如果alarmDuration大于0,则闹钟响铃达到alarmDuration时,便执行闹铃停止操作,即停止灯光和音乐。
     */
    private short alarmDuration;
    /**
     * 香薰速度
     */
    private byte aromaSpeed;

    public void setAlarmDuration(short alarmDuration) {
        this.alarmDuration = alarmDuration;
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

    public void setOpen(boolean open) {
        isOpen = open;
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

    public byte getAromaSpeed() {
        return aromaSpeed;
    }

    public void setAromaSpeed(byte aromaSpeed) {
        this.aromaSpeed = aromaSpeed;
    }

    /**
     * Writes 8+11+3+4+1+4 = 31 bytes, using the buffer's byte order for the long and int fields.
     * It throws BufferOverflowException if fewer than 31 bytes remain. It also needs a buffer with
     * an accessible backing array, so direct or read-only buffers fail at buffer.array(). The
     * two-byte smart block comes from smartOffset alone: an offset of 15 writes 1 then 15, and an
     * offset of 0 writes 0 then 0. Bytes 19 to 21 and 26 do not come from any field. They are
     * constants, with the music source always set to PELREREX_SINGLE.
     */
    public byte[] fillConfig(ByteBuffer buffer) {
        //0-7 byte,闹铃id
        buffer.putLong(getAlarmId());
        //8 闹铃开关(增量)
        buffer.put((byte) (isOpen() ? 1 : 0));
        //9 智能闹铃开关(增量)
        buffer.put((byte) (getSmartOffset() > 0 ? 1 : 0));
        //10 智能时间偏移(0-60 分钟),0:关闭,闹铃 由hour:minute 决定 大于0:开启，根据移动开启时间决定闹铃
        buffer.put(getSmartOffset());
        //11 小时(增量)
        buffer.put(getHour());
        //12 分钟(增量)
        buffer.put(getMinute());
        //13 重复闹铃(星期一到星期天用每一位表示，0表示关，1表示开，bit0表示星期一,bit1表示星期二,依此类推,0x7f表示每天)
        buffer.put(getRepeat());
        //14 贪睡次数(10表示一直贪睡)
        buffer.put(getSnoozeCount());
        //15 贪睡时长(1-60 分钟)
        buffer.put(getSnoozeLength());
        //16 音量大小
        buffer.put(getVolume());
        //17 亮度大小
        buffer.put(getBrightness());
        //18 香氛速度(1,2,3)
        buffer.put(getAromaSpeed());
        //19 固定为0
        buffer.put((byte) 0);
        //20 音乐来源
        buffer.put(MusicFrom.PELREREX_SINGLE.getValue());
        //21 是否循环 0-不循环
        buffer.put((byte) 0);
        //22-25 音乐id
        buffer.putInt(getMusicId());
        //26 固定为0
        buffer.put((byte) 0);
        //27-30 闹钟定时时间
        buffer.putInt(getTimestamp());

        // The copy runs from array index 0 up to the current position, not from where this call
        // began. If the buffer starts at position 0 with array offset 0, the result is exactly the
        // 31 bytes above. Any bytes the caller put earlier end up in front of them.
        int pos = buffer.position();
        byte[] param = new byte[pos];
        System.arraycopy(buffer.array(), 0, param, 0, pos);
        return param;
    }
}
