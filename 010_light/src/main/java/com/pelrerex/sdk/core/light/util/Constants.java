package com.pelrerex.sdk.core.light.util;

public class Constants {
	public static final int MUSIC_CHANNEL_PELREREX = 10000;

	public static final String SP_NAME = "pelrerex_sp";
	public static final String SP_KEY_NOX2_TEMP_IP = "nox2_temp_ip";
	
	/**
	 * Multicast group and port used for device discovery; the TCP port is kept beside them. All
	 * three are settings, so a test can point discovery and the link at this machine (56789 lies
	 * in the range the system hands out to outgoing links).
	 */
	public static String NOX2_WIFI_UDP_IP="224.0.1.2";
	public static int NOX2_WIFI_UDP_PORT=60000;
	public static int NOX2_WIFI_TCP_PORT=56789;
	
	
	
	public static final String SP_WIFI_CHANGE_RESULT="wifi_name_change_result";
}
