package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Server answer: status 0 is success, otherwise msg tells why.
 */
public class ResponseData<T> extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int status;
	private String msg;
	private T data;

	public boolean isSuccess() {
		// Only status 0 counts as success; any other value, negative too, is a failure.
		return status == 0;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
