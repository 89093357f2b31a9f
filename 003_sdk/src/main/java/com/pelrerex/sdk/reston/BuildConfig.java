package com.pelrerex.sdk.reston;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
