/*
 * Describes an album to play. It holds the album id, a sound-and-light link flag, the play mode,
 * the music source and the list of tracks. It is a plain holder with no logic.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.pelrerex.sdk.core.light.domain.SPMusic;
import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.sa1001_wan.constants.MusicFrom;
import com.pelrerex.sdk.sa1001_wan.constants.PlayMode;

import java.util.ArrayList;

/**
 * 专辑
 */
public class SPAlbum extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * 播放专辑id
     */
    private int albumId;
    /**
     * 灯光音乐联动开关（-1：无灯光，0：关，1开），只有albumID设置成系统默认专辑时，该字段需要填，其它专辑无需填
     */
    private byte soundLightFlag = -1;
    /**
     * 播放模式
     */
    private PlayMode playMode;
    /**
     * 音乐来源
     */
    private MusicFrom musicFrom;
    /**
     * 音乐数组
     */
    private ArrayList<SPMusic> musicList;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns -1 until set. By the field's own note, -1 means no light. It only matters for the
     * system default album.
     */
    public byte getSoundLightFlag() {
        return soundLightFlag;
    }

    public void setSoundLightFlag(byte soundLightFlag) {
        this.soundLightFlag = soundLightFlag;
    }

    /**
     * Both playMode and musicFrom are null until their setters run.
     */
    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public MusicFrom getMusicFrom() {
        return musicFrom;
    }

    public void setMusicFrom(MusicFrom musicFrom) {
        this.musicFrom = musicFrom;
    }

    /**
     * The list is stored and returned by reference with no copy. Changes made through the getter
     * or through the list passed to the setter are seen by the album. It may also be null.
     */
    public ArrayList<SPMusic> getMusicList() {
        return musicList;
    }

    public void setMusicList(ArrayList<SPMusic> musicList) {
        this.musicList = musicList;
    }
}
