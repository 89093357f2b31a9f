/*
 * Turns the single callback stream of a shared Nox2BManager into one callback per request for a
 * Nox 2B device, behind one process-wide instance. Each request method stores the caller's
 * callback in callbacks under its own fixed short code and then sends the matching manager
 * command. While an earlier request with the same code is still pending, the new call is dropped
 * and its callback is never invoked. The inner IBaseCallback later removes the entry whose code
 * matches the incoming CallbackData and calls it. Login is a chain of three steps: connect, set a
 * fixed music list, then fetch device info, whose Bluetooth address the firmware upgrade needs
 * later. Connection changes and work status pushed by the device go to two separate listener
 * lists.
 */
package com.pelrerex.sdk.nox902b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.core.nox.Nox2BManager;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxGestureInfo;
import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxTimeMission;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;
import com.pelrerex.sdk.core.nox.domain.WaveCustomColor;
import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.util.BluetoothUtil;
import com.pelrerex.sdk.core.light.util.ObexUtil;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.util.SdkLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Nox902BHelper {
	private static final String TAG = Nox902BHelper.class.getSimpleName();
	/**
	 * Created once by getInstance and never cleared, so every caller shares the same manager
	 * registration, pending map and listeners.
	 */
	private static Nox902BHelper instance;
	/**
	 * Zero-length array used only as the monitor for the second check in getInstance.
	 */
	private static final byte[] mLock = new byte[0];
	private Nox2BManager deviceMgr;
	/**
	 * Holds at most one pending callback per short code. Both resultCallback overloads remove the
	 * entry before invoking it, so a stored callback gets at most one final result. The only place
	 * that reads an entry without removing it is the deviceUpgrade progress forwarder.
	 */
	private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
	/**
	 * Stays null until a login finishes with device info; deviceUpgrade needs it to find the
	 * classic Bluetooth device, and BluetoothAdapter.checkBluetoothAddress rejects null.
	 */
	private String btAddress;
	/**
	 * Copy-on-write, so onStateChanged can iterate while listeners are added or removed on other
	 * threads.
	 */
	private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();
	
	private final CopyOnWriteArrayList<WorkStatusListener> workStatusListeners=new CopyOnWriteArrayList<WorkStatusListener>();
	
	/**
	 * Field initializers run before a constructor body, including callback declared near the end
	 * of the class, so the listener registered here is already non-null.
	 */
	private Nox902BHelper(Context mContext) {
		deviceMgr = Nox2BManager.getInstance(mContext);
		deviceMgr.registCallBack(callback);
	}

	/**
	 * The context is used only by the call that creates the instance; later calls ignore their
	 * argument and return the same object.
	 */
	public static Nox902BHelper getInstance(Context mContext) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new Nox902BHelper(mContext);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Null and already-registered listeners (by equals) are ignored, so adding the same listener
	 * twice still notifies it once per event.
	 */
	public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
		if(stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
			connectionStateCallbacks.add(stateCallback);
		}
	}
	
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
		connectionStateCallbacks.remove(stateCallback);
	}
	
	/**
	 * Same rules as addConnectionStateCallback: null and duplicates are skipped.
	 */
	public void addWorkStatusListener(WorkStatusListener workStatusListener) {
		if(workStatusListener != null&&!workStatusListeners.contains(workStatusListener)) {
			workStatusListeners.add(workStatusListener);
		}
	}
	
	public void removeWorkStatusListener(WorkStatusListener workStatusListener) {
		workStatusListeners.remove(workStatusListener);
	}
	
	/**
	 * Runs every listener synchronously, in registration order, on whichever thread delivered the
	 * 5025 result to callback.
	 */
	private void callbackWorkStatus(BleNoxWorkStatus workStatus) {
		for(WorkStatusListener workStatusListener:workStatusListeners) {
			workStatusListener.onWorkStatusChanged(workStatus);
		}
	}
	
	public boolean isConnected() {
		return deviceMgr.isConnected();
	}
	/**
	 * 断开连接
	 */
	public void disconnect() {
		// If a login is still pending and the manager then reports DISCONNECT, callback fails that
		// login with status -1.
		deviceMgr.disconnect();
	}

	/**
	 * 连接并登录设备，返回 BleNoxDeviceInfo
	 * @param address
	 * @param cb
	 */
	public void login(String address, IResultCallback<BleNoxDeviceInfo> cb) {
		// The 1001 entry stays pending until callback resolves it: -1 on DISCONNECT, -3 if the
		// music list or device info fails, 0 with the device info on success. The connect timeout
		// passed here is 10 * 1000 = 10000.
		short callbackType = (short) 1001;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.connectDevice(address, DeviceType.DEVICE_TYPE_NOX_2B, 10 * 1000);
		}
	}

	/**
	 * 同步时间
	 * @param time
	 * @param timeout
	 * @param cb
	 */
	public void syncTime(SPTimeInfo time, int timeout, IResultCallback cb) {
		// cb is both handed to the manager and stored under 1007, so the stored entry blocks
		// further syncTime calls until a result of type 1007 reaches resultCallback.
		if (!callbacks.containsKey((short) 1007)) {
			callbacks.put((short) 1007, cb);
			deviceMgr.syncTime(time, timeout, cb);
		}
	}

	/**
	 * 获取设备信息
	 * @param timeout
	 * @param cb
	 *
	 */
	public void getDeviceInfo(int timeout, IResultCallback<BleNoxDeviceInfo> cb) {
		// While a login is pending, callback gives every 1003 result to the login instead, so this
		// entry keeps waiting until a later 1003 result arrives with no login pending.
		short callbackType = (short) 1003;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.getDeviceInfo(timeout);
		}
	}

	/**
	 * 获取闹钟列表
	 * @param timeout
	 * @param cb
	 *
	 */
	public void getAlarmList(int timeout, IResultCallback<List<BleNoxAlarmInfo>> cb) {
		// Like every request below, a second call made before the first 3000 result arrives
		// returns at once and its callback is never invoked.
		short callbackType = (short) 3000;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmGet(timeout);
		}
	}

	/**
	 * 设备恢复出厂设置
	 * @param timeout
	 * @param cb
	 */
	public void deviceInit(int timeout, IResultCallback cb) {
		// Always requests RecoveryMode.ALL; this wrapper offers no partial reset.
		short callbackType = (short) 5027;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.restoreDefaultSetting(INoxManager.RecoveryMode.ALL,timeout);
		}
	}

	/**
	 * 设置手势操作
	 * @param gesture
	 * @param oper
	 * @param timeout
	 * @param cb
	 *
	 */
	public void gestureConfigSet(byte gesture, byte oper, int timeout,IResultCallback cb) {
		short callbackType = (short) 5006;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The code 5006 is shared by no other request here, so setting one gesture blocks
            // setting another until its result returns, even for a different gesture byte.
            deviceMgr.gestrureSet(gesture, oper, timeout);
		}
	}


	/**
	 * 获取手势配置
	 * @param timeout
	 * @param cb
	 *
	 */
	public void gestureConfigGet(int timeout, IResultCallback<List<BleNoxGestureInfo>> cb) {
		// The typed list in cb relies on callback forwarding the 5007 CallbackData unchanged.
		short callbackType = (short) 5007;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.getstureGet(timeout);
		}
	}

	/**
	 * 删除手势
	 * @param gesture
	 * @param timeout
	 * @param cb
	 *
	 */
	public void delGesture(byte gesture, int timeout,IResultCallback cb) {
		// Deletion uses its own code, 5026, so it can run while a 5006 set or 5007 get is pending.
		short callbackType = (short) 5026;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.gestrureDelete(gesture, timeout);
		}
	}

	/**
	 * 获取设备当前功能模式
	 * @param timeout
	 * @param cb
	 *
	 */
	public void getWorkStatus(int timeout, IResultCallback<BleNoxWorkStatus> cb) {
		// Answers arrive as 5024 through resultCallback; status the device pushes on its own
		// arrives as 5025 and goes to workStatusListeners instead.
		short callbackType = (short) 5024;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.workModeGet(timeout);
		}
	}

	/**
	 * 通过蓝牙配对后以 OBEX 发送升级文件，cb 返回发送进度
	 * @param file
	 * @param cb
	 */
	public void deviceUpgrade(File file, IResultCallback<Integer> cb) {
		// Runs entirely on the calling thread, including up to about 30 s of bond polling plus the
		// socket transfer, so it must not be called from the main thread. Failures report -4 when
		// Bluetooth is off, -5 for a null or missing file and -3 otherwise, and remove the pending
		// entry.
		short callbackType = (short) 1004;
		// The entry is stored before any check so that every early exit can report through
		// resultCallback, which also removes it.
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
			if(!BluetoothUtil.isBluetoothEnabled()) {
				resultCallback(callbackType, (short) -4, null);
				return;
			}
			// Before a successful login btAddress is null, so the upgrade fails here with -3.
			if(!BluetoothAdapter.checkBluetoothAddress(btAddress)) {
				resultCallback(callbackType, (short) -3, null);
				return;
			}
			try {
				if(file!=null&&file.exists()) {
					// The address from device info is used for a classic Bluetooth connection,
					// separate from the link held by deviceMgr.
					BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
					BluetoothDevice bluetoothDevice =bluetoothAdapter.getRemoteDevice(btAddress);
					SdkLog.log(TAG+" filename:"+file.getName()+",bluetoothDevice:"+(bluetoothDevice==null)+",address:"+btAddress+",boundS:"+bluetoothDevice.getBondState());
					if(bluetoothDevice==null) {
						resultCallback(callbackType, (short) -3, null);
					}else {
						boolean fileSendOk =false;
						// A failed or throwing bond request is only logged; the polling loop below
						// still waits for a bond to form.
						if(bluetoothDevice.getBondState()!=BluetoothDevice.BOND_BONDED) {
							try {
								boolean bondRes =BluetoothUtil.createBond(bluetoothDevice);
								SdkLog.log(TAG+" bound ok----------bondRes:"+bondRes);
							}catch(Exception e) {
								e.printStackTrace();
								SdkLog.log(TAG+" bound fail----------"+e.getMessage());
							}
						}
						// 1000 passes of 30 ms give the 30000 ms limit. count%300 is 0 at counts
						// 900, 600, 300 and 0, that is after about 3, 12, 21 and 30 seconds, and
						// at those points the state is logged and a bond is requested again if it
						// has fallen back to BOND_NONE.
						int count=1000;
						while(bluetoothDevice.getBondState()!=BluetoothDevice.BOND_BONDED&&count>0) {
							SystemClock.sleep(30);
							count--;
							if(count%300==0) {
								SdkLog.log(TAG+" check bound count:"+count+",state:"+bluetoothDevice.getBondState());
								if(bluetoothDevice.getBondState()==BluetoothDevice.BOND_NONE){
									BluetoothUtil.createBond(bluetoothDevice);
								}
							}
						}
						// The bond state is read again, so a bond that completes right as count
						// reaches 0 still proceeds.
						if(bluetoothDevice.getBondState()==BluetoothDevice.BOND_BONDED) {
							BluetoothSocket socket = null;
							try {
								// An insecure RFCOMM socket to BleHelper.FILE_UUID; if creation
								// throws, socket stays null and the send is skipped.
								socket=bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BleHelper.FILE_UUID);
							}catch(Exception e) {
								e.printStackTrace();
								SdkLog.log(TAG+" create bt socket fail:"+e.getMessage());
							}
							if(socket!=null) {
								try {
									// connect blocks until the link is up or it throws, and a
									// throw lands in the catch below.
									socket.connect();
									OutputStream outStream = socket.getOutputStream();  
							        InputStream inStream = socket.getInputStream();
							        ObexUtil obex = new ObexUtil(inStream, outStream);
							        // sendFile returns its outcome as a boolean, so the transfer
							        // happens inside this call while progress comes through the
							        // anonymous callback.
							        boolean sendRes = obex.sendFile(file, new IResultCallback<Integer>() {
										@Override
										public void onResultCallback(CallbackData<Integer> progressData) {
											// Progress below 100 is forwarded; the entry stays
											// until the send's outcome is reported below.
											IResultCallback cb = callbacks.get(callbackType);
											if(cb!=null&&progressData.getResult()<100) {
												cb.onResultCallback(progressData);
											}
										}
									});
									// The streams and socket are closed at the end of this try;
									// an exception after connect closes the socket in the catch
									// below.
									fileSendOk=sendRes;
									// Reporting 0 with 100 removes the entry, so this path ends
									// with exactly one final callback.
									if(sendRes) {
										resultCallback(callbackType, (short) 0, 100);
									}
							        SdkLog.log(TAG+" send file sendRes-------"+sendRes);
                                    inStream.close();
                                    outStream.close();
                                    socket.close();
								}catch(Exception e) { 
									e.printStackTrace();
									SdkLog.log(TAG+" socket connect fail-------e:"+e.getMessage());
									try {
										socket.close();
									}catch(Exception closeEx) {
										SdkLog.log(TAG+" socket close fail-------e:"+closeEx.getMessage());
									}
									
								}
							}
						}else {
							SdkLog.log(TAG+" bt create bond fail---------------");
						}
						// Every path that did not send the file ends here with -3: bond timeout,
						// socket creation failure, a connect or stream exception, or sendRes
						// false.
						if(!fileSendOk) {
							resultCallback(callbackType, (short) -3, null);
						}
					}
				} else {
					resultCallback(callbackType, (short) -5, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception outside the inner handlers, such as one thrown while reading the
				// remote device, is also reported as -3 and clears the entry.
				resultCallback(callbackType, (short) -3, null);
			}
		}
	}

	/**获取日志
	 * @param timeout
	 * @param cb
	 *
	 */
	public void downloadLog(int timeout, IResultCallback<LogInfo> cb) {
		// The LogInfo in cb relies on the 5023 result carrying that type when callback forwards
		// it.
		short callbackType = (short) 5023;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.logGet(timeout);
		}
	}

	/**
	 * 添加 修改 闹钟
	 * @param alarm
	 * @param timeout
	 * @param cb
	 *
	 */
	public void alarmConfig(BleNoxAlarmInfo alarm, int timeout, IResultCallback cb) {
		// Adding and changing an alarm both use 3002, so only one of either can be pending at a
		// time.
		short callbackType = (short) 3002;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmUpdate(alarm, timeout);
		}
	}

	/**
	 * 打开闹钟
	 * @param alarmID
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnAlarm(long alarmID, int timeout, IResultCallback cb) {
		// Each alarm operation has one code for all alarm IDs: turning on alarm 2 while turning on
		// alarm 1 is still pending drops the second call.
		short callbackType = (short) 3004;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmStart(alarmID, timeout);
		}
	}

	/**关闭闹钟
	 * @param alarmID
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOffAlarm(long alarmID, int timeout, IResultCallback cb) {
		short callbackType = (short) 3005;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmStop(alarmID, timeout);
		}
	}

	/**删除闹钟
	 * @param alarmID
	 * @param timeout
	 * @param cb
	 *
	 */
	public void delAlarm(long alarmID, int timeout, IResultCallback cb) {
		short callbackType = (short) 3003;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmDelete(alarmID, timeout);
		}
	}

	/**开启闹钟预览
	 * @param volume
	 * @param brightness
	 * @param musicID
	 * @param timeout
	 * @param cb
	 *
	 */
	public void startAlarmPreview(byte volume, byte brightness, int musicID, int timeout, IResultCallback cb) {
		// volume, brightness and musicID are passed through unchanged; this layer checks no
		// ranges.
		short callbackType = (short) 3006;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmPreviewStart(volume,brightness,musicID,timeout);
		}
	}

	/**关闭闹钟预览
	 * @param timeout
	 * @param cb
	 *
	 */
	public void stopAlarmPreview(int timeout, IResultCallback cb) {
		// Stopping has its own code, 3007, so it can be sent while a 3006 start preview is still
		// pending.
		short callbackType = (short) 3007;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmPreviewStop(timeout);
		}
	}

	/**启用闹钟
	 * @param alarmID
	 * @param timeout
	 * @param cb
	 *
	 */
	public void enableAlarm(long alarmID, int timeout, IResultCallback cb) {
		// 3008 and 3009 are separate codes, so an enable and a disable can be pending at the same
		// time.
		short callbackType = (short) 3008;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmEnable(alarmID, timeout);
		}
	}

	/**禁用闹钟
	 * @param alarmID
	 * @param timeout
	 * @param cb
	 *
	 */
	public void disableAlarm(long alarmID, int timeout, IResultCallback cb) {
		short callbackType = (short) 3009;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.alarmDiable(alarmID,timeout);
		}
	}

	/**夜灯配置设置
	 * @param light
	 * @param timeout
	 * @param cb
	 *
	 */
	public void nigthLightConfigSet(BleNoxNightLightInfo light, int timeout, IResultCallback cb) {
		// The set uses 5009 and the get uses 5010, so a read can be sent while a write is still
		// pending.
		short callbackType = (short) 5009;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.nightLightSet(light, timeout);
		}
	}

	/**获取夜灯配置
	 * @param timeout
	 * @param cb
	 *
	 */
	public void nigthLightConfigGet(int timeout, IResultCallback<BleNoxNightLightInfo> cb) {
		short callbackType = (short) 5010;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.nightLightGet(timeout);
		}
	}

	/**单色灯开启
	 * @param brightness
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnWhiteLight(byte brightness, int timeout, IResultCallback cb) {
		short callbackType = (short) 5001;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // This method fixes the first lightOpen argument at 0, turnOnColorLight at 1 and
            // turnOnStreamLight at 2; the callers choose only brightness and, for colour, the
            // SPLight.
            deviceMgr.whiteLightOpen((byte) 0, brightness, timeout);
		}
	}

	/**开启彩灯
	 * @param light
	 * @param brightness
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnColorLight(SPLight light, byte brightness, int timeout, IResultCallback cb) {
		short callbackType = (short) 5002;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The SPLight object is passed through as given, with no null check here.
            deviceMgr.lightOpen((byte) 1, brightness, light, timeout);
		}
	}

	/**开启流星灯
	 * @param brightness
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnStreamLight(byte brightness, int timeout, IResultCallback cb) {
		short callbackType = (short) 5003;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // This mode sends no SPLight, only the brightness.
            deviceMgr.lightOpen((byte) 2, brightness, null, timeout);
		}
	}

	/**设置灯亮度
	 * @param brightness
	 * @param timeout
	 * @param cb
	 *
	 */
	public void lightBrightness(byte brightness, int timeout, IResultCallback cb) {
		short callbackType = (short) 5005;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // Uses 5005, apart from the open codes 5001 to 5003, so it does not wait on a pending
            // open.
            deviceMgr.lightBrightness(brightness, timeout);
		}
	}

	/**关闭灯
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOffLight(int timeout, IResultCallback cb) {
		short callbackType = (short) 5004;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // Closing uses 5004 whichever open mode was used.
            deviceMgr.lightClose(timeout);
		}
	}

	/**播放音乐
	 * @param mode
	 * @param musicID
	 * @param volume
	 * @param playMode
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnMusic(byte mode, int musicID, byte volume, byte playMode, int timeout, IResultCallback cb) {
		short callbackType = (short) 4000;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // mode, musicID, volume and playMode go to musicStart in the same order, with no
            // checks.
            deviceMgr.musicStart(mode, musicID, volume,playMode, timeout);
		}
	}

	/**关闭音乐
	 * @param operationCmd 
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOffMusic(byte operationCmd, int timeout, IResultCallback cb) {
		short callbackType = (short) 4001;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // operationCmd is forwarded as given; stop (4001) and pause (4004) use separate codes.
            deviceMgr.musicStop(operationCmd, timeout);
		}
	}

	/**暂停播放音乐
	 * @param operationCmd 
	 * @param timeout
	 * @param cb
	 *
	 */
	public void pauseMusic(byte operationCmd, int timeout, IResultCallback cb) {
		short callbackType = (short) 4004;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.musicPause(operationCmd, timeout);
		}
	}

	/**设置音乐音量
	 * @param operationCmd
	 * @param volume
	 * @param timeout
	 * @param cb
	 *
	 */
	public void setMusicVolume(byte operationCmd, byte volume, int timeout, IResultCallback cb) {
		short callbackType = (short) 4002;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // Volume changes share 4002, so rapid slider updates are dropped while one is pending
            // rather than queued.
            deviceMgr.musicVolumeSet(operationCmd,volume, timeout);
		}
	}

	 /**
	 * 播放模式设置
	 * @param playMode
	 * @param musicID
	 * @param volume
	 * @param timeout
	 * @param cb
	 *
	 */
	public void setPlayMode(byte playMode, int musicID, byte volume, int timeout, IResultCallback cb) {
		short callbackType = (short) 4007;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The arguments are reordered here: playMode comes first in this signature but stays
            // first when passed to musicPlayModeSet, while turnOnMusic passes it last.
            deviceMgr.musicPlayModeSet(playMode, musicID,volume, timeout);
		}
	}

	/**打开助眠灯
	 * @param light
	 * @param brightness
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnSleepAidLight(SPLight light, byte brightness, int timeout, IResultCallback cb) {
		short callbackType = (short) 6003;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // Sleep-aid requests use codes 6000 to 6018, separate from the 5000-range light codes,
            // so they do not block one another.
            deviceMgr.sleepAidLightOpen(light, brightness, timeout);
		}
	}

	/**
	 * 助眠灯亮度设置
	 * @param brightness
	 * @param timeout
	 * @param cb
	 *
	 */
	public void setSleepAidLightBrightness(byte brightness, int timeout, IResultCallback cb) {
		short callbackType = (short) 6006;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.sleepAidBrightnessSet(brightness, timeout);
		}
	}

	/**助眠音乐播放
	 * @param musicID
	 * @param volume
	 * @param playMode
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOnSleepAidMusic(int musicID, byte volume, byte playMode, int timeout, IResultCallback cb) {
		short callbackType = (short) 6004;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // Arguments go in the same order as the signature; turnOffSleepAidMusic with 6005 is
            // the matching stop.
            deviceMgr.sleepAidMusicStart(musicID, volume,playMode, timeout);
		}
	}

	/**助眠音乐关闭
	 * @param timeout
	 * @param cb
	 *
	 */
	public void turnOffSleepAidMusic(int timeout, IResultCallback cb) {
		short callbackType = (short) 6005;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.sleepAidMusicStop(timeout);
		}
	}

	/**
	 * 助眠音量配置
	 * @param volume
	 * @param timeout
	 * @param cb
	 *
	 */
	public void setSleepAidMusicVolume(byte volume, int timeout, IResultCallback cb) {
		short callbackType = (short) 6007;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.sleepAidVolumeSet(volume, timeout);
		}
	}

	/**助眠配置
	 * @param volume
	 * @param brightness
	 * @param r
	 * @param g
	 * @param b
	 * @param w
	 * @param aidStopDuration
	 * @param timeout
	 * @param cb
	 *
	 */
	public void sleepAidConfig(byte volume, byte brightness, byte r, byte g, byte b, byte w, byte aidStopDuration, int timeout, IResultCallback cb) {
		short callbackType = (short) 6000;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The four colour bytes r, g, b and w go between brightness and aidStopDuration in the
            // same order as this signature.
            deviceMgr.sleepAidConfigSet(volume,brightness, r, g, b, w, aidStopDuration,timeout);
		}
	}
	
	/**
	 * 
	 * @param enable true on, false off
	 * @param timeout
	 * @param cb
	 */
	public void configurePIN(boolean enable, int timeout, IResultCallback cb) {
		short callbackType = (short) 5028;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The boolean is forwarded as is, true for on and false for off, under code 5029's
            // neighbour 5028.
            deviceMgr.configurePIN(enable, timeout);
		}
	}
	
	public void getPINStatus(int timeout, IResultCallback cb) {
		short callbackType = (short) 5029;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // cb is untyped, so the caller gets the raw result object of the 5029 CallbackData.
            deviceMgr.getPINStatus(timeout);
		}
	}
	
	/***
	 * 助眠控制
	 * @param operation
	 * @param lightControl
	 * @param musicContrl
	 * @param timeout
	 * @param cb
	 */
	public void sleepAidControl(byte operation, byte lightControl, byte musicContrl, int timeout, IResultCallback cb) {
		short callbackType = (short) 5034;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // A fixed fourth argument of 100 is always sent; callers control only operation,
            // lightControl and musicContrl.
            deviceMgr.sleepAidControl(operation, lightControl, musicContrl, (byte) 100,timeout);
		}
	}
	
	/**
	 * 助眠结束后 倒计时
	 */
	public void delayCloseTimeConfig(short delayTime, int timeout, IResultCallback cb) {
		short callbackType = (short) 6014;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // delayTime is a short and goes to the manager unchanged; reading it back uses 6015.
            deviceMgr.delayCloseTimeConfig(delayTime,timeout);
		}
	}
	
	/**
	 * 获取延时关闭配置
	 */
	public void getDelayCloseInfo(int timeout, IResultCallback cb) {
		short callbackType = (short) 6015;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.getDelayCloseInfo(timeout);
		}
	}
	
	public void timeMissionConfig(BleNoxTimeMission timer, int timeout, IResultCallback cb) {
		short callbackType = (short) 6012;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The BleNoxTimeMission is passed through without a null check; the list is read back
            // with 6013.
            deviceMgr.timeMissionConfig(timer,timeout);
		}
	}
	
	/**
	 * 获取定时任务列表
	 * @param timeout
	 * @param cb
	 */
	public void getTimeMissionList(int timeout, IResultCallback cb) {
		short callbackType = (short) 6013;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.getTimeMissionList(timeout);
		}
	}
	
	public void waveColorListConfig(List<WaveCustomColor> list, int timeout, IResultCallback cb) {
		short callbackType = (short) 6016;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // The caller's list object is handed to the manager as is; the matching read is 6017.
            deviceMgr.waveColorListConfig(list,timeout);
		}
	}
	
	/**
	 * 获取自定义颜色列表
	 */
	public void getWaveColorList(int timeout, IResultCallback cb) {
		short callbackType = (short) 6017;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            deviceMgr.getWaveColorList(timeout);
		}
	}
	
	/**
	 * 
	 * @param action
	 * @param light
	 * @param timeout
	 * @param cb
	 */
	public void previewCustomColor(byte action, SPLight light, int timeout,IResultCallback cb) {
		short callbackType = (short) 6018;
		if ( !callbacks.containsKey(callbackType)) {
			callbacks.put(callbackType, cb);
            // action and light go to the manager unchanged under 6018.
            deviceMgr.previewCustomColor(action,light, timeout);
		}
	}

	/**
	 * The only listener registered with deviceMgr; connection events and all command results from
	 * the manager pass through it.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			// The list is copy-on-write, so a listener may add or remove listeners from inside its
			// callback or from another thread.
			for(IConnectionStateCallback callback:connectionStateCallbacks) {
				if(callback!=null) {
					callback.onStateChanged(manager, state);
				}
			}
			// DISCONNECT fails only a pending login; other pending entries stay in callbacks until
			// a result with their code arrives.
			if (state == CONNECTION_STATE.DISCONNECT) {
				if (callbacks.containsKey((short) 1001)) {
			    	resultCallback((short) 1001, (short) -1,  null);
				}
			} else if (state == CONNECTION_STATE.CONNECTED) {
				if (callbacks.containsKey((short) 1001)) {
					// 登录流程：连接后先设置本地音乐列表，成功后再获取设备信息
					SPAlbum album = new SPAlbum();
					// The album ID and the eight music IDs 30001 to 30008 are fixed; the inclusive
					// loop fills exactly the 8 slots allotted to the list.
					album.setAlbumID(230000001);
					album.setMusicFrom(IMusicManager.MusicFrom.CUSTOM_LOCAL_ALBUM);
					ArrayList<SPMusic> list = new ArrayList<SPMusic>(8);
					for(int i = 30001; i <= 30008; i++) {
						SPMusic music = new SPMusic();
						music.setMusicID(i);
						list.add(music);
					}
					album.setMusicList(list);
					// The result of this call comes back as type 4006 in onResultCallback, which
					// carries the login to its next step.
					deviceMgr.musicListSet(album);
				}
				// CONNECTED needs nothing after the list is sent, and other states only reach the
				// listener loop above.
				return;
			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
            SdkLog.log(TAG + " onDataCallback " + cd);
            // 4006: 音乐列表设置结果
            if(cd.getCallbackType() == 4006){
            	// 4006 is never sent to resultCallback, so outside a pending login this result is
            	// logged and dropped.
            	if (callbacks.containsKey((short) 1001)) {
            		if (cd.isSuccess()) {
						// The device info request uses a fixed 3000 timeout, and its answer
						// returns as 1003 in the branch below.
						deviceMgr.getDeviceInfo(3000);
					}else {
						resultCallback((short) 1001, (short) -3, null);
					}
            	}
            }else if (cd.getCallbackType()==1003) {
            	if (callbacks.containsKey((short) 1001)) {
					if (cd.isSuccess()) {
						// On success the result is cast to BleNoxDeviceInfo; a failed result
						// completes the login with -3 and never reaches the cast.
						BleNoxDeviceInfo deviceInfo=(BleNoxDeviceInfo) cd.getResult();
						// This is the only place btAddress changes; every later login that
						// succeeds overwrites it.
						btAddress = deviceInfo.getBtAddress();
						resultCallback((short) 1001, (short) 0, deviceInfo);
					}else {
						resultCallback((short) 1001, (short) -3, null);
					}
				} else {
					// With no login pending, the 1003 result goes to the getDeviceInfo caller's
					// entry.
					resultCallback(cd);
				}
				return;
            }else if(cd.getCallbackType()==5025) {
            	// 5025: 设备主动上报的工作状态
            	BleNoxWorkStatus workStatus = (BleNoxWorkStatus) cd.getResult();
            	// Pushed status is not in the pending map, so every registered listener gets it
            	// and no request entry is consumed.
            	callbackWorkStatus(workStatus);
            } else {
				// Every other result is matched to a pending request by its callback type, which
				// must equal the short code that request stored.
				resultCallback(cd);
			}
		}
	};

	/**
	 * Removing before invoking means a second result with the same code finds no entry and is
	 * dropped; the status and result given here form the CallbackData the caller sees.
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
	 * Forwards the manager's CallbackData unchanged, so the caller sees the status and result the
	 * manager set.
	 */
	private synchronized void resultCallback(CallbackData data) {
		IResultCallback cb = callbacks.remove(data.getCallbackType());
		if (cb != null) {
			cb.onResultCallback(data);
		}
	}
	
	/**
	 * Receives work status the device reports on its own, arriving as code 5025, registered
	 * through addWorkStatusListener.
	 */
	public interface WorkStatusListener{
		public void onWorkStatusChanged(BleNoxWorkStatus workStatus);
	}

}
