/*
 * Callback through which real-time data is delivered along with an IDeviceManager.
 */
package com.pelrerex.sdk.binatone.interfs;

import com.pelrerex.sdk.binatone.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IDeviceManager;

public interface RealtimeDataListener {
	
	/**
	 * 实时数据回调
	 * @param manager 
	 * @param realData
	 */
	public void onRealtimeData(IDeviceManager manager, RealTimeData realData);

}
