/*
 * A serializable holder for six int-array series: breath rate, heart rate, status, status value,
 * humidity and temperature. It is read and written through plain getters and setters, with no
 * checks or derived values.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Setters keep the caller's array and getters hand back the same reference, so changing an
	 * array after a set or get changes the state held here; each field stays null until set.
	 */
	private int[] breathRate;
	private int[] heartRate;
	private int[] status;
	private int[] statusValue;
	private int[] eHumidity;
	private int[] eTemp;
	public int[] getBreathRate() {
		return breathRate;
	}
	public void setBreathRate(int[] breathRate) {
		this.breathRate = breathRate;
	}
	public int[] getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}
	public int[] getStatus() {
		return status;
	}
	public void setStatus(int[] status) {
		this.status = status;
	}
	public int[] getStatusValue() {
		return statusValue;
	}
	public void setStatusValue(int[] statusValue) {
		this.statusValue = statusValue;
	}
	/**
	 * The accessor names drop the e prefix: getHumidity/setHumidity use eHumidity and
	 * getTemp/setTemp use eTemp, so tools that work on field names see the e-prefixed names.
	 */
	public int[] getHumidity() {
		return eHumidity;
	}
	public void setHumidity(int[] eHumidity) {
		this.eHumidity = eHumidity;
	}
	public int[] getTemp() {
		return eTemp;
	}
	public void setTemp(int[] eTemp) {
		this.eTemp = eTemp;
	}
	
}
