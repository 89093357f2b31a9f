package com.pelrerex.sdk.m800;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
