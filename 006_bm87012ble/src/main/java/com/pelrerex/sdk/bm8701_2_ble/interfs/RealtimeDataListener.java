package com.pelrerex.sdk.bm8701_2_ble.interfs;

import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeData;
import com.pelrerex.sdk.interfs.IDeviceManager;

/**实时数据监听*/
public interface RealtimeDataListener {
    /**实时数据回调*/
    void onRealtimeData(IDeviceManager manager, RealtimeData realtimeData);
}
