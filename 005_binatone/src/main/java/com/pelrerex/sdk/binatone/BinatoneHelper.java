/*
 * Keeps one process-wide entry point that maps Bluetooth addresses to device managers and turns
 * each request into an asynchronous reply. A request stores its result callback under its method
 * code in a shared map and forwards the command to the manager cached for the address. The reply
 * later arrives through a single base callback registered on every manager, which removes the
 * matching entry and invokes it once. Because the map is keyed by method code alone, only one
 * request of each kind can be pending at a time across all devices. login must run first: it
 * creates and caches the manager, applies any stored MTU, connects, and sends the login command
 * once the connection is reported. Streaming samples and device status go to listener lists
 * instead, and firmware upgrade runs on its own thread.
 */
package com.pelrerex.sdk.binatone;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.binatone.domain.AlarmConfig;
import com.pelrerex.sdk.binatone.domain.BatteryBean;
import com.pelrerex.sdk.binatone.domain.Birthday;
import com.pelrerex.sdk.binatone.domain.DeviceInfo;
import com.pelrerex.sdk.binatone.domain.HistoryData;
import com.pelrerex.sdk.binatone.domain.RealTimeData;
import com.pelrerex.sdk.binatone.interfs.DeviceStatusListener;
import com.pelrerex.sdk.binatone.interfs.RealtimeDataListener;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinatoneHelper {
    /**
     * Besides prefixing log lines, this constant string is the monitor that login synchronizes on,
     * so concurrent logins run one at a time.
     */
    private static final String TAG = BinatoneHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the process; later calls ignore the
     * context they pass.
     */
    private static BinatoneHelper instance;
    private BleHelper bleHelper;
    private Context mContext;

    /**
     * One manager per Bluetooth address. Entries are added only by login and never removed in this
     * class, so disconnect and release leave the entry for a later login to reuse.
     */
    private HashMap<String, BinatoneDeviceManager> deviceCache = new HashMap<>();

    /**
     * Pending one-shot replies keyed by method code. A present key means a request of that kind is
     * in flight, and most request methods then ignore a new call without answering it. Entries are
     * taken out by resultCallback; upgrade progress reads them without removing.
     */
    private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Copy-on-write lists let dispatch iterate a snapshot, so a listener may add or remove
     * listeners from inside its own callback without breaking the loop.
     */
    private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceStatusListener> alarmListeners = new CopyOnWriteArrayList<>();
    private final List<RealtimeDataListener> realtimeDataListeners = new CopyOnWriteArrayList<>();

    private BinatoneHelper(Context context) {
        mContext = context;
        bleHelper = new BleHelper(context);
    }

    /**
     * Synchronized so two threads racing on first use cannot create two helpers, each with its own
     * BleHelper.
     */
    public synchronized static BinatoneHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BinatoneHelper(context);
        }
        return instance;
    }

    /**
     * Null and duplicate registrations are dropped; each registered callback receives every state
     * change from every cached manager.
     */
    public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
        if (stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
            connectionStateCallbacks.add(stateCallback);
        }
    }

    public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
        connectionStateCallbacks.remove(stateCallback);
    }

    /**
     * add a listener for realtime data; remove it again when it is no longer needed.
     */
    public void addRealtimeDataListener(RealtimeDataListener listener) {
        if (listener != null && !realtimeDataListeners.contains(listener)) {
            realtimeDataListeners.add(listener);
        }
    }

    /**
     * remove a realtime data listener.
     */
    public void removeRealtimeDataListener(RealtimeDataListener listener) {
        realtimeDataListeners.remove(listener);
    }

    /**
     * Called from the base callback for each realtime sample; listeners get it in registration
     * order, and the pending startRealTimeData callback is not touched.
     */
    private void callbackRealtimeData(IDeviceManager deviceManager, RealTimeData realTimeData) {
        for (RealtimeDataListener listener : realtimeDataListeners) {
            listener.onRealtimeData(deviceManager, realTimeData);
        }
    }

    /**
     * Addresses never passed to login have no manager and report false rather than failing.
     */
    public boolean isConnected(String address) {
        BinatoneDeviceManager deviceMgr = deviceCache.get(address);
        if (deviceMgr != null) {
            return deviceMgr.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Fixed string; it is not read from the device or from the build config.
     */
    public String getSDKVersion() {
        return "1.1.1";
    }

    /**
     * Returns true only when the listener was actually added; null or an already registered
     * listener gives false. Listeners hear status items from every device.
     */
    public boolean addDeviceStatusListener(DeviceStatusListener alarmListener) {
        if (alarmListener != null && !alarmListeners.contains(alarmListener)) {
            return alarmListeners.add(alarmListener);
        }
        return false;
    }

    /**
     * Returns false for null or for a listener that was not registered.
     */
    public boolean removeDeviceStatusListener(DeviceStatusListener alarmListener) {
        if (alarmListener != null) {
            return alarmListeners.remove(alarmListener);
        }
        return false;
    }

    /**
     * Pending MTU requests per address. Each address holds a one-entry map, so a second setMtu
     * before login replaces the first, and the entry is kept after login has used it.
     */
    private HashMap<String, HashMap<Integer, IResultCallback<Integer>>> mtuData = new HashMap<>();

    /**
     * if you need change mtu size, it must be set before
     * connect {@link #login(String, String, int, int, int, int, int, IResultCallback)}
     */
    public void setMtu(String address, int mtu, IResultCallback<Integer> cb) {
        // Accepted range is 20 to 509 inclusive; the value is only stored here and applied
        // when login first creates the manager for this address, whose result goes straight to cb.
        if (mtu >= 20 && mtu <= 509) {
            HashMap<Integer, IResultCallback<Integer>> map = new HashMap<>();
            map.put(mtu, cb);
            mtuData.put(address, map);
        } else {
            // An out-of-range MTU is answered at once with status -5 and nothing is stored.
            if (cb != null) {
                CallbackData callbackData = new CallbackData();
                callbackData.setCallbackType(IDeviceManager.METHOD_SET_MTU);
                callbackData.setStatus((short) -5);
                cb.onResultCallback(null, callbackData);
            }
        }
    }

    /**
     * @param address    Mac address of device
     * @param timeout    Timeout set by user
     * @param deviceName Device name; its first two characters are used as the version on upgrade
     * @param userId     UID
     * @param timestamp  Current time
     * @param timezone   timezone
     * @param dstOffset  dstOffset
     */
    public void login(String deviceName, String address, int userId, int timestamp, int timezone, int dstOffset, int timeout, IResultCallback<DeviceInfo> cb) {
        // Checks run in order: Bluetooth state, then arguments. Each failure answers cb directly
        // with -4 or -5 without touching the pending map, so it never blocks a later login.
        if (!bleHelper.isBluetoothOpen()) {
            if (cb != null) {
                CallbackData callbackData = new CallbackData();
                callbackData.setCallbackType(IDeviceManager.METHOD_LOGIN);
                callbackData.setStatus((short) -4);
                cb.onResultCallback(null, callbackData);
            }
            return;
        }

        // Rejects an empty name and any address not in the uppercase colon-separated form that
        // BluetoothAdapter.checkBluetoothAddress accepts.
        if (TextUtils.isEmpty(deviceName) || !BluetoothAdapter.checkBluetoothAddress(address)) {
            if (cb != null) {
                CallbackData callbackData = new CallbackData();
                callbackData.setCallbackType(IDeviceManager.METHOD_LOGIN);
                callbackData.setStatus((short) -5);
                cb.onResultCallback(null, callbackData);
            }
            return;
        }

        // Two threads logging in to the same address cannot each create and cache a manager; this
        // lock is separate from the one resultCallback takes.
        synchronized (TAG) {
            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr == null) {
                // A new manager gets the shared base callback before it connects, so its
                // connection events and replies reach this helper. The stored MTU is applied only
                // here, on first creation for the address.
                deviceMgr = new BinatoneDeviceManager(mContext);
                deviceMgr.registCallBack(callback);
                HashMap<Integer, IResultCallback<Integer>> args = mtuData.get(address);
                if (args != null) {
                    Iterator<Map.Entry<Integer, IResultCallback<Integer>>> itors = args.entrySet().iterator();
                    // Only the first entry is read; setMtu keeps one per address.
                    if (itors.hasNext()) {
                        Map.Entry<Integer, IResultCallback<Integer>> entry = itors.next();
                        int mtu = entry.getKey();
                        IResultCallback<Integer> callback = entry.getValue();
                        deviceMgr.setMtu(mtu, callback);
                    }
                }
                deviceCache.put(address, deviceMgr);
            }

            // If another login is pending, from any address, this call connects nothing and cb is
            // never answered, though the manager was still created and cached above.
            if (!callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
                callbacks.put(IDeviceManager.METHOD_LOGIN, cb);

                // Login parameters are held helper-wide, not per address, and are replayed by the
                // base callback once the connection is reported; a later login overwrites them for
                // all devices.
                this.deviceName = deviceName;
                this.userId = userId;
                this.timestamp = timestamp;
                this.timezone = timezone;
                this.dstOffset = dstOffset;
                // With auto-login on, the CONNECTED event sends the login command instead of
                // completing a plain connect request.
                setAutoLogin(true);

                deviceMgr.connectDevice(address, DeviceType.DEVICE_TYPE_BINATONE, timeout);
            }
        }
    }


    /**
     * restore factory settings
     */
    public void restoreFactorySettings(String address, int timeout, IResultCallback<Void> cb) {
        // An address with no manager yet (no login) answers -1, as not connected.
        if (!callbacks.containsKey(IDeviceManager.METHOD_RESTORE_FACTORY_SETTING)) {
            callbacks.put(IDeviceManager.METHOD_RESTORE_FACTORY_SETTING, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.restoreFactorySettings(timeout);
            } else {
                resultCallback(null, IDeviceManager.METHOD_RESTORE_FACTORY_SETTING, (short) -1, null);
            }
        }
    }

    /**
     * get device info
     */
    public void getDeviceInfo(String address, int timeout, IResultCallback<DeviceInfo> cb) {
        // Same request pattern as the other getters and setters: a pending request of this kind
        // makes the call a silent no-op; otherwise cb is stored and either the manager sends the
        // command with the given timeout or cb is answered at once with -1.
        if (!callbacks.containsKey(IDeviceManager.METHOD_DEVICE_INFO_GET)) {
            callbacks.put(IDeviceManager.METHOD_DEVICE_INFO_GET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.getDeviceInfo(timeout);
            } else {
                resultCallback(null, IDeviceManager.METHOD_DEVICE_INFO_GET, (short) -1, null);
            }
        }
    }

    /**
     * get current battery
     */
    public void getBattery(String address, int timeout, IResultCallback<BatteryBean> cb) {
        // The battery request uses the monitor interface's method code, so the reply's callback
        // type must carry that code for cb to be found.
        if (!callbacks.containsKey(IMonitorManager.METHOD_ELECTR_GET)) {
            callbacks.put(IMonitorManager.METHOD_ELECTR_GET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.electrGet(timeout);
            } else {
                resultCallback(null, IMonitorManager.METHOD_ELECTR_GET, (short) -1, null);
            }
        }
    }

    /**
     * get current device version
     */
    public void getDeviceVersion(String address, int timeout, IResultCallback<String> cb) {
        if (!callbacks.containsKey(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
            callbacks.put(IDeviceManager.METHOD_DEVICE_VERSION_GET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.getDeviceVersion(timeout);
            } else {
                resultCallback(null, IDeviceManager.METHOD_DEVICE_VERSION_GET, (short) -1, null);
            }
        }
    }

    /**
     * set breath pause alarm
     *
     * @param address  device address
     * @param enable   open or close the alarm
     * @param hour     hour
     * @param minute   minute
     * @param duration duration
     */
    public void setBreathPauseAlarm(String address, boolean enable, int hour, int minute, int duration, int timeout, IResultCallback<Void> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_BP_ALARM_SET)) {
            callbacks.put(IMonitorManager.METHOD_BP_ALARM_SET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                // Enable flag, hour, minute and duration are passed through unchecked here.
                deviceMgr.setBreathPauseAlarm(enable, hour, minute, duration, timeout);
            } else {
                resultCallback(null, IMonitorManager.METHOD_BP_ALARM_SET, (short) -1, null);
            }
        }
    }

    /**
     * get breath pause alarm
     */
    public void getBreathPauseAlarm(String address, int timeout, IResultCallback<AlarmConfig> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_BP_ALARM_GET)) {
            callbacks.put(IMonitorManager.METHOD_BP_ALARM_GET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.getBreathPauseAlarm(timeout);
            } else {
                resultCallback(null, IMonitorManager.METHOD_BP_ALARM_GET, (short) -1, null);
            }
        }
    }

    /**
     * set out-of-bed alarm
     *
     * @param address  device address
     * @param enable   open or close the alarm
     * @param hour     hour
     * @param minute   minute
     * @param duration duration
     */
    public void setOutOfBedAlarm(String address, boolean enable, int hour, int minute, int duration, int timeout, IResultCallback<Void> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_OUT_OF_BED_ALARM_SET)) {
            callbacks.put(IMonitorManager.METHOD_OUT_OF_BED_ALARM_SET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.setOutOfBedAlarm(enable, hour, minute, duration, timeout);
            } else {
                resultCallback(null, IMonitorManager.METHOD_OUT_OF_BED_ALARM_SET, (short) -1, null);
            }
        }
    }

    /**
     * get out-of-bed alarm
     */
    public void getOutOfBedAlarm(String address, int timeout, IResultCallback<AlarmConfig> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_OUT_OF_BED_ALARM_GET)) {
            callbacks.put(IMonitorManager.METHOD_OUT_OF_BED_ALARM_GET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.getOutOfBedAlarm(timeout);
            } else {
                resultCallback(null, IMonitorManager.METHOD_OUT_OF_BED_ALARM_GET, (short) -1, null);
            }
        }
    }

    /**
     * set birthday
     */
    public void setBirthday(String address, int year, int month, int day, int timeout, IResultCallback<Void> cb) {
        if (!callbacks.containsKey(IDeviceManager.METHOD_BIRTHDAY_SET)) {
            callbacks.put(IDeviceManager.METHOD_BIRTHDAY_SET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                // Year, month and day are forwarded as given, with no date validation here.
                deviceMgr.setBirthday(year, month, day, timeout);
            } else {
                resultCallback(null, IDeviceManager.METHOD_BIRTHDAY_SET, (short) -1, null);
            }
        }
    }

    /**
     * get birthday
     */
    public void getBirthday(String address, int timeout, IResultCallback<Birthday> cb) {
        if (!callbacks.containsKey(IDeviceManager.METHOD_BIRTHDAY_GET)) {
            callbacks.put(IDeviceManager.METHOD_BIRTHDAY_GET, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.getBirthday(timeout);
            } else {
                resultCallback(null, IDeviceManager.METHOD_BIRTHDAY_GET, (short) -1, null);
            }
        }
    }

    /**
     * start obtaining real-time data
     *
     * @param address device address
     * @param timeout timeout
     */
    public void startRealTimeData(String address, int timeout, IResultCallback<RealTimeData> cb) {
        // Unlike the other requests, this stores cb without checking for a pending one, replacing
        // any earlier callback; with no cached manager nothing is sent and cb stays stored. The
        // samples themselves arrive through the realtime listeners, not cb.
        callbacks.put(IMonitorManager.METHOD_REALTIME_DATA_OPEN, cb);
        BinatoneDeviceManager deviceMgr = deviceCache.get(address);
        if (deviceMgr != null) {
            deviceMgr.realDataView(timeout);
        }
    }

    /**
     * stop obtaining real-time data
     *
     * @param address device address
     * @param timeout timeout
     */
    public void stopRealTimeData(String address, int timeout, IResultCallback<RealTimeData> cb) {
        // Stopping uses its own method code, so it can be pending at the same time as a start
        // request.
        if (!callbacks.containsKey(IMonitorManager.METHOD_REALTIME_DATA_CLOSE)) {
            callbacks.put(IMonitorManager.METHOD_REALTIME_DATA_CLOSE, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.realDataStopView(timeout);
            } else {
                resultCallback(null, IMonitorManager.METHOD_REALTIME_DATA_CLOSE, (short) -1, null);
            }
        }
    }

    /**
     * @param address device address
     * @param crcDes  crc32 of the description
     * @param crcBin  crc32 of the binary
     * @param cb      {@link com.pelrerex.sdk.interfs.IResultCallback}
     */
    public void upgradeDevice(String address, long crcDes, long crcBin, File file, IResultCallback<Integer> cb) {
        // Returns before opening the file when an upgrade is already running, leaving cb
        // unanswered; the stream overload repeats this check.
        if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        InputStream is;
        try {
            // A missing file, or one that fails to open, falls through to the -3 answer below; an
            // opened stream is handed to the stream overload.
            if (file != null && file.exists()) {
                is = new FileInputStream(file);
                upgradeDevice(address, crcDes, crcBin, is, cb);
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // cb is registered only so resultCallback can find, answer and remove it in one step.
        callbacks.put(IDeviceManager.METHOD_UPGRADE, cb);
        resultCallback(null, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
    }

    /**
     * @param address device address
     * @param crcDes  crc32 of the description
     * @param crcBin  crc32 of the binary
     * @param cb      {@link com.pelrerex.sdk.interfs.IResultCallback}
     */
    public void upgradeDevice(String address, long crcDes, long crcBin, InputStream is, IResultCallback cb) {
        if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        // Registering cb first lets the -3 failures below reach it through resultCallback, which
        // also clears the entry so a new upgrade can start.
        callbacks.put(IDeviceManager.METHOD_UPGRADE, cb);
        if (is == null) {
            resultCallback(null, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }

        BinatoneDeviceManager deviceMgr = deviceCache.get(address);
        if (deviceMgr == null) {
            resultCallback(deviceMgr, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }

        // checkBluetoothState receives the upgrade code; when it returns false this method stops
        // without answering here.
        if (!deviceMgr.checkBluetoothState(IDeviceManager.METHOD_UPGRADE))
            return;

        int len = 0;
        try {
            // The byte count from available() is taken as the whole image length; an IOException
            // leaves 0, which is answered with -3 below.
            len = is.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SdkLog.log(TAG + " upgradeDevice len:" + len + ",deviceName:" + deviceName);
        if (len <= 0) {
            resultCallback(deviceMgr, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }

        // The current version is built from the first two characters of the name stored by the
        // latest accepted login, each cast to a byte; the target version is sent as zeros.
        final BinatoneDevicePacket.Version ver = new BinatoneDevicePacket.Version((byte) deviceName.charAt(0), (byte) deviceName.charAt(1));
        // Masking keeps the low 32 bits before the int cast, so a crc of 0xFFFFFFFFL is sent as -1
        // with the same bit pattern.
        final BinatoneDevicePacket.UpdateSummary summary = new BinatoneDevicePacket.UpdateSummary(ver,
                new BinatoneDevicePacket.Version((byte) 0, (byte) 0), len, (int) (crcDes & 0xFFFFFFFFL), (int) (crcBin & 0xFFFFFFFFL));

        // Each send blocks until acknowledged or timed out, so the transfer runs on its own thread
        // and every progress or failure call reaches cb from that thread, not the caller's.
        new Thread() {
            public void run() {
                // The summary must be acknowledged within 3000 ms before any image bytes are sent;
                // a refusal or timeout answers -3.
                boolean res = deviceMgr.sendUpdateSummarySync(summary, 3000);
                SdkLog.log(TAG + " upgradeDevice res:" + res);
                if (res) {
                    int startIndex = 0;
                    int length = summary.length;
                    int remain = length;
                    int tempProgress = -1;
                    try {
                        // Chunks are at most 512 bytes; for example a 1300-byte image goes as 512
                        // bytes at offset 0, 512 at offset 512, and 276 at offset 1024.
                        int bufferSize = 512;
                        while (remain > 0) {
                            byte[] buff = new byte[remain > bufferSize ? bufferSize : remain];
                            // Reads until the chunk is filled completely from the stream.
                            new DataInputStream(is).readFully(buff);
                            // The detail packet carries the chunk's byte offset in the image and
                            // its length, masked to 16 bits before the short cast; 512 fits
                            // unchanged.
                            DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(startIndex, (short) (buff.length & 0xFFFF), buff);
                            boolean sendDetailRes = false;
                            // the last chunk gets a longer timeout
                            if (remain <= bufferSize) {
                                sendDetailRes = deviceMgr.sendUpdateDetailSync(detail, 10000);
                            } else {
                                sendDetailRes = deviceMgr.sendUpdateDetailSync(detail, 5000);
                            }

                            // A failed or unacknowledged chunk ends the loop with bytes still
                            // remaining, which is reported as -3 after the stream is closed.
                            if (!sendDetailRes) {
                                break;
                            } else {
                                startIndex += buff.length;
                                remain = remain - buff.length;
                            }

                            // Progress is the integer percent of bytes sent; for the 1300-byte
                            // example it reads 39, 78 and then 100. It is reported with status 0
                            // only when it rises, and cb is read with get so it stays registered
                            // for further reports.
                            int progress = (int) (((float) (length - remain) / length) * 100);
                            if (progress > tempProgress) {
                                tempProgress = progress;
                                IResultCallback cb = callbacks.get(IDeviceManager.METHOD_UPGRADE);
                                if (cb != null) {
                                    CallbackData data = new CallbackData();
                                    data.setStatus((short) 0);
                                    data.setResult(tempProgress);
                                    cb.onResultCallback(deviceMgr, data);
                                }
                            }

                            // At 100 percent the callback is removed and the manager's reconnect
                            // is turned off, so any -3 path reached afterwards finds nothing to
                            // answer.
                            if (tempProgress == 100) {
                                callbacks.remove(IDeviceManager.METHOD_UPGRADE);
                                deviceMgr.setReconnect(false);
                            }
                        }
                        // Closed here after success or after a failed chunk; the catch below
                        // closes it on exceptions, such as readFully hitting the end of the stream
                        // early.
                        is.close();

                        SdkLog.log(TAG + " upgradeDevice remain:" + remain);
                        if (remain > 0) {
                            resultCallback(deviceMgr, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SdkLog.log(TAG + " upgradeDevice exception:" + e.getMessage());
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                        resultCallback(deviceMgr, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                    }
                } else {
                    resultCallback(deviceMgr, IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                }
            }
        }.start();
    }

    /**
     * @param startTime start time
     * @param endTime   end time
     * @param sex       sex
     * @param cb        {@link com.pelrerex.sdk.interfs.IResultCallback}
     */
    public void historyDownload(String address, int startTime, int endTime, int sex, IResultCallback<List<HistoryData>> cb) {
        // The cast keeps the key a Short; a plain int would box to an Integer, which never equals
        // a stored Short key.
        if (!callbacks.containsKey((short) 2100)) {
            callbacks.put((short) 2100, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.downHistory(startTime, endTime, sex);
            } else {
                resultCallback(null, (short) 2100, (short) -1, null);
            }
        }
    }

    /**
     * Only asks the manager to abort while a download is pending; it neither removes nor answers
     * cb itself.
     */
    public void abortHistoryDownload(String address) {
        if (callbacks.containsKey((short) 2100)) {
            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.abortHistoryDownload();
            }
        }
    }

    /**
     * @param endTime end time
     * @param sex     sex
     */
    public void getLast24HourData(String address, int endTime, int sex, IResultCallback<HistoryData> cb) {
        // Uses a separate code from historyDownload, so both requests can be pending together.
        if (!callbacks.containsKey((short) 2101)) {
            callbacks.put((short) 2101, cb);

            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.getLast24HourData(endTime, sex);
            } else {
                resultCallback(null, (short) 2101, (short) -1, null);
            }
        }
    }

    /**
     * Acts only while a 24-hour request is pending and leaves cb in place.
     */
    public void abortGetLast24HourData(String address) {
        if (callbacks.containsKey((short) 2101)) {
            BinatoneDeviceManager deviceMgr = deviceCache.get(address);
            if (deviceMgr != null) {
                deviceMgr.abortGetLast24HourData();
            }
        }
    }

    /**
     * disconnect current device
     */
    public void disconnect(String address) {
        // Unknown addresses are ignored; the manager stays cached, so a later login to the same
        // address reuses it.
        BinatoneDeviceManager deviceMgr = deviceCache.get(address);
        if (deviceMgr != null) {
            deviceMgr.disconnect();
        }
    }

    /**
     * Releases the manager but keeps it in the cache and leaves any pending callbacks in place.
     */
    public void release(String address) {
        BinatoneDeviceManager deviceMgr = deviceCache.get(address);
        if (deviceMgr != null) {
            deviceMgr.release();
        }
    }


    /**
     * Arguments from the latest accepted login, replayed to whichever manager next reports
     * CONNECTED.
     */
    private int userId;
    private int timestamp;
    private String deviceName;
    private int timezone;
    private int dstOffset;
    /**
     * Set to true by login and never reset in this class; it decides whether CONNECTED sends a
     * login or completes a connect request.
     */
    private boolean autoLogin = false;

    private boolean isAutoLogin() {
        return autoLogin;
    }

    private void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Gate against sending login twice: cleared when a login command is sent, set again when its
     * result or a disconnect arrives. Starting true lets the first CONNECTED event send the login.
     */
    private boolean loginComplete = true;

    /**
     * Registered on every manager that login creates; it is the path by which connection events
     * and device replies reach this helper.
     */
    private IBaseCallback callback = new IBaseCallback() {

        @Override
        public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
            // State listeners are told first, before any pending login or connect callback is
            // answered.
            for (IConnectionStateCallback callback : connectionStateCallbacks) {
                if (callback != null) {
                    callback.onStateChanged(manager, state);
                }
            }
            // A drop while auto-login is on ends any pending login with -1 and reopens the gate so
            // the next connection logs in again; without auto-login it fails a pending connect
            // with -3.
            if (state == CONNECTION_STATE.DISCONNECT) {
                if (isAutoLogin()) {
                    loginComplete = true;
                    if (callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
                        resultCallback(manager, IDeviceManager.METHOD_LOGIN, (short) -1, null);
                    }
                } else {
                    resultCallback(manager, IDeviceManager.METHOD_CONNECT, (short) -3, null);
                }
            } else if (state == CONNECTION_STATE.CONNECTED) {
                if (isAutoLogin()) {
                    // A closed gate means a login is already in flight, so a repeated CONNECTED
                    // does not send a second one. Timezone and DST offset are summed into one
                    // value, so 8 and 1 are sent as 9.
                    if (loginComplete) {
                        loginComplete = false;
                        BinatoneDeviceManager deviceMgr = deviceCache.get(manager.getAddress());
                        if (deviceMgr != null) {
                            deviceMgr.login(deviceName, userId, timestamp, timezone + dstOffset);
                        }
                    }
                } else {
                    resultCallback(manager, IDeviceManager.METHOD_CONNECT, (short) 0, null);
                }
            }
        }

        @Override
        public void onResultCallback(IDeviceManager deviceManager, CallbackData cd) {
            // Login replies reopen the gate before cb is answered, whatever their status.
            if (cd.getCallbackType() == IDeviceManager.METHOD_LOGIN) {
                loginComplete = true;
                resultCallback(deviceManager, cd);
            } else if (cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA) {
                // Realtime samples and status posts go to listeners and never consume a pending
                // callback; every other reply is matched to its pending callback by its callback
                // type.
                RealTimeData realTimeData = (RealTimeData) cd.getResult();
                callbackRealtimeData(deviceManager, realTimeData);
            } else if (cd.getCallbackType() == IMonitorManager.METHOD_DEVICE_STATUS_POST) {
                BinatoneDevicePacket.DeviceStatusRsp rsp = (BinatoneDevicePacket.DeviceStatusRsp) cd.getResult();
                if (rsp != null) {
                    BinatoneDevicePacket.DeviceStatus status = rsp.status;
                    // Each status item goes to every status listener with the reporting device's
                    // address; a missing or empty status sends nothing.
                    if (status != null && status.count > 0) {
                        for (final BinatoneDevicePacket.DeviceStatus.DeviceStatusItem item : status.items) {
                            for (DeviceStatusListener alarmListener : alarmListeners) {
                                alarmListener.onStatusTriggered(deviceManager.getAddress(), item.type, item.value);
                            }
                        }
                    }
                }
            } else {
                resultCallback(deviceManager, cd);
            }
        }
    };

    /**
     * Removing the entry before invoking cb makes each answer one-shot and frees the method code
     * for the next request; an absent entry, never registered or already answered, is skipped
     * silently.
     */
    private synchronized void resultCallback(IDeviceManager deviceManager, short method, short status, Object result) {
        IResultCallback cb = callbacks.remove(method);
        if (cb != null) {
            CallbackData data = new CallbackData();
            data.setStatus(status);
            data.setResult(result);
            cb.onResultCallback(deviceManager, data);
        }
    }

    /**
     * Same one-shot delivery for replies built by a manager: keyed by their callback type and
     * passed through unchanged.
     */
    private synchronized void resultCallback(IDeviceManager deviceManager, CallbackData data) {
        IResultCallback cb = callbacks.remove(data.getCallbackType());
        if (cb != null) {
            cb.onResultCallback(deviceManager, data);
        }
    }
}
