/*
 * Snapshot of the device's current work state: alarm, sleep aid and music playback, the two
 * volumes, the power-on guard switch and the wireless state. Each field is set separately and read
 * back unchanged, and nothing links the fields. Callers must keep related fields consistent
 * themselves, for example by reading duration and position only when the play state is playing.
 */
package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 工作状态(闹钟，睡眠中，助手等).
 */
public class WorkStatus extends BaseBean{
	
	 private static final long serialVersionUID = 1L;

	/**
	 * 指定音乐闹钟状态:byte(0：关闭；1:开启)
	 */
	private byte alarmStatus;
	
	/**
	 * 渐强音乐、心跳引导音乐：byte(0：开启；1:关闭)
	 */
	private byte sleepAidStatus;
	
	/**
	 * 音乐播放状态: byte(0x00：停止；0x01：播放；0x02：暂停)
	 */
	private byte musicStatus;
	
	/**
	 * 音量: byte(0~30)
	 */
	private byte volume;
	
	/**
	 * 当前播放的音乐Id(指定歌曲有效)
	 */
	private short musicId;
	
	/**
	 * 助手剩余时间(播放状态为播放, 为当前播放歌曲剩余时间,暂停，为最后暂停时，下次开始播放时的剩余时间)
	 */
	private byte sleepAidLeftTime;
	
	/**
	 * 单曲模式(播放状态为播放时,有效)
	 */
	private byte circleMode;
	
	/**
	 * 防误开机开关
	 */
	private byte pinCodeSwitch;

	/**
	 * wifi蓝牙开启状态(0：关闭；1：开启)
	 */
	private byte btState;
	
	/**
	 * 蓝牙音量
	 */
	private byte btVolume;
	
	/**
	 * 音乐时长(播放状态为播放时，有效)
	 */
	private int musicDuration;
	
	/**
	 * 当前播放位置(播放状态为播放时，有效)
	 */
	private int currentPostion;

	public byte getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(byte alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	/**
	 * Zero means on here but off for alarmStatus, so the same zero test means opposite things on
	 * the two fields.
	 */
	public byte getSleepAidStatus() {
		return sleepAidStatus;
	}

	public void setSleepAidStatus(byte sleepAidStatus) {
		this.sleepAidStatus = sleepAidStatus;
	}

	public byte getMusicStatus() {
		return musicStatus;
	}

	public void setMusicStatus(byte musicStatus) {
		this.musicStatus = musicStatus;
	}

	public byte getVolume() {
		return volume;
	}

	/**
	 * There is no range check, so a value of 50 is kept as 50 even though the stated device range
	 * is 0 to 30.
	 */
	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public short getMusicId() {
		return musicId;
	}

	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}

	/**
	 * Signed byte, so a remaining time of 200 taken from an unsigned source reads back as -56;
	 * mask with 0xFF to get the 0 to 255 value.
	 */
	public byte getSleepAidLeftTime() {
		return sleepAidLeftTime;
	}

	public void setSleepAidLeftTime(byte sleepAidLeftTime) {
		this.sleepAidLeftTime = sleepAidLeftTime;
	}

	public byte getCircleMode() {
		return circleMode;
	}

	public void setCircleMode(byte circleMode) {
		this.circleMode = circleMode;
	}

	/**
	 * @return the pinCodeSwitch
	 */
	public byte getPinCodeSwitch() {
		return pinCodeSwitch;
	}

	/**
	 * @param pinCodeSwitch the pinCodeSwitch to set
	 */
	public void setPinCodeSwitch(byte pinCodeSwitch) {
		this.pinCodeSwitch = pinCodeSwitch;
	}

	public byte getBtState() {
		return btState;
	}

	public void setBtState(byte btState) {
		this.btState = btState;
	}

	public byte getBtVolume() {
		return btVolume;
	}

	public void setBtVolume(byte btVolume) {
		this.btVolume = btVolume;
	}

	/**
	 * Meaningful only while getMusicStatus returns 0x01; otherwise it holds whatever was last set,
	 * or zero.
	 */
	public int getMusicDuration() {
		return musicDuration;
	}

	public void setMusicDuration(int musicDuration) {
		this.musicDuration = musicDuration;
	}

	/**
	 * Held as an int like musicDuration, so position and length can be compared directly; it is
	 * valid only while playing, as that field is.
	 */
	public int getCurrentPostion() {
		return currentPostion;
	}

	public void setCurrentPostion(int currentPostion) {
		this.currentPostion = currentPostion;
	}
	
	
	/**
	 * Lists all twelve fields in declaration order, with bytes and shorts printed as signed
	 * decimals.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WorkStatus [alarmStatus=");
		builder.append(alarmStatus);
		builder.append(", sleepAidStatus=");
		builder.append(sleepAidStatus);
		builder.append(", musicStatus=");
		builder.append(musicStatus);
		builder.append(", volume=");
		builder.append(volume);
		builder.append(", musicId=");
		builder.append(musicId);
		builder.append(", sleepAidLeftTime=");
		builder.append(sleepAidLeftTime);
		builder.append(", circleMode=");
		builder.append(circleMode);
		builder.append(", pinCodeSwitch=");
		builder.append(pinCodeSwitch);
		builder.append(", btState=");
		builder.append(btState);
		builder.append(", btVolume=");
		builder.append(btVolume);
		builder.append(", musicDuration=");
		builder.append(musicDuration);
		builder.append(", currentPostion=");
		builder.append(currentPostion);
		builder.append("]");
		return builder.toString();
	}
	
	

}
