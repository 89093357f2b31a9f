/*
 * Provides Android network-state queries and one JSON POST helper over HttpURLConnection. post
 * wraps the argument map in a top-level data object and adds cookie, sid and client headers via
 * setConnectionParam. It then writes the body, and on HTTP 200 reads the reply as a string. While
 * SESSION_ID is still empty, each 200 reply is scanned for Set-Cookie to fill SESSION_ID and SID,
 * which are static, shared by all callers and sent on later requests. Any failure gives null and
 * is only logged.
 */
package com.pelrerex.sdk.wifidevice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;
import com.pelrerex.sdk.util.TimeUtil;
import com.pelrerex.sdk.wifidevice.WiFiDeviceSdkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetUtils {
	private final static String TAG = NetUtils.class.getSimpleName();

	public static enum NetworkType {
		MOBILE, WIFI, NONE
	};

	/**
	 * SESSION_ID is the text sent in the Cookie header: the JSESSIONID pair with a trailing ';'
	 * plus any remember cookie. SID is just the JSESSIONID value. Both start empty, post sets
	 * them, and nothing here clears them.
	 */
	private static String SESSION_ID = "";
	public static String SID = "";
	/**
	 * Timeouts are in milliseconds: 30 s to connect and 20 s to read.
	 */
	private final static int CONNECT_TIMEOUT = 30 * 1000;
	private final static int READ_TIMEOUT = 20 * 1000;
	private final static String CHARSET = "UTF-8";
	private static final Gson gson = new Gson();

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * isAvailable, not isConnected.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Checks only the Wi-Fi network entry; unlike isNetworkConnected, it needs a non-null context.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static String getGatewayIP(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di = wifiManager.getDhcpInfo();
		return StringUtil.int2IP(di.gateway);
	}

	/**
	 * Returns the response body only for HTTP 200. Any other status, a null connection or any
	 * exception, timeouts included, gives null.
	 */
	public static String post(Context context, String url,
			Map<String, Object> args) {
		String result = null;
		int rspCode = -1;
		String params = null;
		try {
			HttpURLConnection conn = getConnection(url);
			if (conn != null) {
				params = NetUtils.getParams4Json(args);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Content-Type",
						"application/json; charset=UTF-8");
				// The length comes from the same getBytes call that produces the body written
				// below, so header and body agree as long as the default charset is UTF-8, as on
				// Android.
				conn.setRequestProperty("Content-Length",
						String.valueOf(params.getBytes().length));
				// Headers must be set before getOutputStream, because the request is committed
				// once the body stream is opened.
				setConnectionParam(context, conn);
				OutputStream os = conn.getOutputStream();
				os.write(params.getBytes());
				os.flush();
				os.close();
				rspCode = conn.getResponseCode();
				if (rspCode == HttpURLConnection.HTTP_OK) {
					// Remember the session cookie from the first successful response
					if (TextUtils.isEmpty(SESSION_ID)) {
						String key = null;
						// Headers are visited by index, and the scan ends at the first index whose
						// key is null.
						for (int i = 0; (key = conn.getHeaderFieldKey(i)) != null; i++) {
							SdkLog.log(TAG + " post header key:" + key);
							if (key.equalsIgnoreCase("Set-Cookie")) {
								String cookie = conn.getHeaderField(i);
								// Example: "JSESSIONID=abc; Path=/" sets SESSION_ID to
								// "JSESSIONID=abc;" and SID to "abc". Parts after the first keep
								// their leading space, so only a part at the start of the header,
								// or one without a space, can match.
								String[] sessions = cookie.split(";");
								for (String session : sessions) {
									if (session.startsWith("JSESSIONID")) {
										SESSION_ID = session + ";";
										SID = session.replace("JSESSIONID=",
												"");
									}
									if (session.startsWith("remember")) {
										// Appended after the JSESSIONID pair; if a remember part
										// comes before JSESSIONID in the same header, the later
										// assignment overwrites it.
										SESSION_ID += session;
									}
								}
							}
						}
						SdkLog.log(TAG + " post sid set:" + !TextUtils.isEmpty(SESSION_ID));
					}
					result = readStream(conn.getInputStream());
				}
				conn.disconnect();
			} else {
				SdkLog.log(TAG + " post getConnection fail");
			}
		} catch (Exception e) {
			SdkLog.log(TAG + " post err:" + e.getMessage());
		}
		SdkLog.log(TAG + " post url:" + url + ",args:" + params + ",rspCode:"
				+ rspCode + ",res:" + result);
		return result;
	}

	/**
	 * Collects every byte before decoding, so multibyte characters split across reads still decode
	 * whole. A null stream gives "", and the stream is closed after reading.
	 */
	private static String readStream(InputStream is) throws IOException {
		ArrayList<Byte> byteArrayList = new ArrayList<Byte>();
		byte[] b = null;
		String res = "";
		if (is != null) {
			byte[] buffer = new byte[10240];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				for (int i = 0; i < len; i++) {
					byteArrayList.add(buffer[i]);
				}
			}
			is.close();
			is = null;
			b = new byte[byteArrayList.size()];
			for (int i = 0; i < byteArrayList.size(); i++) {
				b[i] = byteArrayList.get(i).byteValue();
			}
			res = new String(b, 0, b.length);
		}
		return res;
	}

	/**
	 * Example: {a=1} becomes {"data":{"a":1}}, and null args become {"data":{}}.
	 */
	private static String getParams4Json(Map<String, Object> args) {
		if (args == null) {
			args = new HashMap<String, Object>();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("data", args);
		String res = gson.toJson(map);
		return res;
	}

	@SuppressWarnings("unused")
	private static String getParams(Map<String, Object> args) {
		String params = "";
		if (args == null || args.size() <= 0) {
			return params;
		}

		Iterator<?> iter = args.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			sb.append(entry.getKey());
			String value = "";
			Object obj = entry.getValue();
			if (obj != null) {
				value = obj.toString();
			}
			sb.append("=").append(toURLEncoded(value));
			sb.append("&");
		}
		sb.deleteCharAt(sb.lastIndexOf("&"));
		params = sb.toString();

		return params;
	}

	private static void setConnectionParam(Context context,
			HttpURLConnection conn) {
		if (conn == null) {
			return;
		}
		SdkLog.log(TAG + " setConnectionParam hasSession:" + !TextUtils.isEmpty(SESSION_ID)
				+ ",hasSid:" + !TextUtils.isEmpty(SID));
		if (!TextUtils.isEmpty(SESSION_ID)) {
			conn.setRequestProperty("Cookie", SESSION_ID);
		}
		if (!TextUtils.isEmpty(SID)) {
			conn.setRequestProperty("sid", SID);
		}

		conn.setRequestProperty("Accept-Language",
				LanguageUtil.getLanguage4Http(context));
		conn.setRequestProperty("S-userId",
				String.valueOf(WiFiDeviceSdkHelper.getUserId()));
		conn.setRequestProperty("S-appVer",
				"0");
		conn.setRequestProperty("S-plat", "android");
		conn.setRequestProperty("S-osVer", Build.VERSION.RELEASE);
		// The offset is multiplied by 3600 and truncated toward zero to an int: 5.5 becomes 19800,
		// and 8 becomes 28800.
		conn.setRequestProperty("S-timezone",
				String.valueOf((int) (3600 * TimeUtil.getTimeZone())));
		conn.setRequestProperty("S-model", Build.MODEL);
		conn.setRequestProperty("S-status", "3");
		conn.setRequestProperty("S-channelId", WiFiDeviceSdkHelper.getChannelId());

		// Any type other than Wi-Fi, including no network at all, is reported as "g".
		String netWorkType = "g";
		if (NetUtils.getNetworkType(context) == NetworkType.WIFI) {
			netWorkType = "wifi";
		}
		conn.setRequestProperty("S-netWork", netWorkType);
	}

	/**
	 * Returns NONE when there is no active network, and also for active types other than mobile
	 * and Wi-Fi.
	 */
	public static NetworkType getNetworkType(Context context) {
		NetworkType netType = NetworkType.NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			netType = NetworkType.MOBILE;
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NetworkType.WIFI;
		}
		return netType;
	}

	/**
	 * Null or empty input gives "", and so does an encoding failure. URLEncoder turns a space into
	 * '+'.
	 */
	public static String toURLEncoded(String param) {
		if (TextUtils.isEmpty(param)) {
			return "";
		}
		try {
			String str = new String(param.getBytes(), CHARSET);
			str = URLEncoder.encode(str, CHARSET);
			return str;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null for a null or empty url. openConnection does not connect yet, and a malformed
	 * url throws MalformedURLException, which is an IOException.
	 */
	public static HttpURLConnection getConnection(String url)
			throws IOException {
		if (!TextUtils.isEmpty(url)) {
			return (HttpURLConnection) new URL(url).openConnection();
		}
		return null;
	}

}
