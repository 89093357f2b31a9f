/*
 * Holds the three start switches for light, music and aroma. They map to the JSON keys light,
 * music and aromatherapy, and each one is converted through BooleanTypeAdapter.
 */
package com.pelrerex.sdk.sa1001_wan.domain;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.sa1001_wan.util.BooleanTypeAdapter;

/**
 * 启动开关
 */
public class CenterKey extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * 灯光开关
     */
    @SerializedName("light")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean lightEnable;
    /**
     * 音乐开关
     */
    @SerializedName("music")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean musicEnable;
    /**
     * 香薰开关
     */
    @SerializedName("aromatherapy")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean aromaEnable;

    /**
     * Leaves all three switches false. Gson can build instances through this constructor.
     */
    public CenterKey() {
    }

    /**
     * The arguments go in the order light, music, aroma. Swapping two booleans still compiles, so
     * check the order at call sites.
     */
    public CenterKey(boolean lightEnable, boolean musicEnable, boolean aromaEnable) {
        this.lightEnable = lightEnable;
        this.musicEnable = musicEnable;
        this.aromaEnable = aromaEnable;
    }

    public boolean isLightEnable() {
        return lightEnable;
    }

    public void setLightEnable(boolean lightEnable) {
        this.lightEnable = lightEnable;
    }

    public boolean isMusicEnable() {
        return musicEnable;
    }

    public void setMusicEnable(boolean musicEnable) {
        this.musicEnable = musicEnable;
    }

    public boolean isAromaEnable() {
        return aromaEnable;
    }

    public void setAromaEnable(boolean aromaEnable) {
        this.aromaEnable = aromaEnable;
    }
}
