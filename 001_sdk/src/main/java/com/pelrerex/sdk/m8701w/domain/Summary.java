/*
 * Carries the summary of one sleep record: start and end times, data step and record count, stop
 * mode, timezone, algorithm and firmware version strings, device type and the ahiFlag boolean.
 * Every field is set and read through plain accessors with no validation or cross-checks, so a
 * start time later than the end time, or a negative count, is stored unchanged.
 */
package com.pelrerex.sdk.m8701w.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {

    private static final long serialVersionUID = 1L;

    private boolean ahiFlag;
    /**
     * 睡眠开始时间
     */
    private int startTime;

    /**
     * 睡眠结束时间
     */
    private int endTime;

    /**
     * 数据时间间隔
     */
    private int timeStep;

    /**
     * Count of records. Nothing here derives it from, or checks it against, the span from
     * startTime to endTime divided by timeStep.
     */
    private int recordCount;

    /**
     * 停止监测模式
     */
    private int stopMode;

    /**
     * 时区
     */
    private int timezone;

    /**
     * 算法版本名称
     */
    private String arithmeticVer;

    /**
     * 固件版本
     */
    private String firmwareVers;

    /**
     * 设备类型
     */
    private short deviceType;

    /**
     * ahiFlag uses the boolean is-prefix accessor, so bean tools see it as the property ahiFlag.
     */
    public boolean isAhiFlag() {
        return ahiFlag;
    }

    public void setAhiFlag(boolean ahiFlag) {
        this.ahiFlag = ahiFlag;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getTimeStep() {
        return timeStep;
    }

    /**
     * The parameter is named sampleInterval but is stored in timeStep, the data time interval
     * field.
     */
    public void setTimeStep(int sampleInterval) {
        this.timeStep = sampleInterval;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStopMode() {
        return stopMode;
    }

    public void setStopMode(int stopMode) {
        this.stopMode = stopMode;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public String getArithmeticVer() {
        return arithmeticVer;
    }

    public void setArithmeticVer(String arithmeticVer) {
        this.arithmeticVer = arithmeticVer;
    }

    public String getFirmwareVers() {
        return firmwareVers;
    }

    public void setFirmwareVers(String firmwareVers) {
        this.firmwareVers = firmwareVers;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

}
