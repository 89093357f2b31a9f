package com.pelrerex.sdk.m800;

/**
 *回调的类型
 *
 */
public interface CallbackType {
    /**登录**/ 
    public static final String LOGIN_SERVER = "login_server";
    /**获取设备列表**/ 
    public static final String DEVICE_LIST = "device_list";
    /**绑定设备**/ 
    public static final String DEVICE_BIND = "device_bind";
    /**解绑定设备**/ 
    public static final String DEVICE_UNBIND = "device_unbind";
    /**上传睡眠报告**/ 
    public static final String SLEEP_REPORT = "sleep_report";
    /**查询设备在线状态**/ 
    public static final String ONLINE_STATE_GET = "online_state_get";
    /**设备在线状态上传**/ 
    public static final String ONLINE_STATE_POST = "online_state_post";
    /**查询数据采集状态**/ 
    public static final String COLLECT_STATUS_GET = "collect_status_get";
    /**停止采集**/ 
    public static final String COLLECT_STOP = "collect_stop";
    /**周期采集环境数据**/ 
    public static final String ENVIRONMENT_DATA_GET = "environment_data_get";
    /**实时健康数据**/ 
    public static final String REALTIME_DATA = "realtime_data";
    /**打开实时健康数据**/ 
    public static final String REALTIME_DATA_START = "realtime_data_start";
    /**关闭实时健康数据**/ 
    public static final String REALTIME_DATA_STOP = "realtime_data_stop";
    /**原始数据**/ 
    public static final String RAW_DATA = "raw_data";
    /**打开原始数据**/ 
    public static final String RAW_DATA_START = "raw_data_start";
    /**关闭原始数据**/ 
    public static final String RAW_DATA_STOP = "raw_data_stop";
    /**设备升级**/ 
    public static final String DEVICE_UPGRADE = "device_upgrade";
    /**查询设备睡眠状态**/ 
    public static final String SLEEP_STATE_GET = "sleep_state_get";
    /**设备睡眠数据上传**/ 
    public static final String SLEEP_STATE_POST = "sleep_state_post";
    /**设备状态上传**/ 
    public static final String DEVICE_STATE_POST = "device_state_post";
    /**设备历史数据下载**/ 
    public static final String HISTORY_DATA_DOWNLOAD = "history_data_download";
}
