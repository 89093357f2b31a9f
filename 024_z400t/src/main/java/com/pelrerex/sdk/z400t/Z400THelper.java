/*
 * Exposes a single Z400T device facade that turns asynchronous device-manager replies into
 * one-shot callbacks keyed by a short command code. Most request methods store the caller's
 * callback under their code in callbacks and issue the request only if nothing is already pending
 * for that code. Replies come back through the inner IBaseCallback, which dispatches by callback
 * type and usually removes and fires the pending callback. Login is two-step: login() connects,
 * and the actual login command is sent from the CONNECTED state change. Firmware upgrade streams
 * the image on a background thread in 512-byte chunks, reporting progress.
 */
package com.pelrerex.sdk.z400t;

import android.content.Context;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.TimeUtil;
import com.pelrerex.sdk.z400t.domain.BatteryBean;
import com.pelrerex.sdk.z400t.domain.CollectStatus;
import com.pelrerex.sdk.z400t.domain.HistoryData;
import com.pelrerex.sdk.z400t.domain.RealTimeData;
import com.pelrerex.sdk.z400t.domain.TempData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Z400THelper {
	protected final String TAG = getClass().getSimpleName();
	private Z400TDeviceManager deviceMgr;
	/**
	 * Pending one-shot callbacks keyed by command code; at most one per code, so a second request
	 * with the same code is ignored while the first is pending.
	 */
	private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
	private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();
	private final ArrayList<IResultCallback<RealTimeData>> realtimeDataCallbacks = new ArrayList<IResultCallback<RealTimeData>>();
	/**
	 * Set by login; used for the login command on connect and, by its first two characters, as the
	 * version bytes of an upgrade, so upgrade needs a prior login with a name of at least two
	 * characters.
	 */
	private String deviceName;
	private int userId;

	/**
	 * Registers the inner callback once, so all device-manager events for this singleton flow
	 * through it.
	 */
	protected Z400THelper(Context mContext) {
		deviceMgr = Z400TDeviceManager.getInstance(mContext);
		deviceMgr.registCallBack(callback);
	}

	private static Z400THelper instance;

	/**
	 * Lazily creates the singleton; the Context passed on later calls is ignored.
	 */
	public static synchronized Z400THelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new Z400THelper(mContext);
		}
		return instance;
	}

	public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
		// The contains check runs outside the lock, so two racing adds of the same listener can
		// both pass it.
		if (stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
			synchronized (connectStateLock) {
				connectionStateCallbacks.add(stateCallback);
			}
		}
	}

	public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
		synchronized (connectStateLock) {
			connectionStateCallbacks.remove(stateCallback);
		}
	}

	public void addRealtimeDataCallback(IResultCallback<RealTimeData> callback) {
		if (callback != null && !realtimeDataCallbacks.contains(callback)) {
			synchronized (realtimeDataLock) {
				realtimeDataCallbacks.add(callback);
			}
		}
	}

	public void removeRealtimeDataCallback(IResultCallback<RealTimeData> callback) {
		synchronized (realtimeDataLock) {
			realtimeDataCallbacks.remove(callback);
		}
	}

	public boolean isConnected() {
		return deviceMgr.isConnected();
	}

	public void login(String deviceName, String address, String deviceCode, int userId, int timeout,
			IResultCallback cb) {
		DeviceType deviceType = DeviceType.getDeviceType(deviceCode);
		login(deviceName, address, deviceType, userId, timeout, cb);
	}

	public void login(String deviceName, String address, DeviceType deviceType, int userId, int timeout,
			IResultCallback cb) {
		// 判断设备类型是否正确
		if (deviceType == null) {
			// An unknown device code is reported at once with status -5 by registering the
			// callback just so resultCallback can remove and fire it.
			callbacks.put((short) 1001, cb);
			resultCallback((short) 1001, (short) -5, null);
			return;
		}

		// Stores the name and user for the deferred login, then connects; the login command itself
		// is sent when the CONNECTED state arrives with autoLogin set.
		if (!callbacks.containsKey((short) 1001)) {
			callbacks.put((short) 1001, cb);
			this.deviceName = deviceName;
			this.userId = userId;
			setAutoLogin(true);
			// 连接设备
			deviceMgr.connectDevice(address, deviceType, timeout);
		}
	}

	public void getBattery(int timeout, IResultCallback<BatteryBean> cb) {
		if (!callbacks.containsKey((short) 2009)) {
			callbacks.put((short) 2009, cb);
			deviceMgr.electrGet(timeout);
		}
	}

	public void getDeviceVersion(int timeout, IResultCallback<String> cb) {
		if (!callbacks.containsKey((short) 1002)) {
			callbacks.put((short) 1002, cb);
			deviceMgr.getDeviceVersion(timeout);
		}
	}

	public void getCollectStatus(int timeout, IResultCallback<CollectStatus> cb) {
		if (!callbacks.containsKey((short) 2003)) {
			callbacks.put((short) 2003, cb);
			deviceMgr.collectStatusGet(timeout);
		}
	}

	public void getTempData(int timeout, IResultCallback<TempData> cb) {
		if (!callbacks.containsKey((short) 2017)) {
			callbacks.put((short) 2017, cb);
			deviceMgr.getTempData(timeout);
		}
	}

	public void stopCollection(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey((short) 2005)) {
			callbacks.put((short) 2005, cb);
			deviceMgr.collectStop(timeout);
		}
	}

	public void startRealTimeData(int timeout, IResultCallback<Void> cb) {
		// Unlike the other requests this overwrites any pending callback; the entry is dropped
		// when a stop-real-time reply (2007) arrives.
		callbacks.put((short) 2006, cb);
		deviceMgr.realDataView(timeout);
	}

	public void stopRealTimeData(int timeout, IResultCallback<Void> cb) {
		if (!callbacks.containsKey((short) 2007)) {
			callbacks.put((short) 2007, cb);
			deviceMgr.realDataStopView(timeout);
		}
	}

	public void upgradeDevice(long crcDes, long crcBin, File file, final IResultCallback<Integer> cb) {
		// Returns silently while an upgrade is in progress; a missing file, or one that cannot be
		// opened, is reported as status -3.
		if (callbacks.containsKey((short) 1004)) { // 重复调用升级方法
			return;
		}
		try {
			if (file != null && file.exists()) {
				InputStream is = new FileInputStream(file);
				upgradeDevice(crcDes, crcBin, is, cb);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		callbacks.put((short) 1004, cb);
		resultCallback((short) 1004, (short) -3, null);
	}

	public void upgradeDevice(long crcDes, long crcBin, final InputStream is, final IResultCallback cb) {
		// 重复调用升级方法
		if (callbacks.containsKey((short) 1004)) {
			return;
		}
		// Registered before the checks so every later failure is reported through this callback
		// with status -3.
		callbacks.put((short) 1004, cb);

		if (is == null) {
			resultCallback((short) 1004, (short) -3, null);
			return;
		}

		// If the check fails the method returns here without reporting anything itself.
		if (!deviceMgr.checkBluetoothState((short) 1004)) {
			return;
		}

		// 获取下版本包总大小
		int len = 0;
		try {
			// For a file stream this is the remaining byte count; an IOException leaves len at 0,
			// which is reported as -3.
			len = is.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		SdkLog.log(TAG + " upgradeDevice len:" + len);
		if (len <= 0) {
			resultCallback((short) 1004, (short) -3, null);
			return;
		}
		final Z400TDataPacket.Version ver = new Z400TDataPacket.Version((byte) deviceName.charAt(0),
				(byte) deviceName.charAt(1));
		final Z400TDataPacket.Version oldVer = new Z400TDataPacket.Version((byte) 0, (byte) 0);
		final Z400TDataPacket.UpdateSummary summary = new Z400TDataPacket.UpdateSummary(ver, oldVer, len,
				(int) (crcDes & 0xffffffff), (int) (crcBin & 0xffffffff));
		// Runs off the caller's thread because every send blocks: the summary waits up to 2000 ms,
		// each chunk up to 2000 ms, and the last chunk up to 6000 ms.
		new Thread() {
			public void run() {
				// 发送升级摘要详细。
				boolean res = deviceMgr.sendUpdateSummarySync(summary, 2000);
				SdkLog.log(TAG + " upgradeDevice res:" + res);
				if (res) {
					int startIndex = 0;
					int length = summary.length;
					int remain = length;
					int tempProgress = -1;
					try {
						while (remain > 0) {
							byte[] buff = new byte[remain > 512 ? 512 : remain];
							// readFully throws if the stream ends early, which the catch below
							// reports as -3.
							new DataInputStream(is).readFully(buff);
							DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(startIndex,
									(short) (buff.length & 0xffff), buff);
							boolean sendDetailRes = false;
							if (remain <= 512) {
								sendDetailRes = deviceMgr.sendUpdateDetailSync(detail, 6000);
							} else {
								sendDetailRes = deviceMgr.sendUpdateDetailSync(detail, 2000);
							}

							// Progress is reported only when the integer percent rises; for 1300
							// bytes the chunks are 512, 512 and 276, giving 39, 78 and 100.
							if (sendDetailRes) {
								startIndex += buff.length;
								remain -= buff.length;
								// 升级进度变更回调
								int progress = (int) ((float) (length - remain) / (float) length * 100);
								if (progress > tempProgress) {
									tempProgress = progress;
									IResultCallback cb = callbacks.get((short) 1004);
									if (cb != null) {
										CallbackData data = new CallbackData();
										data.setStatus((short) 0);
										data.setResult(tempProgress);
										cb.onResultCallback(data);
									}
								}
								// At 100 the entry is removed without a final call, which lets a
								// later upgrade start.
								if (tempProgress == 100) { // 升级完成
									callbacks.remove((short) 1004);
								}
							} else {
								break;
							}
						}
						is.close();
						SdkLog.log(TAG + " upgradeDevice remain:" + remain);
						// A failed chunk breaks out with bytes left, which is reported as an
						// error.
						if (remain > 0) {
							// 更新时发生错误
							resultCallback((short) 1004, (short) -3, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SdkLog.log(TAG + " upgradeDevice exception:" + e.getMessage());
						resultCallback((short) 1004, (short) -3, null);
					}
				} else {
					// 更新摘要失败
					resultCallback((short) 1004, (short) -3, null);
				}
			}
		}.start();
	}

	/**
	 * 下载历史数据
	 * 
	 * @param startTime
	 * @param endTime
	 * @param sex
	 * @param cb
	 */
	public void historyDownload(int startTime, int endTime, int sex, IResultCallback<List<HistoryData>> cb) {

		if (!callbacks.containsKey((short) 2014)) {
			callbacks.put((short) 2014, cb);
			deviceMgr.downHistory(startTime, endTime, sex);
		}
	}

	public void disconnect() {
		deviceMgr.disconnect();
	}

	/**
	 * Static locks, so they are shared by every instance of the class.
	 */
	private static final byte[] connectStateLock = new byte[0];
	private static final byte[] realtimeDataLock = new byte[0];
	private boolean autoLogin = false;

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * True when no login command is in flight; it stops repeated CONNECTED events from sending a
	 * second login.
	 */
	private boolean loginComplete = true;
	// 设备管理器回调
	private IBaseCallback callback = new IBaseCallback() {
		// Listeners are notified first; then a disconnect during auto-login fails any pending
		// login with -1 and re-arms loginComplete so the next connect logs in again.
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) { // 连接状态变更的回调方法
			synchronized (connectStateLock) {
				for (IConnectionStateCallback callback : connectionStateCallbacks) {
					if (callback != null) {
						callback.onStateChanged(manager, state);
					}
				}
			}

			if (state == CONNECTION_STATE.DISCONNECT) { // 连接断开
				if (isAutoLogin()) {
					loginComplete = true;
					if (callbacks.containsKey((short) 1001)) {
						resultCallback((short) 1001, (short) -1, null);
					}

				} else {
					resultCallback((short) 1000, (short) -3, null);
				}
			} else if (state == CONNECTION_STATE.CONNECTED) { // 连接成功
				if (isAutoLogin()) {
					if (loginComplete) {

						// The login carries Unix time in seconds, truncated to 32 bits by the int
						// cast, plus the local timezone offset in seconds.
						loginComplete = false;

						// 登录
						int timestamp = (int) (System.currentTimeMillis() / 1000 & 0xffffffff);
						int tzOffset = TimeUtil.getTimeZoneSecond();
						deviceMgr.login(deviceName, userId, timestamp, tzOffset);
					}
				} else {
					// Without auto-login, connect and disconnect are reported on code 1000 as
					// status 0 or -3.
					resultCallback((short) 1000, (short) 0, null);
				}
			}
		}

		// Login replies clear loginComplete before delivery; real-time frames (2008) go to every
		// listener without consuming anything; everything else consumes the callback under its
		// type.
		@Override
		public void onResultCallback(CallbackData cd) { // 消息回调
			if (cd.getCallbackType() == 1001) { // 登录返回
				loginComplete = true;
				resultCallback(cd);
			} else if (cd.getCallbackType() == 2008) { // 实时数据
				synchronized (realtimeDataLock) {
					for (IResultCallback callback : realtimeDataCallbacks) {
						callback.onResultCallback(cd);
					}
				}
			} else if (cd.getCallbackType() == 2007) {// 关闭实时数据返回
				// A stop reply also discards the pending start callback without calling it.
				callbacks.remove((short) 2006);
				resultCallback(cd);
			} else if (cd.getCallbackType() == 2010 || cd.getCallbackType() == 2012) { // 历史数据
				// History records of type 2010 or 2012 use get rather than remove, so the same
				// callback receives each record in turn.
				IResultCallback cb = callbacks.get((short) 2010);
				if (cb != null) {
					// 历史数据一条一条回调出来
					cb.onResultCallback(cd);
				}
			} else {
				resultCallback(cd);
			}
		}
	};

	/**
	 * Remove-then-invoke ensures each pending callback fires at most once, even when a reply and
	 * an error race.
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

	private synchronized void resultCallback(CallbackData data) {
		IResultCallback cb = callbacks.remove(data.getCallbackType());
		if (cb != null) {
			cb.onResultCallback(data);
		}
	}

}
