/*
 * Alarm control codes, each stored as one byte, with value2Type mapping a received byte back to
 * its constant.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum AlarmCtrl {
	
    STOP(0), START(1), LAYZY(2), PREVIEW_START(3), PREVIEW_STOP(4), DELETE(0xE5), DISABLE(0xE6), ENABLE(0xE7);

    private byte value;

    public byte getValue() {
        return value;
    }

    private AlarmCtrl(int value) {
        // DELETE's 0xE5 narrows to -27, so a lookup must pass the byte (byte) 0xE5, not the int
        // 229.
        this.value = (byte) value;
    }


    public static AlarmCtrl value2Type(byte value) {
        for (AlarmCtrl type : AlarmCtrl.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }


}
