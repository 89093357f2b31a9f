/*
 * Music source codes as single bytes, with two lookups: value2Type maps a received byte to a
 * constant, and getFromByChannelId maps a channel id to an album source.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum MusicFrom {
	
	/**
	 * EMPTY's 0xFF is stored as -1, so it is matched by the byte (byte) 0xFF.
	 */
	EMPTY(0xFF),LOCAL(0), OUTER(1),XMLY_ALBUM(2),XMLY_SINGLE(3),PELREREX_ALBUM(4),PELREREX_SINGLE(5),CUSTOM_XMLY_ALBUM(6),CUSTOM_LOCAL_ALBUM(7);

    private byte value;

    public byte getValue() {
        return value;
    }

    private MusicFrom(int value) {
        this.value = (byte) value;
    }


    public static MusicFrom value2Type(byte value) {
        for (MusicFrom type : MusicFrom.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Returns null for a byte that matches no constant, such as 8.
        return null;
    }

    /**
     * Only MUSIC_CHANNEL_PELREREX maps to CUSTOM_LOCAL_ALBUM. Every other id, including 0 or a
     * negative one, gives PELREREX_ALBUM.
     */
    public static MusicFrom getFromByChannelId(int channelId) {
        switch (channelId) {
            // Using Constants.MUSIC_CHANNEL_PELREREX as a case label depends on it staying a
            // static final int constant.
            case Constants.MUSIC_CHANNEL_PELREREX:
                return CUSTOM_LOCAL_ALBUM;
            default:
                return PELREREX_ALBUM;
        }
    }


}
