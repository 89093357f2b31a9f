package com.pelrerex.sdk.core.light.domain;

import com.google.gson.annotations.SerializedName;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

/**
 * 监测助眠命令参数
 *
 */
public class SleepAidInfo extends BaseBean{
	/**
	 * Sleep-aid command parameters. The annotated fields use other JSON names under Gson.
	 */
	private static final long serialVersionUID = 1L;
	//音乐标志0x00无变更 0x01音乐id 0x02播放状态
	private byte musicFlag;
	//音乐id
	private short musicId;
	//音乐音量
	private byte volum;
	// 音乐循环标志 音乐标志为01时生效 0x01循环一首 0x02不循环
	private byte loopFlag;
	// 灯光标志0x00无变更 0x01颜色 0x02亮度 0x04助眠时长 0x08隐藏参数 低到高位分别对应00000001 00000010 00000100 00001000
	private byte lightFlag;
	// 灯亮度百分比
	@SerializedName("lightStrength")
	private byte brightness;
	// 灯颜色
	private byte colorR;
	private byte colorG;
	private byte colorB;
	private byte colorW;
	//智能助眠01开启 00关闭
	private byte smartFlag;
	// 助眠时长
	@SerializedName("autoStop")
	private byte sleepAidDuration;
	
	public byte getMusicFlag() {
		return musicFlag;
	}

	public void setMusicFlag(byte musicFlag) {
		this.musicFlag = musicFlag;
	}

	public short getMusicId() {
		return musicId;
	}

	public void setMusicId(short musicId) {
		this.musicId = musicId;
	}

	public byte getVolum() {
		return volum;
	}

	public void setVolum(byte volum) {
		this.volum = volum;
	}

	public byte getLoopFlag() {
		return loopFlag;
	}

	public void setLoopFlag(byte loopFlag) {
		this.loopFlag = loopFlag;
	}

	public byte getLightFlag() {
		return lightFlag;
	}

	public void setLightFlag(byte lightFlag) {
		this.lightFlag = lightFlag;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public byte getSleepAidDuration() {
		return sleepAidDuration;
	}

	public void setSleepAidDuration(byte sleepAidDuration) {
		this.sleepAidDuration = sleepAidDuration;
	}

	public byte getColorR() {
		return colorR;
	}

	public void setColorR(byte colorR) {
		this.colorR = colorR;
	}

	public byte getColorG() {
		return colorG;
	}

	public void setColorG(byte colorG) {
		this.colorG = colorG;
	}

	public byte getColorB() {
		return colorB;
	}

	public void setColorB(byte colorB) {
		this.colorB = colorB;
	}

	public byte getColorW() {
		return colorW;
	}

	public void setColorW(byte colorW) {
		this.colorW = colorW;
	}

	public byte getSmartFlag() {
		return smartFlag;
	}

	public void setSmartFlag(byte smartFlag) {
		this.smartFlag = smartFlag;
	}

	/**
	 * Writes a fixed 44-byte header of constants, led by the id 100 as an 8-byte long as in
	 * SceneConfigReq, then 9 bytes taken from this object and a zero, 54 bytes in all. It returns
	 * the same buffer with its position advanced and does no flip.
	 */
	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		int musicId = 100;
		// The int widens to an 8-byte long.
		buffer.putLong(musicId);
		buffer.put((byte)1);
		SleepAidInfo controlExt = this;
		buffer.put((byte)0);
		buffer.put((byte)1);
		buffer.putShort((short)0);
		buffer.put(new byte[14]);
		buffer.put(new byte[14]);
		buffer.put((byte)1);
		buffer.put((byte)1);
		buffer.put((byte)3);
		buffer.put(controlExt.getVolum());//音量
		buffer.put(controlExt.getBrightness());//亮度
		buffer.put(controlExt.getColorR());
		buffer.put(controlExt.getColorG());
		buffer.put(controlExt.getColorB());
		buffer.put(controlExt.getColorW());
		buffer.put(controlExt.getSmartFlag());
		// The byte duration widens to a short, so a negative byte such as -1 goes out as 0xFFFF.
		buffer.putShort(controlExt.getSleepAidDuration());
		buffer.put((byte)0);
		return buffer;
	}

}
