/*
 * Defines the string tags that SDC100BleManager stores on each CallbackData through
 * setCallbackType before passing it to dataCallback. Listeners read the tag to tell which request
 * or device notification a result belongs to. For example, a reply to getDeviceInfo carries
 * DEVICE_INFO, and a decoded realtime upload carries REALTIME_DATA. Constants in an interface are
 * implicitly public static final, so callers can use them as CallbackType.X without an instance.
 */
package com.pelrerex.sdk.sdc100;

/**
 * Only constants are declared here, so nothing implements or extends this interface.
 */
public interface CallbackType {


	/**
	 * Each value is a distinct lowercase string, so a tag names exactly one operation. Any new
	 * constant must also get a value no other constant uses.
	 */
	public static final String LOGIN_SERVER = "login_server";
	// 设备列表
	public static final String DEVICE_LIST = "device_list";
	// 设备绑定
	public static final String DEVICE_BIND = "device_bind";
	// 设备解绑
	public static final String DEVICE_UNBIND = "device_unbind";
	// 睡眠报告
	public static final String SLEEP_REPORT = "sleep_report";

	// 设备通过WIFI连接设备或者重新连接上设备
	public static final String CONNECT_DEVICE = "connect_device";
	// 查询设备信息
	public static final String DEVICE_INFO = "device_info";

	// 床控制
	public static final String BED_CONTROL = "bed_control";
	// 智能止鼾设置
	public static final String STOP_SNORE_SET = "stop_snore_set";
	// 智能止鼾查询
	public static final String STOP_SNORE_GET = "stop_snore_get";
	// 塌控灯设置
	public static final String BED_BOTTOM_LIGHT_SET = "bed_bottom_light_set";
	// 夜间灯光设置
	public static final String NIGHT_LIGHT_SET = "night_light_set";
	// 夜间灯光查询
	public static final String NIGHT_LIGHT_GET = "night_light_get";
	// 设备工作状态查询
	public static final String WORK_STATUS_GET = "work_status_get";
	// 设置WiFi名称与密码
	public static final String WIFI_CONFIG_SET = "wifi_config_set";
	// 查询WiFi名称
	public static final String WIFI_CONFIG_GET = "wifi_config_get";
	// 服务器配置设定
	public static final String SERVER_CONFIG_SET = "server_config_set";
	// 服务器配置查询
	public static final String SERVER_CONFIG_GET = "server_config_get";

	// 实时数据
	public static final String REALTIME_DATA = "realtime_data";
	// 通知监测开始
	public static final String REALTIME_DATA_START = "realtime_data_start";
	// 通知监测结束
	public static final String REALTIME_DATA_STOP = "realtime_data_stop";
	// 通知设备在线或离线
	public static final String ONLINE_STATE_GET = "online_state_get";
	// 查询设备是否正在监测
	public static final String COLLECT_STATE_GET= "collect_state_get";
	// 通知采集过程被停止
	public static final String COLLECT_STOP = "collect_stop";
	// 通知睡眠状态数据
	public static final String SLEEP_STATE_GET = "sleep_state_get";
	// 设备升级
	public static final String DEVICE_UPGRADE = "device_upgrade";
	// 麦克风打开或关闭
	public static final String MIC_STATE_GET = "mic_state_get";
	// 通知设备麦克风状态改变
	public static final String MIC_STATE_POST = "mic_state_post";
	

}
