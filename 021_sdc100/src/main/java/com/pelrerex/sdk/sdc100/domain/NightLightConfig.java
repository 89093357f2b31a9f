/*
 * Holds two one-byte on/off settings, one for the off-bed light and one for the bed-bottom light,
 * with no validation in the setters.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class NightLightConfig extends BaseBean {

	private static final long serialVersionUID = 1L;

	private byte offBedLightOnOff;
	private byte bedBottomLightOnOff;

	public byte getOffBedLightOnOff() {
		return offBedLightOnOff;
	}

	public void setOffBedLightOnOff(byte offBedLightOnOff) {
		this.offBedLightOnOff = offBedLightOnOff;
	}

	public byte getBedBottomLightOnOff() {
		return bedBottomLightOnOff;
	}

	public void setBedBottomLightOnOff(byte bedBottomLightOnOff) {
		this.bedBottomLightOnOff = bedBottomLightOnOff;
	}

}
