/*
 * Wraps a single device manager in a singleton that turns the manager's one shared result stream
 * into per-request callbacks. Each request method stores the caller's IResultCallback in a map
 * under a short callback-type key, then sends the matching manager command. When the manager
 * reports a CallbackData, the inner IBaseCallback looks up the callback by that type, removes it
 * and invokes it. The exception is type 5039, which stays registered for repeated reports.
 * Connection-state changes go out to a copy-on-write listener list, and work-mode reports go to at
 * most one WorkeModeCallBack. A key holds one callback, so a second request of the same type
 * before the first answer either replaces the first callback or, in the guarded methods, is
 * dropped.
 */
package com.pelrerex.sdk.ew202w;

import android.content.Context;

import com.pelrerex.sdk.core.nox.EW202WManager;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.ClockDormancyBean;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ew202wHelper {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static Ew202wHelper instance;

    /**
     * Used only to serialize creation of the instance in getInstance.
     */
    private static final byte[] mLock = new byte[0];

    private static final String TAG = Ew202wHelper.class.getSimpleName();

    private Context mContext;

    private EW202WManager deviceMgr;

    /**
     * Pending result callbacks, one per callback type. An entry is removed when its result is
     * delivered, except for type 5039. It is wrapped as a synchronized map because requests and
     * manager results may come from different threads.
     */
    private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
    /**
     * Copy-on-write, so onStateChanged can iterate it while listeners are added or removed.
     */
    private final CopyOnWriteArrayList<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();

    /**
     * A single slot: each registration replaces the last, and null stops forwarding.
     */
    private WorkeModeCallBack workeModeCallBack;

    /**
     * Field initializers run before this body, so callback and cListener are already built when
     * they are registered with the manager.
     */
    private Ew202wHelper(Context context) {
        mContext = context;
        deviceMgr = EW202WManager.getInstance(mContext);
        deviceMgr.registCallBack(callback);
        deviceMgr.registWokeModeCb(cListener);
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static Ew202wHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new Ew202wHelper(context);
                }
            }
        }
        return instance;
    }

    public void addConnectionStateCallback(IConnectionStateCallback callback) {
        // Ignores null and any listener already in the list, as judged by equals, so each listener
        // is notified once per change.
        if (null != callback && !connectionStateCallbacks.contains(callback)) connectionStateCallbacks.add(callback);
    }

    public void removeConnectionStateCallback(IConnectionStateCallback callback) {
        // Removing a listener that is not in the list has no effect.
        connectionStateCallbacks.remove(callback);
    }

    public boolean isConnected() {
        return deviceMgr.isConnected();
    }

    public void disconnect() {
        deviceMgr.disconnect();
    }

    public void unBindDevice(String nodeId, IResultCallback callback) {
        // The callback is stored before the command is sent, so a reply that arrives quickly still
        // finds it. An earlier pending 1015 callback is overwritten and never invoked.
        callbacks.put((short) 1015, callback);
        deviceMgr.unBindDevice(nodeId);
    }

    public void bindDevice(String nodeId, IResultCallback callback) {
        callbacks.put((short) 1014, callback);
        deviceMgr.bindDevice(nodeId);
    }

    /**
     * set wifi ssid and pwd
     *
     * @param ssid
     * @param pwd
     */
    public void wifiConfigSet(String ssid, String pwd, IResultCallback callback) {
        // Guard: while a 5031 result is pending, the call is ignored and this callback is never
        // invoked. The key is freed only when a 5031 result arrives and resultCallback removes it.
        if (!callbacks.containsKey((short) 5031)) {
            callbacks.put((short) 5031, callback);
            deviceMgr.setWifi(ssid, pwd);
        }
    }

    /**
     *  config wifi
     * @param serverAddr
     * @param serverPort
     * @param ssid
     * @param pwd
     * @param token
     * @param channelId
     * @param callback
     */
    public void configWifi(String btAddress, String serverAddr, int serverPort, String ssid, String pwd, String token,
                           String channelId, IResultCallback callback) {
        // Same single-pending guard, keyed on 5031, the set-up result the manager sends. token
        // and channelId are accepted but not passed on.
        if (!callbacks.containsKey((short) 5031)) {
            callbacks.put((short) 5031, callback);
            deviceMgr.bleWiFiConfig(DeviceType.DEVICE_TYPE_EW202W.getType(), btAddress,
                    serverAddr, serverPort, ssid, pwd);
        }

    }

    /**
     * wifi authentication
     *
     * @param token
     * @param channelId
     * @param serverHost
     * @param callback
     */
    public void authentication(String token, String channelId, String serverHost, IResultCallback callback) {
        // Same single-pending guard, keyed on 1021. The manager answers the callback it is given,
        // here this helper's, which hands the result on through the map.
        if (!callbacks.containsKey((short) 1021)) {
            // A second authentication call before the 1021 result arrives is dropped, as in
            // wifiConfigSet.
            callbacks.put((short) 1021, callback);
            deviceMgr.authentication(token, channelId, serverHost, this.callback);
        }
    }

    /**
     * sync time
     *
     * @param nodeId
     * @param time
     * @param timeout
     * @param callback
     */
    public void syncTime(String nodeId, SPTimeInfo time, int timeout, IResultCallback callback) {
        // Same single-pending guard, keyed on 1007.
        if (!callbacks.containsKey((short) 1007)) {
            // The timeout parameter is not passed on here.
            callbacks.put((short) 1007, callback);
            deviceMgr.syncTime(nodeId, time);
        }
    }

    /**
     * device initialize
     *
     * @param nodeId
     * @param timeout
     * @param callback
     */
    public void deviceInit(String nodeId, int timeout, IResultCallback callback) {
        // Single-pending guard on 5027. The caller's timeout goes to restoreDefaultSetting with
        // RecoveryMode.ALL.
        if (!callbacks.containsKey((short) 5027)) {
            callbacks.put((short) 5027, callback);
            deviceMgr.restoreDefaultSetting(nodeId,
                    INoxManager.RecoveryMode.ALL, timeout);
        }
    }

    public void getWorkStatus(String nodeId, int timeout, IResultCallback callback) {
        // Unguarded: a second call before the 5024 reply replaces the first callback, so only the
        // latest caller hears the result.
        callbacks.put((short) 5024, callback);
        deviceMgr.workModeGet(nodeId);
    }

    /**
     * start upgrade
     *
     * @param nodeId
     * @param deviceVer
     * @param deviceType
     * @param appStatus
     * @param callback
     */
    public void deviceUpgrade(String nodeId, short deviceVer, short deviceType, int appStatus, IResultCallback<Integer> callback) {
        // Type 5039 is never removed on delivery (see onResultCallback), so this callback keeps
        // receiving every report until another deviceUpgrade call replaces it.
        callbacks.put((short) 5039, callback);
        deviceMgr.updateFireware(nodeId, deviceVer, deviceType, appStatus);
    }

    /**
     * get alarm list configuration information
     */
    public void getAlarmList(String nodeId, int timeout, IResultCallback<List<BleNoxAlarmInfo>> callback) {
        // The alarm methods each use their own key (3000, 3001, 3002, 3006, 3007), so requests of
        // different kinds can be pending together. Requests of the same kind overwrite each other.
        callbacks.put((short) 3000, callback);
        deviceMgr.alarmGet(nodeId, timeout);
    }

    /**
     * alarm config
     *
     * @param nodeId
     * @param info
     * @param timeout
     * @param callback
     */
    public void alarmConfig(String nodeId, BleNoxAlarmInfo info, int timeout, IResultCallback callback) {
        callbacks.put((short) 3002, callback);
        deviceMgr.alarmUpdate(nodeId, info, timeout);
    }

    /**
     * add alarm
     *
     * @param nodeId
     * @param info
     * @param timeout
     * @param callback
     */
    public void alarmAdd(String nodeId, BleNoxAlarmInfo info, int timeout, IResultCallback callback) {
        callbacks.put((short) 3001, callback);
        // The timeout parameter is not forwarded to alarmAdd.
        deviceMgr.alarmAdd(nodeId, info);
    }

    /**
     * start alarm preview
     *
     * @param nodeId
     * @param volume
     * @param brightness
     * @param musicID
     * @param timeout
     * @param callback
     */
    public void startAlarmPreview(String nodeId, byte volume, byte brightness, int musicID, int timeout, IResultCallback callback) {
        callbacks.put((short) 3006, callback);
        deviceMgr.alarmPreviewStart(nodeId, volume, brightness, musicID, timeout);
    }

    /**
     * stop alarm preview
     *
     * @param nodeId
     * @param timeout
     * @param callback
     */
    public void stopAlarmPreview(String nodeId, int timeout, IResultCallback callback) {
        callbacks.put((short) 3007, callback);
        deviceMgr.alarmPreviewStop(nodeId, timeout);
    }

    /**
     * update light color and brightness
     *
     * @param nodeId
     * @param colorCode
     * @param brightness
     * @param callback
     */
    public void lightBrightness(String nodeId, byte colorCode, byte brightness, SPLight slpLight, IResultCallback callback) {
        // Passes a fixed 300 to the manager in the final argument instead of a caller value.
        callbacks.put((short) 5005, callback);
        deviceMgr.lightBrightness(nodeId, colorCode, brightness, slpLight, 300);
    }

    /**
     * turn off light
     *
     * @param nodeId
     * @param timeout
     * @param callback
     */
    public void turnOffLight(String nodeId, int timeout, IResultCallback callback) {
        callbacks.put((short) 5004, callback);
        deviceMgr.lightClose(nodeId, timeout);
    }

    public void turnOnSleepAidLight(String nodeId, byte colorCode, byte brightness, SPLight slpLight, IResultCallback callback) {
        // Uses key 5037, separate from lightBrightness's 5005, although both take the same inputs
        // and both pass 300.
        callbacks.put((short) 5037, callback);
        deviceMgr.lightOpen(nodeId, colorCode, brightness, slpLight, 300);
    }

    /**
     * turn on music
     *
     * @param nodeId
     * @param musicId
     * @param volume
     * @param timeout
     * @param callback
     */
    public void turnOnMusic(String nodeId, int musicId, byte volume, int timeout, IResultCallback callback) {
        callbacks.put((short) 4000, callback);
        // Music calls are sent in the COMMON control mode. Start also fixes the play mode to
        // SINGLE.
        deviceMgr.musicStart(nodeId, ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), musicId, volume,
                IMusicManager.PlayMode.SINGLE.getValue(), timeout);
    }

    /**
     * stop music
     *
     * @param nodeId
     * @param timeout
     * @param callback
     */
    public void turnOffMusic(String nodeId, int timeout, IResultCallback callback) {
        callbacks.put((short) 4001, callback);
        deviceMgr.musicStop(nodeId, ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), timeout);
    }

    /**
     * volume set
     *
     * @param nodeId
     * @param volume
     * @param timeout
     * @param callback
     */
    public void setMusicVolume(String nodeId, byte volume, int timeout, IResultCallback callback) {
        callbacks.put((short) 4002, callback);
        deviceMgr.musicVolumeSet(nodeId, ISleepAidManager.SleepAidCtrlMode.COMMON.getValue(), volume, timeout);
    }

    /**
     * sleep aid config
     *
     * @param nodeId
     * @param config
     * @param timeout
     * @param callback
     */
    public void sleepAidConfig(String nodeId, BleNoxAidInfo config, int timeout, IResultCallback callback) {
        // Setting and reading the sleep-aid configuration use different keys (6000 and 5038), so
        // one does not overwrite the other.
        callbacks.put((short) 6000, callback);
        deviceMgr.sleepAidConfig(nodeId, config, timeout);
    }

    public void sleepAidConfigGet(String nodeId, int timeout, IResultCallback<BleNoxAidInfo> callback) {
        callbacks.put((short) 5038, callback);
        deviceMgr.sleepAidConfigGet(nodeId);
    }

    public void clockDormancySet(String nodeId, ClockDormancyBean clockDormancyBean, IResultCallback callback) {
        // Set and get for the clock sleep settings use separate keys, 5035 and 5036.
        callbacks.put((short) 5035, callback);
        deviceMgr.clockSleepSet(nodeId,clockDormancyBean);
    }

    public void clockDormancyGet(String nodeId, int timeout, IResultCallback<ClockDormancyBean> callback) {
        callbacks.put((short) 5036, callback);
        deviceMgr.clockSleepGet(nodeId);
    }

    public void timerSysSetting(String nodeId, byte timerFmt, IResultCallback callback) {
        // This and the next four methods share key 5040. Each fills exactly one systemSetting slot
        // and passes -1, or an empty pin string, for the other four. A second call before the
        // reply replaces the first caller's callback.
        callbacks.put((short) 5040, callback);
        deviceMgr.systemSetting(nodeId,timerFmt, (byte) -1, (byte) -1,(byte) -1, "");
    }

    public void synTimeSwitch(String nodeId, byte timeZoneEn, IResultCallback callback) {
        callbacks.put((short) 5040, callback);
        deviceMgr.systemSetting(nodeId,(byte) -1, timeZoneEn, (byte) -1,(byte) -1, "");
    }
    public void bleSwitch(String nodeId, byte bleannEn, IResultCallback callback) {
        callbacks.put((short) 5040, callback);
        deviceMgr.systemSetting(nodeId,(byte) -1, (byte) -1, bleannEn,(byte) -1, "");
    }
    public void blePinCodeSwitch(String nodeId, byte pwanEn, IResultCallback callback) {
        callbacks.put((short) 5040, callback);
        deviceMgr.systemSetting(nodeId,(byte) -1, (byte) -1, (byte) -1,pwanEn, "");
    }
    public void pinCodeSet(String nodeId, String pinCode, IResultCallback callback) {
        callbacks.put((short) 5040, callback);
        deviceMgr.systemSetting(nodeId,(byte) -1, (byte) -1, (byte) -1,(byte) -1, pinCode);
    }

    public void registWorkeModeCb(WorkeModeCallBack workeModeCallBack) {
        // Replaces any earlier listener. The field is read at each event, so the change applies to
        // the next report.
        this.workeModeCallBack = workeModeCallBack;
    }

    /**
     * Forwards every work-mode report from the manager unchanged, or drops it when no listener is
     * registered.
     */
    private EW202WManager.WokeModeListener cListener = new EW202WManager.WokeModeListener() {
        @Override
        public void onWorkModeStatus(BleNoxWorkStatus workMode) {
            if (workeModeCallBack != null) {
                workeModeCallBack.onWorkModeStatus(workMode);
            }
        }
    };

    private IBaseCallback callback = new IBaseCallback() {

        @Override
        public void onStateChanged(IDeviceManager sdk, CONNECTION_STATE state) {
            // Logs before notifying listeners, so every state change is recorded even with no
            // listeners.
            SdkLog.log(TAG + " onStateChange state:" + state);
            // The list is copy-on-write, so a listener may be added or removed from inside
            // onStateChanged.
            for (IConnectionStateCallback callback : connectionStateCallbacks) {
                if (null != callback) callback.onStateChanged(sdk, state);
            }
            // Neither branch does anything, and states other than DISCONNECT and CONNECTED fall
            // through the switch.
            switch (state) {
                case DISCONNECT:
                    break;
                case CONNECTED:
                    break;
            }
        }

        @Override
        public void onResultCallback(CallbackData cd) {
            SdkLog.log(TAG + " " + cd);
            // Results are routed by this type alone. Two pending requests with the same key cannot
            // be told apart.
            short cbType = cd.getCallbackType();
            // upgrade progress arrives repeatedly, so its callback stays registered
            if (cbType == 5039) {
                // Uses get rather than remove, so the upgrade callback survives each delivery. For
                // any other type, resultCallback removes the entry first.
                IResultCallback upgradeCb = callbacks.get(cbType);
                if (null != upgradeCb) {
                    upgradeCb.onResultCallback(cd);
                }
            } else {
                resultCallback(cd);
            }
        }
    };

    /**
     * Builds a CallbackData from the given status and result and delivers it to the removed
     * callback. If nothing is pending for that method, the call does nothing.
     */
    private synchronized void resultCallback(short method, short status, Object result) {
        IResultCallback cb = callbacks.remove(method);
        if (null != cb) {
            CallbackData cd = new CallbackData();
            cd.setStatus(status);
            cd.setResult(result);
            cb.onResultCallback(cd);
        }
    }

    private synchronized void resultCallback(CallbackData cd) {
        // Removes the entry before invoking it, so each callback fires at most once. A callback
        // that issues the same request again from inside onResultCallback re-registers instead of
        // being blocked by the guard.
        IResultCallback cb = callbacks.remove(cd.getCallbackType());
        if (null != cb) {
            cb.onResultCallback(cd);
        }
    }

    /**
     * Receives work-mode reports forwarded from the manager's WokeModeListener, one at a time, in
     * the order the manager delivers them.
     */
    public interface WorkeModeCallBack {
        void onWorkModeStatus(BleNoxWorkStatus bleNoxWorkMode);
    }

}
