/*
 * Groups the three parts of one history record into a single object: the statistics, the sleep
 * detail and the record's basic information. Each part is set and read on its own, and any part
 * that is never set stays null.
 */
package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class HistoryData extends BaseBean {
    private static final long serialVersionUID = 1L;

	/**
	 * 统计信息
	 */
	private Analysis analysis;
	/**
	 * 睡眠细节
	 */
	private Detail detail;

	/**
	 * 数据的基本信息
	 */
	private Summary summary;

	/**
	 * @return the analysis
	 */
	public Analysis getAnalysis() {
		return analysis;
	}

	public Detail getDetail(){
		return detail;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public void setAnalysis(Analysis analy){
		this.analysis = analy;
	}
	public void setDetail(Detail detail){
		this.detail = detail;
	}
	public Summary getSummary(){
		return summary;
	}
	public void setSummary(Summary summary){
		this.summary = summary;
	}
	/**
	 * Joins each part's own toString text; a part that was never set prints as null.
	 */
	@Override
	public String toString() {
		return "DataBean{" +
				"analy=" + analysis +
				", detail=" + detail +
				", summ=" + summary +
				'}';
	}
}
