/*
 * Exposes one process-wide entry point for driving BM8701 BLE devices by Bluetooth address. On
 * connect it creates and caches one BM8701DeviceManager per address, then forwards each command to
 * that manager and routes the asynchronous replies back to the caller. Each request stores its
 * callback in a map under a "type_address" key, and while that key is pending, repeats of the same
 * request for that address are ignored. Replies from every manager arrive through one shared
 * IBaseCallback: pushed data goes to registered listener lists, and everything else is matched to
 * a stored callback by rebuilding the key. connectDevice must run first for an address; most
 * command requests made before then are answered at once with status -1. Firmware upgrade and
 * history download run their multi-step exchanges on their own threads.
 */
package com.pelrerex.sdk.bm8701_2_ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.bm8701_2_ble.domain.CollectStatus;
import com.pelrerex.sdk.bm8701_2_ble.domain.DataUploadConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.DeviceInfo;
import com.pelrerex.sdk.bm8701_2_ble.domain.HBExceptionConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistoryData;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistorySummaryData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeDataInterval;
import com.pelrerex.sdk.bm8701_2_ble.domain.SensorState;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepState;
import com.pelrerex.sdk.bm8701_2_ble.interfs.CollectStatusListener;
import com.pelrerex.sdk.bm8701_2_ble.interfs.HistoryDataListener;
import com.pelrerex.sdk.bm8701_2_ble.interfs.RealtimeDataListener;
import com.pelrerex.sdk.bm8701_2_ble.interfs.SensorStateListener;
import com.pelrerex.sdk.bm8701_2_ble.interfs.SleepStateListener;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelperX;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BM8701Helper {
	private static final String TAG = BM8701Helper.class.getSimpleName();
	private Context mContext;
	private BleHelperX bleHelperX;
	/**
	 * One manager per Bluetooth address, created in connectDevice and kept afterwards. disconnect
	 * and release leave the entry in place, so a later connect to the same address reuses the same
	 * manager.
	 */
	private HashMap<String, BM8701DeviceManager> deviceCache = new HashMap<String, BM8701DeviceManager>();
	/**
	 * Pending requests, keyed by callbackKey(type, address). While a key is present, most request
	 * methods for that type and address return without doing anything. resultCallback removes the
	 * key when it delivers the answer, so each stored callback is called at most once. A null
	 * callback still occupies its key until the answer arrives, and is then dropped.
	 */
	private Map<String, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<String, IResultCallback>());
	/**
	 * Holds the name from the latest connectDevice call; within this class it is read only for
	 * logging during an upgrade.
	 */
	private String deviceName;
    /**
     * All listener lists are copy-on-write, so each dispatch loop iterates a snapshot, and a
     * listener may add or remove listeners from inside its own callback.
     */
    private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<>();
	private final List<CollectStatusListener> collectStatusListeners = new CopyOnWriteArrayList<>();
	private final List<SensorStateListener> outOfBedSensorListeners = new CopyOnWriteArrayList<>();
	private final List<SensorStateListener> pressureSensorListeners = new CopyOnWriteArrayList<>();
	private final List<SensorStateListener> expandSensorListeners = new CopyOnWriteArrayList<>();
	private final List<SleepStateListener> sleepStateListeners = new CopyOnWriteArrayList<>();
	private final List<RealtimeDataListener> realtimeDataListeners = new CopyOnWriteArrayList<>();
	private final List<HistoryDataListener> historyDataListeners = new CopyOnWriteArrayList<>();
	/**
	 * MTU requests that are waiting for a manager: maps an address to a one-entry map of MTU to
	 * callback. setMtu writes it, and connectDevice reads it only when it creates a new manager
	 * for that address.
	 */
	private final HashMap<String, HashMap<Integer, IResultCallback<Integer>>> mtuData = new HashMap<>();
	
	private static BM8701Helper instance;
	private BM8701Helper(Context context) {
		this.mContext=context;
		bleHelperX = new BleHelperX(mContext);
	}

	/**
	 * Creates the single instance lazily under the class lock. The context passed on the first
	 * call builds the shared BleHelperX and is kept; the context argument of any later call is
	 * ignored.
	 */
	public static synchronized BM8701Helper getInstance(Context context) {
		if(instance==null) {
			instance=new BM8701Helper(context);
		}
		
		return instance;
	}
	
	/**
	 * Null and already registered callbacks are ignored, so each registered callback is notified
	 * once per state change.
	 */
	public void addConnectionStateCallback(IConnectionStateCallback stateCallback){
		if(stateCallback!=null&&!connectionStateCallbacks.contains(stateCallback)){
			connectionStateCallbacks.add(stateCallback);
		}
	}
	
	public void removeConnectionStateCallback(IConnectionStateCallback stateCallback){
		connectionStateCallbacks.remove(stateCallback);
	}

	public void addRealtimeDataListener(RealtimeDataListener listener) {
		if(listener !=null&& !realtimeDataListeners.contains(listener)) {
			realtimeDataListeners.add(listener);
		}
	}

	public void removeRealtimeDataListener(RealtimeDataListener listener) {
		realtimeDataListeners.remove(listener);
	}

	/**
	 * Runs on the thread that delivers the manager's callback, calling listeners in registration
	 * order.
	 */
	private void callbackRealtimeData(IDeviceManager deviceManager, RealtimeData realTimeData) {
		for(RealtimeDataListener listener: realtimeDataListeners) {
			listener.onRealtimeData(deviceManager,realTimeData);
		}
	}

	public void addHistoryDataListener(HistoryDataListener listener) {
		if(listener!=null&&!historyDataListeners.contains(listener)) {
			historyDataListeners.add(listener);
		}
	}

	public void removeHistoryDataListener(HistoryDataListener listener) {
		historyDataListeners.remove(listener);
	}

	private void callbackHistoryData(IDeviceManager deviceManager, HistoryData historyData) {
		for(HistoryDataListener listener: historyDataListeners) {
			listener.onHistoryData(deviceManager, historyData);
		}
	}

	/**
	 * Returns false when connectDevice has never created a manager for the address; otherwise it
	 * asks the cached manager.
	 */
	public boolean isConnected(String address) {
        BM8701DeviceManager deviceMgr = deviceCache.get(address);
		SdkLog.log(TAG+" isConnected addr:"+address+",deviceMgr:"+deviceMgr);
        if(deviceMgr!=null) {
            return deviceMgr.isConnected();
        }
	    return false;
    }
    public String getSDKVersion() {
		return "1.0.0";
	}

	/**
	 * Returns true only when the listener was newly added; null or a duplicate gives false. The
	 * out-of-bed, pressure, expand-sensor and sleep listener methods below follow the same rules.
	 */
	public boolean addCollectStatusListener(CollectStatusListener collectStatusListener){
		if(collectStatusListener!=null&&!collectStatusListeners.contains(collectStatusListener)){
			return collectStatusListeners.add(collectStatusListener);
		}
		return false;
	}

	/**
	 * Returns false for null without touching the list; otherwise it reports whether the listener
	 * was present.
	 */
	public boolean removeCollectStatusListener(CollectStatusListener collectStatusListener){
		if(collectStatusListener!=null){
			return collectStatusListeners.remove(collectStatusListener);
		}
		return false;
	}
	
	private void callbackCollectStatus(IDeviceManager deviceManager, CollectStatus collectStatus) {
		for(CollectStatusListener listener : collectStatusListeners){
			listener.onCollectStatusChanged(deviceManager,collectStatus);
		}
	}
	
	public boolean addOutOfBedSensorStateListener(SensorStateListener listener){
    	if(listener!=null&&!outOfBedSensorListeners.contains(listener)){
			return outOfBedSensorListeners.add(listener);
		}
		return false;
	}
	
	public boolean removeOutOfBedSensorStateListener(SensorStateListener listener){
		if(listener!=null){
			return outOfBedSensorListeners.remove(listener);
		}
		return false;
	}
	
	private void callbackOutOfBedSensorState(IDeviceManager deviceManager, SensorState sensorState) {
		for(SensorStateListener listener : outOfBedSensorListeners){
			listener.onSensorStateChanged(deviceManager,sensorState);
		}
	}
	
	public boolean addPressureSensorStateListener(SensorStateListener listener){
		if(listener!=null&&!pressureSensorListeners.contains(listener)){
			return pressureSensorListeners.add(listener);
		}
		return false;
	}
	
	public boolean removePressureSensorStateListener(SensorStateListener listener){
		if(listener!=null){
			return pressureSensorListeners.remove(listener);
		}
		return false;
	}
	
	private void callbackPressureSensorState(IDeviceManager deviceManager, SensorState sensorState) {
		for(SensorStateListener listener : pressureSensorListeners){
			listener.onSensorStateChanged(deviceManager,sensorState);
		}
	}
	
	public boolean addExpandSensorStateListener(SensorStateListener listener){
		if(listener!=null&&!expandSensorListeners.contains(listener)){
			return expandSensorListeners.add(listener);
		}
		return false;
	}
	
	public boolean removeExpandSensorStateListener(SensorStateListener listener){
		if(listener!=null){
			return expandSensorListeners.remove(listener);
		}
		return false;
	}
	
	private void callbackExpandSensorState(IDeviceManager deviceManager, SensorState sensorState) {
		for(SensorStateListener listener : expandSensorListeners){
			listener.onSensorStateChanged(deviceManager,sensorState);
		}
	}
	
	public boolean addSleepStateListener(SleepStateListener listener){
		if(listener!=null&&!sleepStateListeners.contains(listener)){
			return sleepStateListeners.add(listener);
		}
		return false;
	}
	
	public boolean removeSleepStateListener(SleepStateListener listener){
		if(listener!=null){
			return sleepStateListeners.remove(listener);
		}
		return false;
	}
	
	private void callbackSleepState(IDeviceManager deviceManager, SleepState sleepState) {
    	for (SleepStateListener listener : sleepStateListeners){
			listener.onSleepStateChanged(deviceManager,sleepState);
		}

	}

	/**
	 * Builds the pending-request key. For example, type "sync_time" and address
	 * "AA:BB:CC:DD:EE:FF" give "sync_time_AA:BB:CC:DD:EE:FF". Replies find their callback by
	 * rebuilding this key from the reply's type name and the manager's address.
	 */
	private String callbackKey(String callbackType, String address) {
		return callbackType+"_"+address;
	}

	/**
	 * Only queues the MTU; it is applied when connectDevice next creates a manager for this
	 * address, so a call made after the manager exists does not reach it through this class.
	 * Values from 20 to 509 inclusive are accepted. Any other value is answered at once with
	 * status -5, and nothing is stored. While the "mtu" key is pending, every further call is
	 * ignored, out-of-range ones included.
	 */
	public void setMtu(String address, int mtu, IResultCallback<Integer> cb) {
		String key = callbackKey("mtu", address);
		if(!callbacks.containsKey(key)) {
			if(mtu>=20 && mtu <=509) {
				callbacks.put(key, cb);
				HashMap<Integer, IResultCallback<Integer>> map = new HashMap<>();
				map.put(mtu, cb);
				mtuData.put(address, map);
			}else {
				if(cb!=null) {
					CallbackData callbackData=new CallbackData();
					callbackData.setCallbackType(key);
					callbackData.setStatus((short) -5);
					cb.onResultCallback(null, callbackData);
				}
			}
		}
	}

	/**
	 * connect device <br/>
	 *
	 * @param bleName
	 * @param address
	 * @param timeout
	 * @param cb
	 ***/
	public void connectDevice(String bleName, String address, int timeout, IResultCallback cb) {
		// The checks run in order. Bluetooth off gives status -4; an empty name or an address
		// rejected by BluetoothAdapter gives -5. Both failures answer directly without storing the
		// callback.
		String key=callbackKey("connect_device", address);
		if(!bleHelperX.isBluetoothOpen()){
			if(cb!=null){
				CallbackData callbackData=new CallbackData();
				callbackData.setCallbackType(key);
				callbackData.setStatus((short) -4);
				cb.onResultCallback(null, callbackData);
			}
			return;
		}
		if(TextUtils.isEmpty(bleName)||!BluetoothAdapter.checkBluetoothAddress(address)){
			if(cb!=null){
				CallbackData callbackData=new CallbackData();
				callbackData.setCallbackType(key);
				callbackData.setStatus((short) -5);
				cb.onResultCallback(null, callbackData);
			}
			return;
		}

		// Locking on TAG serializes connectDevice calls, so the look-up, creation and caching of a
		// manager happen as one step, and concurrent connects to one address share one manager.
		synchronized (TAG) {
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr==null) {
				deviceMgr = new BM8701DeviceManager(mContext);
				//注册连接回调
				deviceMgr.registCallBack(callback);
				// A queued MTU is handed only to a freshly created manager, before its connection
				// starts, and only the first entry of the map is used.
				HashMap<Integer, IResultCallback<Integer>> args = mtuData.get(address);
				if(args != null) {
					Iterator<Map.Entry<Integer, IResultCallback<Integer>>> itors = args.entrySet().iterator();
					if(itors.hasNext()) {
						Map.Entry<Integer, IResultCallback<Integer>> entry = itors.next();
						int mtu = entry.getKey();
						IResultCallback<Integer> callback = entry.getValue();
						deviceMgr.setMtu(mtu, callback);
					}
				}
				
				deviceCache.put(address, deviceMgr);
			}
			// While a connect for the address is pending, this call does nothing. The stored
			// callback is answered later by the shared state callback, when the manager reports
			// CONNECTED or DISCONNECT.
			if(!callbacks.containsKey(key)){
				callbacks.put(key, cb);
				//连接设备
				this.deviceName=bleName;
				deviceMgr.setDeviceName(bleName);
				deviceMgr.connectDevice(address, DeviceType.DEVICE_TYPE_BM8701_2_BLE, timeout);
			}
		}
	}

	/**
	 * sync time to device <br/>
	 *
	 * @param address
	 * @param time
	 * @param zoneOffset
	 * @param season
	 * @param seasonOffset
	 * @param cd
	 ***/
	public void syncTime(String address, int time, int zoneOffset, byte season, int seasonOffset, IResultCallback cd) {
		// If no manager exists for the address, the call is answered at once with status -1.
		String key = callbackKey("sync_time", address);
		// A second call made while the first is still pending is dropped, and its callback is
		// never invoked; the other request methods below share this rule unless noted.
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.syncTime(time, zoneOffset, season, seasonOffset);
			}else {
				notConnected("sync_time", address);
			}
		}
	}

	/**
	 * get device info <br/>
	 *
	 * @param address
	 * @param rc
	 ***/
	public void getDeviceInfo(String address, IResultCallback<DeviceInfo> rc) {
		String key = callbackKey("device_info_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.getDeviceInfo();
			}else {
				notConnected("device_info_get", address);
			}
		}
	}
	
	/**
	 * heart breath exception set <br/>
	 *
	 * @param address
	 * @param deviceId
	 * @param deviceType
	 * @param num
	 * @param minHeartRate
	 * @param maxHeartRate
	 * @param minBreathRate
	 * @param maxBreathRate
	 * @param rc
	 ***/
	public void hBExceptionSet(String address, String deviceId, short deviceType, byte num, byte minHeartRate,
                               byte maxHeartRate, byte minBreathRate, byte maxBreathRate, IResultCallback rc) {
		String key = callbackKey("hb_exception_set", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.hBExceptionSet(deviceId, deviceType, num, minHeartRate, maxHeartRate, minBreathRate, maxBreathRate);
			}else {
				notConnected("hb_exception_set", address);
			}
		}
	}
	
	
	/**
	 * get heart breath exception config <br/>
	 *
	 * @param address
	 * @param rc
	 ***/
	public void hBExceptionGet(String address, IResultCallback<HBExceptionConfig> rc) {
		// Unlike most requests here, this one does not check for a pending key. It replaces any
		// stored callback, so only the latest caller receives the answer.
		callbacks.put(callbackKey("hb_exception_get", address), rc);
		BM8701DeviceManager deviceMgr = deviceCache.get(address);
		if(deviceMgr!=null) {
			deviceMgr.hBExceptionGet();
		}else {
			notConnected("hb_exception_get", address);
		}
	}
	
	/**
	 * ble wi-fi mode set<br/>
	 *
	 * @param address
	 * @param mode
	 * @param rc
	 ***/
	public void bleWiFiModeSet(String address, byte mode , IResultCallback rc) {
		String key = callbackKey("ble_wifi_mode_set", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.bleWiFiModeSet(mode);
			}else {
				notConnected("ble_wifi_mode_set", address);
			}
		}
	}
	
	/**
	 * ble wi-fi mode get<br/>
	 *
	 * @param address
	 * @param rc
	 ***/
	public void bleWiFiModeGet(String address, IResultCallback<Byte> rc) {
		String key = callbackKey("ble_wifi_mode_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.bleWiFiModeGet();
			}else {
				notConnected("ble_wifi_mode_get", address);
			}
		}
	}
	
	
	/**
	 * real time data interval set <br/>
	 *
	 * @param address
	 * @param num
	 * @param interval
	 * @param rc
	 ***/
	public void realtimeDataIntervalSet(String address, byte num, byte interval, IResultCallback rc) {
		String key = callbackKey("realtime_data_interval_set", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.realtimeDataIntervalSet(num, interval);
			}else {
				notConnected("realtime_data_interval_set", address);
			}
		}
	}
	
	/**
	 * real time data interval get <br/>
	 *
	 * @param address
	 * @param rc
	 ***/
	public void realtimeDataIntervalGet(String address, IResultCallback<RealtimeDataInterval> rc) {
		String key = callbackKey("realtime_data_interval_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.realtimeDataIntervalGet();
			}else {
				notConnected("realtime_data_interval_get", address);
			}
		}
	}
	
	/**
	 * set user sleep config <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param deviceNum
	 * @param weight
	 * @param height
	 * @param mattressThickness
	 * @param mattressMaterial
	 * @param cd
	 ***/
	public void sleepConfigSet(String address, String userId, short deviceType, byte deviceNum,
                               byte weight, byte height, byte mattressThickness, byte mattressMaterial, IResultCallback cd) {
		String key = callbackKey("sleep_config_set", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.sleepConfigSet(userId, deviceType, deviceNum,
						weight, height, mattressThickness, mattressMaterial);
			}else {
				notConnected("sleep_config_set", address);
			}
		}
	}
	
	/**
	 * get user sleep config <br/>
	 *
	 * @param address
	 * @param rc
	 ***/
	public void sleepConfigGet(String address, IResultCallback<SleepConfig> rc) {
		String key = callbackKey("sleep_config_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.sleepConfigGet();
			}else {
				notConnected("sleep_config_get", address);
			}
		}
	}
	
	/**
	 * set data upload config <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param hour
	 * @param rc
	 ***/
	public void dataUploadConfigSet(String address, String userId, short deviceType,
                                    byte hour, IResultCallback rc) {
		// The key uses the type name "data_upload_set", so only a reply carrying that same type
		// name reaches this callback.
		String key = callbackKey("data_upload_set", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.dataUploadConfigSet(userId, deviceType, hour);
			}else {
				notConnected("data_upload_set", address);
			}
		}
	}
	
	/**
	 * data upload config get <br/>
	 *
	 * @param address
	 * @param rc
	 ***/
	public void dataUploadConfigGet(String address, IResultCallback<DataUploadConfig> rc) {
		String key = callbackKey("data_upload_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.dataUploadConfigGet();
			}else {
				notConnected("data_upload_get", address);
			}
		}
	}
	
	/**
	 * data collect status get <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param deviceNum
	 * @param rc
	 ***/
	public void collectStatusGet(String address, String userId, short deviceType, byte deviceNum, IResultCallback<CollectStatus> rc) {
		String key = callbackKey("collect_status_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, rc);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.collectStatusGet(userId, deviceType, deviceNum);
			}else {
				notConnected("collect_status_get", address);
			}
		}
	}
	
	/**
	 * out of bed sensor state <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param deviceNum
	 * @param cd
	 ***/
	public void outOfBedSensorStatesGet(String address, String userId, short deviceType, byte deviceNum, IResultCallback<SensorState> cd) {
		String key = callbackKey("out_of_bed_sensor_state_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.outOfBedSensorStatesGet(userId, deviceType, deviceNum);
			}else {
				notConnected("out_of_bed_sensor_state_get", address);
			}
		}
	}
	
	/**
	 * pressure sensor init state <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param deviceNum
	 * @param cd
	 ***/
	public void pressureSensorInitStateGet(String address, String userId, short deviceType, byte deviceNum, IResultCallback<SensorState> cd) {
		String key = callbackKey("pressure_sensor_init_state_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.pressureSensorInitStateGet(userId, deviceType, deviceNum);
			}else {
				notConnected("pressure_sensor_init_state_get", address);
			}
		}
	}
	
	public void sleepStateGet(String address, String userId, short deviceType, byte deviceNum, IResultCallback<SleepState> cd){
		String key = callbackKey("sleep_state_get", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.sleepStateGet(userId, deviceType, deviceNum);
			}else {
				notConnected("sleep_state_get", address);
			}
		}
	}
	
	/**
	 * realtime data start <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param deviceNum
	 * @param cd
	 ***/
	public void realtimeDataStart(String address, String userId, short deviceType, byte deviceNum, IResultCallback cd) {
		String key = callbackKey("realtime_data_start", address);
		// Like hBExceptionGet, this request skips the pending-key check and overwrites any waiting
		// callback for the same address.
		callbacks.put(key, cd);
		BM8701DeviceManager deviceMgr = deviceCache.get(address);
		if(deviceMgr!=null) {
			deviceMgr.realtimeDataStart(userId, deviceType, deviceNum);
		}else {
			notConnected("realtime_data_start", address);
		}
	}
	
	/**
	 * real time data stop <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param deviceNum
	 * @param cd
	 ***/
	public void realtimeDataStop(String address, String userId, short deviceType, byte deviceNum, IResultCallback cd) {
		String key = callbackKey("realtime_data_stop", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.realtimeDataStop(userId, deviceType, deviceNum);
			}else {
				notConnected("realtime_data_stop", address);
			}
		}
	}

	/**
	 * device upgrade  <br/>
	 *
	 * @param address
	 * @param crcDes
	 * @param crcBin
	 * @param version
	 * @param file
	 * @param rc
	 ***/
	public void upgradeDevice(String address, long crcDes, long crcBin, String version, File file, IResultCallback<Integer> rc) {
		// The first check keeps a running upgrade from being restarted. An existing file is opened
		// and passed to the stream variant, which reads it on its upload thread. A null or missing
		// file, or one that cannot be opened, is answered with status -3 through the key.
		String key = callbackKey("firmware_upgrade", address);
		if(callbacks.containsKey(key)) return;
		try {
			if(file!=null&&file.exists()){
				InputStream is = new FileInputStream(file);
				upgradeDevice(address,crcDes,crcBin,version,is,rc);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The callback is stored only so that resultCallback can find it, remove it and deliver
		// the error.
		callbacks.put(key, rc);
		// no device manager here, so report via the key instead of the manager's address
		CallbackData errData = new CallbackData();
		errData.setStatus((short) -3);
		errData.setCallbackType("firmware_upgrade");
		resultCallback(null, key, errData);
	}

	/**
	 * device upgrade  <br/>
	 *
	 * @param address
	 * @param crcDes
	 * @param crcBin
	 * @param version
	 * @param is
	 * @param cd
	 ***/
	public void upgradeDevice(String address, long crcDes, long crcBin, String version, final InputStream is, IResultCallback cd) {
		String key = callbackKey("firmware_upgrade", address);
		if(callbacks.containsKey(key)) return;
		// The callback is stored before any check, so each early failure below that answers
		// reaches it through this same key.
		callbacks.put(key, cd);
		if(is==null){
			CallbackData errData = new CallbackData();
			errData.setStatus((short) -3);
			errData.setCallbackType("firmware_upgrade");
			resultCallback(null, key, errData);
			return;
		}
		BM8701DeviceManager deviceMgr = deviceCache.get(address);
		if(deviceMgr==null){
			CallbackData errData = new CallbackData();
			errData.setStatus((short) -3);
			errData.setCallbackType("firmware_upgrade");
			resultCallback(null, key, errData);
			return;
		}
		// When the manager's Bluetooth check on "firmware_upgrade" fails, this method returns
		// without sending an answer of its own.
		if(!deviceMgr.checkBluetoothState("firmware_upgrade")){
			return;
		}

		// The image length comes from available(), so the stream must report its whole remaining
		// size at once. If the call throws, len stays 0 and the upgrade is answered with status
		// -3.
		int len=0;
		try {
			len = is.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SdkLog.log(TAG+" upgradeDevice len:"+len+",deviceName:"+deviceName);
		if(len<=0){
			// From here on, answers are routed through the manager's address rather than through
			// the key built from the argument.
			resultCallback(deviceMgr, "firmware_upgrade", (short) -3, null);
			return;
		}

		// The version string is read as a decimal, scaled by 100 and rounded. For example, "1.23" becomes
		// 123. A non-numeric string throws NumberFormatException on the caller's thread.
		short ver;
		try {
			ver = (short)Math.round(Float.valueOf(version)*100);
		} catch (NumberFormatException e) {
			callbacks.remove(key);
			throw e;
		}
		// The summary carries the length and both CRCs, each narrowed to int. It must be accepted
		// before any data frame is sent.
		final BM8701DevicePacket.UpdateSummary summary = new BM8701DevicePacket.UpdateSummary(len, (int)crcDes, (int)crcBin,
				DeviceType.DEVICE_TYPE_BM8701_2_BLE.getType(), (byte)3, ver);
		// The summary send and the frame sends each take a timeout: 5000 for the summary, 10000
		// for the first frame and 3000 for each later frame. They run on this thread, off the
		// caller's.
		new Thread(){
			public void run() {
				boolean res = deviceMgr.sendUpdateSummarySync(summary, 5000);
				SdkLog.log(TAG+" sendUpdateSummary res:"+res);
				if(res){
					int startIndex=0;
					int length = summary.length;
					int r = length;
					int temp = -1;
					try {
						int size = 1024;
						// Frames are at most 1024 bytes. For a 2500-byte image the loop sends
						// 1024, 1024 and 452 bytes at start indexes 0, 1024 and 2048. readFully
						// throws when the stream ends early, which lands in the catch and answers
						// -3.
						while(r>0){
							byte[] buff = new byte[r>size?size:r];
							new DataInputStream(is).readFully(buff);
							DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(startIndex, (short)(buff.length&0xffff), buff);
							boolean res2 = false;
							if(startIndex == 0) {
								res2 = deviceMgr.sendUpdateDetailSync(detail, 10000);
							}else {
								res2 = deviceMgr.sendUpdateDetailSync(detail, 3000);
							}
							// A rejected frame stops the loop with r still above 0, which is
							// reported as -3 after the stream is closed.
							if(!res2){
								break;
							}
							startIndex += buff.length;
							r-=buff.length;
							// Progress is truncated to whole percent and reported only when it
							// rises. With the 2500-byte example the updates are 40 (1024/2500), 81
							// (2048/2500) and 100.
							int pro = (int)((float)(length-r)/length*100);
							if(pro > temp){
								temp=pro;
								IResultCallback cb = callbacks.get(key);
								if(cb!=null) {
									CallbackData data = new CallbackData();
									data.setStatus((short) 0);
									data.setCallbackType("firmware_upgrade_progress");
									data.setResult(temp);
									cb.onResultCallback(deviceMgr, data);
								}
							}
							// Reaching 100 removes the callback, so the progress update at 100 is
							// the only success signal. Reconnection is turned off on the manager
							// at that point.
							if(temp==100){
								callbacks.remove(key);
								deviceMgr.setReconnect(false);
							}
						}
						is.close();
						SdkLog.log(TAG+" upgradeDevice remain:"+r);
						if(r>0) {
							resultCallback(deviceMgr, "firmware_upgrade", (short) -3, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SdkLog.log(TAG+" upgradeDevice exception:"+e.getMessage());
						try { is.close(); } catch (IOException ignored) {}
						resultCallback(deviceMgr, "firmware_upgrade", (short) -3, null);
					}
				}else{
					resultCallback(deviceMgr, "firmware_upgrade", (short) -3, null);
				}

			};
		}.start();

	}

	/**
	 * history data download <br/>
	 *
	 * @param address
	 * @param deviceId
	 * @param deviceType
	 * @param deviceNum
	 * @param startTime
	 * @param endTime
	 * @param order
	 * @param cd
	 ***/
	public void historyDownload(String address, String deviceId, short deviceType, byte deviceNum,
                                int startTime, int endTime, byte order,
                                final IResultCallback<List<HistoryData>> cd) {
		// The request is answered once, after every record of every summary has been collected.
		// Listeners registered with addHistoryDataListener are served separately, from
		// "history_data_post" pushes.
		String key = callbackKey("history_data_download", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			final BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				new Thread() {
					public void run() {
						super.run();
						SdkLog.log("queryHistoryDataSync address:"+address+",deviceId:"+deviceId+",deviceType:"+deviceType+",num:"+deviceNum+",startTime:"+startTime+",endTime:"+endTime+",order:"+order);
						List<HistoryData> historyDataList = new ArrayList<>();
						// This local cd is the summary query's reply. The caller's callback is
						// reached only through the key, in resultCallback.
						CallbackData cd = deviceMgr.queryHistoryDataSync(deviceId, deviceType, deviceNum, startTime, endTime, order);
						SdkLog.log("queryHistoryDataSync "+cd);
						if(cd.isSuccess()){
							HistorySummaryData summaryData = (HistorySummaryData)cd.getResult();
							if(summaryData!=null){
								List<HistorySummaryData.HistorySummary> list = summaryData.getList();
								int size = list==null?0:list.size();
								if(size>0){
									// Records are fetched 90 per frame. A summary of 200 records
									// needs ceil(200/90) = 3 frames, of 90, 90 and 20 records at
									// offsets 0, 90 and 180. A summary with 0 records gets an
									// empty array and no frames.
									int each = 90;
									for(int i=0; i<size; i++){
										HistorySummaryData.HistorySummary summary = list.get(i);
										SdkLog.log("queryHistoryDataSync i:"+i+",summary:"+summary);
										HistoryData historyData = new HistoryData();
										historyData.setDeviceId(summaryData.getDeviceId());
										historyData.setDeviceType(summaryData.getDeviceType());
										historyData.setNum(summaryData.getNum());
										historyData.setUserId(summaryData.getUserId());
										historyData.setAlgorithmVersion(summary.getAlgorithmVersion());
										historyData.setRecordCount(summary.getRecordCount());
										historyData.setTimestamp(summary.getTimestamp());
										historyData.setInterval(summary.getInterval());
										historyData.setStopWay(summary.getStopWay());

										// Each record is held as a 13-byte row. Rows are filled in
										// as frames arrive, so a frame that returns no result
										// leaves its rows zeroed.
										byte[][] data= new byte[summary.getRecordCount()][13];
										historyData.setData(data);
										historyDataList.add(historyData);

										int times = (int)Math.ceil(((float)summary.getRecordCount()/each));
										int offset = 0;
										for(int m=0; m<times; m++){
											short c = (short) each;
											if(m==times-1){
												c = (short)(summary.getRecordCount()-m*each);
											}
											CallbackData detailData = deviceMgr.downloadHistoryDataSync(summaryData.getDeviceId(),
													summaryData.getDeviceType(), summaryData.getNum(),
													summary.getTimestamp(), offset, c);
											SdkLog.log("downloadHistoryDataSync frameCount:"+times+",m:"+m+",offset:"+offset+",count:"+c+","+detailData);
											HistoryData historyData2 = (HistoryData)detailData.getResult();
											if(historyData2!=null){
												byte[][] tData = historyData2.getData();
												// The frame's records go to the indexes from its
												// offset on.
												for(int k = 0; k<tData.length;k++){
													data[historyData2.getOffset()+k]=tData[k];
												}
											}
											offset+=each;
										}
									}
									// A successful query with an empty or missing summary list
									// still delivers an empty list with the query's status; only a
									// failed query delivers null.
									resultCallback(deviceMgr, "history_data_download", cd.getStatus(), historyDataList);
								}else{
									resultCallback(deviceMgr, "history_data_download", cd.getStatus(), historyDataList);
								}
							}else{
								resultCallback(deviceMgr, "history_data_download", cd.getStatus(), historyDataList);
							}
						}else {
							resultCallback(deviceMgr, "history_data_download", cd.getStatus(), null);
						}
					}
				}.start();
			}else {
				notConnected("history_data_download", address);
			}
		}
	}

	
	/**
	 * device reboot <br/>
	 *
	 * @param address
	 * @param userId
	 * @param deviceType
	 * @param cd
	 ***/
	public void reboot(String address, String userId, short deviceType, IResultCallback cd) {
		String key = callbackKey("reboot", address);
		if(!callbacks.containsKey(key)) {
			callbacks.put(key, cd);
			BM8701DeviceManager deviceMgr = deviceCache.get(address);
			if(deviceMgr!=null) {
				deviceMgr.reboot(userId, deviceType);
			}else {
				notConnected("reboot", address);
			}
		}
	}

	//断开设备连接
	public void disconnect(String address) {
		// Does nothing when no manager is cached for the address, and the manager stays cached
		// after disconnecting.
		BM8701DeviceManager deviceMgr = deviceCache.get(address);
		if(deviceMgr!=null){
			deviceMgr.disconnect();
		}
	}

	//释放设备资源，包括连接
	public void release(String address) {
		// As with disconnect, the cached manager is kept, so a later connectDevice reuses it and
		// does not hand it a queued MTU again.
		BM8701DeviceManager deviceMgr = deviceCache.get(address);
		if(deviceMgr!=null){
			deviceMgr.release();
		}
	}

	/**
	 * The single callback registered on every manager. It is the only path by which manager events
	 * reach the listeners and the pending requests.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
			for(IConnectionStateCallback callback :connectionStateCallbacks){
				if(callback!=null){
					callback.onStateChanged(deviceManager, state);
				}
			}
			// Only the first CONNECTED or DISCONNECT after a connect request answers it, because
			// delivery removes the key. Later state changes reach only the state callbacks, and
			// other states leave the request pending.
			if(state== CONNECTION_STATE.DISCONNECT ){
				resultCallback(deviceManager, "connect_device", (short) -3, null);
			}else if(state== CONNECTION_STATE.CONNECTED){
				resultCallback(deviceManager, "connect_device", (short) 0, null);
			}
		}

		@Override
		public void onResultCallback(IDeviceManager deviceManager, CallbackData cd) {
			// Pushed types go to their listener lists and never touch pending requests. Any other
			// type is taken as the answer to a stored request.
			if("realtime_data".equals(cd.getCallbackTypeName())){
				RealtimeData realTimeData = (RealtimeData) cd.getResult();
				callbackRealtimeData(deviceManager, realTimeData);
			}else if("collect_status_post".equals(cd.getCallbackTypeName())){
				CollectStatus status = (CollectStatus)cd.getResult();
				callbackCollectStatus(deviceManager, status);
			}else if("out_of_bed_sensor_state_post".equals(cd.getCallbackTypeName())){
				SensorState state = (SensorState)cd.getResult();
				callbackOutOfBedSensorState(deviceManager, state);
			}else if("pressure_sensor_init_state_post".equals(cd.getCallbackTypeName())){
				SensorState state = (SensorState) cd.getResult();
				callbackPressureSensorState(deviceManager, state);
			}else if("expand_sensor_state_post".equals(cd.getCallbackTypeName())){
				SensorState state = (SensorState) cd.getResult();
				callbackExpandSensorState(deviceManager, state);
			}else if("sleep_state_post".equals(cd.getCallbackTypeName())){
				SleepState state = (SleepState) cd.getResult();
				callbackSleepState(deviceManager, state);
			}else if("history_data_post".equals(cd.getCallbackTypeName())) {
				HistoryData historyData = (HistoryData)cd.getResult();
				callbackHistoryData(deviceManager, historyData);
			}else {
				resultCallback(deviceManager, cd);
			}
		}
	};

	/**
	 * Wraps the status and result in CallbackData and delivers it through the manager's address.
	 */
	private void resultCallback(IDeviceManager deviceManager, String callbackType, short status, Object result) {
		CallbackData data=new CallbackData();
		data.setStatus(status);
		data.setCallbackType(callbackType);
		data.setResult(result);
		resultCallback(deviceManager, data);
	}

	/**
	 * Answers a request made before connectDevice created a manager for the address: status -1
	 * under the type name, through the key.
	 */
	private void notConnected(String callbackType, String address) {
		CallbackData data=new CallbackData();
		data.setStatus((short) -1);
		data.setCallbackType(callbackType);
		resultCallback(null, callbackKey(callbackType, address), data);
	}

	/**
	 * Rebuilds the key from the reply's type name and the manager's address, so the manager must
	 * not be null. Paths without a manager call the key variant directly.
	 */
	private void resultCallback(IDeviceManager deviceManager, CallbackData data) {
		String callKey=callbackKey(data.getCallbackTypeName(), deviceManager.getAddress());
		resultCallback(deviceManager, callKey, data);
	}

	/**
	 * Removing the callback before calling it means each stored callback fires at most once, and a
	 * reply with no pending request is dropped silently. The method is synchronized on the helper,
	 * so deliveries happen one at a time.
	 */
	private synchronized void resultCallback(IDeviceManager deviceManager, String callKey, CallbackData data) {
		IResultCallback cb = callbacks.remove(callKey);
		if(cb!=null) {
			SdkLog.log(TAG+" "+data);
			cb.onResultCallback(deviceManager, data);
		}
	}
}
