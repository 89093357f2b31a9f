/*
 * Maps the current resource locale to a language code for HTTP requests. getLanguage4Http reads
 * the language and country through getLanguage and getCountry. It sends Chinese to one of four zh
 * codes by region, passes through any other language found in SUPPORT_LANGUAGE, and falls back to
 * en-us.
 */
package com.pelrerex.sdk.wifidevice.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;

public class LanguageUtil {
	private final static String TAG = LanguageUtil.class.getSimpleName();
	
	public static final String ZH = "zh-cn";
	public static final String ZH_TW = "zh-tw";
	public static final String ZH_HK = "zh-hk";
	public static final String ZH_MO = "zh-mo";
	public static final String EN = "en-us";
	public static final String NL = "nl";
	public static final String FR = "fr";
	public static final String DE = "de";
	public static final String IT = "it";
	public static final String RU = "ru";
	public static final String ES = "es";
	public static final String JA = "ja";
	public static final String CS = "cs";

	/**
	 * Filled once in the static block. Locale.getLanguage gives a bare lowercase code, so the
	 * entries with a region part (the zh codes and en-us) never match in the scan. English reaches
	 * en-us through the final fallback, and Chinese is settled earlier in the zh branch.
	 */
	private static final ArrayList<String> SUPPORT_LANGUAGE = new ArrayList<String>();
	
	static{
		SUPPORT_LANGUAGE.add(NL);
		SUPPORT_LANGUAGE.add(FR);
		SUPPORT_LANGUAGE.add(DE);
		SUPPORT_LANGUAGE.add(IT);
		SUPPORT_LANGUAGE.add(RU);
		SUPPORT_LANGUAGE.add(ES);
		SUPPORT_LANGUAGE.add(ZH);
		SUPPORT_LANGUAGE.add(ZH_TW);
		SUPPORT_LANGUAGE.add(ZH_HK);
		SUPPORT_LANGUAGE.add(EN);
		SUPPORT_LANGUAGE.add(JA);
		SUPPORT_LANGUAGE.add(CS);
	}

	public static String getLanguage4Http(Context context) {
		String country = getCountry(context);
		String language = getLanguage(context);
		// Worked cases: zh_HK gives zh-hk, zh_MO gives zh-mo, zh_SG or plain zh gives zh-cn, fr_CA
		// gives fr, and pt_BR gives en-us.
		if ("zh".equals(language)) {
			if ("HK".equals(country)) {
				return ZH_HK;
			}
			if ("TW".equals(country)) {
				return ZH_TW;
			}
			if ("MO".equals(country)) {
				return ZH_MO;
			}
			return ZH;
		}
		// A linear, case-sensitive scan, which matches because Locale.getLanguage returns
		// lowercase codes.
		for(int i =0;i<SUPPORT_LANGUAGE.size();i++){
			if(SUPPORT_LANGUAGE.get(i).equals(language)){
				return language;
			}
		}
		return EN;
	}

	public static String getCountry(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// For a locale with no region this is an empty string, which sends Chinese to the plain
		// zh-cn code.
		return config.locale.getCountry();
	}

	public static String getLanguage(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		String language = config.locale.getLanguage();
		return language;
	}
}
