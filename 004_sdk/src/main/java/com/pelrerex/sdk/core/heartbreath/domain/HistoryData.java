/*
 * Groups the three parts of one downloaded session, a Summary, a Detail and an Analysis, as
 * separate references that start null and are filled through setters.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.z400twp.domain.Detail;

/**
 * One downloaded session: summary, records and their analysis.
 */
public class HistoryData extends BaseBean {
	private static final long serialVersionUID = 1L;

	private Summary summary;
	/**
	 * This Detail is the type imported from the z400twp domain package.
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
