/*
 * Holds a collection state byte and a start time int. toString prints both, for example
 * "CollectState [state=1, startTime=0]".
 */
package com.pelrerex.sdk.z400twp.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * A device's collection state and when the collection started.
 */
public class CollectState extends BaseBean {
	private static final long serialVersionUID = 1L;

	private byte state;
	private int startTime;

	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		// state prints as a signed number, so a raw byte of 200 shows as -56.
		return "CollectState [state=" + state + ", startTime=" + startTime + "]";
	}
}
