/*
 * Holds a birthday as three separate ints, year, month and day, with plain accessors and no date
 * validation.
 */
package com.pelrerex.sdk.binatone.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The user's birthday as stored on the device.
 */
public class Birthday extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int year;
	/**
	 * Nothing here fixes whether months count from 0 or 1; any int is stored.
	 */
	private int month;
	private int day;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
