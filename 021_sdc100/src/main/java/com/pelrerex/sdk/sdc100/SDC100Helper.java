/*
 * Drives an SDC100 device over two transports: a BLE manager for local setup and bed control, and
 * a TCP manager for server login, status queries and upgrades. Each request method files its
 * result callback in a shared map under a fixed key and only then sends the command. A second
 * request with a key that is still pending is dropped, and its callback is never invoked. Replies
 * from both managers arrive through the two IBaseCallback fields, which take the callback out of
 * the map by the reply's type name and run it once. Connection-state changes are turned into
 * results for "connect_device" and "login_server".
 */
package com.pelrerex.sdk.sdc100;

import android.content.Context;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.sdc100.domain.DeviceInfo;
import com.pelrerex.sdk.sdc100.domain.MICState;
import com.pelrerex.sdk.sdc100.domain.RealTimeData;
import com.pelrerex.sdk.sdc100.domain.ServerConfig;
import com.pelrerex.sdk.sdc100.domain.SleepState;
import com.pelrerex.sdk.sdc100.domain.WiFiConfig;
import com.pelrerex.sdk.sdc100.domain.WorkStatus;
import com.pelrerex.sdk.util.SdkLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SDC100Helper {
	private static final String TAG = SDC100Helper.class.getSimpleName();
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];
	private static SDC100Helper instance;
	private SDC100BleManager bleMgr;
	private SDC100TcpManager tcpMgr;
	@SuppressWarnings("rawtypes")
	private Map<String, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<String, IResultCallback>());
	/**
	 * Read by tcpCallback when the TCP link reports CONNECTED, so it must be set before
	 * connecting.
	 */
	private String sid;
	private String deviceId;
	/**
	 * When true, a TCP CONNECTED event triggers loginBySid instead of reporting success straight
	 * away.
	 */
	private boolean autoLogin = false;
	
	/**
	 * Both managers are obtained as their own singletons and get this helper's listeners, so every
	 * reply from either transport reaches the callbacks map.
	 */
	private SDC100Helper(Context mContext){
		bleMgr = SDC100BleManager.getInstance(mContext);
		bleMgr.registCallBack(bleCallback);
		tcpMgr = SDC100TcpManager.getInstance(mContext);
		tcpMgr.registCallBack(tcpCallback);
	}
	
	/**
	 * Double-checked creation: the Context is used only on the first call, and later calls return
	 * the existing instance whatever context they pass.
	 */
	public static SDC100Helper getInstance(Context mContext){
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new SDC100Helper(mContext);
				}
			}
		}
		return instance;
	}
	
	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isBleConntected(){
		return bleMgr.isConnected();
	}
	
	public void disconnectBle(){
		bleMgr.disconnect();
	}
	
	public void addBleStateCallback(IConnectionStateCallback stateCallback){
		bleMgr.addBleStateCallback(stateCallback);
	}
	
	public void removeBleStateCallback(IConnectionStateCallback stateCallback){
		bleMgr.removeBleStateCallback(stateCallback);
	}
	
	public void registOnlineStateListener(SDC100TcpManager.OnlineStateListener onlineStateListener){
		tcpMgr.registOnlineStateListener(onlineStateListener);
	}
	
	public void unregistOnlineStateListener(SDC100TcpManager.OnlineStateListener onlineStateListener){
		tcpMgr.unregistOnlineStateListener(onlineStateListener);
	}
	
	public void registSleepReportUploadStateListener(SDC100TcpManager.SleepReportUploadStateListener sleepReportUploadState){
		tcpMgr.registSleepReportUploadStateListener(sleepReportUploadState);
	}
	
	public void unregistSleepReportUploadStateListener(SDC100TcpManager.SleepReportUploadStateListener onlineStateListener){
		tcpMgr.unregistSleepReportUploadStateListener(onlineStateListener);
	}
	
	public void registRealtimeDataListener(SDC100TcpManager.RealtimeDataListener realtimeDataListener){
		tcpMgr.registRealtimeDataListener(realtimeDataListener);
	}
	
	public void unregistRealtimeDataListener(SDC100TcpManager.RealtimeDataListener realtimeDataListener){
		tcpMgr.unregistRealtimeDataListener(realtimeDataListener);
	}
	
	public void registRealtimeSleepStateListener(SDC100TcpManager.RealtimeSleepStateListener realtimeSleepStateListener){
		tcpMgr.registRealtimeSleepStateListener(realtimeSleepStateListener);
	}
	
	public void unregistRealtimeSleepStateListener(SDC100TcpManager.RealtimeSleepStateListener realtimeSleepStateListener){
		tcpMgr.unregistRealtimeSleepStateListener(realtimeSleepStateListener);
	}
	
	public void registMICStateListener(SDC100TcpManager.MICStateListener stateListener){
		tcpMgr.registMICStateListener(stateListener);
	}
	
	public void unregistMICStateListener(SDC100TcpManager.MICStateListener stateListener){
		tcpMgr.unregistMICStateListener(stateListener);
	}
	
	public void registWorkStatusListener(SDC100TcpManager.WorkStatusListener listener){
		tcpMgr.registWorkStatusListener(listener);
	}
	
	public void unregistWorkStatusListener(SDC100TcpManager.WorkStatusListener listener){
		tcpMgr.unregistWorkStatusListener(listener);
	}
	
	/**
	 * Stores sid and deviceId and sets autoLogin before connecting, because the CONNECTED handler
	 * in tcpCallback reads sid to log in. The callback later gets status 0 if loginBySid returns
	 * true, and -3 if the login fails or the link disconnects.
	 */
	public void login(String ip, int port, String sid, String deviceId, IResultCallback<Void> cb){
		if(!callbacks.containsKey("login_server")){
			callbacks.put("login_server", cb);
			this.sid = sid;
			this.deviceId = deviceId;
			setAutoLogin(true);
			tcpMgr.connectDevice(ip, port);
			
		}
	}
	
	/**
	 * Completion comes from bleCallback's state handler rather than a data reply: CONNECTED gives
	 * status 0, DISCONNECT gives -3.
	 */
	public void connectDevice(String address, int timeout, IResultCallback<Void> cb) {
		if(!callbacks.containsKey("connect_device")){
			callbacks.put("connect_device", cb);
			bleMgr.connectDevice(address, DeviceType.DEVICE_TYPE_SDC100, timeout);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void wifiConfigSet(byte[] ssidRaw, String pwd, IResultCallback cb){
		if(!callbacks.containsKey("wifi_config_set")){
			callbacks.put("wifi_config_set", cb);
			bleMgr.wifiConfigSet(ssidRaw,pwd);
		}
	}
	
	public void wifiConfigGet(final IResultCallback<WiFiConfig> cb) {
		if (!callbacks.containsKey("wifi_config_get")) {
			callbacks.put("wifi_config_get", cb);
			bleMgr.wifiConfigGet();
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void serverConfigSet(String ip, short port, IResultCallback cb){
		if(!callbacks.containsKey("server_config_set")){
			callbacks.put("server_config_set", cb);
			bleMgr.serverConfigSet(ip,port);
		}
	}
	
	public void serverConfigGet(IResultCallback<ServerConfig> cb){
		if(!callbacks.containsKey("server_config_get")){
			callbacks.put("server_config_get", cb);
			bleMgr.serverConfigGet();
		}
	}
	
	/**
	 * The key does not include deviceType or deviceId, so only one online-state query for any
	 * device can be pending at a time.
	 */
	public void queryDeviceOnlineState(short deviceType, String deviceId, IResultCallback<Byte> cb){
		if(!callbacks.containsKey("online_state_get")){
			callbacks.put("online_state_get", cb);
			tcpMgr.queryDeviceOnlineState(deviceType, deviceId);
		}
	}
	
	public void micStateGet(IResultCallback<MICState> cb){
		if(!callbacks.containsKey("mic_state_get")){
			callbacks.put("mic_state_get", cb);
			tcpMgr.micStateGet();
		}
	}
	
	/**
	 * As with the other TCP queries, the reply is matched only by the "collect_state_get" type
	 * name, not by device or num.
	 */
	public void queryCollectState(short deviceType, String deviceId, int num,IResultCallback<CollectState> cb){
		if(!callbacks.containsKey("collect_state_get")){
			callbacks.put("collect_state_get", cb);
			tcpMgr.queryCollectState(deviceType, deviceId, num);
		}
	}
	
	public void querySleepState(short deviceType, String deviceId, int num,IResultCallback<SleepState> cb){
		if(!callbacks.containsKey("sleep_state_get")){
			callbacks.put("sleep_state_get", cb);
			tcpMgr.querySleepState(deviceType, deviceId, num);
		}
	}
	
	public void startRealTimeData(short deviceType, String deviceId, int num,IResultCallback<RealTimeData> cb){
		if(!callbacks.containsKey("realtime_data_start")){
			callbacks.put("realtime_data_start", cb);
			tcpMgr.startRealTimeData(deviceType, deviceId, num);
		}
	}
	
	public void stopRealTimeData(short deviceType, String deviceId, int num,IResultCallback<Void> cb){
		if(!callbacks.containsKey("realtime_data_stop")){
			callbacks.put("realtime_data_stop", cb);
			tcpMgr.stopRealTimeData(deviceType, deviceId, num);
		}
	}
	
	public void stopCollection(int userId, short deviceType, String deviceId, int num,int timestamp,IResultCallback<Void> cb){
		if(!callbacks.containsKey("collect_stop")){
			callbacks.put("collect_stop", cb);
			tcpMgr.stopCollection(userId, deviceType, deviceId, num, timestamp);
		}
	}
	
	/**
	 * Unlike the other requests, this callback stays registered across progress replies and is
	 * removed only once progress reaches 100; see tcpCallback.
	 */
	public void upgradeDevice(float deviceVersion, short deviceType,String deviceId,IResultCallback<Integer> cb){
		if(!callbacks.containsKey("device_upgrade")){
			callbacks.put("device_upgrade", cb);
			tcpMgr.upgradeDevice(deviceVersion, deviceType, deviceId);
		}
	}
	
	/**
	 * Answered by the BLE manager's reply with type name "device_info", which removes this entry.
	 */
	public void getDeviceInfo(IResultCallback<DeviceInfo> cb){
		if(!callbacks.containsKey("device_info")){
			callbacks.put("device_info", cb);
			bleMgr.getDeviceInfo(3000);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void bedControl(byte action, byte value, byte position,IResultCallback cb){
		if(!callbacks.containsKey("bed_control")){
			callbacks.put("bed_control", cb);
			bleMgr.bedControl(action, value, position);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void smartStopSnoringSet(byte onoff,IResultCallback cb){
		if(!callbacks.containsKey("stop_snore_set")){
			callbacks.put("stop_snore_set", cb);
			bleMgr.smartStopSnoringSet(onoff);
		}
	}
	
	public void smartStopSnoringGet(IResultCallback<Byte> cb){
		if(!callbacks.containsKey("stop_snore_get")){
			callbacks.put("stop_snore_get", cb);
			bleMgr.smartStopSnoringGet();
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void bedBottomLightSet(byte onoff,IResultCallback cb){
		if(!callbacks.containsKey("bed_bottom_light_set")){
			callbacks.put("bed_bottom_light_set", cb);
			bleMgr.bedBottomLightSet(onoff);
		}
	}
	
	public void workStatusGet(IResultCallback<WorkStatus> cb){
		if(!callbacks.containsKey("work_status_get")){
			callbacks.put("work_status_get", cb);
			bleMgr.workStatusGet();
		}
	}

    /**
     * Turns BLE connection states into the result of a pending connectDevice call.
     */
    private final IBaseCallback bleCallback = new IBaseCallback() {
		
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " ble onStateChange state:" + state);
			// States other than CONNECTED and DISCONNECT are only logged. A DISCONNECT after the
			// connect result was already delivered finds no "connect_device" entry and is dropped.
			if(state == CONNECTION_STATE.CONNECTED){
				resultCallback("connect_device", (short) 0, null);
			}else if(state ==CONNECTION_STATE.DISCONNECT){
				resultCallback("connect_device", (short) -3, null);
			}
		}
		
		@Override
		public void onResultCallback(CallbackData cd) {
			resultCallback(cd);
		}
	};
	
	private IBaseCallback tcpCallback = new IBaseCallback() {
		@Override
        public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
        	SdkLog.log(TAG + " tcp onStateChange state:" + state);
    		// Both branches end up reporting -3 only to a pending login, because resultCallback
    		// ignores a missing key. The autoLogin branch just checks first.
    		if(state == CONNECTION_STATE.DISCONNECT){
    			if(isAutoLogin()){
    				if(callbacks.containsKey("login_server")){
    					resultCallback("login_server", (short) -3, null);
    				}
    			}else{
    				resultCallback("login_server", (short) -3, null);
    			}
    		}else if(state == CONNECTION_STATE.CONNECTED){
    			if(isAutoLogin()){
    				// Login runs right after the socket connects, and its boolean result decides
    				// between status 0 and -3 for the waiting caller.
    				boolean res = tcpMgr.loginBySid(sid);
    				resultCallback("login_server", res ? (short) 0 : (short) -3, null);
    			}else{
    				// Without autoLogin, a bare TCP connection counts as success.
    				resultCallback("login_server", (short) 0, null);
    			}
    		}
        }

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void onResultCallback(CallbackData cd) {
			 SdkLog.log(TAG + " onDataCallback " + cd);

	            // Upgrade progress keeps the callback registered until it reaches 100
	            if ("device_upgrade".equals(cd.getCallbackTypeName()) && cd.isSuccess()) {
	            	IResultCallback cb = null;
	            	Integer progress = (Integer)cd.getResult();
	            	// For example, progress 40 reads the entry and keeps it for the next report,
	            	// while 100 removes it, so the caller gets its last report and the key is
	            	// freed for a new upgrade.
	            	if(progress >= 100){
	            		cb = callbacks.remove("device_upgrade");
	            	}else{
	            		cb = callbacks.get("device_upgrade");
	            	}
	            	if(cb != null){
	            		cb.onResultCallback(cd);
	            	}
	            }else{
	            	resultCallback(cd);
	            }
		}
	};
	
	/**
	 * Wraps a state-only result (no data) in a CallbackData so it follows the same delivery path
	 * as device replies.
	 */
	private synchronized void resultCallback(String callbackType, short state, Object data){
		CallbackData cd = new CallbackData();
		cd.setCallbackType(callbackType);
		cd.setStatus(state);
		cd.setResult(data);
		this.resultCallback(cd);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private synchronized void resultCallback(CallbackData data) {
		// Removing before invoking means each registered callback fires at most once. It also
		// frees the key before the callback runs, so the callback can issue the same request
		// again.
		IResultCallback cb = callbacks.remove(data.getCallbackTypeName());
		if(cb != null){
			cb.onResultCallback(data);
		}
	}
}
