/*
 * Callback contract for connection-state changes and received raw bytes.
 */
package com.pelrerex.sdk.manager.socket;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

public interface SocketListener {
	void onSocketStateChange(CONNECTION_STATE state);
	void handleData(byte[] data);
}
