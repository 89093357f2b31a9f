package com.pelrerex.sdk.bm8701_2_ble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelrerex.sdk.bm8701_2_ble";
  public static final String BUILD_TYPE = "release";
}
