/*
 * Wraps a single Z400TWPManager behind a process-wide singleton that turns the manager's result
 * events into one-shot caller callbacks. Each request method stores its callback in a shared map
 * under a fixed short key and calls the manager only if no callback is already pending for that
 * key. Results return through the IBaseCallback registered in the constructor, which removes the
 * entry matching the result's callback type and invokes it. Connection events are reported under
 * key 1001 when autoLogin is set (login sets it) and under key 1000 otherwise. The upgrade key
 * 1004 is the one entry that can fire repeatedly, staying registered while progress is below 100.
 */
package com.pelrerex.sdk.z400twp;

import android.content.Context;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 开放接口助手类
 */
public class Z400TWPHelper {
    private static final String TAG = Z400TWPHelper.class.getSimpleName();
    /**
     * Zero-length array used only as the monitor for the double-checked creation in getInstance.
     */
    private static final byte[] mLock = new byte[0];
    
    private Z400TWPManager deviceMgr;
    /**
     * Pending callbacks keyed by request code, at most one per code; an entry is removed when its
     * result is delivered, so the same request can then be issued again.
     */
    private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
    /**
     * Saved by login and read later when the connection reports CONNECTED, to log in with
     * loginBySid.
     */
    private String sid;
    private String deviceId;
    
    private static Z400TWPHelper instance;
    
    /**
     * 连接成功后是否自动用sid登录
     */
    private boolean autoLogin = false;
    
    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * login sets this to true before connecting, and it decides whether connection events resolve
     * key 1001 or 1000; no shown code sets it back to false.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * The callback field's initializer runs before this constructor body despite appearing later
     * in the class, so the registered callback is never null here.
     */
    private Z400TWPHelper(Context mContext) {
        deviceMgr = Z400TWPManager.getInstance(mContext);
        deviceMgr.registCallBack(callback);
    }
    
    /**
     * Only the first call's Context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static Z400TWPHelper getInstance(Context mContext) {
        if(instance == null) {
            synchronized (mLock) {
                if(instance == null) {
                    instance = new Z400TWPHelper(mContext);
                }
            }
        }
        return instance;
    }
    
    /**
     * 注册设备在线状态监听器
     * 
     * @param onlineStateListener 在线状态监听器
     */
    public void registOnlineStateListener(Z400TWPManager.OnlineStateListener onlineStateListener) {
        // Listener registration goes straight to the manager; the helper keeps no listener state
        // of its own.
        deviceMgr.registOnlineStateListener(onlineStateListener);
    }
    
    /**
     * 取消注册设备在线状态监听器
     * 
     * @param onlineStateListener 在线状态监听器
     */
    public void unregistOnlineStateListener(Z400TWPManager.OnlineStateListener onlineStateListener) {
        deviceMgr.unregistOnlineStateListener(onlineStateListener);
    }
    
    /**
     * 注册睡眠报告上传状态监听器
     * 
     * @param sleepReportUploadState 上传记录监听器
     */
    public void registSleepReportUploadStateListener(Z400TWPManager.SleepReportUploadStateListener sleepReportUploadState) {
    	deviceMgr.registSleepReportUploadStateListener(sleepReportUploadState);
    }
    
    /**
     * 取消注册睡眠报告上传状态监听器
     * 
     * @param onlineStateListener 上传记录监听器
     */
    public void unregistSleepReportUploadStateListener(Z400TWPManager.SleepReportUploadStateListener onlineStateListener) {
    	deviceMgr.unregistSleepReportUploadStateListener(onlineStateListener);
    }
    
    /**
     * 注册实时数据监听器
     * 
     * @param realtimeDataListener 实时数据监听器
     */
    public void registRealtimeDataListener(Z400TWPManager.RealtimeDataListener realtimeDataListener) {
        deviceMgr.registRealtimeDataListener(realtimeDataListener);
    }
    
    /**
     * 取消注册实时数据监听器
     * 
     * @param realtimeDataListener 实时数据监听器
     */
    public void unregistRealtimeDataListener(Z400TWPManager.RealtimeDataListener realtimeDataListener) {
        deviceMgr.unregistRealtimeDataListener(realtimeDataListener);
    }
    
    /**
     * 注册实时睡眠状态监听器
     * 
     * @param realtimeSleepStateListener 实时睡眠状态监听器
     */
    public void registRealtimeSleepStateListener(Z400TWPManager.RealtimeSleepStateListener realtimeSleepStateListener) {
        deviceMgr.registRealtimeSleepStateListener(realtimeSleepStateListener);
    }
    
