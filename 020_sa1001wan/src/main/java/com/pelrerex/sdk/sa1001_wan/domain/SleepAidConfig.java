/*
 * Holds the sleep-aid settings for music, light and aroma. fillBuffer encodes them, together with
 * an optional monitor module, into a 42-byte binary frame. The frame is appended at the buffer's
 * current position. The same buffer is returned with its position advanced, neither flipped nor
 * copied. Gson maps brightness and sleepAidDuration to the JSON names lightStrength and autoStop.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.sa1001_wan.constants.AromaSpeed;

import java.nio.ByteBuffer;

/**
 * 助眠配置信息
 */
public class SleepAidConfig extends BaseBean {

    private static final long serialVersionUID = 1L;

    //-----------music-------------
    /**
     * 音乐标志（0：停止，1：开始）
     */
    private byte musicFlag;
    /**
     * 音乐id
     */
    private short musicId;
    /**
     * 音量（0-10）
     */
    private byte volum;
    /**
     * 循环标志（0：单曲循环,1:所有歌曲循环）
     */
    private byte loopFlag;

    //----------light-------------
    /**
     * 灯光标志（0：停止，1：开始）
     */
    private byte lightFlag;
    /**
     * 灯光强度（0为关灯，1-100）
     */
    @SerializedName("lightStrength")
    private byte brightness;
    /**
     * The colour channels are signed bytes. A channel value of 200 is stored as -56 but written
     * out with the same bit pattern.
     */
    private byte colorR;
    private byte colorG;
    private byte colorB;
    private byte colorW;
    /**
     * Written unchanged as the aroma smart-calculation byte, where 0 skips the calculation and 1
     * enters it.
     */
    private byte smartFlag;
    /**
     * 助眠时长10-120分钟，120：无限制（助眠功能自动结束时长，达到改 时长后，自动停止播放音乐、灯光、香薰)
     */
    @SerializedName("autoStop")
    private byte sleepAidDuration;
    /**
     * 香薰速度，0-close,1-slow,2-medium,3-fast
     */
    private byte aromaSpeed;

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

    public byte getAromaSpeed() {
        return aromaSpeed;
    }

    public void setAromaSpeed(byte aromaSpeed) {
        this.aromaSpeed = aromaSpeed;
    }

    /**
     * Needs at least 42 bytes remaining, or a BufferOverflowException is thrown partway through.
     * Multi-byte fields follow the buffer's byte order. The duration byte is widened with sign to
     * a two-byte short, so 120 goes out as the short 120.
     */
    public ByteBuffer fillBuffer(short monitorDeviceType, String monitorDeviceId, ByteBuffer buffer) {
        // The module flag is 1 only when the type is positive and the id is neither null nor
        // empty. For example, type 3 with an empty id gives 0, and the 14 id bytes are then all
        // zero. TextUtils.isEmpty treats null as empty, so a null id is accepted whenever the flag
        // is 0.
        byte monitorFlag = (byte) (monitorDeviceType > 0 && !TextUtils.isEmpty(monitorDeviceId) ? 1 : 0);

        //1 header
        buffer.put((byte) 1);

        //8 RFU
        buffer.putLong(100L);

        //1 模块标志
        buffer.put((byte) 1);

        //1 RFU
        buffer.put((byte) 0);

        //1 模块标志（0:无模块,1:有模块）
        buffer.put(monitorFlag);

        //2 模块类型
        buffer.putShort(monitorDeviceType);

        //14 模块ID（无模块时填充0）
        byte[] deviceIds;
        // The id is encoded with the platform default charset. An id of "ABC" gives 3 bytes, then
        // 11 zero bytes of padding. An id longer than 14 bytes makes the arraycopy below throw
        // IndexOutOfBoundsException.
        if (monitorFlag == 1)
            deviceIds = monitorDeviceId.getBytes();
        else
            deviceIds = new byte[14];

        // A fixed 14-byte array is used so the id slot is always exactly 14 bytes, whatever the
        // id's length.
        byte[] bufIds = new byte[14];
        System.arraycopy(deviceIds, 0, bufIds, 0, deviceIds.length);
        buffer.put(bufIds);

        //1 音乐标志（0：停止，1：开始）
        buffer.put((byte) 1);//播放音乐

        //1 灯光标志（0：停止，1：开始）
        buffer.put((byte) 1);//开灯

        //1Byte music（1个bit）+light（1bit）+fragrance（1bit）_+7个备用bit
        byte aromaFlag = (byte) (aromaSpeed != AromaSpeed.CLOSE.getValue() ? 1 : 0);
        // Bit 0 is music, bit 1 is light and bit 2 is aroma. For example, musicFlag 1, lightFlag 0
        // and any speed other than CLOSE give 4|0|1 = 5. The two flags must be 0 or 1, because a
        // lightFlag of 2 would shift into the aroma bit. The two bytes just before this one are
        // always 1, whatever these fields hold.
        byte flag = (byte) (aromaFlag << 2 | getLightFlag() << 1 | getMusicFlag());
        buffer.put(flag);

        //1 音量（0-10）
        buffer.put(getVolum());

        //1 灯光强度（0为关灯，1-100）
        buffer.put(getBrightness());

        //1 红
        buffer.put(getColorR());
        //1 绿
        buffer.put(getColorG());
        //1 蓝
        buffer.put(getColorB());
        //1 白
        buffer.put(getColorW());

        //1 香氛速度
        buffer.put(aromaSpeed);

        //1 香氛智能判断 SmartFlag 0 不进入智能计算，1进入智能计算
        buffer.put(getSmartFlag());

        //2 助眠时长10-120分钟，120：无限制（助眠功能自动结束时长，达到改时长后，自动停止播放音乐、灯光、香薰)
        buffer.putShort(getSleepAidDuration());

        //1 RFU 备用字段
        buffer.put((byte) 0);

        // The caller gets back the same buffer, positioned just after the 42 bytes, and must flip
        // it or note the start position before reading.
        return buffer;
    }
}
