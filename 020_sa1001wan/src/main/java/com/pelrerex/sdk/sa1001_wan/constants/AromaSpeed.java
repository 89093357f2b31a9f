/*
 * Aroma speed codes as single bytes, where STAY's 0xFF is stored as -1.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum AromaSpeed {
	CLOSE(0), SLOW(1), COMMON(2), FAST(3),STAY(0xFF);

    private byte value;

    public byte getValue() {
        return value;
    }

    private AromaSpeed(int value) {
        this.value = (byte) value;
    }


    public static AromaSpeed value2Type(byte value) {
        for (AromaSpeed type : AromaSpeed.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown byte gives COMMON (2), not CLOSE (0).
        return COMMON;
    }


}
