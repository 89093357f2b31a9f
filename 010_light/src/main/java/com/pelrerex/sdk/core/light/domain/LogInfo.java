package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * The device log read line by line, and whether reading has ended.
 */
public class LogInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to false, so a bean that was never set reads as still reading.
	 */
	private boolean finished;
	private String log;

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
