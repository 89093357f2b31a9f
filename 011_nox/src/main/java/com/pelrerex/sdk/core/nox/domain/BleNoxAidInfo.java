/*
 * Packs sleep-aid settings into a byte buffer. Only volume, brightness, the light's four colour
 * channels and the stop duration are taken from the object. The other fields are just held and
 * read back through their accessors, and every other byte of the packet is fixed.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class BleNoxAidInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private byte volume;       // 音量
	private byte brightness;   // 亮度
	private SPLight light;         // 灯光颜色
	private short aidStopDuration;// 辅助睡眠结束时长
	private byte aromaRate; 
	private byte musicOpenFlag;
	private short musicId;
	private byte circleMode;
	private byte lightOpenFlag;
	private byte smartFlag;

	public byte getSmartFlag() {
		return smartFlag;
	}

	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}

	public byte getMusicOpenFlag() {
		return musicOpenFlag;
	}

	public void setMusicOpenFlag(byte musicOpenFlag) {
		this.musicOpenFlag = musicOpenFlag;
	}

	public short getMusicId() {
		return musicId;
	}

	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}

	public byte getCircleMode() {
		return circleMode;
	}

	public void setCircleMode(byte circleMode) {
		this.circleMode = circleMode;
	}

	public byte getLightOpenFlag() {
		return lightOpenFlag;
	}

	public void setLightOpenFlag(byte lightOpenFlag) {
		this.lightOpenFlag = lightOpenFlag;
	}

	public byte getAromaRate() {
		return aromaRate;
	}

	public void setAromaRate(byte aromaRate) {
		this.aromaRate = aromaRate;
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public SPLight getLight() {
		return light;
	}

	public void setLight(SPLight light) {
		this.light = light;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public short getAidStopDuration() {
		return aidStopDuration;
	}

	public void setAidStopDuration(short aidStopDuration) {
		this.aidStopDuration = aidStopDuration;
	}

	/**
	 * Writes 53 bytes: a fixed 44-byte lead made of constants and two 14-byte zero blocks, then 9
	 * bytes from this object. The buffer needs that much room, and a null light throws a
	 * NullPointerException. The same buffer is returned so calls can chain.
	 */
	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		buffer.putLong(100);
		buffer.put((byte) 1);
		buffer.put((byte) 0);
		buffer.put((byte) 1);
		buffer.putShort((short) 0);
		buffer.put(new byte[14]);
		buffer.put(new byte[14]);
		buffer.put((byte) 1);
		buffer.put((byte) 1);
		buffer.put((byte) 3);

		buffer.put(getVolume());
		buffer.put(getBrightness());
		// Channels go out in the order R, G, B, W.
		buffer.put(getLight().getR());
		buffer.put(getLight().getG());
		buffer.put(getLight().getB());
		buffer.put(getLight().getW());
		buffer.put((byte) 0);
		// Only the low 8 bits of the duration are sent: 300 becomes 44.
		buffer.put((byte) getAidStopDuration());
		buffer.put((byte) 0);
		return buffer;
	}
}
