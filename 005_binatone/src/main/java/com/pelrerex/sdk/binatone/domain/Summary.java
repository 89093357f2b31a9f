/*
 * Describes a recorded session by its record count and start time, both of which AnalysisUtil
 * passes to the sleep algorithm.
 */
package com.pelrerex.sdk.binatone.domain;

import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.util.StringUtil;

import java.util.Date;

public class Summary extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	
	private int recordCount;
	
	/**
	 * Seconds since the epoch; toString multiplies by 1000L so the product is a long, e.g.
	 * 1500000000 becomes 1500000000000 ms without int overflow.
	 */
	private int startTime;

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

    @Override
    public String toString() {
        return "Summary{" +
                "recordCount=" + recordCount +
                ", startTime=" + startTime +
                ", date=" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L)) +
                '}';
    }
}
