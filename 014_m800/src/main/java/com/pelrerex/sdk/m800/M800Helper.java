package com.pelrerex.sdk.m800;

import android.content.Context;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.util.SdkLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用帮助类
 */
public class M800Helper {
	/**
	 * Log prefix used when every device result is logged.
	 */
	private static final String TAG = M800Helper.class.getSimpleName();
	
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];
	private M800Manager deviceMgr;
	/**
	 * Holds at most one pending callback per CallbackType key. A callback is removed when its
	 * result is delivered, except for in-progress upgrade reports.
	 */
	private Map<String, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<String, IResultCallback>());
	private static M800Helper instance;
	private String sid;
	private String deviceId;
	/**
	 * Set to true by login. It decides whether a CONNECTED event triggers loginBySid with the
	 * stored sid.
	 */
	private boolean autoLogin = false;
	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Registers the connection/result callback with the manager once, when the singleton is built.
	 */
	private M800Helper(Context mContext) {
		deviceMgr = M800Manager.getInstance(mContext);
		deviceMgr.registCallBack(callback);
	}

	/**
	 * 获取M800Helper的实例
	 * @param mContext
	 */
	public static M800Helper getInstance(Context mContext) {
		// Double-checked creation: only the first caller's Context reaches M800Manager, and later
		// Contexts are ignored.
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new M800Helper(mContext);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 注册设备在线状态回调监听
	 * @param onlineStateLisener 状态回调监听
	 */
	public void registOnlineStateListener(M800Manager.OnlineStateListener onlineStateLisener){
		deviceMgr.registOnlineStateListener(onlineStateLisener);
	}
	
	/**
	 * 注销设备在线状态回调监听
	 * @param onlineStateLisener 状态回调监听
	 */
	public void unregistOnlineStateListener(M800Manager.OnlineStateListener onlineStateLisener){
		deviceMgr.unregistOnlineStateListener(onlineStateLisener);
	}
		
	/**
	 * 注册睡眠报告上传状态回调监听
	 * @param sleepReportUploadState 状态回调监听
	 */
	public void registSleepReportUploadStateListener(M800Manager.SleepReportUploadStateListener sleepReportUploadState){
		deviceMgr.registSleepReportUploadStateListener(sleepReportUploadState);
	}
	
	/**
	 * 注销睡眠报告上传状态回调监听
	 * @param onlineStateLisener 状态回调监听
	 */
	public void unregistSleepReportUploadStateListener(M800Manager.SleepReportUploadStateListener onlineStateLisener){
		deviceMgr.unregistSleepReportUploadStateListener(onlineStateLisener);
	}
	
	/**
	 * 注册向设备请求实时健康数据监听
	 * @param realtimeDataListener 健康数据回调监听
	 */
	public void registRealtimeDataListener(M800Manager.RealtimeDataListener realtimeDataListener){
		deviceMgr.registRealtimeDataListener(realtimeDataListener);
	}
	
	/**
	 * 注销向设备请求实时健康数据监听
	 * @param realtimeDataListener 健康数据回调监听
	 */
	public void unregistRealtimeDataListener(M800Manager.RealtimeDataListener realtimeDataListener){
		deviceMgr.unregistRealtimeDataListener(realtimeDataListener);
	}
	
	/**
	 * 注册向设备请求原始数据监听
	 * @param rawDataListener 原始数据回调监听
	 */
	public void registRawDataListener(M800Manager.RawDataListener rawDataListener){
		deviceMgr.registRawDataListener(rawDataListener);
	}
	
	/**
	 * 注销向设备请求原始数据监听
	 * @param rawDataListener 原始数据回调监听
	 */
	public void unregistRawDataListener(M800Manager.RawDataListener rawDataListener){
		deviceMgr.unregistRawDataListener(rawDataListener);
	}
	
	
	/**
	 * 注册向设备查询睡眠状态监听
	 * @param realtimeSleepStateListener 睡眠状态回调监听
	 */
	public void registRealtimeSleepStateListener(M800Manager.RealtimeSleepStateListener realtimeSleepStateListener){
		deviceMgr.registRealtimeSleepStateListener(realtimeSleepStateListener);
	}
	
	/**
	 * 注销向设备查询睡眠状态监听
	 * @param realtimeSleepStateListener 睡眠状态回调监听
	 */
	public void unregistRealtimeSleepStateListener( M800Manager.RealtimeSleepStateListener realtimeSleepStateListener){
		deviceMgr.unregistRealtimeSleepStateListener(realtimeSleepStateListener);
	}

	/**
	 * 登录服务器
	 * @param serverIp 服务器ip
	 * @param serverPort 端口号
	 * @param sid 登录id
	 * @param deviceId 登录设备id
	 * @param cb 登录结果回调@see CallbackType.LOGIN_SERVER
	 */
	public void login(String serverIp, int serverPort, String sid, String deviceId,IResultCallback<Void> cb) {
		// A second login while one is pending is dropped silently, and its cb is never called. The
		// same rule applies to every request method below.
		if (callbacks.containsKey(CallbackType.LOGIN_SERVER)) {
			return;
		}
		callbacks.put(CallbackType.LOGIN_SERVER, cb);
		this.sid = sid;
		this.deviceId=deviceId;
		// Must be set before connectDevice so the CONNECTED event performs loginBySid rather than
		// reporting plain success.
		setAutoLogin(true);
		// The login result arrives asynchronously through onStateChanged, not from this call.
		deviceMgr.connectDevice(serverIp, serverPort);
	}

	/**
	 * 查询设备在线状态
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param cb 查询在线状态的回调@see CallbackType.ONLINE_STATE_GET
	 */
	public void queryDeviceOnlineState(short deviceType, String deviceId,IResultCallback<Byte> cb) {
		if (callbacks.containsKey(CallbackType.ONLINE_STATE_GET)) {
			return;
		}
		callbacks.put(CallbackType.ONLINE_STATE_GET, cb);
		deviceMgr.queryDeviceOnlineState(deviceType, deviceId);
	}

	/**
	 * 查询采集状态
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param cb 查询采集的回调@see CallbackType.COLLECT_STATUS_GET
	 */
	public void queryCollectState(short deviceType, String deviceId, int devNo,IResultCallback<CollectState> cb) {
		if (callbacks.containsKey(CallbackType.COLLECT_STATUS_GET)) {
			return;
		}
		callbacks.put(CallbackType.COLLECT_STATUS_GET, cb);
		deviceMgr.queryCollectState(deviceType, deviceId, devNo);
	}

	/**
	 * 查询睡眠状态
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param cb 查询睡眠状态的回调@see CallbackType.SLEEP_STATE_GET
	 */
	public void querySleepState(short deviceType, String deviceId, int devNo,IResultCallback<SleepState> cb) {
		if (callbacks.containsKey(CallbackType.SLEEP_STATE_GET)) {
			return;
		}
		callbacks.put(CallbackType.SLEEP_STATE_GET, cb);
		deviceMgr.querySleepState(deviceType, deviceId, devNo);
	}

	/**
	 * 查询环境数据
	 * @param deviceId 设备id
	 * @param cb 查询环境数据的回调 @see CallbackType.ENVIRONMENT_DATA_GET
	 */
	public void queryEnvironmentData(String deviceId,IResultCallback<EnvironmentData> cb) {
		if (callbacks.containsKey(CallbackType.ENVIRONMENT_DATA_GET)) {
			return;
		}
		callbacks.put(CallbackType.ENVIRONMENT_DATA_GET, cb);
		deviceMgr.queryEnvironmentData(deviceId);
	}

	/**
	 * 开始接收实时数据
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param cb 结果回调@see CallbackType.REALTIME_DATA_START
	 */
	public void startRealTimeData(short deviceType, String deviceId, int devNo,IResultCallback<RealTimeData> cb) {
		if (callbacks.containsKey(CallbackType.REALTIME_DATA_START)) {
			return;
		}
		callbacks.put(CallbackType.REALTIME_DATA_START, cb);
		deviceMgr.startRealTimeData(deviceType, deviceId, devNo);
	}

	/**
	 * 停止接收实时数据
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param cb 结果回调@see CallbackType.REALTIME_DATA_STOP
	 */
	public void stopRealTimeData(short deviceType, final String deviceId, int devNo,IResultCallback<Void> cb) {
		if (callbacks.containsKey(CallbackType.REALTIME_DATA_STOP)) {
			return;
		}
		callbacks.put(CallbackType.REALTIME_DATA_STOP, cb);
		deviceMgr.stopRealTimeData(deviceType, deviceId, devNo);
	}

	/**
	 * 开始接收原始数据
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param cb 结果回调@see CallbackType.RAW_DATA_START
	 */
	public void startOriginalData(short deviceType, String deviceId, int devNo,IResultCallback<Void> cb) {
		if (callbacks.containsKey(CallbackType.RAW_DATA_START)) {
			return;
		}
		callbacks.put(CallbackType.RAW_DATA_START, cb);
		deviceMgr.startSeeRawData(deviceType, deviceId, devNo);
	}
	
	/**
	 * 停止接收原始数据
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param cb 结果回调@see CallbackType.RAW_DATA_STOP
	 */
	public void stopOriginalData(short deviceType, String deviceId, int devNo,IResultCallback<Void> cb) {
		if (callbacks.containsKey(CallbackType.RAW_DATA_STOP)) {
			return;
		}
		callbacks.put(CallbackType.RAW_DATA_STOP, cb);
		deviceMgr.stopSeeRawData(deviceType, deviceId, devNo);
	}

	/**
	 * 停止采集
	 * @param userId 用户id
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param devNo 设备编号
	 * @param monitoringTime running time
	 * @param cb 结果回调@see CallbackType.COLLECT_STOP
	 */
	public void stopCollection(int userId,short deviceType, String deviceId, int devNo, int monitoringTime,IResultCallback<Void> cb) {
		// Only one stop request may be pending. A repeat call before the result arrives is
		// ignored.
		if(callbacks.containsKey(CallbackType.COLLECT_STOP)) {
			return;
		}
		callbacks.put(CallbackType.COLLECT_STOP, cb);
		deviceMgr.stopCollection(userId, deviceType, deviceId, devNo, monitoringTime);
	}

	/**
	 * 设备升级
	 * @param deviceVersion 设备当前版本
	 * @param deviceType 设备类型
	 * @param deviceId 设备id
	 * @param cb 升级进度回调@see CallbackType.DEVICE_UPGRADE
	 */
	public void upgradeDevice(float deviceVersion, short deviceType, String deviceId,IResultCallback<Integer> cb) {
		if (callbacks.containsKey(CallbackType.DEVICE_UPGRADE)) {
			return;
		}
		// This callback stays registered across progress reports until progress reaches 100 (see
		// onResultCallback).
		callbacks.put(CallbackType.DEVICE_UPGRADE, cb);
		deviceMgr.upgradeDevice(deviceVersion, deviceType, deviceId);
	}

	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
			// On disconnect a pending login fails with status -3. When autoLogin is off,
			// resultCallback is a no-op if nothing is registered.
			if (state == CONNECTION_STATE.DISCONNECT) {
				if(isAutoLogin()){
					if(callbacks.containsKey(CallbackType.LOGIN_SERVER)){
						M800Helper.this.resultCallback(CallbackType.LOGIN_SERVER, (short) -3, null);
					}
				}else{
					M800Helper.this.resultCallback(CallbackType.LOGIN_SERVER, (short) -3, null);
				}				
			} else if(state == CONNECTION_STATE.CONNECTED) {
				if(isAutoLogin()){
					// 517 equals MsgType.LOGIN (0x0205). A true result maps to status 0 and a
					// false one to -3.
					boolean res=deviceMgr.loginBySid((short) 517, sid);
					M800Helper.this.resultCallback(CallbackType.LOGIN_SERVER, res?(short) 0:(short) -3, null);
				}else{
					// Without autoLogin, a bare connect is reported as login success (status 0).
					M800Helper.this.resultCallback(CallbackType.LOGIN_SERVER, (short) 0, null);
				}
			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			IResultCallback cb;
			SdkLog.log(TAG + " onDataCallback " + cd);
			// upgrade progress keeps the callback registered until it reaches 100
			if (cd.getCallbackTypeName() == CallbackType.DEVICE_UPGRADE && cd.isSuccess()) {
				cb = null;
				// Assumes a successful upgrade result carries an Integer progress. A null result
				// would throw when unboxed in the comparison.
				Integer progress = (Integer) cd.getResult();
				if(progress >= 100) {
					// At 100 or above the callback is removed, so later reports for this type find
					// no listener.
					cb = callbacks.remove(CallbackType.DEVICE_UPGRADE);
				} else {
					cb = callbacks.get(CallbackType.DEVICE_UPGRADE);
				}
				if(cb != null) {
					cb.onResultCallback(cd);
				}
			} else {
				M800Helper.this.resultCallback(cd);
			}
		}
	};

	/**
	 * Builds a CallbackData locally so connection events use the same delivery path as device
	 * results.
	 */
	private synchronized void resultCallback(String callbackType, short status,Object result) {
		CallbackData data = new CallbackData();
		data.setCallbackType(callbackType);
		data.setStatus(status);
		data.setResult(result);
		resultCallback(data);
	}

	/**
	 * The callback is removed before it is invoked. This lets the listener issue the same request
	 * again from inside onResultCallback. Results with no registered callback are discarded.
	 */
	private synchronized void resultCallback(CallbackData data) {
		IResultCallback cb = callbacks.remove(data.getCallbackTypeName());
		if (cb != null) {
			cb.onResultCallback(data);
		}
	}
}
