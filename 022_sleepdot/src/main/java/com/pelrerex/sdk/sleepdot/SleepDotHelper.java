/*
 * Wraps one SleepDotManager in a process-wide singleton and allows at most one pending request per
 * method code. Each public request stores its IResultCallback in a map under that code and then
 * asks the manager to act. Replies come back through the private IBaseCallback, which removes the
 * matching callback and hands it the CallbackData. Connection changes go out to every registered
 * listener, and a CONNECTED event can send the device login using the name and user id saved by
 * login(). A firmware upgrade streams the image in chunks of up to 512 bytes on a background
 * thread and reports percentages through the same map.
 */
package com.pelrerex.sdk.sleepdot;

import android.content.Context;

import com.pelrerex.sdk.core.sleepdot.SleepDotManager;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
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

public class SleepDotHelper {
    private static final String TAG=SleepDotHelper.class.getSimpleName();
    private SleepDotManager sleepDotMgr;
    private int userId;
    private String deviceName;
    private static SleepDotHelper instance;
    /**
     * Lock object for the double-checked creation in getInstance; it guards only the first
     * construction.
     */
    private static final byte[] mLock = new byte[0];
    /**
     * Keyed by method code; a present key means that request is still outstanding. A second
     * request for the same code is dropped without its callback ever being called. The map is
     * synchronized because entries are removed from manager callbacks and from the upgrade thread.
     */
    private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
    /**
     * Copy-on-write, so the loop in onStateChanged is not disturbed by listeners added or removed
     * while it runs.
     */
    private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();
    /**
     * The callback field is declared further down, but instance field initializers run before this
     * constructor body, so a non-null listener is registered.
     */
    private SleepDotHelper(Context mContext) {
        sleepDotMgr = SleepDotManager.getInstance(mContext);
        sleepDotMgr.registCallBack(callback);
    }

    /**
     * Only the context passed on the first call is used; contexts passed on later calls are
     * ignored.
     */
    public static SleepDotHelper getInstance(Context mContext) {
        if (null == instance) {
            synchronized (mLock) {
                if (null == instance) {
                    instance = new SleepDotHelper(mContext);
                }
            }
        }
        return instance;
    }
    
