/*
 * Holds one alarm setting, an on flag, a start hour and minute and a duration, as plain fields
 * with getters and setters.
 */
package com.pelrerex.sdk.binatone.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * A breath-pause or out-of-bed alarm: on or off, start time and duration.
 */
public class AlarmConfig extends BaseBean {

	private static final long serialVersionUID = 1L;

	private boolean enable;
	/**
	 * Hour and minute are plain ints, and nothing here limits them to a clock range.
	 */
	private int hour;
	private int minute;
	private int duration;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
