/*
 * Gives the app a callback-per-command front end over the shared P401MManager. Each command method
 * files the caller's IResultCallback in a synchronized map under a CallbackType key and then asks
 * the manager to send the command; a repeat request while one is pending is dropped without
 * calling its callback. Results come back through the private IBaseCallback registered in the
 * constructor, which removes the map entry and hands the data over, so each request's callback
 * normally fires once. Connection changes are fanned out to registered listeners, and when
 * auto-login is on, each CONNECTED state sends a login using the stored device name and user id.
 * Firmware upgrade streams the file from a worker thread in 1024-byte chunks and reports rising
 * progress.
 */
package com.pelrerex.sdk.p401m;

import android.content.Context;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.p401m.domain.AlarmInfo;
import com.pelrerex.sdk.p401m.domain.BatteryBean;
import com.pelrerex.sdk.p401m.domain.CollectStatus;
import com.pelrerex.sdk.p401m.domain.HistoryData;
import com.pelrerex.sdk.p401m.domain.MusicConfig;
import com.pelrerex.sdk.p401m.domain.OffPillowAlarmConfig;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.p401m.domain.SleepAidConfig;
import com.pelrerex.sdk.p401m.domain.WorkStatus;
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

public class P401MHelper {
	public interface WorkStatusListener {
		public void onWorkStatusChanged(WorkStatus workStatus);
	}

