/*
 * Wraps a heart-rate and breathing device manager behind request methods that each take a callback
 * and get one reply. Most requests store their callback in a map keyed by method code, and they
 * skip the call while a reply for that code is still pending. Replies from the manager arrive on
 * the inner IBaseCallback, which routes each one by its callback type and removes the stored entry
 * when the answer is final. Login records the name and user id, then connects, then sends the
 * login command once the link reports CONNECTED. Firmware upgrade streams the image in chunks from
 * its own thread and reports progress through the same map.
 */
package com.pelrerex.sdk;

import android.content.Context;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.TimeUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 心率呼吸设备接口
 * <p>
 * 此类提供操作设备功能的方法，通过login方法连接并登录设备，通过各种方法获取到数据。
 */
public class HeartBreathDeviceHelper {
	/** 日志TAG */
	protected final String TAG = getClass().getSimpleName();


	/**
	 * Manager that receives every device request made here; its replies come back through
	 * callback.
	 */
	private HeartBreathDeviceManager deviceMgr;
	/**
	 * Holds at most one pending callback per method code. A request made while its code is present
	 * is dropped, and its callback never runs. The map is synchronized because the upgrade thread
	 * reads and removes entries while callers may add them.
	 */
	private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());

	/**
	 * Created lazily. Only the Context passed to the first getInstance call is used.
	 */
	private static HeartBreathDeviceHelper instance;

	protected HeartBreathDeviceHelper(Context mContext) {
		deviceMgr = HeartBreathDeviceManager.getInstance(mContext);
		// Field initializers, including callback and connectionStateCallbacks, run before this
		// body wherever they are written, so the listener registered here is non-null.
		deviceMgr.registCallBack(callback);
	}

	/**
	 * Synchronized so that two first calls cannot build two helpers and register two listeners.
	 */
	public static synchronized HeartBreathDeviceHelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new HeartBreathDeviceHelper(mContext);
		}
		return instance;
	}

	/**
	 * Listeners told of every connection state change before the helper acts on it. Copy-on-write
	 * lets onStateChanged iterate while listeners are added or removed.
	 */
	private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();

	/**
	 * 添加蓝牙状态监听器
	 *
	 * @param stateCallback
	 *            监听
	 */
	public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
		// Null and duplicate listeners are ignored, so each listener hears a change once.
		if (stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
			connectionStateCallbacks.add(stateCallback);
		}
	}

	/**
	 * 移除蓝牙状态监听器
	 *
	 * @param stateCallback
	 *            监听
	 */
	public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
		connectionStateCallbacks.remove(stateCallback);
	}

	/**
	 * 方法描述：判断蓝牙是否连着
	 * 
	 * @return
	 * @see
	 */
	public boolean isConnected() {
		return deviceMgr.isConnected();
	}

	/**
	 * 登录
	 * 
	 * @param deviceName
	 *            设备名称
	 * @param address
	 *            设备地址
	 * @param deviceCode
	 *            设备类型编码
	 * @param userId
	 * @param timeout
	 * @param cb
	 */
	public void login(String deviceName, String address, String deviceCode,
					  int userId, int timeout, IResultCallback cb) {
		// An unknown code gives a null DeviceType, which the overload answers at once with status
		// -5.
		DeviceType deviceType = DeviceType.getDeviceType(deviceCode);
		login(deviceName, address, deviceType, userId, timeout, cb);
	}

	/**
	 * 方法描述：设备登录
	 * 
	 * @param deviceName
	 *            取名+编号 如呼吸灯：HU1 不能超过4个字符 全部为ascall 字符
	 * @param address
	 * @param deviceType
	 * @param userId
	 * @param timeout
	 * @param cb
	 * @see
	 */
	public void login(String deviceName, String address, DeviceType deviceType,
			int userId, int timeout, IResultCallback cb) {
		// The callback is stored only so that resultCallback can find, remove and invoke it; the
		// device is never contacted.
		if (deviceType == null) {
			callbacks.put(IDeviceManager.METHOD_LOGIN, cb);
			resultCallback(IDeviceManager.METHOD_LOGIN, (short) -5, null);// invalid
			return;// non supported device
		}
		// A second login while one is pending is ignored, and its callback never runs.
		if (!callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
			callbacks.put(IDeviceManager.METHOD_LOGIN, cb);

			this.deviceName = deviceName;
			this.userId = userId;
			// With auto-login on, the CONNECTED event triggers deviceMgr.login with the saved name
			// and user id instead of answering METHOD_CONNECT.
			setAutoLogin(true);
			deviceMgr.connectDevice(address, deviceType, timeout);
		}
	}



	/**
	 * 功能描述: 获取电池
	 * 
	 * @param timeout
	 * @param cb
	 * @see
	 */
	public void getBattery(int timeout, IResultCallback<BatteryBean> cb) {
		// The callback waits in the map until onResultCallback receives a reply of this type;
		// resultCallback then removes and invokes it.
		if (!callbacks.containsKey(IMonitorManager.METHOD_ELECTR_GET)) {
			callbacks.put(IMonitorManager.METHOD_ELECTR_GET, cb);
			deviceMgr.electrGet(timeout);
		}
	}

	/**
	 * 获取设备的版本号
	 * 
	 * @param timeout
	 * @param cb
	 */
	public void getDeviceVersion(int timeout, IResultCallback<String> cb) {
		if (!callbacks.containsKey(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
			callbacks.put(IDeviceManager.METHOD_DEVICE_VERSION_GET, cb);
			deviceMgr.getDeviceVersion(timeout);
		}
	}

	/**
	 * 功能描述: 设置自动开始采集数据
	 * 
	 * @param enable
	 *            使能
	 * @param hour
	 * @param minute
	 * @param repeat
	 *            重复
	 * @param timeout
	 *            超时 毫秒
	 * @param cb
	 * @see
	 */
	public void setAutoCollection(boolean enable, int hour, int minute,
			int repeat, int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_AUTO_START_SET)) {
			callbacks.put(IMonitorManager.METHOD_AUTO_START_SET, cb);
			deviceMgr.setAutoStart(enable, hour, minute, repeat, timeout);
		}
	}

	/**
	 * 功能描述: 手动开始采集数据
	 * 
	 * @param timeout
	 * @param cb
	 * @see
	 */
	public void startCollection(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_START)) {
			callbacks.put(IMonitorManager.METHOD_COLLECT_START, cb);
			deviceMgr.collectStart(timeout);
		}
	}

	/**
	 * 功能描述: 手动结束采集数据
	 * 
	 * @param timeout
	 * @param cb
	 * @see
	 */
	public void stopCollection(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STOP)) {
			callbacks.put(IMonitorManager.METHOD_COLLECT_STOP, cb);
			deviceMgr.collectStop(timeout);
		}
	}

	/**
	 * 方法描述：查询数据采集状态
	 * 
	 * @param timeout
	 * @param cb
	 *            返回的参数 采集状态
	 */
	public void getCollectionStatus(int timeout, IResultCallback<Byte> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STATUS)) {
			callbacks.put(IMonitorManager.METHOD_COLLECT_STATUS, cb);
			deviceMgr.collectStatusGet(timeout);
		}
	}

	/**
	 * 方法描述：开始实时数据推送
	 * 
	 * @param timeout
	 * @param cb
	 *            返回的参数类型 RealTimeData
	 * @see
	 */
	public void startRealTimeData(int timeout, IResultCallback<RealTimeData> cb) {
		// There is no pending check here: a new call replaces the stored callback. The entry stays
		// while realtime and sleep-status packets arrive, until the close reply removes it.
		callbacks.put(IMonitorManager.METHOD_REALTIME_DATA_OPEN, cb);
		deviceMgr.realDataView(timeout);
	}

	/**
	 * 方法描述：关闭设备数据实时推送
	 * 
	 * @param timeout
	 * @param cb
	 * @see
	 */
	public void stopRealTimeData(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_REALTIME_DATA_CLOSE)) {
			callbacks.put(IMonitorManager.METHOD_REALTIME_DATA_CLOSE, cb);
			deviceMgr.realDataStopView(timeout);
		}
	}

	/**
	 * 方法描述：开启智能设备原始数据推送（呼吸率、心率、幅度、离床）
	 * 
	 * @param timeout
	 * @param cb
	 *            返回的参数类型 OriginalData
	 * @see
	 */
	public void startOriginalData(int timeout, IResultCallback<OriginalData> cb) {
		callbacks.put(IMonitorManager.METHOD_RAW_DATA_OPEN, cb);
		// The filter is set up once while the manager's flag is set. The raw-data close reply
		// clears the flag, so the next start sets the filter up again.
		if(!deviceMgr.isAlgorithmInit()){
			AlgorithmUtils.filterInit();
			deviceMgr.setAlgorithmInit(true);
		}
		deviceMgr.startSeeRawData(timeout);

	}

	/**
	 * 方法描述：关闭智能设备原始数据推送
	 * 
	 * @param timeout
	 * @param cb
	 * @see
	 */
	public void stopOriginalData(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_RAW_DATA_CLOSE)) {
			callbacks.put(IMonitorManager.METHOD_RAW_DATA_CLOSE, cb);
			deviceMgr.stopSeeRawData(timeout);
		}
	}

	/**
	 * 方法描述：设备升级
	 * 
	 * @param crcDes
	 * @param crcBin
	 * @param file
	 * @param cb
	 * @see
	 */
	public void upgradeDevice(long crcDes, long crcBin, File file, IResultCallback<Integer> cb) {
		// Refuses to start while another upgrade holds the slot, and the caller's callback is not
		// invoked.
		if(callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)){
			return;
		}
		try {
			// A missing file, or one that cannot be opened, falls through to the -3 reply below.
			if(file != null && file.exists()){
				InputStream is = new FileInputStream(file);
				upgradeDevice(crcDes, crcBin, is, cb);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		//error
		callbacks.put(IDeviceManager.METHOD_UPGRADE, cb);
		resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
	}

	/**
	 * 方法描述：设备升级
	 * 
	 * @param crcDes
	 * @param crcBin
	 * @param input
	 * @param cb
	 * @see
	 */
	public void upgradeDevice(long crcDes, long crcBin, InputStream input,
			IResultCallback cb) {
		if(callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)){
			return;
		}
		// Stored before the checks so that each early failure below can be answered through
		// resultCallback.
		callbacks.put(IDeviceManager.METHOD_UPGRADE, cb);
		final InputStream is = input;
		if(is == null){
			resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
			return;
		}

		// On a failed Bluetooth check this returns without answering here, leaving the callback
		// stored under METHOD_UPGRADE.
		if(!deviceMgr.checkBluetoothState(IDeviceManager.METHOD_UPGRADE)){
			return;
		}
		int len = 0;
		try {
			// The image length comes from available(). If that throws, len stays 0 and the upgrade
			// is refused with -3.
			len = is.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SdkLog.log(TAG + " upgradeDevice len:" + len);
		if(len <= 0){
			resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
			return;
		}
		// The version bytes are the first two characters of the name saved by login. Login must
		// therefore have run with a name of at least two characters, or this line throws.
		HeartBreathDevicePacket.Version ver = new HeartBreathDevicePacket.Version((byte)deviceName.charAt(0), (byte)deviceName.charAt(1));
		// Each CRC is masked to its low 32 bits and then cast, so 0xFFFFFFFF becomes the int -1
		// with the same bits.
		final HeartBreathDevicePacket.UpdateSummary summary = new HeartBreathDevicePacket.UpdateSummary(ver, new HeartBreathDevicePacket.Version((byte) 0, (byte) 0), len, (int)(crcDes & 0xFFFFFFFFL), (int)(crcBin & 0xFFFFFFFFL));
		// The transfer runs on a new thread because each send waits synchronously for the device.
		// Progress and failures are delivered from that thread.
		new Thread(){
			@Override
			public void run() {
				int INTERVAL = 2000;
				// The summary goes first with a 2000 ms wait, and chunks are sent only if it
				// succeeds.
				boolean res = deviceMgr.sendUpdateSummarySync(summary, INTERVAL);
				SdkLog.log(TAG + " upgradeDevice res:" + res);
				if(res){
					int index = 0;
					int remain = summary.length;
					int total = remain;
					int PCK_LEN = 512;
					int temp = -1;
					byte[] buff = null;
					try {
						while(remain > 0){
							// Chunks are at most 512 bytes, so a 1300-byte image goes out as 512,
							// 512 and 276, at offsets 0, 512 and 1024. Each chunk is read until
							// the whole buffer is filled.
							buff = new byte[remain > PCK_LEN ? PCK_LEN : remain];
							new DataInputStream(is).readFully(buff);
							// index is the count of bytes already sent. The length is the chunk
							// size, at most 512, as an unsigned short.
							DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(index, (short) ((buff.length) & 0xffff), buff);
							boolean sendDetailRes = false;
							// The final chunk waits three times as long as the others: 6000 ms.
							if(remain <= PCK_LEN) {
								sendDetailRes = deviceMgr.sendUpdateDetailSync(detail, 3*INTERVAL);
							} else {
								sendDetailRes = deviceMgr.sendUpdateDetailSync(detail, INTERVAL);
							}
							// A failed send leaves remain above zero, which is answered with -3
							// after the loop.
							if(!sendDetailRes) {
								break;
							}
							index += buff.length;
							remain -= buff.length;

							// Truncated percent of bytes sent. For a 1300-byte image it is 39
							// after 512 bytes, 78 after 1024, and 100 at the end.
							int progress = (int) (((float) (total-remain))/total * 100);
							if(progress > temp){//进度不一样时回调给app
								temp = progress;
								IResultCallback cb = callbacks.get(IDeviceManager.METHOD_UPGRADE);
								if(cb != null){
									CallbackData data = new CallbackData();
									data.setStatus((short) 0);
									data.setResult(temp);
									cb.onResultCallback(data);
								}
							}
							// At 100 percent the callback is removed, so that report is the last
							// call it receives.
							if(temp == 100){
								callbacks.remove(IDeviceManager.METHOD_UPGRADE);
							}
						}
						is.close();
						SdkLog.log(TAG + " upgradeDevice remain:" + remain);
						// Only a broken loop leaves bytes unsent. A full transfer gets no reply
						// beyond the 100 percent progress.
						if(remain > 0){
							resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SdkLog.log(TAG + " upgradeDevice exception:" + e.getMessage());
						// A stream that ends early or any other failure is answered with -3,
						// unless the callback was already removed at 100 percent.
						resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
					}

				} else {
					resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
				}

			}
		}.start();
	}


	/**
	 * 方法描述：下载历史数据
	 * 
	 * @param startTime
	 * @param endTime
	 * @param sex
	 * @param cb
	 */
	public void historyDownload(int startTime, int endTime, int sex, IResultCallback<List<HistoryData>> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_SYNC_DATA)) {
			callbacks.put(IMonitorManager.METHOD_SYNC_DATA, cb);
			deviceMgr.downHistory(startTime, endTime, sex);
		}
	}


	/**
	 * 获取当前设备环境数据
	 * @param timeout
	 * @param cb 返回环境数据 {@link EnvironmentData}
	 */
	public void getEnvironmentalData(int timeout, IResultCallback<EnvironmentData> cb) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_ENVIRONMENT_DATA_GET)) {
			callbacks.put(IMonitorManager.METHOD_ENVIRONMENT_DATA_GET, cb);
			deviceMgr.getEnvironmentData(timeout);
		}
	}

	/**
	 * 方法描述：断开连接
	 */
	public void disconnect() {
		deviceMgr.disconnect();
	}

    /**
     * True makes a connection send a login; false answers METHOD_CONNECT directly. login sets it
     * true, and only setAutoLogin changes it otherwise.
     */
    private boolean autoLogin = false;
    public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
    public boolean isAutoLogin(){
    	return autoLogin;
    }
    private String deviceName;
	private int userId;
    /**
     * True when no login is in flight. It is cleared when a login is sent and set again by the
     * login reply or a disconnect, so repeated CONNECTED events send one login at a time.
     */
    private boolean loginComplete = true;
	/**
	 * Receives each state change and reply from the manager and routes it to the stored caller
	 * callback.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager base, CONNECTION_STATE state) {
			for(IConnectionStateCallback cb: connectionStateCallbacks){
				if(cb != null){
					cb.onStateChanged(base, state);
				}
			}

			if (state == CONNECTION_STATE.DISCONNECT) {
				// With auto-login, a disconnect during a pending login fails that login with -1.
				if(isAutoLogin()){
					loginComplete = true;
					// 登录过程意外断开
					if (callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
						resultCallback(IDeviceManager.METHOD_LOGIN, (short) -1, null);
						return;
					}
				} else {
					// Without auto-login, a disconnect answers a pending connect with -3, and a
					// connection answers it with 0.
					resultCallback(IDeviceManager.METHOD_CONNECT, (short) -3, null);
					return;
				}

			} else if (state == CONNECTION_STATE.CONNECTED) {
				if(isAutoLogin()){
					if (loginComplete) {
						loginComplete = false;
						// Seconds since the epoch. The mask applies after the division, and the
						// cast keeps the low 32 bits.
						int timestamp = (int) (System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
						int timezone = TimeUtil.getTimeZoneSecond();
						deviceMgr.login(deviceName, userId, timestamp,
								timezone);
					}
				} else {
					resultCallback(IDeviceManager.METHOD_CONNECT, (short) 0, null);
					return;
				}
			}

		}

		@Override
		public void onResultCallback(CallbackData cd) {
			// Login replies reopen the login gate before the result is passed on.
			if (cd.getCallbackType() == IDeviceManager.METHOD_LOGIN) {
				loginComplete = true;
				resultCallback(cd);
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA_OPEN || cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA || cd.getCallbackType() == IMonitorManager.METHOD_SLEEP_STATUS) {
				IResultCallback cb = callbacks.get(IMonitorManager.METHOD_REALTIME_DATA_OPEN);
				if(cb != null){
					cb.onResultCallback(cd);
				}
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA_CLOSE) {
				// The close reply drops the open callback, then answers and removes the close
				// callback.
				callbacks.remove(IMonitorManager.METHOD_REALTIME_DATA_OPEN);
				resultCallback(cd);
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_RAW_DATA_OPEN || cd.getCallbackType() == IMonitorManager.METHOD_RAW_DATA) {
				IResultCallback cb = callbacks.get(IMonitorManager.METHOD_RAW_DATA_OPEN);
				if(cb != null){
					cb.onResultCallback(cd);
				}
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_RAW_DATA_CLOSE) {
				// Ends the filter started in startOriginalData and clears its flag.
				deviceMgr.setAlgorithmInit(false);
				AlgorithmUtils.filterEnd();
				callbacks.remove(IMonitorManager.METHOD_RAW_DATA_OPEN);
				resultCallback(cd);
			} else
				resultCallback(cd);
		}
	};

    /**
     * Removes the callback before invoking it, so each request is answered at most once; a code
     * with no stored callback is ignored.
     */
    private synchronized void resultCallback(short method, short status, Object result) {
    	IResultCallback cb = callbacks.remove(method);
    	if (cb != null) {
    		CallbackData data = new CallbackData();
    		data.setStatus(status);
    		data.setResult(result);
    		cb.onResultCallback(data);
		}
	}
    
    /**
     * Same as the overload above, but forwards the manager's CallbackData unchanged, matched by
     * its callback type.
     */
    private synchronized void resultCallback(CallbackData data) {
    	IResultCallback cb = callbacks.remove(data.getCallbackType());
    	if (cb != null) {
    		cb.onResultCallback(data);
		}
	}
}