    /**
     * 取消注册实时睡眠状态监听器
     * 
     * @param realtimeSleepStateListener 实时睡眠状态监听器
     */
    public void unregistRealtimeSleepStateListener(Z400TWPManager.RealtimeSleepStateListener realtimeSleepStateListener) {
        deviceMgr.unregistRealtimeSleepStateListener(realtimeSleepStateListener);
    }
    
    /**
     * 注册WiFi信号改变监听器
     * 
     * @param wiFiSignalListener WiFi信号改变监听器
     */
    public void registWiFiSignalListener(Z400TWPManager.WiFiSignalListener wiFiSignalListener) {
    	deviceMgr.registWiFiSignalListener(wiFiSignalListener);
    }
    
    /**
     * 取消注册WiFi信号改变监听器
     * 
     * @param wiFiSignalListener WiFi信号改变监听器
     */
    public void unregistWiFiSignalListener(Z400TWPManager.WiFiSignalListener wiFiSignalListener) {
    	deviceMgr.unregistWiFiSignalListener(wiFiSignalListener);
    }
    
    /**
     * 登录(连接设备后用sid登录)
     * 
     * @param ip ip地址
     * @param port 端口号
     * @param sid 登录标识
     * @param deviceId 设备ID
     * @param cb 登录回调接口
     */
    public void login(String ip, int port, String sid, String deviceId, IResultCallback<Void> cb) {
    	// If a login is already pending the call does nothing and cb is never invoked; otherwise
    	// sid and deviceId are stored and autoLogin is set before connecting, so the CONNECTED
    	// event can log in.
    	if(!callbacks.containsKey((short) 1001)) {
    		callbacks.put((short) 1001, cb);
    		this.sid = sid;
    		this.deviceId = deviceId;
    		
    		setAutoLogin(true);
    		// No result is read here; cb is resolved later from onStateChanged.
    		deviceMgr.connectDevice(ip, port);
    	}
    }
    
    /**
     * 查询设备在线状态
     * 
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void queryDeviceOnlineState(short deviceType, String deviceId, IResultCallback<Byte> cb) {
    	boolean added;
    	// Here the check and the put run under the helper's monitor, so two concurrent callers
    	// cannot both register key 1016 and both send the query.
    	synchronized (this) {
    		added = !callbacks.containsKey((short) 1016);
    		if(added) callbacks.put((short) 1016, cb);
    	}
    	if(added) {
    		// The manager is called outside the lock, and only by the caller whose callback was
    		// stored.
    		deviceMgr.queryDeviceOnlineState(deviceType, deviceId);
    	}
    }
    
    /**
     * 查询WiFi信号信息
     * 
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void getWiFiSignalInfo(short deviceType, String deviceId, IResultCallback<Byte> cb) {
    	// A second request while 1022 is pending is dropped silently: its cb is neither stored nor
    	// called.
    	if(!callbacks.containsKey((short) 1022)) {
    		callbacks.put((short) 1022, cb);
    		deviceMgr.getWiFiSignalInfo(deviceType, deviceId);
    	}
    }
    
    /**
     * 查询设备采集状态
     * 
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void queryCollectState(short deviceType, String deviceId, IResultCallback<CollectState> cb) {
    	if(!callbacks.containsKey((short) 2003)) {
    		callbacks.put((short) 2003, cb);
    		deviceMgr.queryCollectState(deviceType, deviceId);
    	}
    }
    
    /**
     * 查询睡眠状态
     * 
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void querySleepState(short deviceType, String deviceId, IResultCallback<SleepState> cb) {
    	if(!callbacks.containsKey((short) 1017)) {
    		callbacks.put((short) 1017, cb);
    		deviceMgr.querySleepState(deviceType, deviceId);
    	}
    }
    
    /**
     * 查询环境数据
     * 
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void queryEnvironmentData(String deviceId, IResultCallback<EnvironmentData> cb) {
    	if(!callbacks.containsKey((short) 1018)) {
    		callbacks.put((short) 1018, cb);
    		deviceMgr.queryEnvironmentData(deviceId);
    	}
    }
    
    /**
     * 打开设备实时数据
     * 
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void startRealTimeData(short deviceType, String deviceId, IResultCallback<RealTimeData> cb) {
    	// The callback is removed on its first result, so cb fires at most once per successful
    	// registration.
    	if(!callbacks.containsKey((short) 2006)) {
    		callbacks.put((short) 2006, cb);
    		deviceMgr.startRealTimeData(deviceType, deviceId);
    	}
    }
    
    /**
     * 停止设备实时数据
     * 
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void stopRealTimeData(short deviceType, String deviceId, IResultCallback<Void> cb) {
    	if(!callbacks.containsKey((short) 2007)) {
    		callbacks.put((short) 2007, cb);
    		deviceMgr.stopRealTimeData(deviceType, deviceId);
    	}
    }
    
    /**
     * 停止收集设备数据
     * 
     * @param userId 用户ID
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口
     */
    public void stopCollection(int userId, short deviceType, String deviceId, IResultCallback<Void> cb) {
    	if(!callbacks.containsKey((short) 2005)) {
    		callbacks.put((short) 2005, cb);
    		deviceMgr.stopCollection(userId, deviceType, deviceId);
    	}
    }
    
