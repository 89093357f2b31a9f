/*
 * Receives a history record along with the device manager that delivered it, one record per call.
 */
package com.pelrerex.sdk.bm8701_2_ble.interfs;

import com.pelrerex.sdk.bm8701_2_ble.domain.HistoryData;
import com.pelrerex.sdk.interfs.IDeviceManager;

/**历史数据监听*/
public interface HistoryDataListener{
    void onHistoryData(IDeviceManager manager, HistoryData historyData);
}
