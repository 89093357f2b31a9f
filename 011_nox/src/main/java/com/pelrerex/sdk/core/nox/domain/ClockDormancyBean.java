/*
 * Plain holder of the clock dormancy window as five ints. The setters do no range or order checks,
 * so an end before the start, or a negative minute, is stored as given.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The clock's dormancy window as the app sets and reads it: on/off flag, start and end time.
 */
public class ClockDormancyBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int flag;
	private int startHour;
	private int startMin;
	/**
	 * Start and end are each split into separate hour and minute fields, so comparing two times
	 * means combining both parts of each.
	 */
	private int endHour;
	private int endMin;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMin() {
		return endMin;
	}

	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
}
