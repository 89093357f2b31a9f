/*
 * Aroma operating modes as single bytes, with a lookup that never returns null.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum AromaOptMode {
	
    COMMON(0),CONTROL(1), SLEEPAID(2),PRE_SLEEPAID(3);

    private byte value;

    public byte getValue() {
        return value;
    }

    private AromaOptMode(int value) {
        this.value = (byte) value;
    }


    public static AromaOptMode value2Type(byte value) {
        for (AromaOptMode type : AromaOptMode.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown byte gives COMMON, the same result as byte 0.
        return COMMON;
    }


}
