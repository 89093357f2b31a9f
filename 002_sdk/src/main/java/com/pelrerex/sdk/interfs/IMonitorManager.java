/*
 * Contract for monitoring work on a connected device: login, starting and stopping collection,
 * opening and closing real-time and raw data views, and reading the battery level. Most actions
 * come in pairs. One form takes a timeout and returns nothing, so its outcome must come back
 * through a callback. The Syn form takes no arguments and returns a boolean instead.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

public interface IMonitorManager {

	/**
	 * These ids come from CallbackData.TYPE_MONITOR_ID, a separate counter from the device-manager
	 * ids. Each line takes the next value in declaration order when the interface is initialized,
	 * so adding or moving a line renumbers everything after it.
	 */
	static short METHOD_AUTO_START_SET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_AUTO_START_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_SLEEP_STATUS = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_COLLECT_STATUS = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_COLLECT_START = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_COLLECT_STOP = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_REALTIME_DATA_OPEN = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_REALTIME_DATA_CLOSE = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_REALTIME_DATA = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_ELECTR_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_RAW_DATA_OPEN = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_RAW_DATA_CLOSE = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_RAW_DATA = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_WARNNING_LOW_ELECTR_CLOSE = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_SYNC_DATA = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_QUERY_SUMMARY = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_QUERY_DETAIL = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_ENVIRONMENT_DATA_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_ALARM_SET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_ALARM_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_CLOCK_SET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_CLOCK_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_BP_ALARM_SET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_BP_ALARM_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_OUT_OF_BED_ALARM_SET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_OUT_OF_BED_ALARM_GET = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_DEVICE_STATUS_POST = CallbackData.TYPE_MONITOR_ID++;
	static short METHOD_EXCEPTION_STATE = CallbackData.TYPE_MONITOR_ID++;
	
	void login(String deviceId, int userId, int deviceType, int timeout);

	void collectStatusGet(int timeOut);

	void collectStart(int timeout);
	
	/**
	 * Returns the outcome as a boolean instead of delivering it to a callback.
	 */
	boolean collectStartSyn();

	void collectStop(int timeOut);
	
	boolean collectStopSyn();

	void realDataView(int timeOut);
	
	boolean realDataViewSyn();

	void realDataStopView(int timeOut);
	
	boolean realDataStopViewSyn();

	/**
	 * Opens the raw data stream; stopSeeRawData closes it.
	 */
	void startSeeRawData(int timeout);

	void stopSeeRawData(int timeout);

	void electrGet(int timeout);

}
