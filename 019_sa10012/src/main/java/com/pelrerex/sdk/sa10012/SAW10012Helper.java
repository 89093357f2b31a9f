/*
 * Wraps a single NoxSAWManager as a process-wide helper that turns its replies into per-request
 * callbacks. Most public methods store the caller's callback in callbacks under the request's type
 * and then send the request. If an entry of the same type is still pending, the call does nothing
 * and its callback is never invoked. Replies come back through the IBaseCallback field: its
 * onResultCallback removes the entry for the reply's type and hands the data to it, and its
 * onStateChanged forwards connection changes to listeners and settles mNox2WConfigResult. login
 * and deviceUpgradeQuery each run a long blocking sequence on a new thread that polls shared
 * fields set by those callbacks.
 */
package com.pelrerex.sdk.sa10012;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.Nox2Packet;
import com.pelrerex.sdk.core.nox.NoxSAWManager;
import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.CenterKey;
import com.pelrerex.sdk.core.nox.domain.SAWDeviceInfo;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SAW10012Helper {

	private final static String TAG = SAW10012Helper.class.getSimpleName();

	/**
	 * Holds one pending callback per request type. Entries are removed when resultCallback
	 * delivers them, so each stored callback hears at most one result through this map. The map is
	 * synchronized because it is used from the callers' threads, from the SDK listener and from
	 * the threads started by login and deviceUpgradeQuery.
	 */
	private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
	private NoxSAWManager deviceMgr;
	/**
	 * Guards only the creation of instance in getInstance.
	 */
	private static final byte[] mLock = new byte[0];
	private static SAW10012Helper instance;
	private String btAddress;
	private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();

	/**
	 * Timeout in ms, passed to every connectDevice call in this class.
	 */
	protected static final int WAIT_DEVICE_TIMEOUT = 12000;
	boolean mNox2WifiNeedConfigRun;// 是否需要继续配置wifi
	/**
	 * Kept from the last login so onStateChanged can resend the WiFi settings after a BLE
	 * reconnect.
	 */
	private String mWifiSsid;
	private String mWifiPsw;
	private int mConfigStep = 400;// 配网步骤中查询状态等时间步长
	public static final String SP_WIFI_NAME = "wifi_name";
	boolean[] mNox2WConfigResult = new boolean[2];// 配网结果，第一位代表是否已经结算配网结果，第二位代表结果是否成功
	/**
	 * Shared preferences where login stores the host part of the device's WiFi address, under the
	 * device address followed by nox2_temp_ip.
	 */
	private SharedPreferences mSp;
	private Context mContext;
	private boolean updateConnectSuccess;
	/**
	 * Upgrade progress in percent. deviceUpgradeQuery sets it to 0 and its thread then raises it.
	 */
	private int progress;
	// True while METHOD_UPGRADE holds a deviceUpgradeQuery callback, which takes progress only.
	private boolean upgradeQueryRun;
	/**
	 * Expected upgrade duration in ms. deviceUpgradeQuery overwrites it for each firmware type,
	 * and timeStep becomes a hundredth of it.
	 */
	private int timeout=200000;
	private int timeStep=200;

	/**
	 * Runs once, through getInstance. Java runs field initializers before the constructor body, so
	 * the callback field already exists and registCallBack receives the listener even though it is
	 * declared near the end of the class.
	 */
	private SAW10012Helper(Context context) {
		updateConnectSuccess = false;
		mContext = context;
		mSp = context.getSharedPreferences("pelrerex_sp", Context.MODE_PRIVATE);
		this.deviceMgr = NoxSAWManager.getInstance(context);
		deviceMgr.registCallBack(callback);
	}

	/**
	 * The context is used only on the first call; later calls return the existing helper and
	 * ignore the argument.
	 */
	public static SAW10012Helper getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new SAW10012Helper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Null and already-registered listeners are ignored. The copy-on-write list lets
	 * onStateChanged iterate while listeners are being added or removed.
	 */
	public void addConnectionStateCallback(IConnectionStateCallback callback) {
		if (callback != null && !connectionStateCallbacks.contains(callback)) {
			connectionStateCallbacks.add(callback);
		}
	}

	public void removeConnectionStateCallback(IConnectionStateCallback callback) {
		connectionStateCallbacks.remove(callback);
	}
	
	public boolean isConnected(){
		return deviceMgr.isConnected();
	}

	public void disconnect() {
		deviceMgr.disconnect();
	}

	/**
	 * Its result arrives as TYPE_METHOD_WIFI_SET in onResultCallback, which sets
	 * mNox2WConfigResult and delivers it to the callback stored here.
	 */
	public void wifiConfigSet(String wifiName, String wifiPsw,
			final IResultCallback callback) {
		// Like most request methods, a call made while a WIFI_SET request is still pending sends
		// nothing, and its callback is never invoked.
		if (!callbacks.containsKey(INoxManager.TYPE_METHOD_WIFI_SET)) {
			callbacks.put(INoxManager.TYPE_METHOD_WIFI_SET, callback);
			deviceMgr.wifiConfigSet(wifiName, wifiPsw);
		}
	}

	/**
	 * Returns at once and does its work on a new thread, which ends in one METHOD_LOGIN result.
	 * With a live BLE link it sends the WiFi settings and waits for their result, then drops and
	 * re-opens BLE and polls the WiFi status. It then saves the device's IP and reconnects once
	 * more before syncing the time. Every wait polls mNox2WConfigResult, which the SDK listener
	 * sets, and each failing step reports status -3.
	 */
	public void login(final String deviceName, final String address, final String ssid, final String psw, final IResultCallback callback) {
		// wifi初始化
		this.mWifiSsid = ssid;
		this.mWifiPsw = psw;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stored without checking for a pending entry, so it replaces any earlier login
				// callback, unlike the other request methods.
				callbacks.put(IDeviceManager.METHOD_LOGIN, callback);
				deviceMgr.setDeviceName(deviceName);
				if (deviceMgr.mConnectType == DeviceManager.ConnectType.BLE
						&& deviceMgr.isConnected()) {
					// Reset before the request is sent, so a quick reply is not lost.
					mNox2WConfigResult = new boolean[2];
					// onResultCallback routes this reply: it sets mNox2WConfigResult itself, then
					// resultCallback removes the entry before calling this callback.
					wifiConfigSet(ssid, psw, new IResultCallback() {

						@Override
						public void onResultCallback(CallbackData cd) {
							// Kept while the WiFi step runs: onStateChanged relies on it.
							callbacks.put(INoxManager.TYPE_METHOD_WIFI_SET, this);
							mNox2WConfigResult = new boolean[] { true,
									cd.isSuccess() };
						}
					});
					// Polls every mConfigStep (400 ms) until the reply or a disconnect settles the
					// flags. It gives up after 30 s, which is at most about 75 polls.
					long startTime = System.currentTimeMillis();
					long tempTime = startTime;
					while (!mNox2WConfigResult[0]) {
						SystemClock.sleep(mConfigStep);
						tempTime = System.currentTimeMillis();
						if (tempTime - startTime > 30 * 1000) {// 蓝牙可用，但wifi连接超过30秒认为无法连接
							callbacks.remove(INoxManager.TYPE_METHOD_WIFI_SET);
							resultCallback(IDeviceManager.METHOD_LOGIN, (short) -3, null);
							return;
						}
					}
					// A WiFi set that settled but failed ends login with -3.
					if (!mNox2WConfigResult[1]) {
						callbacks.remove(INoxManager.TYPE_METHOD_WIFI_SET);
						resultCallback(IDeviceManager.METHOD_LOGIN, (short) -3, null);
						return;
					}
					// The device is dropped, and the thread then idles for a fixed 20 s, polling
					// only the clock, before reconnecting over BLE.
					deviceMgr.disconnect();
					startTime = System.currentTimeMillis();
					tempTime = startTime;
					while (tempTime - startTime < 20 * 1000) {// 断开后等待20秒
						SystemClock.sleep(mConfigStep);
						tempTime = System.currentTimeMillis();
					}
					// With this flag true and a WIFI_SET entry still stored, onStateChanged treats
					// the next CONNECTED as success ({true, true}) instead of resending the WiFi
					// settings.
					mNox2WifiNeedConfigRun = true;
					mNox2WConfigResult = new boolean[2];
					deviceMgr.connectDevice(DeviceManager.ConnectType.BLE, address, DeviceType.DEVICE_TYPE_NOX_SAW,
							WAIT_DEVICE_TIMEOUT);
					startTime = System.currentTimeMillis();
					// startTime is not renewed inside this loop, so once 30 s have passed, every
					// later poll calls connectDevice again until the flags settle.
					while (!mNox2WConfigResult[0]) {
						SystemClock.sleep(mConfigStep);
						tempTime = System.currentTimeMillis();
						if (tempTime - startTime > 30 * 1000) {// 蓝牙重新连接后，超过30秒未连接上，重新蓝牙连接
							deviceMgr.connectDevice(DeviceManager.ConnectType.BLE, address,
									DeviceType.DEVICE_TYPE_NOX_SAW,
									WAIT_DEVICE_TIMEOUT);
						}
					}
					Log.e(TAG,"   蓝牙连接结果："
							+ mNox2WConfigResult[1]
							+ "   如果为true,查询wifi连接情况");
					// One extra BLE connect is started without waiting for it; the status poll
					// below runs either way.
					if (!mNox2WConfigResult[1]) {// 蓝牙连接不成功，重新连接一次蓝牙
						deviceMgr.connectDevice(DeviceManager.ConnectType.BLE, address,
								DeviceType.DEVICE_TYPE_NOX_SAW,
								WAIT_DEVICE_TIMEOUT);
					}
					// tempTime and startTime carry over from the connect wait, so this poll shares
					// its 30 s budget. wifiStatusGet returning true stops the poll. If the budget
					// is already spent, the body never runs and the flag stays true.
					while (mNox2WifiNeedConfigRun
							&& (tempTime - startTime < 30 * 1000)) {
						mNox2WifiNeedConfigRun = !deviceMgr.wifiStatusGet();
						if (mNox2WifiNeedConfigRun) {
							SystemClock.sleep(mConfigStep);
							tempTime = System.currentTimeMillis();
						}
					}
					// The IP is stored only when WiFi was reported connected; otherwise the stored
					// value is left as it was.
					if (!mNox2WifiNeedConfigRun) {
						String ipAddress = deviceMgr.wifiIpGet();
						if (ipAddress != null) {
							// Expects "ip:port". Only the host part is kept, and only for that
							// shape is the BLE link dropped with disconnect(false). Anything else
							// stores an empty string.
							String[] ipAndPort = ipAddress.split(":");
							if (ipAndPort.length == 2) {
								mSp.edit().putString(address + "nox2_temp_ip",
										ipAndPort[0]).commit();
								deviceMgr.disconnect(false);
							} else {
								mSp.edit().putString(address + "nox2_temp_ip",
										"").commit();
							}
						} else {
							mSp.edit()
									.putString(address + "nox2_temp_ip", "").commit();
						}
						SystemClock.sleep(mConfigStep);
					}
					// Resets the flags, then connects with no connect type given. On CONNECTED,
					// onStateChanged settles the flags. If the link is BLE, the status poll
					// succeeded and mWifiSsid is not empty, it resends the WiFi settings and waits
					// for their reply; if the link is not BLE, it marks success directly.
					mNox2WConfigResult = new boolean[2];
					deviceMgr.connectDevice(address,DeviceType.DEVICE_TYPE_NOX_SAW,WAIT_DEVICE_TIMEOUT);
					startTime = System.currentTimeMillis();
					while (!mNox2WConfigResult[0]) {
						SystemClock.sleep(mConfigStep);
						tempTime = System.currentTimeMillis();
						// On timeout, -3 is sent and the loop is left. The -3 further down then
						// finds the login entry already removed and sends nothing.
						if (tempTime - startTime > 30 * 1000) {
							resultCallback(IDeviceManager.METHOD_LOGIN, (short) -3, null);
							break;
						}
					}
					// The WiFi step is over.
					callbacks.remove(INoxManager.TYPE_METHOD_WIFI_SET);
					if (!mNox2WConfigResult[1]) {
						resultCallback(IDeviceManager.METHOD_LOGIN, (short) -3, null);
						return;
					}
					// The time sync is sent before success is reported, but its result is not
					// awaited.
					setSyncTime();
					resultCallback(IDeviceManager.METHOD_LOGIN, (short) 0, null);
				} else {
					deviceMgr.connectDevice(DeviceManager.ConnectType.BLE, address, DeviceType.DEVICE_TYPE_NOX_SAW,
							WAIT_DEVICE_TIMEOUT);
				}
			}
		}).start();
	}

