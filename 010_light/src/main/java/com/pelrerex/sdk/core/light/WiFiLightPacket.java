/*
 * Holds the short message-type codes that WiFiLightManager matches in parseRespone and parsePost,
 * and that callers pass in as msgType.
 */
package com.pelrerex.sdk.core.light;

public class WiFiLightPacket {

    /**
     * Only LOGIN and QUERY_ONLINE_STATE are checked by name in the parsing switches.
     */
    public static class MsgType {
        /**
         * 设备登录
         */
        public final static short LOGIN = 0x205;
        /**
         * 同步时间
         */
        public final static short SYNC_TIME = 0x201;
        /**
         * 设备升级
         */
        public final static short DEVICE_UPGRADE = 0x020;
        /**
         * 查询在线状态
         */
        public final static short QUERY_ONLINE_STATE = 0x0401;
        /**
         * 灯光操作
         */
        public final static short LIGHT_OPT = 0x0052;
        /**
         * 音乐操作
         */
        public final static short MUSIC_OPT = 0x54;
    }
}
