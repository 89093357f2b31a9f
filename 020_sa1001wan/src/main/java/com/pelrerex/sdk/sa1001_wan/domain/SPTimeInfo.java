/*
 * Holds device time data: a timestamp, a timezone, a season byte, an offset and a time style. It
 * only stores values.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class SPTimeInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * All five fields start at zero until set. Nothing here checks ranges or converts units.
     */
    private int timestamp;
    private int timezone;
    private byte season;
    private int offset;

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
