package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * A light colour: red, green, blue and white levels, one byte each.
 */
public class SPLight extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Each level is a signed byte: 255 is stored as -1, so mask with 0xFF to get 0..255.
	 */
	private byte r;
	private byte g;
	private byte b;
	private byte w;

	public byte getR() {
		return r;
	}

	public void setR(byte r) {
		this.r = r;
	}

	public byte getG() {
		return g;
	}

	public void setG(byte g) {
		this.g = g;
	}

	public byte getB() {
		return b;
	}

	public void setB(byte b) {
		this.b = b;
	}

	public byte getW() {
		return w;
	}

	public void setW(byte w) {
		this.w = w;
	}
}
