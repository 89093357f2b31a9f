/*
 * Holds one daily aroma-diffuser timer. Gson maps it to JSON names such as aromatherapyId, week
 * and timeRange, and reads isOpen through BooleanTypeAdapter. fillbuffer writes the timer as a
 * 15-byte binary record. A new instance starts from the defaults in init. equals and hashCode
 * compare the settings only, so the timer's id has no effect on equality.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.sa1001_wan.constants.AromaSpeed;
import com.pelrerex.sdk.sa1001_wan.util.BooleanTypeAdapter;

import java.nio.ByteBuffer;

/**
 * 香薰定时器
 */
public class AromaTimer extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * 定时器id
     */
    @SerializedName("aromatherapyId")
    private long seqId;
    /**
     * 是否开启定时器
     */
    @SerializedName("aromatherapyFlag")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean isOpen;
    /**
     * 定时开启时间点（24小时制，整点）
     */
    @SerializedName("hour")
    private byte startHour;
    /**
     * 定时开启时间点（0,15,30,45四个值）
     */
    @SerializedName("min")
    private byte startMin;
    /**
     * 重复设置，定义时间点是星期几的循环，比如2的话表示星期二，重复时间第0到第6位对应周一到周日，二进制转十进制：01111111:127，最低位为周一到最高位为周日，同时为多个值的话则二进制和转10进制
     */
    @SerializedName("week")
    private byte repeat;
    /**
     * 执行时长，开启香薰持续的时间，单位分钟，最大1800,30小时
     */
    @SerializedName("timeRange")
    private short continueTime;
    /**
     * 香薰速度（1，2，3）
     */
    @SerializedName("rate")
    private byte aromaSpeed;

    /**
     * Gson uses this no-argument constructor, so any field missing from the JSON keeps the default
     * that init gives it.
     */
    public AromaTimer() {
        init();
    }

    /**
     * Resets every field except seqId. The defaults are: on, starting at 21:00, repeat 127 (binary
     * 1111111, all seven days), 90 minutes and common speed. Calling it on an existing timer
     * discards its settings but keeps its id.
     */
    public void init() {
        isOpen = true;
        startHour = 21;
        startMin = 0;
        repeat = 127;
        continueTime = 90;
        aromaSpeed = AromaSpeed.COMMON.getValue();
    }

    /**
     * Appends 8+1+1+1+1+2+1 = 15 bytes at the current position and advances it. Unlike AromaAlarm,
     * it returns nothing and makes no copy. continueTime goes out as a two-byte short in the
     * buffer's byte order. BufferOverflowException is thrown when fewer than 15 bytes remain.
     */
    public void fillbuffer(ByteBuffer buffer) {
        buffer.putLong(seqId);
        buffer.put((byte) (isOpen ? 1 : 0));
        buffer.put(startHour);
        buffer.put(startMin);
        buffer.put(repeat);
        buffer.putShort(continueTime);
        buffer.put(aromaSpeed);
    }

    /**
     * seqId is left out, so two timers with the same settings and different ids compare equal.
     * hashCode uses the same fields to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, a subclass instance never equals an AromaTimer, even
        // when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        AromaTimer that = (AromaTimer) o;

        if (isOpen != that.isOpen) return false;
        if (startHour != that.startHour) return false;
        if (startMin != that.startMin) return false;
        if (repeat != that.repeat) return false;
        if (continueTime != that.continueTime) return false;
        return aromaSpeed == that.aromaSpeed;
    }

    @Override
    public int hashCode() {
        // Byte fields are widened with sign before mixing. With the defaults the running value
        // goes 1, then 31*1+21=52, then 31*52+0=1612, then 31*1612+127=50099, then
        // 31*50099+90=1553159. The speed is mixed in last.
        int result = (isOpen ? 1 : 0);
        result = 31 * result + startHour;
        result = 31 * result + startMin;
        result = 31 * result + repeat;
        result = 31 * result + continueTime;
        result = 31 * result + aromaSpeed;
        return result;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public byte getStartMin() {
        return startMin;
    }

    public void setStartMin(byte startMin) {
        this.startMin = startMin;
    }

    public byte getRepeat() {
        return repeat;
    }

    public void setRepeat(byte repeat) {
        this.repeat = repeat;
    }

    public short getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(short continueTime) {
        this.continueTime = continueTime;
    }

    public byte getAromaSpeed() {
        return aromaSpeed;
    }

    public void setAromaSpeed(byte aromaSpeed) {
        this.aromaSpeed = aromaSpeed;
    }
}
