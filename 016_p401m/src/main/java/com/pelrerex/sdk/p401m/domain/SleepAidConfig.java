package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 睡眠助手配置参数
 */
public class SleepAidConfig extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * 音乐类型(0：指定音乐；101：渐强音乐；102：心跳引导音乐)
	 */
	private byte musicFlag;

	/**
	 * 音乐id(存在wifi模块)
	 */
	private short musicId;

	/**
	 * 音量
	 */
	private byte volume;

	/**
	 * 单曲模式 (0,无效(循环模式),> 0, 持续时长; 单位分钟)
	 */
	private byte circleMode;

	/**
	 * 智能模式开关(0x01：智能模式；0x00：非智能模式)
	 */
	private byte smartFlag;

	/**
	 * 音乐播放时长(播放状态为播放时，有效; 单位分钟)
	 */
	private short sleepAidDuration;
	
	public SleepAidConfig() {
		
	}
	
	/**
	 * this() runs the empty constructor first, then every field is set with no range checks.
	 */
	public SleepAidConfig(byte musicFlag, short musicId,
    		byte volume, byte circleMode, byte smartFlag, short sleepAidDuration) {
        this();
		this.musicFlag = musicFlag;
		this.musicId = musicId;
		this.volume = volume;
		this.circleMode = circleMode;
		this.smartFlag = smartFlag;
		this.sleepAidDuration = sleepAidDuration;
	}

	/**
	 * @return the musicFlag
	 */
	public byte getMusicFlag() {
		return musicFlag;
	}

	/**
	 * @param musicFlag
	 *            the musicFlag to set
	 */
	public void setMusicFlag(byte musicFlag) {
		this.musicFlag = musicFlag;
	}

	/**
	 * @return the musicId
	 */
	public short getMusicId() {
		return musicId;
	}

	/**
	 * @param musicId
	 *            the musicId to set
	 */
	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}

	/**
	 * @return the volume
	 */
	public byte getVolume() {
		return volume;
	}

	/**
	 * @param volume
	 *            the volume to set
	 */
	public void setVolume(byte volume) {
		this.volume = volume;
	}

	/**
	 * @return the circleMode
	 */
	public byte getCircleMode() {
		return circleMode;
	}

	/**
	 * @param circleMode
	 *            the circleMode to set
	 */
	public void setCircleMode(byte circleMode) {
		this.circleMode = circleMode;
	}

	/**
	 * @return the smartFlag
	 */
	public byte getSmartFlag() {
		return smartFlag;
	}

	/**
	 * @param smartFlag
	 *            the smartFlag to set
	 */
	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}

	/**
	 * @return the sleepAidDuration
	 */
	public short getSleepAidDuration() {
		return sleepAidDuration;
	}

	/**
	 * @param sleepAidDuration
	 *            the sleepAidDuration to set
	 */
	public void setSleepAidDuration(short sleepAidDuration) {
		this.sleepAidDuration = sleepAidDuration;
	}

}
