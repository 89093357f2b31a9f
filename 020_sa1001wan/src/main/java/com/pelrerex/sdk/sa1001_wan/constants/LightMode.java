/*
 * Light colour modes as bytes; value2Type returns null for any byte outside 0 to 2.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum LightMode {
	
	WHITE(0), COLOR(1), STREAMER(2);

    private byte value;

    public byte getValue() {
        return value;
    }

    private LightMode(int value) {
        this.value = (byte) value;
    }


    public static LightMode value2Type(byte value) {
        for (LightMode type : LightMode.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }


}
