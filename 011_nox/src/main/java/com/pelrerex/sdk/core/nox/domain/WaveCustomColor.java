/*
 * Pairs a colour slot ID with the SPLight colour stored in it and a flag saying whether the slot
 * is in use.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

public class WaveCustomColor extends BaseBean {
	private static final long serialVersionUID = 1L;
	private byte colorId;
	private SPLight light;
	private byte valid;//是否有效 0无效, 非0有效

	public byte getColorId() {
		return colorId;
	}

	public void setColorId(byte colorId) {
		this.colorId = colorId;
	}

	public SPLight getLight() {
		return light;
	}

	public void setLight(SPLight light) {
		this.light = light;
	}

	/**
	 * Test against zero rather than 1, since every non-zero value counts as valid.
	 */
	public byte getValid() {
		return valid;
	}

	public void setValid(byte valid) {
		this.valid = valid;
	}

	@Override
	public String toString() {
		return "WaveCustomColor [colorId=" + colorId + ", light=" + light + ", valid=" + valid + "]";
	}

}
