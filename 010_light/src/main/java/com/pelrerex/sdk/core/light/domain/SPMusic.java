package com.pelrerex.sdk.core.light.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One track of an album, given by its id.
 */
public class SPMusic extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 until set.
	 */
	private int musicId;

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}
}
