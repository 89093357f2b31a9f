/*
 * Callback delivering a device MAC string and its new connection-status byte.
 */
package com.pelrerex.sdk.core.light.interfs;

public interface OnlineStateListener {

	void onlineStateChanged(String deviceMac, byte connectStatus);
}
