/*
 * Holds the string keys that name each device command and event. P401MHelper files the caller's
 * pending result callback under one of these keys, so only one request per key can wait at a time.
 * It also matches the keys against the type name carried in each CallbackData the manager reports.
 */
package com.pelrerex.sdk.p401m;

/**
 * Constants in an interface are implicitly public static final, so the repeated modifiers change
 * nothing.
 */
public interface CallbackType {
    /**
     * Reported only for connections made while auto-login is off: status 0 on connect, -3 on
     * disconnect.
     */
    public final static String CONNECT_DEVICE = "connect_device";
    /**
     * Also gets -5 at once for a null device type, and -1 when the link drops before the login
     * answer.
     */
    public final static String LOGIN_DEVICE = "login_device";
    public final static String BATTERY_GET = "battery_get";
    public final static String DEVICE_VERSION = "device_version";
    public final static String COLLECT_STATUS_GET = "collect_status_get";
    public final static String COLLECT_STATUS_POST = "collect_status_post";
    public final static String COLLECT_STOP = "collect_stop";
    public final static String REALTIME_DATA = "realtime_data";
    public final static String REALTIME_DATA_START = "realtime_data_start";
    public final static String REALTIME_DATA_STOP = "realtime_data_stop";
    public final static String RAW_DATA = "raw_data";
    public final static String RAW_DATA_START = "raw_data_start";
    public final static String RAW_DATA_STOP = "raw_data_stop";
    /**
     * Unlike the other keys, this entry stays registered through repeated progress callbacks until
     * progress reaches 100 or the upgrade fails.
     */
    public final static String DEVICE_UPGRADE = "device_upgrade";
    public final static String SLEEP_STATE_GET = "sleep_state_get";
    public final static String SLEEP_STATE_POST = "sleep_state_post";
    public final static String WAIT_CONFIRM = "wait_confirm";
    public final static String DEVICE_STATE_POST = "device_state_post";
    public final static String HISTORY_DATA_DOWNLOAD = "history_data_download";
    public final static String DEVICE_INFO = "device_info";
    public final static String WARNNING_LOW_POWER_CLOSE = "warnning_low_power_close";
    public final static String DEVICE_OPER = "device_oper";
    public final static String WORK_STATUS_GET = "work_status_get";
    public final static String WORK_STATUS_POST = "work_status_post";
    public final static String MUSIC_CONFIG_SET = "music_config_set";
    public final static String MUSIC_CONFIG_GET = "music_config_get";
    public final static String SLEEPAID_CONFIG_SET = "sleepaid_config_set";
    public final static String SLEEPAID_CONFIG_GET = "sleepaid_config_get";
    public final static String ALARM_GET = "alarm_get";
    public final static String ALARM_SET = "alarm_set";
    public final static String ALARM_PREVIEW = "alarm_preview";
    public final static String OFF_PILLOW_ALARM_SET = "off_pillow_alarm_set";
    public final static String OFF_PILLOW_ALARM_GET = "off_pillow_alarm_get";

}
