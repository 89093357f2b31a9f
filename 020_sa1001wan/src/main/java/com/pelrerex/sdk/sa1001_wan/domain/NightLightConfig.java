/*
 * Holds the night-light settings: an on flag, a brightness, the light parameters as an SPLight, a
 * start hour and minute, and a duration. It only stores values. Nothing here checks ranges or
 * converts units.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

public class NightLightConfig extends BaseBean {
    private static final long serialVersionUID = 1L;

    private boolean enable;
    private byte brightness;
    /**
     * Stays null until setLight is called. Readers of getLight must allow for that.
     */
    private SPLight light;
    private byte startHour;
    private byte startMinute;
    /**
     * This is a short, unlike the byte-sized start time, so it can hold up to 32767. The unit is
     * not stated here.
     */
    private short duration;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public byte getBrightness() {
        return brightness;
    }

    public void setBrightness(byte brightness) {
        this.brightness = brightness;
    }

    public SPLight getLight() {
        return light;
    }

    public void setLight(SPLight light) {
        this.light = light;
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public byte getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(byte startMinute) {
        this.startMinute = startMinute;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }
}
