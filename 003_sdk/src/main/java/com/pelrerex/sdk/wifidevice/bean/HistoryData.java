/*
 * Groups one sleep record's Summary, Detail and Analysis as three separate objects; each getter
 * returns the held reference, null when unset.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One sleep record: its summary, detail and analysis.
 */
public class HistoryData extends BaseBean {
	private static final long serialVersionUID = 1L;
	private Summary summary;
	private Detail detail;
	private Analysis analysis;

	public Summary getSummary() {
		return summary;
	}

	public Detail getDetail() {
		return detail;
	}

	public Analysis getAnalysis() {
		return analysis;
	}
}
