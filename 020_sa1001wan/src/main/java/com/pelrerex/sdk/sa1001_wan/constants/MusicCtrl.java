/*
 * Music control codes as single bytes, where KEEP's 255 narrows to -1.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public enum MusicCtrl {

    STOP(0), START(1), PAUSE(2), VOLOUM(3), PLAYMODE(4),SEEKTO(5),KEEP(255);

    private byte value;

    public byte getValue() {
        return value;
    }

    private MusicCtrl(int value) {
        this.value = (byte) value;
    }


    public static MusicCtrl value2Type(byte value) {
        for (MusicCtrl type : MusicCtrl.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Returns null for any byte not listed, for example 6.
        return null;
    }


}
