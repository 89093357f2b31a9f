/*
 * Groups the short message type codes that tag packets, each written in hex with its decimal value
 * noted beside it.
 */
package com.pelrerex.sdk.sa1001_wan;

public class SA1001DataPacket {
	
	public static class MsgType{
		public static final short LOGIN = 0x0205;//517
		public static final short SYNC_TIME = 0x0201;//513
		/**
		 * DEVICE_UPGRADE 0x0020 and UPGRADE_DEVICE 0x1210 are different codes, so choose by value,
		 * not by name.
		 */
		public static final short DEVICE_UPGRADE = 0x0020;
		public static final short QUERY_ONLINE_STATE = 0x0401;//1025
		
		public static final short LIGHT_OPT = 0x0052;//82
		public static final short MUSIC_OPT = 0x0054;//84
		public static final short WORK_STATUS = 0x0414;//1044
		public static final short ALARM_OPT = 0x0053;//83
		public static final short AROMA_OPT = 0x0055;//85
		
		/**
		 * Configuration codes come in set/get pairs where get is set plus one. For example,
		 * SCENE_CONFIG_SET 0x0331 pairs with SCENE_CONFIG_GET 0x0332, and the alarm, center key,
		 * aroma timer and night light pairs (0x032D/0x032E) follow the same rule.
		 */
		public static final short SCENE_CONFIG_SET = 0x0331;//817
		public static final short SCENE_CONFIG_GET = 0x0332;//818
		public static final short ALARM_SET = 0x0333;//819
		public static final short ALARM_GET = 0x0334;//820
		public static final short AROMA_TIMER_SET = 0x0337;//823
		public static final short AROMA_TIMER_GET = 0x0338;//824
		public static final short CENTERKEY_SET = 0x0335;//821
		public static final short CENTERKEY_GET = 0x0336;//822
		
		public static final short ALBUM_SET = 0x032F;//815
		public static final short NIGHTLIGHT_SET = 0x032D;//813
		public static final short NIGHTLIGHT_GET = 0x032E;//814
		
		//upgrade
		public static final short UPGRADE_DEVICE = 0x1210;//4624
		public static final short QUERY_UPGRADE_PROGRESS = 0x004F;//79
	}
}