    /**
     * 设备升级
     * 
     * @param deviceVersion 设备版本号
     * @param deviceType 设备型号
     * @param deviceId 设备ID
     * @param cb 回调接口(成功多次回调)
     */
    public void upgradeDevice(float deviceVersion, short deviceType, String deviceId, IResultCallback<Integer> cb) {
    	// The callback stays registered while progress is below 100, so cb may fire many times; it
    	// is removed at 100 or on a non-success result.
    	if(!callbacks.containsKey((short) 1004)) {
    		callbacks.put((short) 1004, cb);
    		deviceMgr.upgradeDevice(deviceVersion, deviceType, deviceId);
    	}
    }
    
    /**
     * Single listener for all manager events; it maps connection states and results onto the
     * pending callbacks.
     */
    private IBaseCallback callback = new IBaseCallback() {
        @Override
        public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
            // 断开连接
            if(state == CONNECTION_STATE.DISCONNECT) {
                // 登录 断开
                if(isAutoLogin()) {
                    // The containsKey check means a disconnect reaches a login callback only while
                    // a login is actually pending; status -3 reports the failure.
                    if(callbacks.containsKey((short) 1001)) {
                        resultCallback((short) 1001, (short) -3, null);
                    }
                } else {
                    // Without autoLogin the disconnect is reported under key 1000, which none of
                    // the request methods in this class register, so it is delivered only if such
                    // an entry exists.
                    resultCallback((short) 1000, (short) -3, null);
                }
            } else if(state == CONNECTION_STATE.CONNECTED) { // 连接成功
                if(isAutoLogin()) {
                    // The login result comes straight from loginBySid's return value: for example,
                    // false gives status -3 under key 1001, and the login cb is called once and
                    // removed.
                    boolean res = deviceMgr.loginBySid(sid);
                    resultCallback((short) 1001, res ? 
                        (short) 0 : (short) -3, null);
                } else {
                    resultCallback((short) 1000, (short) 0, null);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResultCallback(CallbackData cd) {
            SdkLog.log(TAG + " onDataCallback " + cd);
            // For example, successful progress results of 30 and 70 use get and keep the entry,
            // while 100 removes it so a new upgradeDevice can register; a failed 1004 result goes
            // to resultCallback, which removes it.
            if(cd.getCallbackType() == 1004 && cd.isSuccess()) {
                IResultCallback cb = null;
                Integer progress = (Integer) cd.getResult();
                if(progress >= 100) {
                    cb = callbacks.remove((short) 1004);
                } else {
                    cb = callbacks.get((short) 1004);
                }
                if(cb != null) cb.onResultCallback(cd);
            } else {
                resultCallback(cd);
            }
        }
    };
    
    /**
     * Wraps locally generated connection events in a CallbackData so they follow the same removal
     * path as manager results.
     */
    private synchronized void resultCallback(short callbackType, short status, Object result) {
        CallbackData data = new CallbackData();
        data.setCallbackType(callbackType);
        data.setStatus(status);
        data.setResult(result);
        resultCallback(data);
    }
    
    private synchronized void resultCallback(CallbackData data) {
    	// remove both finds and clears the entry, so each callback is invoked at most once through
    	// this path; a result with no pending entry is dropped.
    	IResultCallback cb = callbacks.remove(data.getCallbackType());
        if(cb != null) cb.onResultCallback(data);
    }
    
}
