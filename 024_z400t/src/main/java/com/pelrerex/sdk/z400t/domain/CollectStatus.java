package com.pelrerex.sdk.z400t.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Collection status: 1 while collecting, and the time the collection started.
 */
public class CollectStatus extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Compare with 1 exactly; the class does not limit status to 0 and 1.
	 */
	private int status;
	private int timestamp;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
