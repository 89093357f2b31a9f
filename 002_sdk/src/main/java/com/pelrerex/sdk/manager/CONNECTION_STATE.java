/*
 * Connection states, each tied to a fixed byte value.
 */
package com.pelrerex.sdk.manager;

public enum CONNECTION_STATE {
	CONNECTED((byte) 0),// 已连接
	CONNECTING((byte) 1),// 连接中
	DISCONNECT((byte) 2);// 断开

	private byte value;

	public byte getValue() {
		return value;
	}

	CONNECTION_STATE(byte v) {
		value = v;
	}
}