/**
 * Builds the device time from the phone clock: seconds since the epoch, truncated to int, and the
 * zone offset in seconds. If getTimeZone returns 8, the offset is 8*60*60 = 28800. Season and
 * offset are sent as 0, and the reply is ignored.
 */
public void setSyncTime() {
	int ulTimestamp = (int) (System.currentTimeMillis() / 1000);
    int timeZone=(int) (TimeUtil.getTimeZone()*60*60);
	SPTimeInfo info=new SPTimeInfo();
	info.setTimestamp(ulTimestamp);
	info.setTimezone(timeZone);
	info.setSeason((byte) 0);
	info.setOffset(0);
	syncTime(info, 3000, new IResultCallback() {
		@Override
		public void onResultCallback(CallbackData cd) {

		}

	});

}


/**
 * The callback is both stored under METHOD_SYNC_TIME and handed to deviceMgr.syncTime. While a
 * sync is pending, this call does nothing, including the call from setSyncTime.
 */
public void syncTime(SPTimeInfo info,int timeout,IResultCallback callback){
	if(!callbacks.containsKey(IDeviceManager.METHOD_SYNC_TIME)){
		callbacks.put(IDeviceManager.METHOD_SYNC_TIME, callback);
			deviceMgr.syncTime(info,timeout,callback);
	}
}	

	public void getDeviceInfo(int timeout, final IResultCallback<SAWDeviceInfo> callback) {
		if (!callbacks.containsKey(IDeviceManager.METHOD_DEVICE_INFO_GET)) {
			callbacks.put(IDeviceManager.METHOD_DEVICE_INFO_GET, callback);
			deviceMgr.getDeviceInfo(timeout);
		}
	}

	public void deviceInit(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_RESTORE_DEFAULT_SETTING)) {
			callbacks.put(INoxManager.METHOD_RESTORE_DEFAULT_SETTING, callback);
			deviceMgr.restoreDefaultSetting(INoxManager.RecoveryMode.ALL, timeout);
		}
	}

	public void setCenterKey(final boolean lightSwitch,
			final boolean musicSwitch, final boolean aromaSwitch, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_CENTER_KEY_SET)) {
			callbacks.put(INoxManager.METHOD_CENTER_KEY_SET, callback);
			deviceMgr.centerKeySet(lightSwitch, musicSwitch, aromaSwitch,
					timeout);
		}
	}

	/**
	 * removeAllTimeAroma, deleteTimeAroma and editeTimeAromaList share the METHOD_AROMA_TIMER_SET
	 * slot, so only one of them can be pending at a time.
	 */
	public void removeAllTimeAroma(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_AROMA_TIMER_SET)) {
			callbacks.put(INoxManager.METHOD_AROMA_TIMER_SET, callback);
			deviceMgr.aromaTimerSet(INoxManager.AromaCtrlMode.DELETE_ALL, null, timeout);
		}
	}

	/**
	 * The list holds one AromaTimer, with only its sequence id set.
	 */
	public void deleteTimeAroma(long id, int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_AROMA_TIMER_SET)) {
			callbacks.put(INoxManager.METHOD_AROMA_TIMER_SET, callback);
			List<AromaTimer> list = new ArrayList<AromaTimer>();
			AromaTimer timer = new AromaTimer();
			timer.setSeqId(id);
			list.add(timer);
			deviceMgr.aromaTimerSet(INoxManager.AromaCtrlMode.DELETE_ONE, list, timeout);
		}
	}

	public void editeTimeAromaList(List<AromaTimer> timeAromaList, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_AROMA_TIMER_SET)) {
			callbacks.put(INoxManager.METHOD_AROMA_TIMER_SET, callback);
			deviceMgr.aromaTimerSet(INoxManager.AromaCtrlMode.UPDATE_LIST, timeAromaList,
					timeout);
		}
	}

	public void gestureConfig(byte index, byte type, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_GESTURE_SET)) {
			callbacks.put(INoxManager.METHOD_GESTURE_SET, callback);
			deviceMgr.gestrureSet(index, type, timeout);
		}
	}

	public void delGesture(byte index, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_GESTURE_DELETE)) {
			callbacks.put(INoxManager.METHOD_GESTURE_DELETE, callback);
			deviceMgr.gestrureDelete(index, timeout);
		}
	}

	public void getWorkStatus(int timeout,
			final IResultCallback<BleNoxWorkStatus> callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_WORKMODE_GET)) {
			callbacks.put(INoxManager.METHOD_WORKMODE_GET, callback);
			deviceMgr.workModeGet(timeout);
		}
	}
	
	/**
	 * An empty url reports -5 at once through this callback. Otherwise the upgrade is driven on a
	 * new thread and reports progress through this callback many times, with the final outcome
	 * also sent through the stored METHOD_UPGRADE entry.
	 */
	public void deviceUpgradeQuery(final float curVersion,final float newVersion,final byte type,final String url,final IResultCallback<Integer> callback) {
		// Stored without checking for a pending entry, so it replaces any earlier METHOD_UPGRADE
		// callback.
		callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);
		// Keeps a successful type-81 reply from closing this entry early; a failed one still
		// closes it with -3.
		upgradeQueryRun = true;
		if(TextUtils.isEmpty(url)){
			resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -5, null);
			return;
		}
		progress = 0;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					CallbackData<Integer> cData=new CallbackData<Integer>();
					cData.setCallbackType(IDeviceManager.METHOD_UPGRADE);
					// The device must already be connected. Otherwise the stored entry gets -3 and
					// nothing is sent.
					if(!deviceMgr.isConnected()){
						resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
					}else{
						// The firmware transfer starts only if the device reports status 0. Any
						// other status skips the send, but the progress steps below still run. A
						// failed or missing status reply ends with -3.
						CallbackData statusData =deviceMgr.updateStatusGet();
						if(statusData!=null && statusData.isSuccess()){
							Nox2Packet.UpdateStatusRsp statusRsp=(Nox2Packet.UpdateStatusRsp) statusData.getResult();
							Log.e(TAG, "   固件升级状态查询："+statusRsp);
							if(statusRsp.status==0){
								deviceMgr.updateFireware(curVersion, newVersion, type, url);
							}
						}else{
							resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
							return;
						}
						// Sets the expected duration by type: 310 s for type 3, 160 s for type 2
						// and 100 s otherwise. timeStep is a hundredth of that, e.g. 3100 ms for
						// type 3.
						if(type==(byte) 3){
							timeout=310000;
						}else if(type==(byte) 2){
							timeout=160000;
						}else{
							timeout=100000;
						}
						timeStep = timeout/100;
						SystemClock.sleep(200);
						// Type 3 follows the device's own progress. Each status-1 reading is
						// divided by 3 and rounded, so 45 becomes 15 and 90 becomes 30, which ends
						// the loop. progress never goes down. The loop also ends if the link
						// drops.
						if(type==(byte) 3){
							int errCount=0;
							int checkProgressSame=0;
							int lastProgress=0;
							while(progress<30 && deviceMgr.isConnected()){
								CallbackData data =deviceMgr.updateStatusGet();
								int tempPro = progress;
								if(data.isSuccess()){
									Nox2Packet.UpdateStatusRsp updateStatusRsp=(Nox2Packet.UpdateStatusRsp) data.getResult();
									if(updateStatusRsp!=null && updateStatusRsp.status==1){
										tempPro = updateStatusRsp.progress;
										// More than 20 identical readings in a row count as a
										// stall and end with -3.
										if(tempPro==lastProgress){
											checkProgressSame++;
										}else{
											checkProgressSame=0;
											lastProgress=tempPro;
										}
										if(checkProgressSame>20){
											resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
											return;
										}
										// A status-1 reply clears the error count. More than 5
										// other replies in a row end with -3, and a failed reply
										// is counted without any sleep.
										errCount=0;
										tempPro=Math.round(tempPro/3f);
										if(tempPro >=0 && tempPro >progress){
											progress=tempPro;
											// A rise is reported after a short 500 ms pause; an
											// unchanged value waits a full timeStep.
											SystemClock.sleep(500);
										}else{
											SystemClock.sleep(timeStep);
										}
									}else{
										errCount++;
										SystemClock.sleep(timeStep);
									}
								}else{
									errCount++;
								}
								if(errCount>5){
									resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
									return;
								}
								
								cData.setStatus((short) 0);
								if(progress==100){
									progress=90;
								}
						        // Each pass reports the current progress with status 0, even when
						        // the reading was unchanged or failed.
						        cData.setResult(progress);
						        callback.onResultCallback(cData);
							}
						}else{
							// For types other than 3 progress counts up one per timeStep (a hundredth
							// of the expected duration) and the loop ends past 30.
							while(progress<=30){
								cData.setStatus((short) 0);
						        cData.setResult(progress);
						        callback.onResultCallback(cData);
								// For type 2 this loop makes 31 reports, 0 through 30, spaced 1600
								// ms apart, about 50 s in all.
								SystemClock.sleep(timeStep);
								progress++;
							}
							
						}
						// Reports 99, then waits a fixed two minutes, polling only the clock,
						// before trying to reconnect.
						cData.setResult(99);
				        callback.onResultCallback(cData);
						long startTimeDisconnect=System.currentTimeMillis();
					    long tempTime=startTimeDisconnect;
					   //等待2分钟，让主动断开连接发生
					   while(tempTime-startTimeDisconnect<=120000){
						   SystemClock.sleep(mConfigStep);
						   tempTime=System.currentTimeMillis();
					   }
					   cData.setResult(99);
			           callback.onResultCallback(cData); 
					   // Reconnects to the address deviceMgr last used, then waits a full 30 s no
					   // matter when the link comes up. Only isConnected at the end decides the
					   // outcome.
					   deviceMgr.connectDevice(deviceMgr.getAddress(),DeviceType.DEVICE_TYPE_NOX_SAW,WAIT_DEVICE_TIMEOUT);
					   long startTime=System.currentTimeMillis();
					   long maxCurrentTime=startTime;
					   while(maxCurrentTime-startTime<=30000){
						   SystemClock.sleep(mConfigStep);
						   maxCurrentTime=System.currentTimeMillis();
					   }
					   // The progress callback hears 100 (or -3 with 99). If it is still the
					   // stored METHOD_UPGRADE entry, it then gets a second result, with no data,
					   // through resultCallback.
					   if(deviceMgr.isConnected()){//等待30秒，蓝牙重连上，说明升级成功
						  cData.setStatus((short) 0);
						  cData.setResult(100);
				          callback.onResultCallback(cData);
				          resultCallback(IDeviceManager.METHOD_UPGRADE, (short) 0, null);
					   }else{
				   		  cData.setStatus((short) -3);
				   		  cData.setResult(99);
				          callback.onResultCallback(cData);
						  resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
					   }
					}
				} catch (Exception e) {//异常返回固件升级失败
					resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
				}
				
			}
		}).start();
		
	}

	public void getUpdateStatus(int timeout, IResultCallback<Nox2Packet.UpdateStatusRsp> callback) {
		if (!callbacks.containsKey(INoxManager.TYPE_METHOD_UPDATE_STATUS)) {
			callbacks.put(INoxManager.TYPE_METHOD_UPDATE_STATUS, callback);
			deviceMgr.getUpdateStatusGet(timeout);
		}
	}

	/**
	 * Sends the firmware directly. With upgradeQueryRun false, a successful type-81 reply reports
	 * 0 to this callback and a failed one reports -3.
	 */
	public void updateFireware(float curVersion, float newVersion, byte type,String fileUrl,
			IResultCallback callback) {
		if (!callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
			callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);
			upgradeQueryRun = false;
			deviceMgr.updateFireware(curVersion, newVersion, type, fileUrl);
		}
	}

	/**
	 * 闹钟推送，闹钟更新
	 * 
	 * @param alarm
	 * @param timeout
	 * @param callback
	 */
	public void alarmConfig(final BleNoxAlarmInfo alarm, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_UPDATE)) {
			callbacks.put(INoxManager.METHOD_ALARM_UPDATE, callback);
			deviceMgr.alarmUpdate(alarm, timeout);
		}
	}

	public void turnOnAlarm(long alarmId, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_START)) {
			callbacks.put(INoxManager.METHOD_ALARM_START, callback);
			deviceMgr.alarmStart(alarmId, timeout);
		}
	}

	public void turnOffAlarm(long alarmId, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_STOP)) {
			callbacks.put(INoxManager.METHOD_ALARM_STOP, callback);
			deviceMgr.alarmStop(alarmId, timeout);
		}
	}

	public void delAlarm(long alarmId, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_DELETE)) {
			callbacks.put(INoxManager.METHOD_ALARM_DELETE, callback);
			deviceMgr.alarmDelete(alarmId, timeout);
		}
	}

	/**
	 * The arguments are passed on in a different order: aroma first, then volume and brightness.
	 */
	public void startAlarmPreview(byte volume, byte brightness, byte aroma,
			int sound, int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_PREVIEW_START)) {
			callbacks.put(INoxManager.METHOD_ALARM_PREVIEW_START, callback);
			deviceMgr.alarmPreviewStart(aroma, volume, brightness, sound,
					timeout);
		}
	}

	public void stopAlarmPreview(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_PREVIEW_STOP)) {
			callbacks.put(INoxManager.METHOD_ALARM_PREVIEW_STOP, callback);
			deviceMgr.alarmPreviewStop(timeout);
		}
	}
	public void enableAlarm(long alarmId, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_ENABLE)) {
			callbacks.put(INoxManager.METHOD_ALARM_ENABLE, callback);
			deviceMgr.alarmEnable(alarmId, timeout);
		}
	}

	public void disableAlarm(long alarmId, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_DISABLE)) {
			callbacks.put(INoxManager.METHOD_ALARM_DISABLE, callback);
			deviceMgr.alarmDiable(alarmId, timeout);
		}
	}

	public void nigthLightConfig(BleNoxNightLightInfo alarm, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_NIGHT_LIGHT_SET)) {
			callbacks.put(INoxManager.METHOD_NIGHT_LIGHT_SET, callback);
			deviceMgr.nightLightSet(alarm, timeout);
		}

	}
	/**
	 * setAroma and setAssistAroma share the METHOD_AROMA_OPT slot and differ only in the control
	 * mode: LIGHT here, SLEEPAID there.
	 */
	public void setAroma(byte aromaSpeed, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_AROMA_OPT)) {
			callbacks.put(INoxManager.METHOD_AROMA_OPT, callback);
			INoxManager.AromaSpeed speed = INoxManager.AromaSpeed.value2Type(aromaSpeed);
			SdkLog.log(TAG+" setAroma aromaRate:"+aromaSpeed+",speed:"+speed);
			deviceMgr.aromaOpt(ISleepAidManager.SleepAidCtrlMode.LIGHT,speed, timeout);
		}
	}
	/**
	 * The three light-open methods call lightOpen with a different first byte, 0, 1 or 2; the
	 * stream variant sends no SPLight.
	 */
	public void turnOnWhiteLight(SPLight light,byte mode, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_WHITE_LIGHT_OPEN)) {
			callbacks.put(INoxManager.METHOD_WHITE_LIGHT_OPEN, callback);
			deviceMgr.lightOpen((byte)0,mode,light,timeout);
		}
	}
	public void turnOnColorLight(SPLight light,byte mode, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_COLOR_LIGHT_OPEN)) {
			callbacks.put(INoxManager.METHOD_COLOR_LIGHT_OPEN, callback);
			deviceMgr.lightOpen((byte)1,mode,light,timeout);
		}
	}

	public void turnOnStreamLight(byte mode, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_STREAM_LIGHT_OPEN)) {
			callbacks.put(INoxManager.METHOD_STREAM_LIGHT_OPEN, callback);
			deviceMgr.lightOpen((byte)2,mode,null,timeout);
		}
	}
	public void lightBrightness(byte level, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_LIGHT_BRIGHTNESS_SET)) {
			callbacks.put(INoxManager.METHOD_LIGHT_BRIGHTNESS_SET, callback);
			deviceMgr.lightBrightness(level, timeout);
		}
	}

	public void turnOffLight(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_LIGHT_CLOSE)) {
			callbacks.put(INoxManager.METHOD_LIGHT_CLOSE, callback);
			deviceMgr.lightClose(timeout);
		}
	}

	/**
	 * The music methods here pass the COMMON control mode; the sleep-aid ones below call separate
	 * manager methods.
	 */
	public void turnOnMusic(int id, byte volume, byte playMode, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_MUSIC_START)) {
			callbacks.put(INoxManager.METHOD_MUSIC_START, callback);
			deviceMgr.musicStart(ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), id, volume, playMode, timeout);
		}
	}

	public void turnOffMusic(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_MUSIC_STOP)) {
			callbacks.put(INoxManager.METHOD_MUSIC_STOP, callback);
			deviceMgr.musicStop(ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), timeout);
		}
	}

	public void pauseMusic(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_MUSIC_PAUSE)) {
			callbacks.put(INoxManager.METHOD_MUSIC_PAUSE, callback);
			deviceMgr.musicPause(ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), timeout);
		}
	}

	public void setMusicVolume(byte volume, int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_MUSIC_VOLOUME_SET)) {
			callbacks.put(INoxManager.METHOD_MUSIC_VOLOUME_SET, callback);
			deviceMgr.musicVolumeSet(ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), volume, timeout);
		}
	}

	public void setPlayMode(byte playMode, int id, byte volume, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_MUSIC_PLAYMODE_SET)) {
			callbacks.put(INoxManager.METHOD_MUSIC_PLAYMODE_SET, callback);
			deviceMgr.musicPlayModeSet(playMode, id, volume, timeout);
		}
	}

	public void turnOnSleepAidLight(SPLight light,byte mode, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_SLEEPAID_LIGHT_OPEN)) {
			callbacks.put(INoxManager.METHOD_SLEEPAID_LIGHT_OPEN, callback);
			deviceMgr.sleepAidLightOpen(light,mode,timeout);
		}
	}

	public void setSleepAidLightBrightness(byte level, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_SLEEPAID_BRIGHTNESS_SET)) {
			callbacks.put(INoxManager.METHOD_SLEEPAID_BRIGHTNESS_SET, callback);
			deviceMgr.sleepAidBrightnessSet(level, timeout);
		}
	}

	public void turnOnSleepAidMusic(int id, byte volume, byte playMode,
			int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_SLEEPAID_MUSIC_START)) {
			callbacks.put(INoxManager.METHOD_SLEEPAID_MUSIC_START, callback);
			deviceMgr.sleepAidMusicStart(id, volume, playMode, timeout);
		}
	}

	public void turnOffSleepAidMusic(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_SLEEPAID_MUSIC_STOP)) {
			callbacks.put(INoxManager.METHOD_SLEEPAID_MUSIC_STOP, callback);
			deviceMgr.sleepAidMusicStop(timeout);
		}
	}

	public void setSleepAidMusicVolume(byte volume, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_SLEEPAID_VOLUME_SET)) {
			callbacks.put(INoxManager.METHOD_SLEEPAID_VOLUME_SET, callback);
			deviceMgr.sleepAidVolumeSet(volume, timeout);
		}
	}

	public void setAssistAroma(byte aromaRate, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_AROMA_OPT)) {
			callbacks.put(INoxManager.METHOD_AROMA_OPT, callback);
			INoxManager.AromaSpeed speed = INoxManager.AromaSpeed.value2Type(aromaRate);
			deviceMgr.aromaOpt(ISleepAidManager.SleepAidCtrlMode.SLEEPAID,speed, timeout);
		}
	}

	/**
	 * aidInfo and its light must be non-null, since their getters are called without checks. The
	 * color is sent as separate R, G, B and W values.
	 */
	public void sleepAidConfig(BleNoxAidInfo aidInfo, int timeout,
			IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_SLEEPAID_CONFIG)) {
			callbacks.put(INoxManager.METHOD_SLEEPAID_CONFIG, callback);
			SPLight light = aidInfo.getLight();
			deviceMgr.sleepAidConfigSet(aidInfo.getVolume(), aidInfo.getBrightness(), light.getR(), light.getG(),
					light.getB(), light.getW(), aidInfo.getAidStopDuration(), timeout);
		}
	}

	public void getCenterKey(int timeout, IResultCallback<CenterKey> callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_CENTER_KEY_GET)) {
			callbacks.put(INoxManager.METHOD_CENTER_KEY_GET, callback);
			deviceMgr.getCenterKey(timeout);
		}
	}

	public void getTimeAroma(int timeout,
			IResultCallback<List<AromaTimer>> callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_AROMA_TIMER_GET)) {
			callbacks.put(INoxManager.METHOD_AROMA_TIMER_GET, callback);
			deviceMgr.aromaTimerGet(timeout);
		}
	}

	public void getAlarmList(int timeout,
			IResultCallback<List<BleNoxAlarmInfo>> callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ALARM_GET)) {
			callbacks.put(INoxManager.METHOD_ALARM_GET, callback);
			deviceMgr.alarmGet(timeout);
		}
	}

	public void oneKeyStart(byte eyeProtect, byte soundMachine, byte aroma,
			SPLight light, int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ONEKEY_START)) {
			callbacks.put(INoxManager.METHOD_ONEKEY_START, callback);
			deviceMgr.oneKeyStart(eyeProtect, soundMachine, aroma, light,
					timeout);
		}
	}

	public void oneKeyStop(int timeout, IResultCallback callback) {
		if (!callbacks.containsKey(INoxManager.METHOD_ONEKEY_STOP)) {
			callbacks.put(INoxManager.METHOD_ONEKEY_STOP, callback);
			deviceMgr.oneKeyStop(timeout);
		}
	}

	/**
	 * SDK listener registered in the constructor. It receives connection changes and asynchronous
	 * replies for the whole helper.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager dm, CONNECTION_STATE state) {
			// Listeners are told first, before the WiFi flags change.
			for (IConnectionStateCallback callback : connectionStateCallbacks) {
				if (callback != null) {
					callback.onStateChanged(dm, state);
				}
			}
			// A drop on a BLE or TCP link while a login wait is unsettled settles that wait as
			// failed, so the waiting loop stops early.
			if (state == CONNECTION_STATE.DISCONNECT) {
				if (!mNox2WConfigResult[0]
						&& (deviceMgr.mConnectType == DeviceManager.ConnectType.BLE || deviceMgr
								.mConnectType == DeviceManager.ConnectType.TCP)) {
					mNox2WConfigResult = new boolean[] { true, false };// 连接断开，结束等待，结果为失败
				}
			} else if (state == CONNECTION_STATE.CONNECTED) {
				// A connect touches the flags only when a WIFI_SET entry is stored, and in that
				// case it also asks for device info with a 3000 ms timeout.
				updateConnectSuccess = true;
				if (callbacks.containsKey(INoxManager.TYPE_METHOD_WIFI_SET)) {
					if (deviceMgr.mConnectType == DeviceManager.ConnectType.BLE
							&& !mNox2WifiNeedConfigRun) {
						// With an empty SSID nothing is resent, and the flags stay unsettled until
						// a timeout or a disconnect.
						if (!TextUtils.isEmpty(mWifiSsid)) {
							// The entry is removed first, because wifiConfigSet sends nothing
							// while one is stored.
							callbacks.remove(INoxManager.TYPE_METHOD_WIFI_SET);
							wifiConfigSet(mWifiSsid,mWifiPsw, new IResultCallback() {

										@Override
										public void onResultCallback(CallbackData cd) {
											mNox2WConfigResult = new boolean[] {true, cd.isSuccess()};
										}
									});
						}
					} else {// 不需要配网，直接连接成功
						mNox2WConfigResult = new boolean[] { true, true };
					}
					deviceMgr.getDeviceInfo(3000);
				}
			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			SdkLog.log(TAG + " " + cd);
			// WiFi-set results update the wait flags and go to the stored callback.
			if (cd.getCallbackType() == INoxManager.TYPE_METHOD_WIFI_SET) {
				// Set before the stored callback runs, so a login wait sees the outcome even when
				// no entry is stored.
				mNox2WConfigResult = new boolean[] { true, cd.isSuccess() };
				resultCallback(cd);
			} else if(cd.getCallbackType()==81){// 升级信息发送结果
				if(cd.isSuccess()){
					Log.e(TAG, "发送升级信息成功");
					if (!upgradeQueryRun) {// the order of updateFireware was accepted
						resultCallback(IDeviceManager.METHOD_UPGRADE, (short) 0, null);
					}
				}else{
					Log.e(TAG, "发送升级信息失败");
					resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
				}
			} else {
				// All other replies go to whatever callback is stored under their type; a reply
				// with no stored entry is dropped.
				resultCallback(cd);
			}
		}
	};

	/**
	 * Builds a CallbackData with a status and a result but no callback type, and delivers it to
	 * the entry of that type. The entry is removed first, so a later call for the same type does
	 * nothing. Like the overload below, it is synchronized, so deliveries run one at a time.
	 */
	private synchronized void resultCallback(short type, short status, Object o) {
		IResultCallback cb = callbacks.remove(type);
		if (cb != null) {
			CallbackData cd = new CallbackData();
			cd.setStatus(status);
			cd.setResult(o);
			cb.onResultCallback(cd);
		}
	}

	/**
	 * Passes the SDK's own CallbackData unchanged to the entry for its type, removing that entry
	 * first.
	 */
	private synchronized void resultCallback(CallbackData cData) {
		IResultCallback cb = callbacks.remove(cData.getCallbackType());
		if (cb != null) {
			cb.onResultCallback(cData);
		}

	}
}
