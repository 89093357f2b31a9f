package com.pelrerex.sdk.bm8701_2_ble.interfs;

import com.pelrerex.sdk.bm8701_2_ble.domain.SensorState;
import com.pelrerex.sdk.interfs.IDeviceManager;

/**传感器状态监听*/
public interface SensorStateListener {
    /**传感器状态回调*/
    void onSensorStateChanged(IDeviceManager manager, SensorState sensorState);
}
