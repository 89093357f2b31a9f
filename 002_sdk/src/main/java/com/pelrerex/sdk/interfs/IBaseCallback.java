/*
 * Joins connection-state and result callbacks so one listener receives both.
 */
package com.pelrerex.sdk.interfs;

public interface IBaseCallback extends IConnectionStateCallback, IResultCallback {

}
