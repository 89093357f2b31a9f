/*
 * Reports a device's upgrade progress. It holds the device id and type, a state code, a version
 * code and a progress percentage, and only stores values.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 雾化升级状态
 */
public class UpgradeStatus extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备类型
     */
    private short deviceType;
    /**
     * 升级状态，1-升级中，2-升级完成，3-升级失败
     */
    private byte state;
    /**
     * 版本号
     */
    private short versionCode;
    /**
     * 升级进度百分百,0-100
     */
    private byte progress;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The state is a raw byte with no enum, so values other than the documented 1, 2 and 3 pass
     * through unchanged.
     */
    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public short getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(short versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The range 0 to 100 fits a signed byte, so no value in that range turns negative.
     */
    public byte getProgress() {
        return progress;
    }

    public void setProgress(byte progress) {
        this.progress = progress;
    }
}
