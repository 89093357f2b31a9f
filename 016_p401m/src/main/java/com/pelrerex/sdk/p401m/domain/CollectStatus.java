/*
 * Holds the device's collection state together with the power-on timestamp that marks the current
 * power cycle. It is a plain holder with getters and setters, and neither value is checked.
 */
package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class CollectStatus extends BaseBean{
    private static final long serialVersionUID = 1L;

    /**
     * 采集状态
     */
    private byte collectState;

    /**
     * 记录当前电源唯一的时间标志(开机时间戳).
     */
    private int timestamp;

    /**
     * @return the collectState
     */
    public byte getCollectState() {
        return collectState;
    }

    /**
     * @param collectState the collectState to set
     */
    public void setCollectState(byte collectState) {
        this.collectState = collectState;
    }

    /**
     * @return the timestamp
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    
    
    /**
     * Prints both fields as signed decimals, so a state byte of 0xFF appears as -1.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CollectStatus [collectState=");
        builder.append(collectState);
        builder.append(", timestamp=");
        builder.append(timestamp);
        builder.append("]");
        return builder.toString();
    }

}
