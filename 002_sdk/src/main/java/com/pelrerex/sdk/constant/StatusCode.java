/*
 * Result codes for SDK calls: zero means success, and each kind of failure has its own negative
 * short value.
 */
package com.pelrerex.sdk.constant;

public class StatusCode {

	public final static short SUCCESS = 0;// 成功
	public final static short DISCONNECT = -1;// 设备断开
	public final static short TIMEOUT = -2;// 超时
	public final static short FAIL = -3;// 失败
	public final static short NOT_ENABLE = -4;// 功能不可用
	public final static short PARAMETER_ERROR = -5;// 参数错误

}