	protected final String TAG = getClass().getSimpleName();
	private static P401MHelper instance;
	private P401MManager deviceMgr;
	/**
	 * Pending callbacks keyed by CallbackType. An entry exists from the request until a result
	 * removes it, and its presence is what makes a second request of the same type a no-op.
	 */
	private Map<String, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<String, IResultCallback>());
	private String deviceName;
	private int userId;
	/**
	 * Copy-on-write lets onStateChanged iterate while other threads add or remove listeners
	 * without a ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();

	/**
	 * Registering the inner callback here routes every manager result and state change through
	 * this helper.
	 */
	protected P401MHelper(Context mContext) {
		deviceMgr = P401MManager.getInstance(mContext);
		deviceMgr.registCallBack(callback);
	}

	/**
	 * Lazy, synchronized singleton: only the Context from the first call is used, and later
	 * contexts are ignored.
	 */
	public static synchronized P401MHelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new P401MHelper(mContext);
		}
		return instance;
	}
	
	/**
	 * 添加连接状态回调
	 * @param stateCallback
	 */
	public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
		// Null and already-registered callbacks are ignored, so a listener is notified at most
		// once per state change.
		if (stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
			connectionStateCallbacks.add(stateCallback);
		}	
	}

	/**
	 * 删除连接状态回调
	 * @param stateCallback
	 */
	public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
		connectionStateCallbacks.remove(stateCallback);
	}

	/**
	 * 添加工作状态监听
	 * @param workStatusListener
	 */
	public void addWorkStatusListener(WorkStatusListener workStatusListener) {
		deviceMgr.addWorkStatusListener(workStatusListener);
	}

	/**
	 * 删除工作状态监听
	 * @param workStatusListener
	 */
	public void removeWorkStatusListener(WorkStatusListener workStatusListener) {
		deviceMgr.removeWorkStatusListener(workStatusListener);
	}

	/**
	 * 添加设备状态监听， 监听收到的是设备发送过来的状态
	 * @param deviceStateListener
	 */
	public void addDeviceStateListener(P401MManager.DeviceStateListener deviceStateListener) {
		deviceMgr.addDeviceStateListener(deviceStateListener);
	}
	
	/**
	 * 删除设备状态监听器
	 * @param deviceStateListener
	 */
	public void removeDeviceStateListener(P401MManager.DeviceStateListener deviceStateListener) {
		deviceMgr.removeDeviceStateListener(deviceStateListener);
	}
	

	/**
	 * 添加设备实时数据监听， 监听收到的是设备发送过来的实时数据
	 * @param realtimeDataListener
	 */
	public void addRealtimeDataListener(P401MManager.RealtimeDataListener realtimeDataListener) {
		deviceMgr.addRealtimeDataListener(realtimeDataListener);
	}

	/**
	 * 删除设备实时数据监听
	 * @param realtimeDataListener
	 */
	public void removeRealtimeDataListener(P401MManager.RealtimeDataListener realtimeDataListener) {
		deviceMgr.removeRealtimeDataListener(realtimeDataListener);
	}

	/**
	 * 添加原始数据监听
	 * @param originalDataListener
	 */
	public void addOriginalDataListener(P401MManager.OriginalDataListener originalDataListener) {
		deviceMgr.addOriginalDataListener(originalDataListener);
	}

	/**
	 * 删除原始数据监听
	 * @param originalDataListener
	 */
	public void removeOriginalDataListener(P401MManager.OriginalDataListener originalDataListener) {
		deviceMgr.removeOriginalDataListener(originalDataListener);
	}

	/**
	 * 是否已连接
	 * @return
	 */
	public boolean isConnected() {
		return deviceMgr.isConnected();
	}

	/**
	 * 设置一个数据包的大小
	 * @param mtu
	 * @param callback 设置mtu完成或失败后会回调该函数
	 */
	public void setMTU(int mtu, IResultCallback callback) {
		deviceMgr.setMtu(mtu, callback);
	}

	/**
	 * 登录设备，做用户与设备的绑定
	 * @param deviceName 设备名
	 * @param address 设备蓝牙地址
	 * @param deviceType 设备类型
	 * @param userId 用户id，调用接口时传入
	 * @param timeout 命令超时时间， 建议3s
	 * @param cb 命令结果回调
	 * 方法执行结果status<br> 
	 * 		0：登录成功<br>
	 * 		-1:连接断开，登录失败<br>
	 * 		-5:未被导入的设备类型
	 */
	public void login(String deviceName, String address, DeviceType deviceType, int userId, int timeout, IResultCallback cb) {
		// A null type is reported as -5 at once: the callback is put and then removed by
		// resultCallback, so it fires exactly once. If a login is already pending, cb is never
		// called.
		if(deviceType==null){
			if (!callbacks.containsKey(CallbackType.LOGIN_DEVICE)) {
				callbacks.put(CallbackType.LOGIN_DEVICE, cb);
				resultCallback(CallbackType.LOGIN_DEVICE, (short) -5, null);
			}
			return;
		}
		// Only the device connection starts here. The stored name and user id and the auto-login
		// flag are read later in onStateChanged, which sends the actual login once the manager
		// reports CONNECTED.
		if (!callbacks.containsKey(CallbackType.LOGIN_DEVICE)) {
			callbacks.put(CallbackType.LOGIN_DEVICE, cb);
			this.deviceName = deviceName;
			this.userId = userId;
			setAutoLogin(true);
			deviceMgr.connectDevice(address, deviceType, timeout);
		}
	}

	/**
	 * 获取设备电量
	 * @param timeout 命令超时时间， 建议3s
	 * @param cb 命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：获取成功, 设备电量(0-100%)<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void getBattery(int timeout, IResultCallback<BatteryBean> cb) {
		// The callback waits in the map until the manager reports BATTERY_GET through
		// onResultCallback. The same request-then-wait pattern holds for every command method
		// below.
		if (!callbacks.containsKey(CallbackType.BATTERY_GET)) {
			callbacks.put(CallbackType.BATTERY_GET, cb);
			deviceMgr.electrGet(timeout);
		}
	}

	/**
	 * 获取设备版本号
	 * @param timeout
	 * @param cb
	 */
	public void getDeviceVersion(int timeout, IResultCallback<String> cb) {
		if (!callbacks.containsKey(CallbackType.DEVICE_VERSION)) {
			callbacks.put(CallbackType.DEVICE_VERSION, cb);
			deviceMgr.getDeviceVersion(timeout);
		}
	}

	/**
	 * 查询睡眠采集状态
	 * @param timeout 命令超时时间， 建议3s
	 * @param cb 命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：睡眠主动采集状态,	具体见CollectStatus<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void queryCollectStatus(int timeout, IResultCallback<CollectStatus> cb) {
		if (!callbacks.containsKey(CallbackType.COLLECT_STATUS_GET)) {
			callbacks.put(CallbackType.COLLECT_STATUS_GET, cb);
			deviceMgr.collectStatusGet(timeout);
		}
	}

	/**
	 * 停止睡眠采集<br>
	 * @param timeout  命令超时时间， 建议3s
	 * @param cb   命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：停止成功<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void stopCollection(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(CallbackType.COLLECT_STOP)) {
			callbacks.put(CallbackType.COLLECT_STOP, cb);
			deviceMgr.collectStop(timeout);
		}
	}

	/**
	 * 开启实时数据传输<br>
	 * @param timeout 
	 * @param cb 命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：获取成功,	无<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void startRealTimeData(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(CallbackType.REALTIME_DATA_START)) {
			callbacks.put(CallbackType.REALTIME_DATA_START, cb);
			deviceMgr.realDataView(timeout);
		}
	}

	/**
	 * 停止实时数据传输<br>
	 * @param timeout
	 * @param cb 命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：获取成功,	无<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void stopRealTimeData(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(CallbackType.REALTIME_DATA_STOP)) {
			callbacks.put(CallbackType.REALTIME_DATA_STOP, cb);
			deviceMgr.realDataStopView(timeout);
		}
	}

	/**
	 * 开启原始数据传输，算法未初始化时先初始化滤波算法<br>
	 * @param timeout
	 * @param cb 命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：获取成功<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void startOriginalData(int timeout, IResultCallback<OriginalData> cb) {
		// Unlike the other commands, nothing checks for a pending request, so a second call
		// replaces the waiting callback and the first one is never called.
		callbacks.put(CallbackType.RAW_DATA_START, cb);
		// The filter is set up once. The RAW_DATA_STOP result in onResultCallback ends it and
		// clears the flag, so the next start sets it up again.
		if (!deviceMgr.isAlgorithmInit()) {
			AlgorithmUtils.filterInit();
			deviceMgr.setAlgorithmInit(true);
		}
		this.deviceMgr.startSeeRawData(timeout);
	}

	/**
	 * 停止原始数据传输<br>
	 * @param timeout
	 * @param cb 命令执行结果回调
	 * 
	 * 	方法执行结果status<br> 
	 * 		0：获取成功<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接
	 */
	public void stopOriginalData(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey(CallbackType.RAW_DATA_STOP)) {
			callbacks.put(CallbackType.RAW_DATA_STOP, cb);
			deviceMgr.stopSeeRawData(timeout);
		}
	}

	/**
	 * 升级设备
	 * @param pKey  商家编号
	 * @param hashCode
	 * @param file 升级文件
	 * @param cb 回调的result是升级进度0-100，每次回调进度都会大于上次
	 * 	方法执行结果status<br> 
	 * 		0：正在升级,result表示升级进度0-100<br>
	 * 		-3：设备蓝牙未连接、升级文件不存在或升级失败
	 */
	public void upgradeDevice(String pKey, String hashCode, File file, IResultCallback<Integer> cb) {
		// Returns without calling cb while another upgrade is registered.
		if (callbacks.containsKey(CallbackType.DEVICE_UPGRADE)) {
			return;
		}

		try {
			// A null or missing file, or one that cannot be opened, falls through to the -3 report
			// below.
			if (file != null && file.exists()) {
				InputStream is = new FileInputStream(file);
				upgradeDevice(pKey, hashCode, is, cb);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Registering before reporting lets resultCallback find and remove the entry, so cb fires
		// once with -3.
		callbacks.put(CallbackType.DEVICE_UPGRADE, cb);
		resultCallback(CallbackType.DEVICE_UPGRADE, (short) -3, null);
	}
	
	/**
	 * 升级设备
	 * @param pKey  商家编号
	 * @param hashCode
	 * @param is InputStream升级文件流
	 * @param cb 回调的result是升级进度0-100，每次回调进度都会大于上次
	 * 	方法执行结果status<br> 
	 * 		0：正在升级,	result表示升级进度0-100<br>
	 * 		-3：设备蓝牙未连接、升级文件不存在或升级失败
	 */
	public void upgradeDevice(String pKey, String hashCode, InputStream is, IResultCallback cb) {
		if (callbacks.containsKey(CallbackType.DEVICE_UPGRADE)) {
			return;
		}
		// Filed before the checks so each failure below can report through resultCallback under
		// this key.
		callbacks.put(CallbackType.DEVICE_UPGRADE, cb);
		
		if(is==null){
			resultCallback(CallbackType.DEVICE_UPGRADE, (short) -3, null);
			return;
		}
		
		if (!deviceMgr.checkBluetoothState(CallbackType.DEVICE_UPGRADE)) {
			return;
		}
		
		// available() is taken as the firmware length; an IOException leaves it at 0, which is
		// reported as -3.
		int len = 0;
		try {
			len = is.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		SdkLog.log(TAG + " upgradeDevice len:" + len);
		
		if (len <= 0) {
			resultCallback(CallbackType.DEVICE_UPGRADE, (short) -3, null);
			return;
		}
		
		// The new version is built from the first two characters of deviceName as bytes (for
		// example 'A','B' give 65,66). login must therefore have stored a name of at least two
		// characters first.
		P401MDataPacket.Version newVerion = new P401MDataPacket.Version((byte) deviceName.charAt(0),
				(byte) deviceName.charAt(1));
		final P401MDataPacket.UpdateSummary summary = new P401MDataPacket.UpdateSummary(newVerion,
				new P401MDataPacket.Version((byte) 0, (byte) 0), len, pKey, hashCode);
		
		// Runs on a new thread so the caller returns at once; progress and failure callbacks
		// arrive on this worker thread.
		new Thread() {
			@Override
			public void run() {
				// The summary must be acknowledged within 2000 ms before any firmware bytes are
				// sent.
				boolean res = deviceMgr.sendUpdateSummarySync(summary, 2000);
				SdkLog.log(TAG + " upgradeDevice res:" + res);
				if (res) {
					int startIndex = 0;// 起始偏移量
					int length = summary.length;// 固件总长度
					int remain = length;// 剩余发送长度
					int tempProgress = -1;
					int onePackeLen = 1024;// 每包长度
					try {
						// Example: a 2500-byte image goes out as chunks of 1024, 1024 and 452
						// bytes at offsets 0, 1024 and 2048.
						while (remain > 0) {
							if (remain > onePackeLen) {
								byte[] buff = new byte[onePackeLen];
								// The buffer is filled completely; a stream that ends early fails
								// the upgrade.
								new DataInputStream(is).readFully(buff);

								// Each chunk carries its byte offset and its length; the length is
								// at most 1024, so it fits the short.
								DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(startIndex,
										(short) (buff.length & 0xFFFF), buff);
								// A chunk that is not acknowledged within 2000 ms ends the loop
								// with remain above zero, which is reported as -3 after the loop.
								if (!deviceMgr.sendUpdateDetailSync(detail, 2000)) {
									break;
								}
								startIndex += buff.length;
								remain -= buff.length;
								// Progress is the share of bytes sent, truncated: after the first
								// 1024 of 2500 bytes it is (1024/2500)*100 = 40. It is delivered
								// only when it rises, and get rather than remove keeps cb
								// registered for later chunks.
								int progress = (int) ((length - remain) / (float) length * 100);
								if (progress > tempProgress) {
									tempProgress = progress;
									IResultCallback cb = callbacks.get(CallbackType.DEVICE_UPGRADE);
									if (cb != null) {
										CallbackData data = new CallbackData();
										data.setStatus((short) 0);
										data.setResult(tempProgress);
										cb.onResultCallback(data);
									}
								}
								// Dropping the entry at 100 marks the upgrade finished, so no
								// later failure report can reach cb.
								if (tempProgress == 100) {
									callbacks.remove(CallbackType.DEVICE_UPGRADE);
								}
							} else {
								// 最后一包等待时间更长
								byte[] buff = new byte[remain];
								// The final chunk is sized exactly to what remains and gets a 6000
								// ms acknowledgement timeout.
								new DataInputStream(is).readFully(buff);
								DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(startIndex,
										(short) (buff.length & 0xFFFF), buff);
								if (!deviceMgr.sendUpdateDetailSync(detail, 6000)) {
									break;
								}
								startIndex += buff.length;
								remain -= buff.length;
								int progress = (int) ((length - remain) / (float) length * 100);
								if (progress > tempProgress) {
									tempProgress = progress;
									IResultCallback cb = callbacks.get(CallbackType.DEVICE_UPGRADE);
									if (cb != null) {
										CallbackData data = new CallbackData();
										data.setStatus((short) 0);
										data.setResult(tempProgress);
										cb.onResultCallback(data);
									}
								}
								if (tempProgress == 100) {
									callbacks.remove(CallbackType.DEVICE_UPGRADE);
								}
							}
						}
						// The stream is closed after the loop ends, whether every chunk was sent
						// or a send failed.
						is.close();

						SdkLog.log(TAG + " upgradeDevice remain:" + remain);
						// remain is zero only when every chunk was acknowledged; otherwise cb
						// receives -3 and the entry is removed.
						if (remain > 0) {
							resultCallback(CallbackType.DEVICE_UPGRADE, (short) -3, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SdkLog.log(TAG + " upgradeDevice exception:" + e.getMessage());
						resultCallback(CallbackType.DEVICE_UPGRADE, (short) -3, null);
					}
				} else {
					// The device did not accept the summary, so no data was sent.
					resultCallback(CallbackType.DEVICE_UPGRADE, (short) -3, null);
				}
			}

		}.start();
	}

	/**
	 * 下载历史数据
	 * 
	 * @param startTime  单位秒
	 * @param endTime 单位秒
	 * @param sex 1男性，0其他
	 * @param cb 命令执行结果回调
	 * 	方法执行结果status<br> 
	 * 		0：历史数据获取成功,	返回历史数据集合<br>
	 * 		-1:设备没有回应，获取失败<br>
	 * 		-2：手机蓝牙未开启<br>
	 * 		-3：设备蓝牙未连接<br>
	 */
	public void historyDownload(int startTime, int endTime, int sex, IResultCallback<List<HistoryData>> cb) {
		// Times are in seconds, and sex is 1 for male, 0 otherwise. The result list arrives
		// through onResultCallback.
		if (!callbacks.containsKey(CallbackType.HISTORY_DATA_DOWNLOAD)) {
			callbacks.put(CallbackType.HISTORY_DATA_DOWNLOAD, cb);
			deviceMgr.downHistory(startTime, endTime, sex);
		}
	}

	/**
	 * Unlike the commands above, this and the following commands take no timeout.
	 */
	public void musicConfigSet(byte onoff, short duration, IResultCallback<?> cb) {
		if (!callbacks.containsKey(CallbackType.MUSIC_CONFIG_SET)) {
			callbacks.put(CallbackType.MUSIC_CONFIG_SET, cb);
			deviceMgr.musicConfigSet(onoff, duration);
		}
	}

	public void musicConfigGet(IResultCallback<MusicConfig> cb) {
		if (!callbacks.containsKey(CallbackType.MUSIC_CONFIG_GET)) {
			callbacks.put(CallbackType.MUSIC_CONFIG_GET, cb);
			deviceMgr.musicConfigGet();
		}
	}

	public void sleepAidConfigSet(byte musicFlag, short musicId, byte volume, byte circleMode, byte smartFlag,
			short sleepAidDuration, IResultCallback<?> cb) {
		if (!callbacks.containsKey(CallbackType.SLEEPAID_CONFIG_SET)) {
			callbacks.put(CallbackType.SLEEPAID_CONFIG_SET, cb);
			deviceMgr.sleepAidConfigSet(musicFlag, musicId, volume, circleMode, smartFlag, sleepAidDuration);
		}
	}

	public void sleepAidConfigGet(IResultCallback<SleepAidConfig> cb) {
		if (!callbacks.containsKey(CallbackType.SLEEPAID_CONFIG_GET)) {
			callbacks.put(CallbackType.SLEEPAID_CONFIG_GET, cb);
			deviceMgr.sleepAidConfigGet();
		}
	}

	/**
	 * The callback receives a list of AlarmInfo for the given alarm id.
	 */
	public void alarmGet(byte alarmId, IResultCallback<List<AlarmInfo>> cb) {
		if (!callbacks.containsKey(CallbackType.ALARM_GET)) {
			callbacks.put(CallbackType.ALARM_GET, cb);
			deviceMgr.alarmGet(alarmId);
		}
	}

	public void alarmSet(byte alarmId, byte enable, byte smartAwaken, byte smartOffset, byte hour, byte minute,
			byte repeat, byte snoozeCount, byte snoozeDuration, byte volume, short musicId, int timestamp, byte useFul,
			IResultCallback cb) {
		if (!callbacks.containsKey(CallbackType.ALARM_SET)) {
			callbacks.put(CallbackType.ALARM_SET, cb);
			deviceMgr.alarmSet(alarmId, enable, smartAwaken, smartOffset, hour, minute, repeat, snoozeCount,
					snoozeDuration, volume, musicId, timestamp, useFul);
		}
	}

	public void alarmPreview(byte action, short musicId, byte volume, IResultCallback cb) {
		if (!callbacks.containsKey(CallbackType.ALARM_PREVIEW)) {
			callbacks.put(CallbackType.ALARM_PREVIEW, cb);
			deviceMgr.alarmPreview(action, musicId, volume);
		}
	}

	public void offPillowAlarmSet(byte enable, byte action, IResultCallback cb) {
		if (!callbacks.containsKey(CallbackType.OFF_PILLOW_ALARM_SET)) {
			callbacks.put(CallbackType.OFF_PILLOW_ALARM_SET, cb);
			deviceMgr.offPillowAlarmSet(enable, action);
		}
	}

	public void offPillowAlarmGet(IResultCallback<OffPillowAlarmConfig> cb) {
		if (!callbacks.containsKey(CallbackType.OFF_PILLOW_ALARM_GET)) {
			callbacks.put(CallbackType.OFF_PILLOW_ALARM_GET, cb);
			deviceMgr.offPillowAlarmGet();
		}
	}

	public void workStatusGet(IResultCallback<WorkStatus> cb) {
		if (!callbacks.containsKey(CallbackType.WORK_STATUS_GET)) {
			callbacks.put(CallbackType.WORK_STATUS_GET, cb);
			deviceMgr.workStatusGet();
		}
	}

	/**
	 * The callback waits under WAIT_CONFIRM until the manager reports that type.
	 */
	public void waitConfirm(IResultCallback cb) {
		if (!callbacks.containsKey(CallbackType.WAIT_CONFIRM)) {
			callbacks.put(CallbackType.WAIT_CONFIRM, cb);
			deviceMgr.waitConfirm();
		}
	}

	/**
	 * 断开蓝牙连接
	 */
	public void disconnect() {
		deviceMgr.disconnect();
	}

	/**
	 * login sets this to true, and nothing in this class clears it except setAutoLogin. From then
	 * on every CONNECTED state sends a login, and a DISCONNECT reports to LOGIN_DEVICE instead of
	 * CONNECT_DEVICE.
	 */
	private boolean autoLogin = false;

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Guards against sending a second login while one is outstanding. It is cleared to false when
	 * a login is sent and set back by the login result or a disconnect.
	 */
	private boolean loginComplete = true;
	private IBaseCallback callback = new IBaseCallback() {
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			// External listeners hear the state change before any pending login or connect
			// callback is resolved.
			for(IConnectionStateCallback callback : connectionStateCallbacks){
				if(callback!=null){
					callback.onStateChanged(manager, state);
				}
			}
			
			// On a disconnect with auto-login on, the guard is reset so the next connect logs in
			// again, and a pending login fails with -1. Without auto-login, any pending
			// CONNECT_DEVICE gets -3; if nothing is pending, resultCallback does nothing.
			if (state == CONNECTION_STATE.DISCONNECT) {
				if (isAutoLogin()) {
					loginComplete = true;
					if (callbacks.containsKey(CallbackType.LOGIN_DEVICE)) {
						resultCallback(CallbackType.LOGIN_DEVICE, (short) -1, null);
					}
				} else {
					resultCallback(CallbackType.CONNECT_DEVICE, (short) -3, null);
				}
			} else if (state == CONNECTION_STATE.CONNECTED) {
				if (isAutoLogin()) {
					if (loginComplete) {
						loginComplete = false;
						// The cast to int keeps the low 32 bits of the current time in whole
						// seconds. The time zone is passed as TimeUtil.getTimeZoneSecond returns
						// it.
						int timestamp = (int) (System.currentTimeMillis() / 1000 & 0XFFFFFFFF);
						int timezone = TimeUtil.getTimeZoneSecond();
						deviceMgr.login(deviceName, userId, timestamp, timezone);
					}
				} else {
					resultCallback(CallbackType.CONNECT_DEVICE, (short) 0, null);
				}
			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			// == compares references, so this branch matches only when the manager sets the very
			// same constant object as the type name; an equal but distinct string falls through to
			// the last branch.
			if (cd.getCallbackTypeName() == CallbackType.LOGIN_DEVICE) {
				loginComplete = true;
				resultCallback(cd);
			} else if (cd.getCallbackTypeName() == CallbackType.RAW_DATA_STOP) {
				// Runs whatever the stop status is: the filter is ended and the flag cleared so
				// the next startOriginalData sets it up again.
				deviceMgr.setAlgorithmInit(false);
				AlgorithmUtils.filterEnd();
				resultCallback(cd);
			} else {
				resultCallback(cd);
			}
		}
	};

	/**
	 * Removing before invoking means each registration fires at most once, and a type with nothing
	 * pending is ignored. The callback runs while this helper's lock is held.
	 */
	private synchronized void resultCallback(String callbackType, short status, Object result) {
		IResultCallback cb = callbacks.remove(callbackType);
		if (cb != null) {
			CallbackData data = new CallbackData();
			data.setStatus(status);
			data.setResult(result);
			cb.onResultCallback(data);
		}
	}

	/**
	 * Same as above, but the key comes from the data's type name, and the status and result set by
	 * the manager are passed through unchanged.
	 */
	private synchronized void resultCallback(CallbackData data) {
		IResultCallback cb = callbacks.remove(data.getCallbackTypeName());
		if (cb != null) {
			cb.onResultCallback(data);
		}
	}

}
