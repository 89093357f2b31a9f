/*
 * Holds the server IP as text and the port. The port is a signed short, so a port above 32767,
 * such as 50000, reads back as -15536 unless masked with & 0xFFFF.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The cloud server address the device connects to.
 */
public class ServerConfig extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String ip;
	private short port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public short getPort() {
		return port;
	}

	public void setPort(short port) {
		this.port = port;
	}

}
