/*
 * Wraps a set of HTTP POST endpoints on one configurable server behind asynchronous calls that
 * report through IResultCallback. Each public call first checks its argument map and network
 * connectivity on the caller's thread, then posts to SERVER_HOST plus its path on a shared thread
 * pool. The reply is parsed with org.json or Gson into ResponseData, and a CallbackData is handed
 * to the callback on that worker thread. Status is 0 on success, -2 when the post returns null, -3
 * on a server failure or any exception, -4 when offline and -5 for missing or empty arguments.
 * authorize fills the static channelId and userId that the static getters expose.
 */
package com.pelrerex.sdk.wifidevice;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.wifidevice.bean.BaseConfig;
import com.pelrerex.sdk.wifidevice.bean.DeviceInfo;
import com.pelrerex.sdk.wifidevice.bean.HistoryData;
import com.pelrerex.sdk.wifidevice.bean.HistoryDataList;
import com.pelrerex.sdk.wifidevice.bean.IdentificationBean;
import com.pelrerex.sdk.wifidevice.bean.ReportScore;
import com.pelrerex.sdk.wifidevice.bean.ResponseData;
import com.pelrerex.sdk.wifidevice.bean.UpgradeInfo;
import com.pelrerex.sdk.wifidevice.util.NetUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Singleton: one instance per process, created on the first getInstance call.
 */
public class WiFiDeviceSdkHelper {
	private static final String TAG = WiFiDeviceSdkHelper.class.getSimpleName();

	private static WiFiDeviceSdkHelper instance;
	/**
	 * Used only as the monitor for creating the singleton in getInstance.
	 */
	private static final byte[] mLock = new byte[0];
	/**
	 * A cached pool starts a new thread when none is idle, so slow requests do not hold back later
	 * ones.
	 */
	private static final ExecutorService sTheadExecutor = Executors
			.newCachedThreadPool();

	/**
	 * Base URL for every request. Each path below starts with '/', so a host passed to
	 * initServerHost with a trailing slash yields a double slash in the URL.
	 */
	private static String SERVER_HOST = "https://203.0.113.10:9080";

	private static final String URL_CHECK_TOKEN = "/app/tokenCheck";
	private static final String URL_BIND_DEVICE = "/app/bind";
	private static final String URL_UNBIND_DEVICE = "/app/unbind";
	private static final String URL_DEVICE_LIST= "/app/bindInfo";
	private static final String URL_COMMON_CONFIG_SET = "/app/commonConfig";
	private static final String URL_COMMON_CONFIG_GET = "/app/commonConfig/get";
	private static final String URL_LAST_FIRMWARE_VERSION = "/app/deviceVersions";
	private static final String URL_REPORT_SCORE = "/app/analysis/score";
	private static final String URL_SLEEP_REPORT = "/app/analysis/data";
	
	/**
	 * One code per endpoint, copied into CallbackData.callbackType so a shared callback can tell
	 * which request answered.
	 */
	public static final short CALLBACK_CHECK_TOKEN = 10000;
	public static final short CALLBACK_DEVICE_LIST = 10001;
	public static final short CALLBACK_BIND_DEVICE = 10002;
	public static final short CALLBACK_UNBIND_DEVICE = 10003;
	public static final short CALLBACK_COMMON_CONFIG_SET = 10004;
	public static final short CALLBACK_COMMON_CONFIG_GET = 10005;
	public static final short CALLBACK_LAST_FIRMWARE_VERSION = 10006;
	public static final short CALLBACK_REPORT_SCORE = 10007;
	public static final short CALLBACK_SLEEP_REPORT = 10008;
	
	private Context mContext;
	/**
	 * Static, so the values are shared by every caller and survive across instances.
	 */
	private static String channelId;
	private static int userId;
	private final static Gson gson = new Gson();

