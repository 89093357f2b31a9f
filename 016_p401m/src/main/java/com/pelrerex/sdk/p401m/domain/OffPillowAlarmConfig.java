/*
 * Holds the off-pillow alarm settings: an on/off switch and the action the alarm should take. The
 * getters and setters store any byte without checking it.
 */
package com.pelrerex.sdk.p401m.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 离枕告警参数
 */
public class OffPillowAlarmConfig extends BaseBean{
    private static final long serialVersionUID = 1L;

    /**
     * 离枕告警开关
     */
    private byte enable;

    /**
     * 指定告警动作
     */
    private byte action;

    /**
     * 离枕告警开关
     */
    public byte getEnable() {
        return enable;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }

    /**
     * 指定告警动作
     */
    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * Prints the two bytes in declaration order as signed decimals; a value over 127 taken from an
     * unsigned source reads negative here.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OffPillowAlarmConfig [enable=");
        builder.append(enable);
        builder.append(", action=");
        builder.append(action);
        builder.append("]");
        return builder.toString();
    }
    

}
