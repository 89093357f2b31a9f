/*
 * Bundles one Analysis, Detail and Summary with a dataStatus int; the parts are held by reference
 * and any may be null.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class HistoryData extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts at 1, not 0, so an object never given a status still reads 1.
	 */
	private int dataStatus = 1;
	
	private Analysis analy;

	private Detail detail;

	private Summary summ;

	public int getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(int dataStatus) {
		this.dataStatus = dataStatus;
	}

	public Analysis getAnaly() {
		return analy;
	}

	public Detail getDetail() {
		return detail;
	}

	public Summary getSummary() {
		return summ;
	}

	public void setAnaly(Analysis analy) {
		this.analy = analy;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public void setSummary(Summary summ) {
		this.summ = summ;
	}

	/**
	 * Begins with DataBean rather than the class name and omits dataStatus; each part prints
	 * through its own toString, or as null.
	 */
	@Override
	public String toString() {
		return "DataBean{" +
				"analy=" + analy +
				", detail=" + detail +
				", summ=" + summ +
				'}';
	}
}
