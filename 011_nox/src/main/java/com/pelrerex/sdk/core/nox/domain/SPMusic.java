/*
 * Identifies one track by its numeric ID and the source it comes from, as held in an SPAlbum's
 * track list; toString prints both fields.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

public class SPMusic extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * 音乐ID
	 */
	private int musicID;
	/**
	 * 歌单来源
	 */
	private IMusicManager.MusicFrom musicFrom;
	
	public int getMusicID() {
		return musicID;
	}
	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}
	/**
	 * Null when unset, since no default source is assigned.
	 */
	public IMusicManager.MusicFrom getMusicFrom() {
		return musicFrom;
	}
	public void setMusicFrom(IMusicManager.MusicFrom musicFrom) {
		this.musicFrom = musicFrom;
	}
	@Override
	public String toString() {
		return "SPMusic [musicID=" + musicID + ", musicFrom=" + musicFrom + "]";
	}
	
}
