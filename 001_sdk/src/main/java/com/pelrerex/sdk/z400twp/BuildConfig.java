package com.pelrerex.sdk.z400twp;

/**
 * 自动生成的配置信息类，请勿修改
 */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
