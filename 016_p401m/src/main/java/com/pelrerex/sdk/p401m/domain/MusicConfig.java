/*
 * Carries a music play state and the track length, which only matters while playing, as a plain
 * holder.
 */
package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 音乐数据
 */
public class MusicConfig extends BaseBean{
    private static final long serialVersionUID = 1L;

    /**
     * 播放状态
     */
    private byte onoff;

    /**
     * 音乐时长（播放状态为播放时，有效）
     */
    private short duration;

    /**
     * 播放状态
     */
    public byte getOnoff() {
        return onoff;
    }

    public void setOnoff(byte onoff) {
        this.onoff = onoff;
    }

    /**
     * @return the duration
     */
    public short getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(short duration) {
        this.duration = duration;
    }
    
    
    /**
     * Both values print as signed decimals, so a state byte of 0x80 shows as -128.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MusicConfig [onoff=");
        builder.append(onoff);
        builder.append(", duration=");
        builder.append(duration);
        builder.append("]");
        return builder.toString();
    }

}
