/*
 * A singleton front end that sends commands to one sleep-aid device through NoxSABManager and
 * hands each result back to the caller that asked for it. Most public commands store the caller's
 * IResultCallback in `callbacks` under a short result type, then send the request. Results come
 * back through the private `callback`, which sends them to `resultCallback`; that method removes
 * the entry and calls it. Login is a chain: connect, then on CONNECTED push a music list, then on
 * result 4006 request device info, then on result 1003 store `btAddress` and answer 1001.
 * `deviceUpgrade` needs that address to reach the device over classic Bluetooth, so a login must
 * succeed first.
 */
package com.pelrerex.sdk.sa10012;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.core.nox.NoxSABManager;
import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.CenterKey;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;
import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SA10012Helper {

    /**
     * Created once by getInstance. The Context passed on the first call is the one handed to
     * NoxSABManager, and contexts passed on later calls are ignored.
     */
    private static SA10012Helper instance;
    // 单例创建锁
    private static final byte[] mLock = new byte[0];

    public static final int VERSION_CODE = 344;
    public static final String VERSION_NAME = "3.4.4";

    private static final String TAG = SA10012Helper.class.getSimpleName();

    /**
     * Every device command goes through this manager, and its results and connection changes come
     * back to `callback`, which the constructor registers.
     */
    private NoxSABManager deviceMgr;

    /**
     * Pending requests keyed by result type, at most one per type. Most commands drop a second
     * request for the same type while the first is pending, and its cb is never called. The map is
     * synchronized because entries are added on caller threads and removed on result paths,
     * including the upgrade thread.
     */
    private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Copy-on-write lists let the dispatch loops iterate while other threads add or remove
     * listeners, and no iteration ever sees a half-changed list.
     */
    private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<WorkStatusListener> workStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * Classic Bluetooth address, read from the device info that login receives. It stays null
     * until a login reaches result 1003, and until then deviceUpgrade fails its address check with
     * -3.
     */
    private String btAddress;

    /**
     * The field initializer for `callback` runs before this body, so the listener registered here
     * is never null.
     */
    private SA10012Helper(Context mContext) {
        deviceMgr = NoxSABManager.getInstance(mContext);
        deviceMgr.registCallBack(callback);
    }

    /**
     * 获取实例
     *
     * @param mContext
     * @return
     */
    public static SA10012Helper getInstance(Context mContext) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new SA10012Helper(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * 添加连接状态回调接口
     *
     * @param stateCallback
     */
    public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
        // Null and already-registered callbacks are ignored, so each callback is notified at most
        // once per state change.
        if (stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
            this.connectionStateCallbacks.add(stateCallback);
        }
    }

    /**
     * 移除连接状态回调接口
     *
     * @param stateCallback
     */
    public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
        // Removing a callback that was never added changes nothing.
        this.connectionStateCallbacks.remove(stateCallback);
    }

    /**
     * Same rules as addConnectionStateCallback: null and duplicates are skipped.
     */
    public void addWorkStatusListener(WorkStatusListener workStatusListener) {
        if (workStatusListener != null && !workStatusListeners.contains(workStatusListener)) {
            this.workStatusListeners.add(workStatusListener);
        }
    }

    public void removeWorkStatusListener(WorkStatusListener workStatusListener) {
        workStatusListeners.remove(workStatusListener);
    }

    /**
     * Reached only from pushed results of type 5025, never from a request. No entry in `callbacks`
     * is involved.
     */
    private void callbackWorkStatus(BleNoxWorkStatus workStatus) {
        for (WorkStatusListener workStatusListener : workStatusListeners) {
            workStatusListener.onWorkStatusChanged(workStatus);
        }
    }

    /**
     * 是否已连接
     *
     * @return
     */
    public boolean isConnected() {
        return deviceMgr.isConnected();
    }

    /**
     * 断开连接
     *
     */
    public void disconnect() {
        deviceMgr.disconnect();
    }

    /**
     * 登录
     *
     */
    public void login(String address, IResultCallback<BleNoxDeviceInfo> cb) {
        // Key 1001 stays pending through the whole login chain and is answered from `callback`. If
        // Bluetooth is off, the caller gets -4 at once and the entry is removed. A login call made
        // while another is pending is ignored.
        if (!callbacks.containsKey((short) 1001)) {
            callbacks.put((short) 1001, cb);
            if (!deviceMgr.isBluetoothOpen()) {
                resultCallback((short) 1001, (short) -4, null);
                return;
            }
            // Only starts the connection. The rest of login continues in onStateChanged once the
            // state becomes CONNECTED.
            deviceMgr.connectDevice(address, DeviceType.DEVICE_TYPE_NOX_SAB, 10000);
        }
    }


    /**
     * 同步时间
     *
     * @param time
     * @param cb
     */
    public void syncTime(SPTimeInfo time, int timeout, IResultCallback cb) {
        // cb is both stored under 1007 and passed straight to the manager's syncTime.
        if (!callbacks.containsKey((short) 1007)) {
            callbacks.put((short) 1007, cb);
            deviceMgr.syncTime(time, timeout, cb);
        }
    }

    /**
     * 获取设备信息
     *
     * @param cb
     */
    public void getDeviceInfo(int timeout, IResultCallback<BleNoxDeviceInfo> cb) {
        // The answer comes back as result 1003. While a login is pending, a 1003 result is taken
        // by the login branch, and this entry stays registered.
        if (!callbacks.containsKey((short) 1003)) {
            callbacks.put((short) 1003, cb);
            deviceMgr.getDeviceInfo(timeout);
        }
    }

    /**
     * 设备恢复出厂设置
     *
     * @param cb
     */
    public void deviceInit(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5027)) {
            callbacks.put((short) 5027, cb);
            // Sends RecoveryMode.ALL and is answered under 5027.
            deviceMgr.restoreDefaultSetting(INoxManager.RecoveryMode.ALL, timeout);
        }
    }

    /**
     * 中间键功能设置
     *
     * @param lightEnable
     * @param musicEnable
     * @param aromaEnable
     * @param cb
     */
    public void setCenterKey(boolean lightEnable, boolean musicEnable, boolean aromaEnable, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5016)) {
            callbacks.put((short) 5016, cb);
            // The three flags go to the manager in the same order. The reply is awaited as 5016,
            // and getCenterKey reads the setting back under 5017.
            deviceMgr.centerKeySet(lightEnable, musicEnable, aromaEnable, timeout);
        }
    }

    /**
     * 删除所有定时香薰设置
     *
     * @param timeout
     * @param cb
     */
    public void removeAllTimeAroma(int timeout, IResultCallback cb) {
        // removeAllTimeAroma, deleteTimeAroma and editeTimeAromaList all wait on 5018, so only one
        // of the three can be pending at a time.
        if (!callbacks.containsKey((short) 5018)) {
            callbacks.put((short) 5018, cb);
            deviceMgr.aromaTimerSet(INoxManager.AromaCtrlMode.DELETE_ALL, null, timeout);
        }
    }

    /**
     * 删除一条定时香薰
     *
     * @param aromaID
     * @param cb
     */
    public void deleteTimeAroma(long aromaID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5018)) {
            callbacks.put((short) 5018, cb);
            // A one-element list whose AromaTimer has only its seqId set is enough to name the
            // entry for DELETE_ONE.
            List<AromaTimer> list = new ArrayList<>();
            AromaTimer bleDeviceAromaInfo = new AromaTimer();
            bleDeviceAromaInfo.setSeqId(aromaID);
            list.add(bleDeviceAromaInfo);
            deviceMgr.aromaTimerSet(INoxManager.AromaCtrlMode.DELETE_ONE, list, timeout);
        }
    }

    /**
     * 更新定时香薰设置，一次可更新多个
     *
     * @param list
     * @param cb
     */
    public void editeTimeAromaList(List<AromaTimer> list, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5018)) {
            callbacks.put((short) 5018, cb);
            deviceMgr.aromaTimerSet(INoxManager.AromaCtrlMode.UPDATE_LIST, list, timeout);
        }
    }

    /**
     * 手势配置
     *
     * @param gesture
     * @param mode
     * @param cb
     */
    public void gestureConfig(byte gesture, byte mode, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5006)) {
            callbacks.put((short) 5006, cb);
            // Configuring a gesture is answered under 5006. Deleting one uses its own key, 5026,
            // so the two can be pending together.
            deviceMgr.gestrureSet(gesture, mode, timeout);
        }
    }

    /**
     * 删除手势
     *
     * @param cb
     */
    public void delGesture(byte gesture, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5026)) {
            callbacks.put((short) 5026, cb);
            deviceMgr.gestrureDelete(gesture, timeout);
        }
    }

    /**
     * 获取工作状态
     *
     * @param cb
     */
    public void getWorkStatus(int timeout, IResultCallback<BleNoxWorkStatus> cb) {
        // The reply to this request is result 5024. Unsolicited status updates arrive as 5025 and
        // go to WorkStatusListeners instead.
        if (!callbacks.containsKey((short) 5024)) {
            callbacks.put((short) 5024, cb);
            deviceMgr.workModeGet(timeout);
        }
    }

    /**
     * 设备固件升级
     *
     * @param file
     * @param cb
     */
    public void deviceUpgrade(File file, IResultCallback<Integer> cb) {
        // A null, missing or unopenable file is answered with -5, the same code used for an empty
        // name or a null stream.
        if (file != null && file.exists()) {
            try {
                String fileName = file.getName();
                // The opened stream is handed to the stream overload, which reads it on a
                // background thread.
                FileInputStream fis = new FileInputStream(file);
                deviceUpgrade(fileName, fis, cb);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The callback must be registered before resultCallback runs, because
                // resultCallback only calls callbacks it can find and remove.
                callbacks.put((short) 1004, cb);
                resultCallback((short) 1004, (short) -5, null);
            }
        } else {
            callbacks.put((short) 1004, cb);
            resultCallback((short) 1004, (short) -5, null);
        }
    }

    /**
     * 系统升级接口
     *
     * @param fileName
     * @param upgradeStream
     * @param cb
     */
    public void deviceUpgrade(final String fileName, final InputStream upgradeStream, IResultCallback<Integer> cb) {
        // Registered with no pending check, unlike the other commands, so a new upgrade replaces
        // the callback of one still running.
        callbacks.put((short) 1004, cb);
        // An empty file name or a null stream is answered with -5.
        if (!TextUtils.isEmpty(fileName) && upgradeStream != null) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                resultCallback((short) 1004, (short) -4, null);
                return;
            }

            // Fails with -3 when no valid address was stored, which includes a null address before
            // any login has finished.
            if (!BluetoothAdapter.checkBluetoothAddress(btAddress)) {
                resultCallback((short) 1004, (short) -3, null);
                return;
            }

            // Bonding, waiting and the socket transfer all block, so they run on a new thread.
            // Every outcome from here on is reported through resultCallback on that thread.
            new Thread() {
                public void run() {
                    try {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(btAddress);
                        SdkLog.log(TAG + " bluetoothDevice:" + (bluetoothDevice == null) + ",address:" + btAddress + ",boundS:" + bluetoothDevice.getBondState());
                        // A failed attempt to start bonding is only logged. The wait loop below
                        // decides whether bonding succeeded.
                        if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                            try {
                                boolean bondRes = BluetoothUtil.createBond(bluetoothDevice);
                                SdkLog.log(TAG + " bound ok----------bondRes:" + bondRes);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SdkLog.log(TAG + " bound fail----------" + e.getMessage());
                            }
                        }

                        // 等待配对完成，期间定期重试配对
                        int count = 1000;
                        // Waits at most 1000 rounds of 30 ms, about 30 s. count is checked after
                        // each decrement, so the state is logged at count 900, 600, 300 and 0,
                        // about 3, 12, 21 and 30 s in. A new bond is requested there only if the
                        // state has fallen back to BOND_NONE.
                        while (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && count > 0) {
                            SystemClock.sleep(30);
                            count--;
                            if (count % 300 == 0) {
                                SdkLog.log(TAG + " check bound count:" + count + ",state:" + bluetoothDevice.getBondState());
                                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                    BluetoothUtil.createBond(bluetoothDevice);
                                }
                            }
                        }

                        // Still not bonded after the wait, so the caller gets -3 and no socket is
                        // opened.
                        if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                            resultCallback((short) 1004, (short) -3, null);
                            SdkLog.log(TAG + " bt create bond fail---------------");
                            return;
                        }

                        BluetoothSocket temp = null;

                        try {
                            // If the insecure RFCOMM socket to FILE_UUID cannot be created, the
                            // error is logged and the null socket leads to -3 further down.
                            temp = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BleHelper.FILE_UUID);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkLog.log(TAG + " create bt socket fail:" + e.getMessage());
                        }
                        BluetoothSocket socket = temp;

                        if (socket != null) {
                            try {
                                socket.connect();
                                OutputStream outStream = socket.getOutputStream();
                                InputStream inStream = socket.getInputStream();
                                ObexUtil obexClient = new ObexUtil(inStream, outStream);
                                // ObexUtil sends the stream over the connected socket, and
                                // sendFile reports through its boolean whether the send succeeded.
                                boolean res = obexClient.sendFile(fileName,
                                        upgradeStream, new IResultCallback<Integer>() {
                                            @Override
                                            public void onResultCallback(CallbackData<Integer> cd) {
                                                // The entry is looked up again for each progress
                                                // update. If a newer upgrade has replaced it, later
                                                // progress goes to that newer callback.
                                                IResultCallback resultCallback = callbacks.get((short) 1004);
                                                // Values below 100 are forwarded without removing
                                                // the entry, so the caller can receive many progress
                                                // calls on one registration.
                                                if (resultCallback != null && cd.getResult() < 100) {
                                                    resultCallback.onResultCallback(cd);
                                                }
                                                // Progress of 100 is held back; the entry is kept
                                                // until the send's outcome is reported below.
                                            }
                                        });

                                SdkLog.log(TAG + " send file sendRes-------" + res);
                                // Success is reported as status 0 with result 100, which removes
                                // the entry before the streams are closed.
                                if (res) {
                                    resultCallback((short) 1004, (short) 0, 100);
                                }
                                // If a close throws after success was reported, the catch below
                                // calls resultCallback with -3. It finds no entry, so nothing more
                                // reaches the caller.
                                inStream.close();
                                outStream.close();
                                socket.close();

                                // On failure the callback gets -3 after its progress updates.
                                if (!res) {
                                    resultCallback((short) 1004, (short) -3, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SdkLog.log(TAG + " socket connect fail-------e:" + e.getMessage());
                                // Connect and transfer errors end the upgrade with -3. The same
                                // registration may already have received progress calls.
                                resultCallback((short) 1004, (short) -3, null);
                            }
                        } else {
                            resultCallback((short) 1004, (short) -3, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Catches anything thrown outside the inner handlers, such as a failure
                        // while looking up the remote device, and reports -3.
                        resultCallback((short) 1004, (short) -3, null);
                    }
                }
            }.start();
        } else {
            // Reached when the file name is empty or the stream is null.
            resultCallback((short) 1004, (short) -5, null);
        }
    }

    /**
     * 获取日志
     *
     * @param timeout
     * @param cb
     */
    public void downloadLog(int timeout, IResultCallback<LogInfo> cb) {
        if (!callbacks.containsKey((short) 5023)) {
            callbacks.put((short) 5023, cb);
            // The log download is answered under 5023 with LogInfo.
            deviceMgr.logGet(timeout);
        }
    }

    /**
     * 设置闹钟
     *
     * @param cb
     */
    public void alarmConfig(BleNoxAlarmInfo alarm, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3002)) {
            callbacks.put((short) 3002, cb);
            // Alarm commands each wait on their own key: list 3000, update 3002, delete 3003,
            // start 3004, stop 3005, preview start 3006, preview stop 3007, enable 3008, disable
            // 3009.
            deviceMgr.alarmUpdate(alarm, timeout);
        }
    }

    /**
     * 开启闹钟
     *
     * @param alarmID
     * @param cb
     */
    public void turnOnAlarm(long alarmID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3004)) {
            callbacks.put((short) 3004, cb);
            deviceMgr.alarmStart(alarmID, timeout);
        }
    }

    /**
     * 停止闹钟
     *
     * @param alarmID
     * @param cb
     */
    public void turnOffAlarm(long alarmID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3005)) {
            callbacks.put((short) 3005, cb);
            deviceMgr.alarmStop(alarmID, timeout);
        }
    }

    /**
     * 删除设备闹钟
     *
     * @param alarmID
     * @param cb
     */
    public void delAlarm(long alarmID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3003)) {
            callbacks.put((short) 3003, cb);
            deviceMgr.alarmDelete(alarmID, timeout);
        }
    }

    /**
     * 开始闹钟预览
     *
     * @param volume
     * @param brightness
     * @param aromaRate
     * @param musicID
     * @param cb
     */
    public void startAlarmPreview(byte volume, byte brightness, byte aromaRate, int musicID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3006)) {
            callbacks.put((short) 3006, cb);
            // The manager takes aromaRate first and then volume and brightness, a different order
            // from this method's parameters.
            deviceMgr.alarmPreviewStart(aromaRate, volume, brightness, musicID, timeout);
        }
    }

    /**
     * 停止闹钟预览
     *
     * @param cb
     */
    public void stopAlarmPreview(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3007)) {
            callbacks.put((short) 3007, cb);
            deviceMgr.alarmPreviewStop(timeout);
        }
    }

    /**
     * 启用闹钟
     *
     * @param alarmID
     * @param cb
     */
    public void enableAlarm(long alarmID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3008)) {
            callbacks.put((short) 3008, cb);
            deviceMgr.alarmEnable(alarmID, timeout);
        }
    }

    /**
     * 停用闹钟
     *
     * @param alarmID
     * @param cb
     */
    public void disableAlarm(long alarmID, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 3009)) {
            callbacks.put((short) 3009, cb);
            deviceMgr.alarmDiable(alarmID, timeout);
        }
    }

    /**
     * 夜灯配置
     *
     * @param light
     * @param cb
     */
    public void nigthLightConfig(BleNoxNightLightInfo light, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5009)) {
            callbacks.put((short) 5009, cb);
            // The night-light setting is answered under 5009.
            deviceMgr.nightLightSet(light, timeout);
        }
    }

    /**
     * 香薰设置
     *
     * @param aromaRate
     * @param cb
     */
    public void setAroma(byte aromaRate, int timeout, IResultCallback cb) {
        // setAroma and setAssistAroma share key 5015, so only one of them can be pending.
        if (!callbacks.containsKey((short) 5015)) {
            callbacks.put((short) 5015, cb);
            // value2Type turns the byte into an AromaSpeed before sending. setAroma sends it with
            // LIGHT mode, and setAssistAroma with SLEEPAID mode.
            INoxManager.AromaSpeed aromaSpeed = INoxManager.AromaSpeed.value2Type(aromaRate);
            SdkLog.log(TAG + " setAroma aromaRate:" + aromaRate + ",speed:" + aromaSpeed);
            deviceMgr.aromaOpt(ISleepAidManager.SleepAidCtrlMode.LIGHT, aromaSpeed, timeout);
        }
    }

    /**
     * 开启白光
     *
     * @param light
     * @param cb
     */
    public void turnOnWhiteLight(SPLight light, byte brightness, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5001)) {
            callbacks.put((short) 5001, cb);
            // lightOpen gets mode byte 0 here, 1 in turnOnColorLight and 2 in turnOnStreamLight.
            // Each waits on its own key, 5001, 5002 and 5003.
            deviceMgr.lightOpen((byte) 0, brightness, light, timeout);
        }
    }

    /**
     * 开启彩光
     *
     * @param light
     * @param cb
     */
    public void turnOnColorLight(SPLight light, byte brightness, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5002)) {
            callbacks.put((short) 5002, cb);
            deviceMgr.lightOpen((byte) 1, brightness, light, timeout);
        }
    }

    /**
     * 开启流光
     *
     * @param cb
     */
    public void turnOnStreamLight(byte brightness, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5003)) {
            callbacks.put((short) 5003, cb);
            // Stream mode sends no SPLight, so null is passed.
            deviceMgr.lightOpen((byte) 2, brightness, null, timeout);
        }
    }

    /**
     * 设置亮度
     *
     * @param brightness
     * @param cb
     */
    public void lightBrightness(byte brightness, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5005)) {
            callbacks.put((short) 5005, cb);
            // Brightness changes wait on 5005 and turning the light off on 5004, so these can
            // overlap with the lightOpen calls.
            deviceMgr.lightBrightness(brightness, timeout);
        }
    }

    /**
     * 关灯
     *
     * @param cb
     */
    public void turnOffLight(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5004)) {
            callbacks.put((short) 5004, cb);
            deviceMgr.lightClose(timeout);
        }
    }

    /**
     * 播放音乐
     *
     * @param musicID
     * @param volume
     * @param cb
     */
    public void turnOnMusic(int musicID, byte volume, byte playMode, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 4000)) {
            callbacks.put((short) 4000, cb);
            // Plays in COMMON mode. turnOffMusic stops with the same mode value, so the two act on
            // the same channel.
            deviceMgr.musicStart(ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), musicID, volume, playMode, timeout);
        }
    }

    /**
     * 关闭音乐
     *
     * @param cb
     */
    public void turnOffMusic(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 4001)) {
            callbacks.put((short) 4001, cb);
            deviceMgr.musicStop(ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), timeout);
        }
    }

    /**
     * 暂停播放
     *
     * @param optType
     * @param cb
     */
    public void pauseMusic(byte optType, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 4004)) {
            callbacks.put((short) 4004, cb);
            // optType goes to the manager as given, and the reply is awaited as 4004.
            deviceMgr.musicPause(optType, timeout);
        }
    }

    /**
     * 设置音量
     *
     * @param type
     * @param volume
     * @param cb
     */
    public void setMusicVolume(byte type, byte volume, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 4002)) {
            callbacks.put((short) 4002, cb);
            // Volume replies are awaited as 4002 and play-mode replies as 4007. Their keys differ,
            // so both can be pending at once.
            deviceMgr.musicVolumeSet(type, volume, timeout);
        }
    }

    /**
     * 设置播放模式
     *
     * @param playMode
     * @param cb
     */
    public void setPlayMode(byte playMode, int musicID, byte volume, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 4007)) {
            callbacks.put((short) 4007, cb);
            // The track and volume are sent along with the new play mode.
            deviceMgr.musicPlayModeSet(playMode, musicID, volume, timeout);
        }
    }

    /**
     * 开启助眠灯
     *
     * @param cb
     */
    public void turnOnSleepAidLight(SPLight light, byte brightness, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6003)) {
            callbacks.put((short) 6003, cb);
            // Sleep-aid commands each have their own key: light 6003, music start 6004, music stop
            // 6005, brightness 6006, volume 6007.
            deviceMgr.sleepAidLightOpen(light, brightness, timeout);
        }
    }

    /**
     * 设置助眠灯亮度
     *
     * @param brightness
     * @param cb
     */
    public void setSleepAidLightBrightness(byte brightness, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6006)) {
            callbacks.put((short) 6006, cb);
            deviceMgr.sleepAidBrightnessSet(brightness, timeout);
        }
    }

    /**
     * 播放助眠音乐
     *
     * @param musicID
     * @param playMode
     * @param cb
     */
    public void turnOnSleepAidMusic(int musicID, byte volume, byte playMode, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6004)) {
            callbacks.put((short) 6004, cb);
            deviceMgr.sleepAidMusicStart(musicID, volume, playMode, timeout);
        }
    }

    /**
     * 关闭助眠音乐
     *
     * @param cb
     */
    public void turnOffSleepAidMusic(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6005)) {
            callbacks.put((short) 6005, cb);
            deviceMgr.sleepAidMusicStop(timeout);
        }
    }

    /**
     * 设置助眠音乐音量
     *
     * @param volume
     * @param cb
     */
    public void setSleepAidMusicVolume(byte volume, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6007)) {
            callbacks.put((short) 6007, cb);
            deviceMgr.sleepAidVolumeSet(volume, timeout);
        }
    }

    /**
     * 设置助眠香薰
     *
     * @param aromaRate
     * @param cb
     */
    public void setAssistAroma(byte aromaRate, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5015)) {
            callbacks.put((short) 5015, cb);
            INoxManager.AromaSpeed aromaSpeed = INoxManager.AromaSpeed.value2Type(aromaRate);
            // Same speed mapping as setAroma, but it uses SLEEPAID mode and still waits on 5015.
            deviceMgr.aromaOpt(ISleepAidManager.SleepAidCtrlMode.SLEEPAID, aromaSpeed, timeout);
        }
    }

    /**
     * 助眠配置
     *
     * @param musicVolume
     * @param lightBrightness
     * @param r
     * @param g
     * @param b
     * @param w
     * @param duration
     * @param cb
     */
    public void sleepAidConfig(byte musicVolume, byte lightBrightness, byte r, byte g, byte b, byte w, short duration, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6000)) {
            callbacks.put((short) 6000, cb);
            // The settings are written under 6000, and getSleepAidConfig reads them back under
            // 6011.
            deviceMgr.sleepAidConfigSet(musicVolume, lightBrightness, r, g, b, w, duration, timeout);
        }
    }

    /**
     * 获取助眠配置
     *
     * @param cb
     */
    public void getSleepAidConfig(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 6011)) {
            callbacks.put((short) 6011, cb);
            deviceMgr.sleepAidConfigGet(timeout);
        }
    }

    /**
     * Start and stop share the manager's sleep-aid control result, type 5034.
     */
    public void sleepAidStart(byte lightFlag, byte musicFlag, byte aromaFlag, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5034)) {
            callbacks.put((short) 5034, cb);
            // A first byte of 0 starts sleep aid with the given light, music and aroma flags.
            deviceMgr.sleepAidControl((byte) 0, lightFlag, musicFlag, aromaFlag, timeout);
        }
    }

    public void sleepAidStop(boolean hasDelayStop, int timeout, IResultCallback cb) {
        // The first byte is 0x05 when a delayed stop is wanted and 0x02 otherwise. The start
        // variant sends 0 and the three flags.
        if (!callbacks.containsKey((short) 5034)) {
            callbacks.put((short) 5034, cb);
            // With the flags all 0, only the first byte picks the kind of stop.
            deviceMgr.sleepAidControl(hasDelayStop ? (byte) 0x05 : (byte) 0x02, (byte) 0, (byte) 0, (byte) 0, timeout);
        }
    }

    /**
     * Turning the PIN on or off is answered under 5028, and reading its status under 5029.
     */
    public void configurePIN(boolean enable, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5028)) {
            callbacks.put((short) 5028, cb);
            deviceMgr.configurePIN(enable, timeout);
        }
    }

    public void getPINCode(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5029)) {
            callbacks.put((short) 5029, cb);
            deviceMgr.getPINStatus(timeout);
        }
    }

    public void getCenterKey(int timeout, IResultCallback<CenterKey> cb) {
        if (!callbacks.containsKey((short) 5017)) {
            callbacks.put((short) 5017, cb);
            // The reply is awaited as result 5017, the read-back of the 5016 setting.
            deviceMgr.getCenterKey(timeout);
        }
    }

    public void getTimeAroma(int timeout, IResultCallback<List<AromaTimer>> cb) {
        if (!callbacks.containsKey((short) 5019)) {
            callbacks.put((short) 5019, cb);
            // Timed aroma entries are read under 5019, separately from the 5018 key that changes
            // them.
            deviceMgr.aromaTimerGet(timeout);
        }
    }

    /**
     * The alarm list arrives as result 3000.
     */
    public void getAlarmList(int timeout, IResultCallback<List<BleNoxAlarmInfo>> cb) {
        if (!callbacks.containsKey((short) 3000)) {
            callbacks.put((short) 3000, cb);
            deviceMgr.alarmGet(timeout);
        }
    }

    public void oneKeyStart(byte aromaRate, byte lightBrightness, byte lightMode, SPLight light, int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5020)) {
            callbacks.put((short) 5020, cb);
            // One-key start is answered under 5020 and one-key stop under 5021.
            deviceMgr.oneKeyStart(aromaRate, lightBrightness, lightMode, light, timeout);
        }
    }

    public void oneKeyStop(int timeout, IResultCallback cb) {
        if (!callbacks.containsKey((short) 5021)) {
            callbacks.put((short) 5021, cb);
            deviceMgr.oneKeyStop(timeout);
        }
    }

    /**
     * The one listener NoxSABManager calls. It moves connection states and results from the
     * manager to this class's listeners and pending callbacks.
     */
    private IBaseCallback callback = new IBaseCallback() {

        @Override
        public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
            // All registered connection-state callbacks are told first, before any login handling.
            for (IConnectionStateCallback stateCallback : connectionStateCallbacks) {
                if (stateCallback != null) {
                    stateCallback.onStateChanged(manager, state);
                }
            }

            // A disconnect fails only a pending login, with -1. Other pending entries stay in the
            // map.
            if (state == CONNECTION_STATE.DISCONNECT) {
                if (callbacks.containsKey((short) 1001)) {
                    resultCallback((short) 1001, (short) -1, null);
                }
                return;
            }

            // On CONNECTED with no login pending, only the state callbacks are notified.
            if (state == CONNECTION_STATE.CONNECTED) {
                if (callbacks.containsKey((short) 1001)) {
                    // 登录流程：先下发本地专辑曲目列表，成功后再获取设备信息
                    SPAlbum spAlbum = new SPAlbum();
                    // The album holds eight tracks, IDs 30001 through 30008 inclusive, matching
                    // the list's initial capacity of 8.
                    spAlbum.setAlbumID(230000001);
                    spAlbum.setMusicFrom(IMusicManager.MusicFrom.CUSTOM_LOCAL_ALBUM);
                    ArrayList<SPMusic> spMusics = new ArrayList<>(8);
                    for (int i = 30001; i <= 30008; i++) {
                        SPMusic spMusic = new SPMusic();
                        spMusic.setMusicID(i);
                        spMusics.add(spMusic);
                    }
                    spAlbum.setMusicList(spMusics);
                    // The manager answers this with result 4006, which the login branch of
                    // onResultCallback handles.
                    deviceMgr.musicListSet(spAlbum);
                }
                return;
            }
        }

        @Override
        public void onResultCallback(CallbackData cd) {
            SdkLog.log(TAG + " " + cd);
            // Result 4006 is used only to move a pending login forward. Outside a login it reaches
            // no caller callback.
            if (cd.getCallbackType() == 4006) {
                if (callbacks.containsKey((short) 1001)) {
                    if (cd.isSuccess()) {
                        // A successful music-list push moves login on to a device-info request
                        // with a 3000 timeout, whose reply arrives as 1003.
                        deviceMgr.getDeviceInfo(3000);
                    } else {
                        resultCallback((short) 1001, (short) -3, null);
                    }
                }
            } else if (cd.getCallbackType() == 1003) {
                if (callbacks.containsKey((short) 1001)) {
                    if (cd.isSuccess()) {
                        BleNoxDeviceInfo bleDeviceInfo = (BleNoxDeviceInfo) cd.getResult();
                        // The stored address is what deviceUpgrade later checks and connects to.
                        btAddress = bleDeviceInfo.getBtAddress();
                        resultCallback((short) 1001, (short) 0, bleDeviceInfo);
                    } else {
                        resultCallback((short) 1001, (short) -3, null);
                    }
                } else {
                    resultCallback(cd);
                }
            } else if (cd.getCallbackType() == 5025) {
                // Pushed work status goes to every WorkStatusListener and never touches
                // `callbacks`.
                BleNoxWorkStatus workStatus = (BleNoxWorkStatus) cd.getResult();
                callbackWorkStatus(workStatus);
            } else {
                // Any other result is matched to a pending request by its callback type.
                resultCallback(cd);
            }
        }
    };


    /**
     * Removing before calling means each registration fires at most once. A caller can also send
     * the same command again from inside its callback. The method is synchronized because both the
     * manager's results and the upgrade thread call it.
     */
    private synchronized void resultCallback(short type, short code, Object data) {
        IResultCallback callback = callbacks.remove(type);
        if (callback != null) {
            CallbackData cd = new CallbackData();
            cd.setStatus(code);
            cd.setResult(data);
            callback.onResultCallback(cd);
        }
    }

    private synchronized void resultCallback(CallbackData cd) {
        // The entry is found by the result's own callback type. A result with no pending caller is
        // dropped.
        IResultCallback callback = callbacks.remove(cd.getCallbackType());
        if (callback != null) {
            callback.onResultCallback(cd);
        }
    }

    /**
     * Receives pushed work-status updates (result 5025), which no request asked for.
     */
    public interface WorkStatusListener {
        void onWorkStatusChanged(BleNoxWorkStatus workStatus);
    }

}
