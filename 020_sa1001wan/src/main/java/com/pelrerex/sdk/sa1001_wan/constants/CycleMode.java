/*
 * Cycle modes stored as bytes; value2Type returns null for any byte other than 0 or 1.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum CycleMode {
	
	LOOP(0), ONCE(1);

    private byte value;

    public byte getValue() {
        return value;
    }

    private CycleMode(int value) {
        this.value = (byte) value;
    }


    public static CycleMode value2Type(byte value) {
        for (CycleMode type : CycleMode.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }


}
