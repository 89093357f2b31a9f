/*
 * Holds the light's clock settings: a timestamp, the timezone as a minute offset from UTC, a
 * season code, and an extra offset in seconds for the minutes a timezone alone cannot express. It
 * also holds a time-style byte. All values are stored as given, with no conversion between them.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 智能灯时间配置和时间信息
 */
public class SPTimeInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    //时间戳
    private int timestamp;
    //时区： 单位分钟，如北京时区则值为60 * 8， 相对于utc的时间偏移
    private int timezone;
    //季节 0x00无季节 0x01春 0x02夏 0x03秋 0x04冬 季节对应的值来自于日升日落数据
    private byte season;
    //季节对应时间的偏移，只用来补充时区无法解决精确到分钟的偏移，单位为s
    private int offset;
    //时间风格
    private byte timeStyle;

    public void setTimeStyle(byte timeStyle) {
        this.timeStyle = timeStyle;
    }

    public byte getTimeStyle() {
        return timeStyle;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * The timestamp is a signed 32-bit int, so it cannot hold values past Integer.MAX_VALUE.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public byte getSeason() {
        return season;
    }

    public void setSeason(byte season) {
        this.season = season;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
