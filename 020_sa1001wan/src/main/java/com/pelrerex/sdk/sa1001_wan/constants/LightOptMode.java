/*
 * Light operating modes as single bytes, with a lookup that never returns null.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum LightOptMode {
	
    COMMON(0),LIGHT(1), SLEEPAID(2),PRE_SLEEPAID(3);

    private byte value;

    public byte getValue() {
        return value;
    }

    private LightOptMode(int value) {
        this.value = (byte) value;
    }


    public static LightOptMode value2Type(byte value) {
        for (LightOptMode type : LightOptMode.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown byte gives COMMON, the same result as byte 0.
        return COMMON;
    }


}
