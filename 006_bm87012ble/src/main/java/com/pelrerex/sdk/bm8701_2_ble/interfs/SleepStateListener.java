package com.pelrerex.sdk.bm8701_2_ble.interfs;

import com.pelrerex.sdk.bm8701_2_ble.domain.SleepState;
import com.pelrerex.sdk.interfs.IDeviceManager;

/**睡眠状态监听器*/
public interface SleepStateListener {
    /**睡眠状态回调*/
    void onSleepStateChanged(IDeviceManager manager, SleepState sleepState);
}
