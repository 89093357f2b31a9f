/*
 * Declares music playback control (start, stop, pause, volume, play mode, lists and state), with
 * short operation codes 4000–4010. The nested enums each store an int narrowed to a byte and map
 * bytes back through a linear value2Type scan. CycleMode, MusicFrom, PlayMode and PlayState return
 * null for an unmatched byte, while MusicOptMode falls back to COMMON, so callers of the first
 * four must check for null. MusicCtrl holds the raw control bytes.
 */
package com.pelrerex.sdk.core.light.interfs;

import com.pelrerex.sdk.core.light.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPMusic;

/**
 * @ClassName: IMusicManager
 * @Description:音乐相关接口
 */
public interface IMusicManager {
	/**
	 * 开始播放音乐
	 */
	short METHOD_MUSIC_START = 4000; 
	/**
	 * 停止播放音乐
	 */
	short METHOD_MUSIC_STOP = 4001;	
	/**
	 * 设置音量
	 */
	short METHOD_MUSIC_VOLOUME_SET = 4002;	
	/**
	 * 下载音乐
	 */
	short METHOD_MUSIC_DOWNLOAD = 4003;	
	/**
	 * 暂停音乐
	 */
	short METHOD_MUSIC_PAUSE = 4004;	
	/**
	 * 获取音乐列表
	 */
	short METHOD_MUSIC_LIST_GET = 4005;	
	/**
	 * 设置音乐列表
	 */
	short METHOD_MUSIC_LIST_SET = 4006;	
	/**
	 * 设置音乐播放模式
	 */
	short METHOD_MUSIC_PLAYMODE_SET = 4007;
	/**
	 * 获取音乐播放出口
	 */
	short METHOD_MUSIC_OUTMODE_GET = 4008;
	/**
	 * 获取音乐状态
	 */
	short METHOD_MUSIC_STATE_GET = 4009;
	/**
	 * 切歌
	 */
	short METHOD_SWITCH_MUSIC = 4010;
	
	
	/**
	 * Repeat behaviour; value2Type((byte) 2) finds no constant and returns null.
	 */
	public enum CycleMode {
		LOOP(0x00), 
		ONCE(0x01); 
		/**
		 * Narrowed byte code; only the constructor sets it.
		 */
		private byte value;

		public byte getValue() {
			return value;
		}

		/**
		 * The int argument is cast to byte, so a value above 127 would wrap to a negative byte.
		 */
		private CycleMode(int value) {
			this.value = (byte) value;
		}

