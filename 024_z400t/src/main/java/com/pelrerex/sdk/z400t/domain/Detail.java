package com.pelrerex.sdk.z400t.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The records of one stored session: the four raw columns, temperature and humidity, and the rate and status series the analysis keeps.
 */
public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int[] data1;
	private int[] data2;
	private int[] data3;
	private int[] data4;
	private int[] temp;
	private int[] humidity;
	private int[] breathRate;
	private int[] heartRate;
	private int[] status;
	private int[] statusValue;

	public int[] getData1() {
		return data1;
	}

	public void setData1(int[] data1) {
		this.data1 = data1;
	}

	public int[] getData2() {
		return data2;
	}

	public void setData2(int[] data2) {
		this.data2 = data2;
	}

	public int[] getData3() {
		return data3;
	}

	public void setData3(int[] data3) {
		this.data3 = data3;
	}

	public int[] getData4() {
		return data4;
	}

	public void setData4(int[] data4) {
		this.data4 = data4;
	}

	public int[] getTemp() {
		return temp;
	}

	public void setTemp(int[] temp) {
		this.temp = temp;
	}

	public int[] getHumidity() {
		return humidity;
	}

	public void setHumidity(int[] humidity) {
		this.humidity = humidity;
	}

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
}
