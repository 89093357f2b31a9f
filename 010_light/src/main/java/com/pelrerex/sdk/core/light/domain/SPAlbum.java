/*
 * Holds one light album: its id, a sound-light flag, a play mode, a music source and the list of
 * SPMusic tracks. The enums and the list are null until set.
 */
package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.core.light.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.util.ArrayList;

/**
 * 智能灯专辑
 *
 */
public class SPAlbum extends BaseBean {
	private static final long serialVersionUID = 1L;
	//专辑id
	private int albumId;
	//是否有灯控信息
	private byte soundLightFlag = -1;
	//播放模式
	private IMusicManager.PlayMode playMode;
	//来源
	private IMusicManager.MusicFrom musicFrom;
	//音乐列表
	private ArrayList<SPMusic> musicList;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public byte getSoundLightFlag() {
		return soundLightFlag;
	}

	public void setSoundLightFlag(byte soundLightFlag) {
		this.soundLightFlag = soundLightFlag;
	}

	public IMusicManager.PlayMode getPlayMode() {
		return playMode;
	}

	public void setPlayMode(IMusicManager.PlayMode playMode) {
		this.playMode = playMode;
	}

	public IMusicManager.MusicFrom getMusicFrom() {
		return musicFrom;
	}

	public void setMusicFrom(IMusicManager.MusicFrom musicFrom) {
		this.musicFrom = musicFrom;
	}

	/**
	 * Returns the stored list itself; adding or removing tracks through it changes this album. It
	 * returns null if setMusicList was never called.
	 */
	public ArrayList<SPMusic> getMusicList() {
		return musicList;
	}

	public void setMusicList(ArrayList<SPMusic> musicList) {
		this.musicList = musicList;
	}
}
