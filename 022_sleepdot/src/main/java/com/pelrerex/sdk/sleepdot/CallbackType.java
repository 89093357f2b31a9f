/*
 * Constant tags that the sleep-device manager stamps on each CallbackData with setCallbackType
 * before handing it to dataCallback. A listener can tell from the tag which request, or which
 * unsolicited sleep-state push (SLEEP_STATE_POST), a result belongs to.
 */
package com.pelrerex.sdk.sleepdot;

public interface CallbackType {
	String CONNECT_DEVICE = "connect_device";  
	String LOGIN_DEVICE = "login_device"; 
	
	String DEVICE_VERSION_GET = "device_version_get"; 
	String DEVICE_INFO = "device_info"; 
	String ELECTR_GET = "electr_get";
	String AUTO_START_SET = "auto_start_set";
	String AUTO_START_GET = "auto_start_get";
	
	String COLLECT_STOP = "collect_stop";
	String COLLECT_STATUS_GET = "collect_status_get";
	String DOWNLOAD_HISTORY_DATA = "download_history_data";
	String DEVICE_OPER = "device_oper";

	String SLEEP_STATE_GET = "sleep_state_get";
	String SLEEP_STATE_POST = "sleep_state_post";
	
	String DEVICE_UPGRADE = "device_upgrade";
	String DEVICE_UPGRADE_SUMMARY = "upgrade_summary";
	String DEVICE_UPGRADE_DETAIL = "upgrade_detail";
	
}
