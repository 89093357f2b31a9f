/*
 * Aroma list control codes stored as single bytes, with a lookup that never returns null.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum AromaCtrl {
	
    INVALID(0),DELETE_ALL(1), DELETE_ONE(2),UPDATE_LIST(3), ADD_LIST(4), ENABLE_ONE(5), DISABLE_ONE(6);

    private byte value;

    public byte getValue() {
        return value;
    }

    private AromaCtrl(int value) {
        this.value = (byte) value;
    }


    public static AromaCtrl value2Type(byte value) {
        for (AromaCtrl type : AromaCtrl.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown byte falls back to INVALID, which is also the constant for byte 0, so callers
        // cannot tell the two apart.
        return INVALID;
    }


}
