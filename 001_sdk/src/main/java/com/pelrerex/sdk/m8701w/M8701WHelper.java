/*
 * Wraps an M8701WManager in a process-wide singleton that turns its asynchronous connection and
 * result events into one-shot callbacks. Each request method stores the caller's IResultCallback
 * in a synchronized map under a fixed short task code, then forwards the request to the manager. A
 * second request with the same code is dropped while the first is pending. The manager reports
 * back through the private IBaseCallback registered in the constructor, which finds the callback
 * by the CallbackData's type, removes it and invokes it. The login method stores sid and sets
 * autoLogin, so a later CONNECTED event runs loginBySid.
 */
package com.pelrerex.sdk.m8701w;

import android.content.Context;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.m8701w.domain.SleepState;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.util.SdkLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class M8701WHelper {
	private static final String TAG = M8701WHelper.class.getSimpleName();
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];
	private static M8701WHelper instance;

	/**
	 * Obtained once in the constructor; every request and listener method delegates to it.
	 */
	private M8701WManager deviceMgr;
	/**
	 * Written by login and read by the CONNECTED handler when it calls loginBySid.
	 */
	private String sid;
	private String deviceId;
	// pending callbacks keyed by task code
	private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
	/**
	 * Selects which task code connection events complete: 1001 when true, 1000 when false; login
	 * sets it, and only setAutoLogin clears it.
	 */
	private boolean autoLogin = false;

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Registering the callback here is what routes every connection and result event into this
	 * helper.
	 */
	private M8701WHelper(Context mContext) {
		deviceMgr = M8701WManager.getInstance(mContext);
		deviceMgr.registCallBack(callback);
	}

	/**
	 * The Context is used only on the first call; later calls return the existing instance
	 * whatever Context they pass.
	 */
	public static M8701WHelper getInstance(Context mContext) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new M8701WHelper(mContext);
				}
			}
		}
		return instance;
	}

	/**
	 * 注册设备监听器，监听在线状态
	 * 
	 * @param onlineStateListener
	 */
	public void registOnlineStateListener(M8701WManager.OnlineStateListener onlineStateListener) {
		deviceMgr.registOnlineStateListener(onlineStateListener);
	}

	/**
	 * 取消注册在线状态监听器
	 * 
	 * @param onlineStateListener
	 */
	public void unregistOnlineStateListener(M8701WManager.OnlineStateListener onlineStateListener) {
		deviceMgr.unregistOnlineStateListener(onlineStateListener);
	}
	
	
	/**
	 * 注册上传状态监听器
	 * @param sleepReportUploadState
	 */
	public void registSleepReportUploadStateListener(M8701WManager.SleepReportUploadStateListener sleepReportUploadState){
		deviceMgr.registSleepReportUploadStateListener(sleepReportUploadState);
	}
	
	public void unregistSleepReportUploadStateListener(M8701WManager.SleepReportUploadStateListener onlineStateListener) {
		deviceMgr.unregistSleepReportUploadStateListener(onlineStateListener);
	}
	

	/**
	 * 注册实时数据监听器，获取实时心率 呼吸率 体动的值，睡眠阶段
	 * 
	 * @param realtimeDataListener
	 */
	public void registRealtimeDataListener(M8701WManager.RealtimeDataListener realtimeDataListener) {
		deviceMgr.registRealtimeDataListener(realtimeDataListener);
	}

	/**
	 * 取消实时数据监听器
	 * 
	 * @param realtimeDataListener
	 */
	public void unregistRealtimeDataListener(M8701WManager.RealtimeDataListener realtimeDataListener) {
		deviceMgr.unregistRealtimeDataListener(realtimeDataListener);
	}

	/**
	 * 注册实时数据监听器，当睡眠阶段为醒来，退出，下床时上报
	 * 
	 * @param realtimeSleepStateListener
	 */
	public void registRealtimeSleepStateListener(M8701WManager.RealtimeSleepStateListener realtimeSleepStateListener) {
		deviceMgr.registRealtimeSleepStateListener(realtimeSleepStateListener);
	}

	/**
	 * 取消实时数据监听器
	 * 
	 * @param realtimeSleepStateListener
	 */
	public void unregistRealtimeSleepStateListener(M8701WManager.RealtimeSleepStateListener realtimeSleepStateListener) {
		deviceMgr.unregistRealtimeSleepStateListener(realtimeSleepStateListener);
	}

	/**
	 * 连接到该设备，设备有效标志
	 * 
	 * @param sid
	 */

	public void login(String ip, int port, String sid, String deviceId, IResultCallback<Void> cb) {
		// A pending login blocks this call entirely, and cb is then never invoked. The sid and
		// autoLogin must be set before connectDevice, because the CONNECTED event reads them.
		if (!callbacks.containsKey((short) 1001)) {
			callbacks.put((short) 1001, cb);
			this.sid = sid;
			this.deviceId = deviceId;
			setAutoLogin(true);
			deviceMgr.connectDevice(ip, port);
		}
	}

	/**
	 * 主动查询设备数据
	 */
	/*
	 * 查询设备在线状态
	 */
	public void queryDeviceOnlineState(short deviceType, String deviceId, IResultCallback<Byte> cb) {
		// A result reaches cb only when the manager reports a CallbackData whose type is 1016.
		if (!callbacks.containsKey((short) 1016)) {
			callbacks.put((short) 1016, cb);
			deviceMgr.queryDeviceOnlineState(deviceType, deviceId);
		}
	}

	/*
	 * 查询设备采集状态
	 */
	public void queryCollectState(short deviceType, String deviceId, int num, IResultCallback<CollectState> cb) {
		// While task 2003 is pending, a call with a different deviceId or num is ignored, not
		// queued.
		if (!callbacks.containsKey((short) 2003)) {
			callbacks.put((short) 2003, cb);

			deviceMgr.queryCollectState(deviceType, deviceId, num);
		}
	}

	/*
	 * 查询睡眠分阶状态
	 */
	public void querySleepState(short deviceType, String deviceId, int num, IResultCallback<SleepState> cb) {
		if (!callbacks.containsKey((short) 1017)) {
			callbacks.put((short) 1017, cb);

			deviceMgr.querySleepState(deviceType, deviceId, num);
		}
	}

	/**
	 * 获取环境数据
	 * */
	public void queryEnvironmentData(String deviceId, IResultCallback<EnvironmentData> cb) {
		if (!callbacks.containsKey((short) 1018)) {
			callbacks.put((short) 1018, cb);
			deviceMgr.queryEnvironmentData(deviceId);
		}
	}
	
	/**
	 * 开启实时无线传输数据通道
	 * */
	public void startRealTimeData(short deviceType,String deviceId,int num, IResultCallback<RealTimeData> cb){
		if(!callbacks.containsKey((short) 2006)){
			callbacks.put((short) 2006, cb);
			deviceMgr.startRealTimeData(deviceType, deviceId, num);
		}
	}
	
	/**
	 * 关闭实时无线传输数据通道*/
	public void stopRealTimeData(short deviceType,String deviceId,int num, IResultCallback<Void> cb){
		if(!callbacks.containsKey((short) 2007)){
			callbacks.put((short) 2007, cb);
			deviceMgr.stopRealTimeData(deviceType, deviceId, num);
		}
	}
	
	/** 
	 * 停止采集
	 * */
	public void stopCollection(int userId,short deviceType,String deviceId,int num,int timestamp,IResultCallback<Void> cb){
		if(!callbacks.containsKey((short) 2005)){
			callbacks.put((short) 2005, cb);
			deviceMgr.stopCollection(userId, deviceType, deviceId, num, timestamp);
		}
	}

	

	/**
	 * 设备远程升级
	 */
	public void upgradeDevice(float deviceVersion, short deviceType, String deviceId, IResultCallback<Integer> cb) {
		// The 1004 entry stays in the map across progress reports, so further upgrade requests are
		// ignored until progress reaches 100 or a failed result removes it.
		if (!callbacks.containsKey((short) 1004)) {
			callbacks.put((short) 1004, cb);
			deviceMgr.upgradeDevice(deviceVersion, deviceType, deviceId);
		}
	}
	

	/**
	 * Converts manager events into completions of pending task callbacks.
	 */
	private IBaseCallback callback = new IBaseCallback() {
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			// 1001: login task, 1000: plain connection task; status 0 = success, -3 = disconnected
			if (state == CONNECTION_STATE.DISCONNECT) {
				if (isAutoLogin()) {
					if (callbacks.containsKey((short) 1001)) {
						resultCallback((short) 1001, (short) -3, null);
					}
				} else {
					resultCallback((short) 1000, (short) -3, null);
				}
			} else if (state == CONNECTION_STATE.CONNECTED) {
				if (isAutoLogin()) {
					// The boolean from loginBySid maps to status 0 on true and -3 on false for the
					// login callback.
					boolean res = deviceMgr.loginBySid(sid);
					resultCallback((short) 1001, res ? (short) 0 : (short) -3, null);
				} else {
					resultCallback((short) 1000, (short) 0, null);
				}
			}

		}

		@Override
		public void onResultCallback(final CallbackData cd) {
			SdkLog.log(TAG + " onDataCallback " + cd);
			// upgrade progress keeps its callback until it reaches 100
			if (cd.getCallbackType() == 1004 && cd.isSuccess()) {
				IResultCallback cb = null;
				Integer progress =  (Integer) cd.getResult();
				if (progress >= 100) {
					cb = callbacks.remove((short) 1004);
				} else {
					cb = callbacks.get((short) 1004);
				}
				if (cb != null) {
					cb.onResultCallback(cd);
				}
			} else {
				resultCallback(cd);
			}
		}

	};

	/**
	 * Wraps a status the helper raises itself, such as a connection outcome, in a CallbackData and
	 * delivers it like a manager result.
	 */
	private synchronized void resultCallback(short callbackType, short status, Object result) {
		CallbackData data = new CallbackData();
		data.setCallbackType(callbackType);
		data.setStatus(status);
		data.setResult(result);
		resultCallback(data);
	}

	/**
	 * Removing the entry makes each callback one-shot and frees its task code for the next
	 * request; a result with no pending callback is dropped.
	 */
	private synchronized void resultCallback(CallbackData data) {
		IResultCallback cb = callbacks.remove(data.getCallbackType());
		if (cb != null) {
			cb.onResultCallback(data);
		}
	}
}
