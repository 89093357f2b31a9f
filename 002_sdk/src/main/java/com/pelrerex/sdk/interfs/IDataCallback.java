/*
 * Single-method receiver for a raw byte array.
 */
package com.pelrerex.sdk.interfs;

public interface IDataCallback {

	void handleData(byte[] data);
}
