package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;

/**
 * 夜灯音乐
 * 
 * 
 */
public interface IMusicManager {
	/**
	 * Music method codes occupy the 4000 range, apart from the alarm, light and sleep aid ranges.
	 */
	static final short METHOD_MUSIC_START = 4000; // 音乐开启
	static final short METHOD_MUSIC_STOP = 4001; // 音乐关闭
	static final short METHOD_MUSIC_VOLOUME_SET = 4002; // 音量设置
	static final short METHOD_MUSIC_DOWNLOAD = 4003; // 下载
	static final short METHOD_MUSIC_PAUSE = 4004; // 音乐暂停
	static final short METHOD_MUSIC_LIST_GET = 4005; // 获取歌单
	static final short METHOD_MUSIC_LIST_SET = 4006; // 设置歌单
	static final short METHOD_MUSIC_PLAYMODE_SET = 4007;// 播放方式
	static final short METHOD_MUSIC_OUTMODE_GET = 4008;// 获取播放模式
	static final short METHOD_MUSIC_STATE_GET = 4009;// 音乐播放状态查询
	static final short METHOD_SWITCH_MUSIC = 4010;// 切歌

	/** 判断设备是否在播放音乐 */
	boolean musicIsPlaying();

	/**
	 * 音乐开始
	 * 
	 * @param musicFrom
	 *           音源类别
	 * @param musicId
	 *           music_info_id
	 * @param volume
	 *           音量
	 * @param ctrlMode
	 *           控制模式 播放方式
	 * @param seq
	 */
	void musicStart(byte musicFrom, int musicId, byte volume, byte ctrlMode, int seq);

	/**
	 * 音量设置
	 * 
	 * @param ctrl
	 *           控制
	 * @param volume
	 *           音量
	 * @param seq
	 */
	void musicVolumeSet(byte ctrl, byte volume, int seq);

	/**
	 * 音乐停止
	 * 
	 * @param ctrl
	 *           制定音乐播放类型
	 * @param seq
	 */
	void musicStop(byte ctrl, int seq);

	/**
	 * 音乐暂停
	 * 
	 * @param ctrl
	 * @param seq
	 */
	void musicPause(byte ctrl, int seq);

	/**
	 * 音乐删除
	 * 
	 * @param music
	 */
	void musicDelete(SPMusic music);

	/**
	 * 歌单管理
	 * 
	 * @param album
	 */
	void musicListSet(SPAlbum album);

	/**
	 * 播放方式设置
	 * 
	 * @param musicFrom
	 * @param playMode
	 * @param rollbackMode
	 * @param seq
	 */
	void musicPlayModeSet(byte musicFrom, int playMode, byte rollbackMode, int seq);

	/**
	 * 下一首
	 */
	void musicPlayNext();

	/**
	 * 上一首
	 */
	void musicPlayPre();

	/**
	 * 查询播放
	 */
	void musicStateGet();

	/**
	 * 音乐播放状态
	 * 
	 *
	 */
	public static enum PlayState {
		STOP((byte) 0x00), //
		PLAYING((byte) 0x01), //
		PAUSE((byte) 0x02), //
		BUFFERING((byte) 0x0F);

		private byte value;

		PlayState(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for any unmatched byte, so callers must check for null before use.
		 */
		public static PlayState value2Type(byte value) {
			for (PlayState type : PlayState.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return null;
		}
	}

	/**
	 * 播放列表来源
	 * 
	 *
	 */
	public static enum MusicFrom {
		/**
		 * 0xFF cast to byte is -1, the same bit pattern as MusicCtrl.KEEP and AromaSpeed.STAY.
		 */
		EMPTY((byte) 0xFF), //
		LOCAL((byte) 0x00), // 无播放列表
		OUTER((byte) 0x01), // 外部USB需要重新设置
		XMLY_ALBUM((byte) 0x02), //
		XMLY_SINGLE((byte) 0x03), //
		PELREREX_ALBUM((byte) 0x04),
		PELREREX_SINGLE((byte) 0x05),
		CUSTOM_XMLY_ALBUM((byte) 0x06), // 自定义喜马拉雅电台
		CUSTOM_LOCAL_ALBUM((byte) 0x07);// 自定义本地

		private byte value;

		public byte getValue() {
			return value;
		}

		MusicFrom(byte value) {
			this.value = value;
		}

		/**
		 * Returns null for any unmatched byte, unlike the INoxManager enums, which fall back to a
		 * default.
		 */
		public static MusicFrom value2Type(byte value) {
			for (MusicFrom type : MusicFrom.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return null;
		}
		
		/**
		 * Only channel 10000 maps to CUSTOM_LOCAL_ALBUM; every other ID, including 0 and negative
		 * IDs, gives PELREREX_ALBUM.
		 */
		public static MusicFrom getFromByChannelId(int channelId) {
			switch (channelId) {
			case 10000: // 本地音乐频道
				return MusicFrom.CUSTOM_LOCAL_ALBUM;
			default:
				return MusicFrom.PELREREX_ALBUM;
			}
		}
	}

	/**
	 * 播放模式
	 * 
	 *
	 */
	public static enum PlayMode {
		ORDER((byte) 0x00), // 顺序
		RANDOM((byte) 0x01), // 随机
		SINGLE((byte) 0x02);// 单循环

		private byte value;

		public byte getValue() {
			return value;
		}

		PlayMode(byte value) {
			this.value = value;
		}

		/**
		 * Returns null for unknown bytes, with no default mode.
		 */
		public static PlayMode value2Type(byte value) {
			for (PlayMode type : PlayMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return null;
		}

	}

	static class MusicCtrl {
		/**
		 * STOP and PAUSE are different bytes (0x00 and 0x02), even though both are described as
		 * pausing.
		 */
		public static final byte STOP = 0x00;// 暂停|停止音乐
		public static final byte START = 0x01; // 播放音乐
		public static final byte PAUSE = 0x02; // 暂停播放
		public static final byte VOLOUM = 0x03; // 音量设置
		public static final byte PLAYMODE = 0x04;// 播放方式
		public static final byte SEEKTO = 0x05;// 进度

		/**
		 * -1 is the byte 0xFF, the same value as MusicFrom.EMPTY.
		 */
		public static final byte KEEP = -1;// 保持
		/**
		 * This equals PAUSE (2), so the two cannot be told apart by value alone.
		 */
		public static final byte EW202W_VOLOUM = 2;
	}

}