		public static CycleMode value2Type(byte value) {
			CycleMode[] types = CycleMode.values();
			for (CycleMode t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}
	
	/**
	 * 0:本地音乐 1:外部sd卡 2:喜马拉雅专辑 3:喜马拉雅单曲
	 * 4:睡眠程专版 5:自定义睡眠单曲
	 * 6:自定义喜马拉雅列表 7:自定义本地列表
	 */
	public enum MusicFrom {
		/**
		 * 0xff narrows to the byte -1, so getValue() returns -1 and value2Type((byte) -1) resolves
		 * back to EMPTY.
		 */
		EMPTY(0xff),
		LOCAL(0x00), 
		OUTER(0x01),
		XMLY_ALBUM(0x02),
		XMLY_SINGLE(0x03),
		PELREREX_ALBUM(0x04),
		PELREREX_SINGLE(0x05),
		CUSTOM_XMLY_ALBUM(0x06), 
		CUSTOM_LOCAL_ALBUM(0x07);
		
		private byte value;

		public byte getValue() {
			return value;
		}

		private MusicFrom(int value) {
			this.value = (byte) value;
		}
		
		/**
		 * Bytes are compared signed: only 0x00–0x07 and -1 match, and any other byte, such as
		 * 0x08, yields null.
		 */
		public static MusicFrom value2Type(byte value) {
			MusicFrom[] types = MusicFrom.values();
			for (MusicFrom t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
		
		/**
		 * Channel 10000 maps to CUSTOM_LOCAL_ALBUM; every other id, including 0 and negative
		 * values, maps to PELREREX_ALBUM.
		 */
		public static MusicFrom getFromByChannelId(int channelId) {
			MusicFrom mf = MusicFrom.PELREREX_ALBUM;
			switch (channelId) {
			case 10000:
				mf = MusicFrom.CUSTOM_LOCAL_ALBUM;
				break;
			default:
				break;
			}
			return mf;
		}
	}

	
	/**
	 * 0：常规播放模式，
	 * 1：停止当前播放，
	 * 2：播放器被助睡眠模块占用是，
	 * 播放调整音量值，
	 * 切换音乐，
	 * 直接播放，
	 * 3：模拟睡眠前播放音乐模块，
	 * 播放调整音量值，
	 * 切换音乐，
	 * 直接播放
	 *
	 */
	public enum MusicOptMode {
		/**
		 * value2Type maps any byte outside 0x00–0x03 to COMMON rather than null.
		 */
		COMMON(0x00), 
		NONE(0x01),
		SLEEPAID(0x02),
		PRE_SLEEPAID(0x03);
		
		private byte value;

		public byte getValue() {
			return value;
		}

		private MusicOptMode(int value) {
			this.value = (byte) value;
		}

		public static MusicOptMode value2Type(byte value) {
			MusicOptMode[] types = MusicOptMode.values();
			for (MusicOptMode t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return COMMON;
		}
	}
	
	/**
	 * Control bytes; EW202W_VOLOUM and PAUSE share 0x02, so the value alone cannot tell them
	 * apart, and KEEP is -1 (0xFF).
	 */
	class MusicCtrl {
		/**
		 * 关闭
		 */
		public static final byte STOP = 0x00;
		/**
		 * 开始
		 */
		public static final byte START = 0x01;
		/**
		 * 暂停
		 */
		public static final byte PAUSE = 0x02;
		/**
		 * 音量控制
		 */
		public static final byte VOLOUM = 0x03;
		/**
		 * 播放模式控制
		 */
		public static final byte PLAYMODE = 0x04;
		/**
		 * 跳转控制
		 */
		public static final byte SEEKTO = 0x05;
		/**
		 * 保持当前音乐状态
		 */
		public static final byte KEEP = -1;
		/**
		 * EW202W播放控制专用,只开启播放否则只改变音量
		 */
		public static final byte EW202W_VOLOUM = 0x02;
	}
	
	/**
	 * Playback order; an unknown byte such as 0x03 returns null from value2Type.
	 */
	public enum PlayMode {
		ORDER(0x00),
		RANDOM(0x01),
		SINGLE(0x02);

		private byte value;

		public byte getValue() {
			return value;
		}

		private PlayMode(int value) {
			this.value = (byte) value;
		}

		public static PlayMode value2Type(byte value) {
			PlayMode[] types = PlayMode.values();
			for (PlayMode t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}
	
	/**
	 * BUFFERING is 0x0f, leaving 3–14 unmatched; value2Type((byte) 5) returns null.
	 */
	public enum PlayState {
		STOP(0),
		PLAYING(1),
		PAUSE(2),
		BUFFERING(0x0f);

		private byte value;

		public byte getValue() {
			return value;
		}

		private PlayState(int value) {
			this.value = (byte) value;
		}

		public static PlayState value2Type(byte value) {
			PlayState[] types = PlayState.values();
			for (PlayState t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}
	
	/**
	 * 获取音乐播放状态
	 * @return
	 */
	boolean musicIsPlaying();
	
	/**
	 * 音乐开始
	 * @param musicFrom
	 * @param musicId
	 * @param mPlayMode
	 * @param mCycleMode
	 * @param requestId
	 */
	void musicStart(byte musicFrom, int musicId, byte mPlayMode,  byte mCycleMode, int requestId);

	/**
	 * 音乐播放后音量设定
	 * @param operMode
	 * @param volume
	 * @param requestId
	 */
	void musicVolumeSet(byte operMode, byte volume, int requestId);
	
	/**
	 * 音乐停止
	 * @param operMode
	 * @param requestId
	 */
	void musicStop(byte operMode, int requestId);

	
	/**
	 * 音乐暂停，恢复
	 * @param type 0=暂停 1=恢复
	 */
	void musicPause(byte type, int requestId);

	
	/**
	 * 音乐删除
	 * @param music
	 */
	void musicDelete(SPMusic music);
	
	/**
	 * 下载音乐列表
	 * @param album
	 */
	void musicListSet(SPAlbum album);
	
	/**
	 * playMode is an int while musicMode and cycleMode are bytes; a PlayMode.getValue() byte
	 * widens to int implicitly when passed here.
	 */
	void musicPlayModeSet(byte musicMode, int playMode, byte cycleMode, int requestId);
	
	/**
	 * 音乐下一首
	 */
	void musicPlayNext();
	
	/**
	 * 上一首
	 */
	void musicPlayPre();
	
	/**
	 * 音乐状态
	 */
	void musicStateGet();
}
