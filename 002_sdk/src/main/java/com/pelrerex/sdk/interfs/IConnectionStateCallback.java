/*
 * Told when a device manager's connection state changes, and receives that manager so one listener
 * can serve several.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

public interface IConnectionStateCallback {
	/**
	 * 连接状态变化
	 * 
	 * @param deviceManager
	 * @param connectionState
	 */
	public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE connectionState);
}
