/*
 * Wraps a list of HistoryData records; getHistory returns the held list itself, null when unset.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.List;

public class HistoryDataList extends BaseBean {
	private static final long serialVersionUID = 1L;
	private List<HistoryData> history;

	public List<HistoryData> getHistory() {
		return history;
	}
}
