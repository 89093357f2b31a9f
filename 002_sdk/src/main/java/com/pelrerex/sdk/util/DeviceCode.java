/*
 * Holds device codes as strings of two numbers joined by a hyphen, a device type number then a
 * material number, in the form that SleepUtil.getDeviceTypeFromCode parses.
 */
package com.pelrerex.sdk.util;

public class DeviceCode {
    public final static String Z2_9_0 = "9-0";

    public final static String Z4_22_3="22-3";
    public final static String Z4_22_4="22-4";

    public final static String PILLOW_3_1="3-1";
    public final static String PILLOW_3_2="3-2";
    public final static String PILLOW_3_3="3-3";
    public final static String PILLOW_3_4="3-4";
    public final static String PILLOW_3_5="3-5";
    public final static String PILLOW_3_6="3-6";

    public final static String DOT_10_0="10-0";

    public final static String DOT_16_0="16-0";
    public final static String DOT_17_0="17-0";
}
