/*
 * Integer status codes naming how an operation ended, from 0 for success through 5 for a parameter
 * error.
 */
package com.pelrerex.sdk.util;

public class StatusCode {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILED = 1;
	public static final int STATUS_TIMEOUT = 2;
	public static final int STATUS_DISCONNECT = 3;
	public static final int STATUS_BLUETOOTH_NOT_OPEN = 4;
	public static final int STATUS_PARAMETER_ERROR = 5;
}
