/*
 * Carries the device's system settings: the clock format, whether time syncs during an online
 * upgrade, the Bluetooth and PIN switches as byte flags, and the PIN code string.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 系统设置
 */
public class SystemSetting extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * 时间制式 (0: 12小时制 1: 24小时制)
	 */
	private byte timeStyle;

	/**
	 * 在线升级时是否同步时间 (0: 打开 1: 关闭)
	 */
	private byte syncNetTiemSwitch;

	/**
	 * 蓝牙开关 (0: 关闭 1: 开启）
	 */
	private byte bleSwitch;

	/**
	 * PIN 码开关（0：关闭 1：开启）;
	 */
	private byte pinSwitch;

	/**
	 * PIN 码
	 */
	private String pinCode;

	public byte getTimeStyle() {
		return timeStyle;
	}

	public void setTimeStyle(byte timeStyle) {
		this.timeStyle = timeStyle;
	}

	/**
	 * Polarity differs from the other switches: the field's doc gives 0 as on and 1 as off.
	 */
	public byte getSyncNetTiemSwitch() {
		return syncNetTiemSwitch;
	}

	public void setSyncNetTiemSwitch(byte syncNetTiemSwitch) {
		this.syncNetTiemSwitch = syncNetTiemSwitch;
	}

	public byte getBleSwitch() {
		return bleSwitch;
	}

	public void setBleSwitch(byte bleSwitch) {
		this.bleSwitch = bleSwitch;
	}

	public byte getPinSwitch() {
		return pinSwitch;
	}

	public void setPinSwitch(byte pinSwitch) {
		this.pinSwitch = pinSwitch;
	}

	/**
	 * Null until set; no length or digit checks happen here.
	 */
	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

}
