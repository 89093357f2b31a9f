package com.pelrerex.sdk.binatone.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One day of history: its summary, the per-minute detail and the analysis of both.
 */
public class HistoryData extends BaseBean {

	private static final long serialVersionUID = 1L;

	private Summary summary;
	/**
	 * This Detail is the binatone type in this package, unlike the heart/breath HistoryData, which
	 * holds the z400twp Detail.
	 */
	private Detail detail;
	private Analysis analysis;

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}
}