	private WiFiDeviceSdkHelper(Context context) {
		mContext = context;
	}

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored once the
	 * instance exists.
	 */
	public static WiFiDeviceSdkHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new WiFiDeviceSdkHelper(context);
				}
			}
		}
		return instance;
	}

	public static String getChannelId(){
		return channelId;
	}
	
	public static int getUserId(){
		return userId;
	}
	
	/**
	 * Throws IllegalArgumentException on null or empty input. SERVER_HOST is read when a task
	 * builds its URL, so tasks that have not yet run also use the new host.
	 */
	public static void initServerHost(String host){
		if(!TextUtils.isEmpty(host)){
			SERVER_HOST = host;
		}else{
			throw new IllegalArgumentException("server host cannot be empty");
		}
	}
	
	/**
	 * Posts the whole args map to the token check endpoint. On success it delivers an
	 * IdentificationBean and records userId.
	 */
	public void authorize(final HashMap<String, Object> args, final IResultCallback callback){
		if(!checkParameter(args, callback, CALLBACK_CHECK_TOKEN)){
			return;
		}
		// A non-empty map that lacks channelId also fails with -5, the same code checkParameter
		// uses for an empty map.
		if(!args.containsKey("channelId")){
			doCallback(callback, CALLBACK_CHECK_TOKEN, (short) -5);
			return;
		}
		if(!checkNetwork(callback, CALLBACK_CHECK_TOKEN)){
			return;
		}
		
		// Stored on the caller's thread before the request runs, so it keeps this value even if
		// authorization then fails.
		channelId =  (String) args.get("channelId");
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A null reply from NetUtils.post is reported as -2 with the text "authorize
					// timeout".
					String res = NetUtils.post(mContext, SERVER_HOST + URL_CHECK_TOKEN, args);
					if(res != null){
						JSONObject json = new JSONObject(res);
						// optInt returns 0 for a missing key, so a reply without "status" takes
						// the success branch.
						if(json.optInt("status") == 0){
							// If "data", "tcpServer" or "user" is absent, optJSONObject yields
							// null. The next dereference throws, and the catch reports -3.
							json = json.optJSONObject("data");
							String sid = json.optString("sid");
							JSONObject serverInfoJsonObj = json.optJSONObject("tcpServer");
							String ip = serverInfoJsonObj.optString("ip");
							int port = serverInfoJsonObj.optInt("port");
							
							IdentificationBean bean =new IdentificationBean();
							bean.setSid(sid);
							bean.setIp(ip);
							bean.setPort(port);
							
							JSONObject userJsonObj = json.optJSONObject("user");
							// The local name shadows the static field, so the class-qualified
							// assignment below is what updates the shared value.
							int userId = userJsonObj.optInt("userId");
							WiFiDeviceSdkHelper.userId = userId;
							
							doCallback(callback, CALLBACK_CHECK_TOKEN, (short) 0, bean);
						}else{
							String errMsg = json.optString("msg");
							doCallback(callback, CALLBACK_CHECK_TOKEN, (short) -3, errMsg);
						}
					}else{
						doCallback(callback, CALLBACK_CHECK_TOKEN, (short) -2, "authorize timeout");
					}
				} catch (Exception e) {
					// May be null, for example for a NullPointerException, so the callback can
					// receive -3 with a null result.
					String errMsg = e.getMessage();
					doCallback(callback, CALLBACK_CHECK_TOKEN, (short) -3, errMsg);
				}
			}
		});
	}
	
	/**
	 * args must be non-empty to pass checkParameter, but the post itself sends null instead of the
	 * map.
	 */
	public void getlastFirmwareVersion(final HashMap<String, Object> args, final IResultCallback callback){
		if(!checkParameter(args, callback, CALLBACK_LAST_FIRMWARE_VERSION)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_LAST_FIRMWARE_VERSION)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				String res = NetUtils.post(mContext, SERVER_HOST + URL_LAST_FIRMWARE_VERSION, null);
				if(res != null){
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds
					// UpgradeInfo objects rather than maps.
					Type type = new TypeToken<ResponseData<List<UpgradeInfo>>>() {}.getType();
					ResponseData<List<UpgradeInfo>> rspData = gson.fromJson(res, type);
					// Success is decided by ResponseData.isSuccess. On failure the server's msg is
					// passed on with status -3.
					if(rspData.isSuccess()){
						doCallback(callback, CALLBACK_LAST_FIRMWARE_VERSION, (short) 0, rspData.getData());
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_LAST_FIRMWARE_VERSION, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_LAST_FIRMWARE_VERSION, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_LAST_FIRMWARE_VERSION, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	/**
	 * get report scores from server
	 */
	public void getReportScore(final HashMap<String, Object> args, final IResultCallback callback){
		// Rejects a null or empty args map with -5 before the network check runs.
		if(!checkParameter(args, callback, CALLBACK_REPORT_SCORE)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_REPORT_SCORE)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				// The args map is posted as is, and the data list comes back as ReportScore
				// objects.
				String res = NetUtils.post(mContext, SERVER_HOST + URL_REPORT_SCORE, args);
				if(res != null){
					Type type = new TypeToken<ResponseData<List<ReportScore>>>() {}.getType();
					ResponseData<List<ReportScore>> rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						doCallback(callback, CALLBACK_REPORT_SCORE, (short) 0, rspData.getData());
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_REPORT_SCORE, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_REPORT_SCORE, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_REPORT_SCORE, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	/**
	 * get sleep history data from server
	 */
	public void getSleepReport(final HashMap<String, Object> args, final IResultCallback callback){
		if(!checkParameter(args, callback, CALLBACK_SLEEP_REPORT)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_SLEEP_REPORT)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				// The result is unwrapped one level: HistoryDataList.getHistory is delivered, not
				// the list wrapper.
				String res = NetUtils.post(mContext, SERVER_HOST + URL_SLEEP_REPORT, args);
				if(res != null){
					Type type = new TypeToken<ResponseData<HistoryDataList>>() {}.getType();
					ResponseData<HistoryDataList> rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						// A successful reply without data still reports status 0, with a null
						// list.
						List<HistoryData> list = null;
						if(rspData.getData() != null){
							list = rspData.getData().getHistory();
						}
						doCallback(callback, CALLBACK_SLEEP_REPORT, (short) 0, list);
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_SLEEP_REPORT, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_SLEEP_REPORT, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_SLEEP_REPORT, (short) -3, e.getMessage());
				}
			}
		});
	}

	/**
	 * Takes no arguments, so only connectivity is checked and the post sends null.
	 */
	public void getBindedDevice(final IResultCallback callback) {
		if (!checkNetwork(callback, CALLBACK_DEVICE_LIST)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				String res = NetUtils.post(mContext, SERVER_HOST + URL_DEVICE_LIST, null);
				if(res != null){
					Type type = new TypeToken<ResponseData<List<DeviceInfo>>>() {}.getType();
					ResponseData<List<DeviceInfo>> rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						doCallback(callback, CALLBACK_DEVICE_LIST, (short) 0, rspData.getData());
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_DEVICE_LIST, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_DEVICE_LIST, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_DEVICE_LIST, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	public void bindDevice(final HashMap<String, Object> args, final IResultCallback callback) {
		if(!checkParameter(args, callback, CALLBACK_BIND_DEVICE)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_BIND_DEVICE)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				String res = NetUtils.post(mContext, SERVER_HOST + URL_BIND_DEVICE, args);
				if(res != null){
					// Raw ResponseData: any data in the reply is ignored, and only the success
					// flag and msg are used.
					Type type = new TypeToken<ResponseData>() {}.getType();
					ResponseData rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						// Success carries no result object; CallbackData.result is null.
						doCallback(callback, CALLBACK_BIND_DEVICE, (short) 0);
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_BIND_DEVICE, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_BIND_DEVICE, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_BIND_DEVICE, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	public void unbindDevice(final HashMap<String, Object> args, final IResultCallback callback) {
		if(!checkParameter(args, callback, CALLBACK_UNBIND_DEVICE)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_UNBIND_DEVICE)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				// The args map is posted to the unbind endpoint; the same result handling applies
				// as for bindDevice.
				String res = NetUtils.post(mContext, SERVER_HOST + URL_UNBIND_DEVICE, args);
				if(res != null){
					Type type = new TypeToken<ResponseData>() {}.getType();
					ResponseData rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						doCallback(callback, CALLBACK_UNBIND_DEVICE, (short) 0);
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_UNBIND_DEVICE, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_UNBIND_DEVICE, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_UNBIND_DEVICE, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * Sends the args map as the new configuration and reports only success or failure, with no
	 * returned data.
	 */
	public void commonConfigSet(final HashMap<String, Object> args, final IResultCallback callback) {
		if(!checkParameter(args, callback, CALLBACK_COMMON_CONFIG_SET)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_COMMON_CONFIG_SET)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				String res = NetUtils.post(mContext, SERVER_HOST + URL_COMMON_CONFIG_SET, args);
				if(res != null){
					Type type = new TypeToken<ResponseData>() {}.getType();
					ResponseData rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						doCallback(callback, CALLBACK_COMMON_CONFIG_SET, (short) 0);
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_COMMON_CONFIG_SET, (short) -3, errMsg);
					}
				}else{
					doCallback(callback, CALLBACK_COMMON_CONFIG_SET, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_COMMON_CONFIG_SET, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	/**
	 * get common config from server
	 */
	public <T> void commonConfigGet(final HashMap<String, Object> args, final IResultCallback<T> callback) {
		// The result type T comes only from the callback's type parameter; nothing at run time
		// checks it.
		if(!checkParameter(args, callback, CALLBACK_COMMON_CONFIG_GET)){
			return;
		}
		if(!checkNetwork(callback, CALLBACK_COMMON_CONFIG_GET)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
				String res = NetUtils.post(mContext, SERVER_HOST + URL_COMMON_CONFIG_GET, args);
				if(res != null){
					// T is not known at run time; the config comes as plain JSON values
					Type type = new TypeToken<ResponseData<BaseConfig<Object>>>() {}.getType();
					// The assignment is unchecked. With Object as the type argument, Gson turns
					// JSON objects into maps and numbers into Double, so {"a":1} arrives as a map
					// holding a=1.0. A callback typed with a bean class gets such a map, not the
					// bean.
					ResponseData<BaseConfig<T>> rspData = gson.fromJson(res, type);
					if(rspData.isSuccess()){
						BaseConfig<T> config = rspData.getData();
						SdkLog.log(TAG + " commonConfigGet config:" + config);
						// Stays null when the reply has no data, yet status 0 is still reported.
						T rt = null;
						if(config != null){
							rt = config.getConfigJson();
						}
						doCallback(callback, CALLBACK_COMMON_CONFIG_GET, (short) 0, rt);
					}else{
						String errMsg = rspData.getMsg();
						doCallback(callback, CALLBACK_COMMON_CONFIG_GET, (short) -3, errMsg);
					}
				}else{
					// NetUtils.post returned null; this is reported as a timeout with status -2.
					doCallback(callback, CALLBACK_COMMON_CONFIG_GET, (short) -2, "http timeout");
				}
				} catch (Exception e) {
					doCallback(callback, CALLBACK_COMMON_CONFIG_GET, (short) -3, e.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * A null map or a map with no entries reports -5 and returns false. The caller then returns at
	 * once, so no request is queued.
	 */
	private boolean checkParameter(HashMap<String, Object> map, IResultCallback callback, short callbackType){
		if(map == null || map.size() <= 0){
			doCallback(callback, callbackType, (short) -5);
			return false;
		}
		return true;
	}
	
	/**
	 * Runs on the caller's thread before any task is queued, so an offline device gets -4 at once.
	 */
	private boolean checkNetwork(IResultCallback callback, short callbackType){
		boolean isNetworkAvaiable = NetUtils.isNetworkConnected(mContext);
		if(!isNetworkAvaiable){
			doCallback(callback, callbackType, (short) -4);
			return false;
		}
		return true;
	}
	
	/**
	 * Used for the error codes and for bind, unbind and config-set success, none of which carry a
	 * result.
	 */
	private static void doCallback(IResultCallback callback, short callbackType, short status){
		doCallback(callback, callbackType, status, null);
	}
	
	/**
	 * With a null callback the outcome is dropped, though the request still runs. The callback
	 * runs on whichever thread calls this: the caller's for -4 and -5, a pool thread otherwise.
	 */
	private static void doCallback(IResultCallback callback, short callbackType, short status, Object obj){
		if(callback != null){
			CallbackData cd = new CallbackData();
			cd.setCallbackType(callbackType);
			cd.setStatus(status);
			cd.setResult(obj);
			callback.onResultCallback(cd);
		}
	}
	
}
