/*
 * Play orders as bytes; value2Type returns null for any byte outside 0 to 2.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum PlayMode {
	
	ORDER(0), RANDOM(1),SINGLE(2);

    private byte value;

    public byte getValue() {
        return value;
    }

    private PlayMode(int value) {
        this.value = (byte) value;
    }


    public static PlayMode value2Type(byte value) {
        for (PlayMode type : PlayMode.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }


}
