package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

/**
 * T is the payload type carried in the CallbackData result. Callers use either form: an app
 * implements the one it takes, and the other hands on to it.
 */
public interface IResultCallback<T> {

	public default void onResultCallback(CallbackData<T> result) {
		onResultCallback(null, result);
	}

	/**
	 * The form that also names the manager the result comes from.
	 */
	public default void onResultCallback(IDeviceManager deviceManager, CallbackData<T> result) {
		onResultCallback(result);
	}
}
