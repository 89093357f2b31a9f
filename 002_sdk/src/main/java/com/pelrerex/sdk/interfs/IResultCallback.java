package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

/**
 * T is the payload type carried in the CallbackData result.
 */
public interface IResultCallback<T> {

	public void onResultCallback(CallbackData<T> result);
}
