/*
 * Contract for managing one device: register listeners, connect by address, send operations, query
 * version and info, and disconnect or release. Results carry METHOD_* ids that identify the
 * request they belong to.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;

public interface IDeviceManager {

	/**
	 * Each id takes the next value of CallbackData.TYPE_DEVICE_ID once, when this interface is
	 * initialized. The ids are therefore consecutive in declaration order, and inserting or
	 * reordering a line shifts every later value.
	 */
	static short METHOD_CONNECT = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_LOGIN = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_DEVICE_VERSION_GET = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_DEVICE_INFO_GET = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_UPGRADE = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_UPGRADE_SUMMARY = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_UPGRADE_DETAIL = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_SYNC_TIME = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_DEVICE_OPER = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_BIRTHDAY_SET = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_BIRTHDAY_GET = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_RESTORE_FACTORY_SETTING = CallbackData.TYPE_DEVICE_ID++;
	static short METHOD_SET_MTU = CallbackData.TYPE_DEVICE_ID++;

	void registCallBack(IBaseCallback callBack);

	void unRegistCallBack(IBaseCallback callBack);

	void connectDevice(String bleAddraess, int timeout);
	void connectDevice(String bleAddraess, DeviceType deviceType, int timeout);
	
	/**
	 * Two forms of the same operation: this one reports through the given callback, and the next
	 * returns its CallbackData directly.
	 */
	void deviceOper(byte dataType, byte oper, byte[] value, int timeout, IResultCallback callback);
	
	CallbackData deviceOper(byte dataType, byte oper, byte[] value, int timeout);

	/**
	 * 获取温湿度计，枕头传感器，设备板固件版本
	 * 
	 * @param timeout
	 */
	void getDeviceVersion(int timeout);

	void getDeviceInfo(int timeout);

	String getAddress();

	CONNECTION_STATE getConnectionState();

	boolean isConnected();

	void disconnect();

	void release();

}
