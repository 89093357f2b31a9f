/*
 * Describes a playlist: its numeric ID, its source as an IMusicManager.MusicFrom value, and its
 * tracks as SPMusic entries.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.util.ArrayList;

public class SPAlbum extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * 歌单ID
	 */
	private int albumID;
	/**
	 * 歌单来源
	 */
	private IMusicManager.MusicFrom musicFrom;
	/**
	 * 歌单歌曲列表
	 */
	private ArrayList<SPMusic> musicList;

	public int getAlbumID() {
		return albumID;
	}

	public void setAlbumID(int albumID) {
		this.albumID = albumID;
	}

	public IMusicManager.MusicFrom getMusicFrom() {
		return musicFrom;
	}

	public void setMusicFrom(IMusicManager.MusicFrom musicFrom) {
		this.musicFrom = musicFrom;
	}

	/**
	 * Returns the stored list itself, so edits by the caller change this album. It is null if the
	 * list was never set.
	 */
	public ArrayList<SPMusic> getMusicList() {
		return musicList;
	}

	public void setMusicList(ArrayList<SPMusic> musicList) {
		this.musicList = musicList;
	}

	@Override
	public String toString() {
		return "SPAlbum [albumID=" + albumID + ", musicFrom=" + musicFrom + ", musicList=" + musicList + "]";
	}

}
