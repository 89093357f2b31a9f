/*
 * Holds a device's reply to a scan as decoded fields: a numeric ret, a message string and a nested
 * Info with name, id, address, MAC and version strings. Both classes have only the implicit
 * no-argument constructor and a getter and setter per field, which suits mappers that fill objects
 * by property name.
 */
package com.pelrerex.sdk.core.light.util;

/**
 * The JSON answer of a device to a multicast scan: ret (0 when found), msg and the device info.
 */
public class UDPRespone {
	private int ret;
	private String msg;
	private Info info;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * Static, so it can be created without an outer UDPRespone instance.
	 */
	public static class Info {
		private String devname;
		private String devid;
		private String ip;
		private String mac;
		private String ver;

		public String getDevname() {
			return devname;
		}

		public void setDevname(String devname) {
			this.devname = devname;
		}

		public String getDevid() {
			return devid;
		}

		public void setDevid(String devid) {
			this.devid = devid;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getVer() {
			return ver;
		}

		public void setVer(String ver) {
			this.ver = ver;
		}
	}
}
