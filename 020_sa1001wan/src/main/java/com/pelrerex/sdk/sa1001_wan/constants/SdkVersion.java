/*
 * Code 350 is the name 3.5.0 without its dots, so change both together.
 */
package com.pelrerex.sdk.sa1001_wan.constants;

public class SdkVersion {

    public static final int VERSION_CODE = 350;

    public static final String VERSION_NAME = "3.5.0";

}
