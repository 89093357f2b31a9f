package com.pelrerex.sdk.wificonfig;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The mobile-network access point a device uses: APN name, user name and password.
 */
public class APNBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * All three start null, and the setters take null or empty values unchanged; an APN without
	 * user name or password is allowed here.
	 */
	private String apn;
	private String username;
	private String password;

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
