/*
 * Joins connection-state and raw-data callbacks, with getMaster returning the IDeviceManager the
 * callback is tied to.
 */
package com.pelrerex.sdk.interfs;

public interface IDeviceCallback extends IConnectionStateCallback, IDataCallback {

	public IDeviceManager getMaster();
	
}
