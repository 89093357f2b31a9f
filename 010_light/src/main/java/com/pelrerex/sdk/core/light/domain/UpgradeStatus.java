/*
 * Holds one firmware-upgrade report for a device: its id and type, the upgrade state code, the
 * target version and the progress. Each field is stored and returned without checks.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 
 * 固件升级状态
 *
 */
public class UpgradeStatus extends BaseBean {
	private static final long serialVersionUID = 1L;
    //设备id
    private String deviceId;
    //设备类型
    private short deviceType;
	//升级状态,{@link IConstants#UPGRADE_STATUS_PREPARE}、{@link IConstants#UPGRADE_STATUS_IGNORE}、{@link IConstants#UPGRADE_STATUS_ING}、{@link IConstants#UPGRADE_STATUS_FINISH}
    private byte state;
    //升级的版本号
    private short versionCode;
    //升级进度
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
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	/**
	 * The version is a signed short, so codes above 32767 read back negative.
	 */
	public short getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(short versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * Progress is a signed byte, so any value above 127 reads back negative; mask it with & 0xFF
	 * for 0–255.
	 */
	public byte getProgress() {
		return progress;
	}
	public void setProgress(byte progress) {
		this.progress = progress;
	}
}
