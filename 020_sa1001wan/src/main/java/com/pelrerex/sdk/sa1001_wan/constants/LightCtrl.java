/*
 * Light control codes as single bytes, where KEEP's 0xFF is stored as -1.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum LightCtrl {
	
	CLOSE(0), OPEN(1),KEEP(0xFF),BRIGHTNESS_CONTROL(2);

    private byte value;

    public byte getValue() {
        return value;
    }

    private LightCtrl(int value) {
        this.value = (byte) value;
    }


    public static LightCtrl value2Type(byte value) {
        for (LightCtrl type : LightCtrl.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Returns null for an unknown byte, so callers must check before use.
        return null;
    }


}
