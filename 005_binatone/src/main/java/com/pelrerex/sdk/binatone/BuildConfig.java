package com.pelrerex.sdk.binatone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelrerex.sdk.binatone";
  public static final String BUILD_TYPE = "release";
}