    public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
        // Null listeners and duplicates are skipped, so each listener is notified at most once per
        // state change.
        if(stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
            connectionStateCallbacks.add(stateCallback);
        }
    }
    
    public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
        connectionStateCallbacks.remove(stateCallback);
    }
    
    /**
     * if connected to device
     * @return
     */
    public boolean isConnected() {
        return sleepDotMgr.isConnected();
    }

    /**
     * Only saves deviceName and userId and starts the connection. The login command itself is sent
     * from onStateChanged once CONNECTED arrives.
     */
    public void login(String deviceName, String address,String deviceCode, int userId, int timeout, IResultCallback<LoginBean> cb) {
        if (!callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
            callbacks.put(IDeviceManager.METHOD_LOGIN, cb);
            this.deviceName=deviceName;
            this.userId=userId;
            DeviceType deviceType= DeviceType.getDeviceType(deviceCode);
            // An unknown deviceCode reports status -5 at once, which also removes the callback
            // just stored.
            if(deviceType==null){
                resultCallback(IDeviceManager.METHOD_LOGIN,(short) -5,null);
                return;
            }
            // The callback is completed later, either by the login reply or with status -1 if the
            // connection drops first.
            sleepDotMgr.connectDevice(address, deviceType, timeout);
        }
    }

    /**
     * get device's electr(battery info)
     * @param timeout
     * @param cb
     */
    public void getBattery(int timeout, IResultCallback cb) {
        // Same pattern as the other requests: register under the method code, then send; the
        // result arrives through the private callback.
        if (!callbacks.containsKey(IMonitorManager.METHOD_ELECTR_GET)) {
            callbacks.put(IMonitorManager.METHOD_ELECTR_GET, cb);
            sleepDotMgr.electrGet(timeout);
        }
    }

    /**
     * get device version
     * @param timeout
     * @param cb
     */
    public void getDeviceVersion(int timeout, IResultCallback<String> cb) {
        if (!callbacks.containsKey(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
            callbacks.put(IDeviceManager.METHOD_DEVICE_VERSION_GET, cb);
            sleepDotMgr.getDeviceVersion(timeout);
        }
    }

    /**
     * set scheduled data collection
     * @param hour
     * @param min
     * @param timeLength
     * @param timeout
     * @param cb
     */
    public void setAutoCollection(int hour, int min, int timeLength, int timeout,
            IResultCallback cb) {
        // hour, min and timeLength go to the manager unchecked.
        if (!callbacks.containsKey(IMonitorManager.METHOD_AUTO_START_SET)) {
            callbacks.put(IMonitorManager.METHOD_AUTO_START_SET, cb);
            sleepDotMgr.setAutoStart(hour, min, timeLength, timeout);
        }
    }

    /**
     * stop data collecting
     * @param timeout
     * @param cb
     */
    public void stopCollection(int timeout, IResultCallback<Void> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STOP)) {
            callbacks.put(IMonitorManager.METHOD_COLLECT_STOP, cb);
            sleepDotMgr.collectStop(timeout);
        }
    }
    
    /**
     * get collecting status
     * @param timeout
     * @param cb
     */
    public void getCollectionStatus(int timeout, IResultCallback<Byte> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STATUS)) {
            callbacks.put(IMonitorManager.METHOD_COLLECT_STATUS, cb);
            sleepDotMgr.collectStatusGet(timeout);
        }
    }
    
    /**
     * get sleeping status
     * @param timeout
     * @param cb
     */
    public void getSleepStatus(int timeout, IResultCallback<SleepStatus> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_SLEEP_STATUS)) {
            callbacks.put(IMonitorManager.METHOD_SLEEP_STATUS, cb);
            sleepDotMgr.sleepStatusGet(timeout);
        }
    }
    
    /**
     * upgrade device
     * @param crcDes
     * @param crcBin
     * @param file upgrade file
     * @param cb
     */
    public void upgradeDevice(long crcDes, long crcBin, File file, IResultCallback<Integer> cb) {
        // The check comes first, so an upgrade already in progress keeps its callback and this
        // call is ignored.
        if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        try {
            if(file != null && file.exists()) {
                InputStream is = new FileInputStream(file);
                // The stream overload registers the callback itself, so it is not stored here on
                // this path.
                upgradeDevice(crcDes, crcBin, is , cb);
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the file is null, missing or cannot be opened. The callback is stored only
        // so that resultCallback can deliver -3 and remove it.
        callbacks.put(IDeviceManager.METHOD_UPGRADE, cb);
        resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
    }
    
    /**
     * upgrade device
     * @param crcDes
     * @param crcBin
     * @param is upgrade file InputStream  such as  context.getAssets().open("test.bin")
     * @param cb
     */
    public void upgradeDevice(long crcDes, long crcBin, final InputStream is, IResultCallback<Integer> cb) {
        if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        callbacks.put(IDeviceManager.METHOD_UPGRADE, cb);
        if(is == null) {
            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }
        // If this returns false, the method returns with the callback still in the map.
        if (!sleepDotMgr.checkBluetoothState(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        int len = 0;
        try {
            // available() is taken as the full image length; an IOException leaves len at 0, which
            // reports -3.
            len = is.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SdkLog.log(TAG +" upgradeDevice len:" + len);
        if(len <= 0) {
            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }
        // Masking keeps the low 32 bits before the int cast, so a CRC of 0xFFFFFFFFL becomes the
        // int -1 with the same bit pattern.
        final SleepDotPacket.UpdateSummary summary = new SleepDotPacket.UpdateSummary((short)0, len, (int)(crcDes & 0xFFFFFFFFL),  (int)(crcBin & 0xFFFFFFFFL));
        new Thread(){
            @Override
            public void run() {
                // The summary must be acknowledged within 2000 ms before any chunk is sent.
                boolean res = sleepDotMgr.sendUpdateSummarySync(summary, 2000);
                SdkLog.log(TAG +" upgradeDevice sendSummary res:" + res);
                if(res) {
                    int start = 0;
                    int total = summary.length;
                    int remain = total;
                    int sendLen = 512;
                    int tempProgress = -1;
                    byte[] buff = null;
                    try {
                        while(remain > 0) {
                            // For a 1300-byte image the chunks are 512, 512 and 276 bytes at
                            // offsets 0, 512 and 1024.
                            sendLen = (remain > 512 ) ? 512 : remain;
                            buff = new byte[sendLen];
                            // The chunk is read whole; a stream that ends early reports status
                            // -3 below.
                            new DataInputStream(is).readFully(buff);
                            // The offset is the running start, and the chunk length is masked to
                            // 16 bits.
                            DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(start, (short)(buff.length & 0xFFFF), buff);
                            boolean resDetail = false;
                            // the last packet gets a longer timeout
                            if(remain <= 512) {
                                resDetail = sleepDotMgr.sendUpdateDetailSync(detail, 6000);
                            } else {
                                resDetail = sleepDotMgr.sendUpdateDetailSync(detail, 2000);
                            }
                            if(resDetail) {
                                start += buff.length;
                                remain -= buff.length;
                                // Tracing 1300 bytes: 512/1300 gives 39, 1024/1300 gives 78 and
                                // the last chunk gives 100.
                                int progress = (int)(((float)(total - remain)/total) * 100);
                                // Only rising values are reported, so each new percentage reaches
                                // the callback once with status 0.
                                if(progress > tempProgress) {
                                    tempProgress = progress;
                                    IResultCallback cb = callbacks.get(IDeviceManager.METHOD_UPGRADE);
                                    if(cb != null) {
                                        CallbackData data = new CallbackData();
                                        data.setStatus((short) 0);
                                        data.setResult(tempProgress);
                                        cb.onResultCallback(data);
                                    }
                                }
                                // A report of 100 is the success signal; the entry is removed here
                                // with no separate final callback.
                                if(tempProgress == 100) {
                                    callbacks.remove(IDeviceManager.METHOD_UPGRADE);
                                }
                            } else {
                                // A chunk that is not acknowledged ends the loop with remain above
                                // 0, which is reported as -3 below.
                                break;
                            }
                        }
                        is.close();
                        SdkLog.log(TAG +" upgradeDevice remain:" + remain);
                        if(remain > 0) {
                            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SdkLog.log(TAG +" upgradeDevice exception:" + e.getMessage());
                        resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                    }
                } else {
                    resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                }
            }
        }.start();
    }

    /**
     * download history data
     * @param startTime
     * @param endTime
     * @param cb
     */
    public void historyDownload(int startTime, int endTime, IResultCallback<List<HistoryData>> cb) {
        if (!callbacks.containsKey(IMonitorManager.METHOD_SYNC_DATA)) {
            callbacks.put(IMonitorManager.METHOD_SYNC_DATA, cb);
            sleepDotMgr.downHistory(startTime, endTime);
        }
    }

    /**
     * disconnect from device
     */
    public void disconnect(){
        sleepDotMgr.disconnect();
    }

    /**
     * True when no login is waiting for a reply, so each login cycle sends the login command at
     * most once.
     */
    private boolean loginComplete=true;
    private IBaseCallback callback=new IBaseCallback() {
        @Override
        public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
            SdkLog.log(TAG+" onStateChange state:"+state);
            for(IConnectionStateCallback c : connectionStateCallbacks) {
                if(c != null) {
                    c.onStateChanged(manager, state);
                }
            }
            // Disconnect re-arms login for the next connection and fails any pending login with
            // status -1.
            if(state==CONNECTION_STATE.DISCONNECT){
                loginComplete=true;

                if (callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
                    resultCallback(IDeviceManager.METHOD_LOGIN, (short) -1,null);
                }
            }else if(state== CONNECTION_STATE.CONNECTED&&loginComplete){
                loginComplete=false;
                // Current time in whole seconds, masked to 32 bits before the cast to int.
                int time=(int)(System.currentTimeMillis()/1000&0xFFFFFFFFL);
                int timezone= TimeUtil.getTimeZoneSecond();
                sleepDotMgr.login(deviceName,userId,time, timezone);
            }
        }

        @Override
        public void onResultCallback(CallbackData cd) {
            SdkLog.log(TAG + " onDataCallback " + cd);
            if(cd.getCallbackType()==IDeviceManager.METHOD_LOGIN){
                // A login reply re-arms the flag so a later CONNECTED event can send the login
                // again.
                loginComplete=true;
            }
            resultCallback(cd);
        }
    };

    /**
     * The callback is removed before it is invoked, so it can issue a new request for the same
     * method from inside onResultCallback.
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
     * Routes a manager reply to the callback stored under its callback type and drops replies
     * whose code has no pending callback.
     */
    private synchronized void resultCallback(CallbackData data) {
        IResultCallback cb = callbacks.remove(data.getCallbackType());
        if (cb != null) {
            cb.onResultCallback(data);
        }
    }
}
