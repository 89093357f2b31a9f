package com.pelrerex.sdk.sa1001_wan.interfs;

/**
 * 设备在线状态回调
 * 
 */
public interface OnlineStateListener {
	/**
	 * 设备在线状态发生改变
	 * @param deviceId 设备ID，实际为MAC
	 * @param onlineState 在线状态
	 */
	void onlineStateChanged(String deviceId, byte onlineState);
}
