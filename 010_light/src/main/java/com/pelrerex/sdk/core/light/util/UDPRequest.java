/*
 * Holds a discovery request: a function name that defaults to "scan" and an optional parameter
 * carrying a device name.
 */
package com.pelrerex.sdk.core.light.util;

public class UDPRequest {
	
	/**
	 * Hyphens are removed, so "AB-12" is stored as "AB12"; the no-argument constructor leaves
	 * param null.
	 */
	public UDPRequest(String devname) {
		param = new Param();
		param.devname=devname.replace("-", "");
	}
	
	public UDPRequest() {
	}
	
	private String func = "scan";
	private Param param;

	public Param getParam() {
		return param;
	}

	public void setParam(Param param) {
		this.param = param;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}
	
	class Param{
		String devname;
	}
	
}
