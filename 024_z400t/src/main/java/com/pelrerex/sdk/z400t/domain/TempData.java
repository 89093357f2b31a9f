/*
 * Holds one temperature and humidity pair. Each is stored as a signed byte, so only values from
 * -128 to 127 fit.
 */
package com.pelrerex.sdk.z400t.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class TempData extends BaseBean {
	private static final long serialVersionUID = 1L;
	private byte temp;
	private byte humidity;
	public byte getTemp() {
		return temp;
	}
	public void setTemp(byte temp) {
		this.temp = temp;
	}
	public byte getHumidity() {
		return humidity;
	}
	public void setHumidity(byte humidity) {
		this.humidity = humidity;
	}
	
}
