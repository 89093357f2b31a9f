package com.pelrerex.sdk.bm8701_2_ble.interfs;

import com.pelrerex.sdk.bm8701_2_ble.domain.CollectStatus;
import com.pelrerex.sdk.interfs.IDeviceManager;

/**采集状态监听*/
public interface CollectStatusListener {
    /**采集状态回调*/
    void onCollectStatusChanged(IDeviceManager manager, CollectStatus status);
}
