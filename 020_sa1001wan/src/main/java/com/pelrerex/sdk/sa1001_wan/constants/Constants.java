/*
 * Holds the channel id that MusicFrom.getFromByChannelId maps to CUSTOM_LOCAL_ALBUM.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public class Constants {

    public static final int MUSIC_CHANNEL_PELREREX = 10000;
}
