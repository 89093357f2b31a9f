/*
 * String keys naming each kind of callback result the SDK can report: server connection, login and
 * time sync, state queries, and aroma, center key, sleep aid, alarm, music, light and upgrade
 * operations. Every value is its field name in lower case, so a key can be matched by plain string
 * equality. As interface fields they are implicitly public static final, whether or not the
 * modifiers are written.
 */
package com.pelrerex.sdk.sa1001_wan;

public interface CallbackType {

	public static final String CONNECT_SERVER="connect_server";
	public static final String LOGIN_SERVER="login_server";
	public static final String SYNC_TIME="sync_time";
	
	
	/**
	 * State keys come in _GET and _POST pairs with different strings, so a listener that matches
	 * one of them will not receive the other.
	 */
	public static final String ONLINE_STATE_GET="online_state_get";
	public static final String ONLINE_STATE_POST="online_state_post";
	public static final String WORK_STATUS_GET="work_status_get";
	public static final String WORK_STATUS_POST="work_status_post";
	public static final String UPGRADE_PROGRESS_GET="upgrade_progress_get";
	
	
	public static final String AROMA_OPT="aroma_opt";
	public static final String AROMA_TIMER_SET="aroma_timer_set";
	public static final String AROMA_TIMER_GET="aroma_timer_get";
	
	
	public static final String CENTER_KEY_SET="center_key_set";
	public static final String CENTER_KEY_GET="center_key_get";
	
	
	public static final String DEVICE_INFO="device_info";
	
	
	/**
	 * Sleep aid has its own light, music, brightness and volume keys, separate from the general
	 * LIGHT_ and MUSIC_ keys below, so a handler for one set does not catch the other.
	 */
	public static final String SLEEPAID_LIGHT_OPEN="sleepaid_light_open";
	public static final String SLEEPAID_MUSIC_START="sleepaid_music_start";
	public static final String SLEEPAID_MUSIC_STOP="sleepaid_music_stop";
	public static final String SLEEPAID_BRIGHTNESS_SET="sleepaid_brightness_set";
	public static final String SLEEPAID_VOLUME_SET="sleepaid_volume_set";
	public static final String SLEEPAID_LIGHT_ON="sleepaid_light_on";
	public static final String SLEEPAID_LIGHT_OFF="sleepaid_light_off";
	public static final String SLEEPAID_CONFIG_SET="sleepaid_config_set";
	public static final String SLEEPAID_CONFIG_GET="sleepaid_config_get";
	public static final String SLEEPAID_STOP="sleepaid_stop";
	public static final String SLEEPAID_PAUSE="sleepaid_pause";
	public static final String SLEEPAID_RESUME="sleepaid_resume";
	
	public static final String ALARM_GET="alarm_get";
	public static final String ALARM_UPDATE="alarm_update";
	public static final String ALARM_DELETE="alarm_delete";
	public static final String ALARM_START="alarm_start";
	public static final String ALARM_STOP="alarm_stop";
	public static final String ALARM_PREVIEW_START="alarm_preview_start";
	public static final String ALARM_PREVIEW_STOP="alarm_preview_stop";
	public static final String ALARM_ENABLE="alarm_enable";
	public static final String ALARM_DISABLE="alarm_disable";
	
	public static final String MUSIC_START="music_start";
	/**
	 * The key string is spelled voloume, the same as the field, so compare against it exactly as
	 * written.
	 */
	public static final String MUSIC_VOLOUME_SET="music_voloume_set";
	public static final String MUSIC_STOP="music_stop";
	public static final String MUSIC_PAUSE="music_pause";
	public static final String MUSIC_LIST_SET="music_list_set";
	public static final String MUSIC_PLAYMODE_SET="music_playmode_set";
	
	public static final String WHITE_LIGHT_OPEN="white_light_open";
	public static final String COLOR_LIGHT_OPEN="color_light_open";
	public static final String STREAM_LIGHT_OPEN="stream_light_open";
	public static final String LIGHT_CLOSE="light_close";
	public static final String LIGHT_BRIGHTNESS_SET="light_brightness_set";
	
	
	public static final String DEVICE_UPGRADE="device_upgrade";
}
