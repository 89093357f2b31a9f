package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One state the pillow pushes: its type and value.
 */
public class DeviceState extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Both are signed bytes; mask with 0xFF for wire values above 127.
	 */
	private byte type;
	private byte value;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getValue() {
		return value;
	}

	public void setValue(byte value) {
		this.value = value;
	}
}
