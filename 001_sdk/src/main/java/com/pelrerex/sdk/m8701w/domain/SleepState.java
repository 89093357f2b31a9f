/*
 * Holds four byte flags describing a sleep state: asleep, woken, out of bed and sat up. Each flag
 * is read and written through a plain getter and setter with no checks, so any byte value is kept
 * exactly as given.
 */
package com.pelrerex.sdk.m8701w.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 睡眠状态
 *
 */
public class SleepState extends BaseBean {

    private static final long serialVersionUID = 1L;

    private byte asleepFlag;

    private byte wakeupFlag;

    private byte outOfBedFlag;

    private byte situpFlag;

    public byte getAsleepFlag() {
        return asleepFlag;
    }

    public void setAsleepFlag(byte asleepFlag) {
        this.asleepFlag = asleepFlag;
    }

    public byte getWakeupFlag() {
        return wakeupFlag;
    }

    public void setWakeupFlag(byte wakeupFlag) {
        this.wakeupFlag = wakeupFlag;
    }

    public byte getOutOfBedFlag() {
        return outOfBedFlag;
    }

    public void setOutOfBedFlag(byte outOfBedFlag) {
        this.outOfBedFlag = outOfBedFlag;
    }

    public byte getSitupFlag() {
        return situpFlag;
    }

    public void setSitupFlag(byte situpFlag) {
        this.situpFlag = situpFlag;
    }

    @Override
    public String toString() {
        // The label reads SleepStatus rather than the class name, so log searches must use that
        // text, and the flags print as signed decimal bytes.
        return "SleepStatus [asleepFlag=" + asleepFlag + ", wakeupFlag=" + wakeupFlag + ", outOfBedFlag=" + outOfBedFlag + ", situpFlag=" + situpFlag + "]";
    }

}
