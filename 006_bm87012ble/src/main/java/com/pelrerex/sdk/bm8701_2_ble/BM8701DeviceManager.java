/*
 * Drives a BM8701 sleep monitor over Bluetooth LE on top of BleManager. Public methods build typed
 * request packets, send them, and turn the replies into domain beans. The beans reach listeners
 * through dataCallback, tagged with a string callback type. Most commands call checkBluetoothState
 * on the caller's thread, then do the blocking send on sTheadExecutor, so they return at once.
 * Incoming bytes enter through handleData, which reassembles frames in packetBuf, verifies each
 * frame's CRC32 and routes it by frame type to parsePostData, parseRequestData or
 * mReceiveDataPack. buildDataPacket and sendNotice supply the outgoing framing for this device.
 */
package com.pelrerex.sdk.bm8701_2_ble;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.bm8701_2_ble.domain.CollectStatus;
import com.pelrerex.sdk.bm8701_2_ble.domain.DataUploadConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.DeviceInfo;
import com.pelrerex.sdk.bm8701_2_ble.domain.HBExceptionConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistoryData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RawData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeDataInterval;
import com.pelrerex.sdk.bm8701_2_ble.domain.SensorState;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepState;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Status codes set in this class: 0 on success; -2 when getDeviceInfo gets no product info; -3
 * when a boolean sync helper returns false; -4 and -1 from deviceOper when Bluetooth is off or not
 * connected. Every other status comes from the inherited send methods (requestDevice, postDevice,
 * sendNotice, sendDevice) and is passed through unchanged.
 */
public class BM8701DeviceManager extends BleManager implements IMonitorManager {

    /**
     * Reassembly buffer for the frame currently being received. It is kept across handleData calls
     * so that a frame split over several notifications is joined into one. Bytes must therefore be
     * passed in arrival order. It stays null until the first handleData call.
     */
    private ByteBuffer packetBuf;

    public BM8701DeviceManager(Context context) {
        super(context);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public BleManager getMaster() {
        // Returns this object, so deviceOper hands this manager itself to
        // IResultCallback.onResultCallback as the source.
        return this;
    }

    /**
     * 蓝牙同步时间-0x0201
     *
     * @param timestamp    秒
     */
    public void syncTime(final int timestamp, final int timezone, final byte season, final int seasonOffest) {
        // Message 513 is the 0x0201 named in the Javadoc. The four arguments go into
        // SyncTimePacket unchanged. Unlike the config setters, this command goes through
        // postDevice, and the CallbackData it returns is passed on with type sync_time.
        if (!checkBluetoothState("sync_time")) {
            return;
        }
        // Device I/O runs on sTheadExecutor, while the Bluetooth check above runs on the caller's
        // thread. A failing check therefore returns before any work is queued; the same split is
        // used by every command below.
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.SyncTimePacket packet = new BM8701DevicePacket.SyncTimePacket(timestamp, timezone, season, seasonOffest);
                CallbackData callbackData = postDevice((short) 513, packet);
                callbackData.setCallbackType("sync_time");
                dataCallback(callbackData);
            }
        });
    }

    /**
     * Reads product info with message 514 (0x0202) through getProductInfo, using a 3000 timeout.
     * Only deviceId and curFirmwareVer are copied into the DeviceInfo. Status is 0 when a reply
     * was parsed; otherwise it is -2 and no result is set.
     */
    public void getDeviceInfo() {
        if (!checkBluetoothState("device_info_get")) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.ProductInfoRsp productInfo = getProductInfo(3000);
                CallbackData<DeviceInfo> cd = new CallbackData<DeviceInfo>();
                cd.setCallbackType("device_info_get");
                cd.setStatus(productInfo != null ? (short) 0 : (short) -2);
                if (cd.isSuccess()) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceId(productInfo.deviceId);
                    deviceInfo.setFirmwareVersion(productInfo.curFirmwareVer);
                    cd.setResult(deviceInfo);
                }
                dataCallback(cd);
            }
        });
    }

    /***
     * 心率呼吸异常设置（0x03B0）
     *
     * @param deviceId
     * @param deviceType
     * @param num
     * @param minHeartRate
     * @param maxHeartRate
     * @param minBreathRate
     * @param maxBreathRate
     */
    public void hBExceptionSet(final String deviceId, final short deviceType, final byte num, final byte minHeartRate, final byte maxHeartRate, final byte minBreathRate, final byte maxBreathRate) {
        // Message 944 is 0x03B0. HBExceptionPacket receives the seven arguments in the order
        // given. The callback carries requestDevice's own status and whatever result it set, under
        // HB_EXCEPTION_SET.
        if (!checkBluetoothState(CallbackType.HB_EXCEPTION_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.HBExceptionPacket packet = new BM8701DevicePacket.HBExceptionPacket(deviceId, deviceType, num, minHeartRate, maxHeartRate, minBreathRate, maxBreathRate);
                CallbackData cd = requestDevice((short) 944, packet);
                cd.setCallbackType(CallbackType.HB_EXCEPTION_SET);
                dataCallback(cd);
            }
        });
    }

    /***
     * 心率呼吸异常获取（0x03B1）
     */
    public void hBExceptionGet() {
        if (!checkBluetoothState(CallbackType.HB_EXCEPTION_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 945 (0x03B1) is sent with no body. On success the result is cast to
                // HBExceptionPacket, so the reply parser must produce that type for this message
                // or the cast fails. Each field is copied into an HBExceptionConfig, which
                // replaces the raw packet as the result.
                CallbackData cd = requestDevice((short) 945);
                if (cd.isSuccess()) {
                    BM8701DevicePacket.HBExceptionPacket packet = (BM8701DevicePacket.HBExceptionPacket) cd.getResult();
                    HBExceptionConfig config = new HBExceptionConfig();
                    config.setDeviceId(packet.deviceId);
                    config.setDeviceType(packet.deviceType);
                    config.setNum(packet.num);
                    config.setMinHeartRate(packet.minHeartRate);
                    config.setMaxHeartRate(packet.maxHeartRate);
                    config.setMinBreathRate(packet.minBreathRate);
                    config.setMaxBreathRate(packet.maxBreathRate);
                    cd.setResult(config);
                }
                // The callback type is set after the success branch so that a failed reply is
                // still reported under HB_EXCEPTION_GET, with its failure status and no config.
                // The other getters follow the same order.
                cd.setCallbackType(CallbackType.HB_EXCEPTION_GET);
                dataCallback(cd);
            }
        });
    }

    /**
     * 睡眠配置设置（0x03B2）
     *
     * @param deviceId
     * @param deviceType
     * @param num
     * @param weight
     * @param height
     * @param mattressThickness
     * @param mattressMaterial
     */
    public void sleepConfigSet(final String deviceId, final short deviceType, final byte num, final byte weight, final byte height, final byte mattressThickness, final byte mattressMaterial) {
        // Message 946 (0x03B2). The weight, height and mattress values go out as single bytes, so
        // each must fit a Java byte. Values above 127 arrive as negative numbers unless the caller
        // casts deliberately.
        if (!checkBluetoothState(CallbackType.SLEEP_CONFIG_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.SleepConfigPacket packet = new BM8701DevicePacket.SleepConfigPacket(deviceId, deviceType, num, weight, height, mattressThickness, mattressMaterial);
                CallbackData cd = requestDevice((short) 946, packet);
                cd.setCallbackType(CallbackType.SLEEP_CONFIG_SET);
                dataCallback(cd);
            }
        });
    }

    /**
     * 睡眠配置获取（0x03B3）
     */
    public void sleepConfigGet() {
        if (!checkBluetoothState(CallbackType.SLEEP_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 947 (0x03B3). The reply must parse as SleepConfigPacket; its seven
                // fields are copied one for one into SleepConfig.
                CallbackData cd = requestDevice((short) 947);
                if (cd.isSuccess()) {
                    BM8701DevicePacket.SleepConfigPacket packet = (BM8701DevicePacket.SleepConfigPacket) cd.getResult();
                    SleepConfig config = new SleepConfig();
                    config.setDeviceId(packet.deviceId);
                    config.setDeviceType(packet.deviceType);
                    config.setNum(packet.num);
                    config.setWeight(packet.weight);
                    config.setHeight(packet.height);
                    config.setMattressThickness(packet.mattressThickness);
                    config.setMattressMaterial(packet.mattressMaterial);
                    cd.setResult(config);
                }
                cd.setCallbackType(CallbackType.SLEEP_CONFIG_GET);
                dataCallback(cd);
            }
        });
    }

    /***
     * 数据上传配置设置（0x03B4）
     *
     * @param deviceId
     * @param deviceType
     * @param hour
     */
    public void dataUploadConfigSet(final String deviceId, final short deviceType, final byte hour) {
        // Message 948 (0x03B4). Carries only the device address pair and hour, without the num
        // byte the other config setters send.
        if (!checkBluetoothState(CallbackType.DATA_UPLOAD_CONFIG_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.DataUploadPacket packet = new BM8701DevicePacket.DataUploadPacket(deviceId, deviceType, hour);
                CallbackData cd = requestDevice((short) 948, packet);
                cd.setCallbackType(CallbackType.DATA_UPLOAD_CONFIG_SET);
                dataCallback(cd);
            }
        });
    }

    /***
     * 数据上传配置获取（0x03B5）
     */
    public void dataUploadConfigGet() {
        if (!checkBluetoothState(CallbackType.DATA_UPLOAD_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 949 (0x03B5). The reply is copied into a DataUploadConfig holding
                // deviceId, deviceType and hour.
                CallbackData cd = requestDevice((short) 949);
                if (cd.isSuccess()) {
                    BM8701DevicePacket.DataUploadPacket packet = (BM8701DevicePacket.DataUploadPacket) cd.getResult();
                    DataUploadConfig config = new DataUploadConfig();
                    config.setDeviceId(packet.deviceId);
                    config.setDeviceType(packet.deviceType);
                    config.setHour(packet.hour);
                    cd.setResult(config);
                }
                cd.setCallbackType(CallbackType.DATA_UPLOAD_CONFIG_GET);
                dataCallback(cd);
            }
        });
    }

    /***
     * 校准状态获取（0x0402）
     *
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void collectStatusGet(final String deviceId, final short deviceType, final byte num) {
        // Unlike the plain getters, this query sends a DevicePacket that addresses one unit by
        // deviceId, deviceType and num. Message 1026 is 0x0402. The same message number is also
        // handled for incoming frames in parsePostData, where it is reported as
        // COLLECT_STATUS_POST instead.
        if (!checkBluetoothState(CallbackType.COLLECT_STATUS_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = requestDevice((short) 1026, req);
                if (data.isSuccess()) {
                    BM8701DevicePacket.CollectStatusRsp packet = (BM8701DevicePacket.CollectStatusRsp) data.getResult();
                    CollectStatus bean = new CollectStatus();
                    bean.setDeviceId(packet.deviceId);
                    bean.setDeviceType(packet.deviceType);
                    bean.setNum(packet.num);
                    bean.setStatus(packet.status);
                    bean.setTimestamp(packet.timestamp);
                    data.setResult(bean);
                }
                data.setCallbackType(CallbackType.COLLECT_STATUS_GET);
                dataCallback(data);
            }
        });
    }

    /***
     * 副传感器配置获取（0x03C3）
     */
    public void expandSensorConfigGet() {
        if (!checkBluetoothState(CallbackType.EXPAND_SENSOR_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 963 (0x03C3). On success the result becomes the bare packet.exist value
                // rather than a bean, so listeners for EXPAND_SENSOR_CONFIG_GET must read it as
                // that field's type.
                CallbackData data = requestDevice((short) 963);
                if (data.isSuccess()) {
                    BM8701DevicePacket.ExpandSensorConfigPacket packet = (BM8701DevicePacket.ExpandSensorConfigPacket) data.getResult();
                    data.setResult(packet.exist);
                }
                data.setCallbackType(CallbackType.EXPAND_SENSOR_CONFIG_GET);
                dataCallback(data);
            }
        });
    }

    /***
     * 副传感器配置设置（0x03C2）
     *
     * @param exist
     */
    public void expandSensorConfigSet(final byte exist) {
        if (!checkBluetoothState(CallbackType.EXPAND_SENSOR_CONFIG_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 962 (0x03C2) with the single exist byte. The reply's status is passed on
                // as is.
                BM8701DevicePacket.ExpandSensorConfigPacket req = new BM8701DevicePacket.ExpandSensorConfigPacket(exist);
                CallbackData data = requestDevice((short) 962, req);
                data.setCallbackType(CallbackType.EXPAND_SENSOR_CONFIG_SET);
                dataCallback(data);
            }
        });
    }

    /***
     * WiFi蓝牙模式设置（0x03C6）
     *
     * @param mode
     */
    public void bleWiFiModeSet(final byte mode) {
        if (!checkBluetoothState(CallbackType.BLE_WIFI_MODE_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 966 (0x03C6) carries just the mode byte.
                BM8701DevicePacket.BleWiFiModePacket req = new BM8701DevicePacket.BleWiFiModePacket(mode);
                CallbackData data = requestDevice((short) 966, req);
                data.setCallbackType(CallbackType.BLE_WIFI_MODE_SET);
                dataCallback(data);
            }
        });
    }

    /***
     * WiFi蓝牙模式查询（0x03C7）
     */
    public void bleWiFiModeGet() {
        if (!checkBluetoothState(CallbackType.BLE_WIFI_MODE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 967 (0x03C7). As with the expand sensor config, the result is replaced
                // by the single mode value, not wrapped in a bean.
                CallbackData data = requestDevice((short) 967);
                if (data.isSuccess()) {
                    BM8701DevicePacket.BleWiFiModePacket rsp = (BM8701DevicePacket.BleWiFiModePacket) data.getResult();
                    data.setResult(rsp.mode);
                }
                data.setCallbackType(CallbackType.BLE_WIFI_MODE_GET);
                dataCallback(data);
            }
        });
    }


    /***
     * 离床传感器状态查询（0x04A3）
     *
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void outOfBedSensorStatesGet(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.OUT_OF_BED_SENSOR_STATE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 1187 (0x04A3). The reply is a SensorStateRsp, the same layout as
                // messages 1190 and 1192, and is copied into a SensorState. An incoming frame with
                // this number is reported as OUT_OF_BED_SENSOR_STATE_POST by parsePostData.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = requestDevice((short) 1187, req);
                if (data.isSuccess()) {
                    BM8701DevicePacket.SensorStateRsp packet = (BM8701DevicePacket.SensorStateRsp) data.getResult();
                    SensorState bean = new SensorState();
                    bean.setDeviceId(packet.deviceId);
                    bean.setDeviceType(packet.deviceType);
                    bean.setNum(packet.num);
                    bean.setState(packet.state);
                    data.setResult(bean);
                }
                data.setCallbackType(CallbackType.OUT_OF_BED_SENSOR_STATE_GET);
                dataCallback(data);
            }
        });
    }

    /***
     * 压力传感器初始化状态查询（0x04A6）
     *
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void pressureSensorInitStateGet(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.PRESSURE_SENSOR_INIT_STATE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 1190 (0x04A6). The parsing matches the other sensor-state queries; only
                // the message number and callback type differ.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = requestDevice((short) 1190, req);
                if (data.isSuccess()) {
                    BM8701DevicePacket.SensorStateRsp packet = (BM8701DevicePacket.SensorStateRsp) data.getResult();
                    SensorState bean = new SensorState();
                    bean.setDeviceId(packet.deviceId);
                    bean.setDeviceType(packet.deviceType);
                    bean.setNum(packet.num);
                    bean.setState(packet.state);
                    data.setResult(bean);
                }
                data.setCallbackType(CallbackType.PRESSURE_SENSOR_INIT_STATE_GET);
                dataCallback(data);
            }
        });
    }

    /***
     * 副传感器状态查询（0x04A8）
     *
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void expandSensorStateGet(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.EXPAND_SENSOR_STATE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 1192 (0x04A8). The reply is again read as SensorStateRsp.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = requestDevice((short) 1192, req);
                if (data.isSuccess()) {
                    BM8701DevicePacket.SensorStateRsp packet = (BM8701DevicePacket.SensorStateRsp) data.getResult();
                    SensorState bean = new SensorState();
                    bean.setDeviceId(packet.deviceId);
                    bean.setDeviceType(packet.deviceType);
                    bean.setNum(packet.num);
                    bean.setState(packet.state);
                    data.setResult(bean);
                }
                data.setCallbackType(CallbackType.EXPAND_SENSOR_STATE_GET);
                dataCallback(data);
            }
        });
    }

    /***
     * 实时数据间隔设置（0x1012）
     *
     * @param interval
     */
    public void realtimeDataIntervalSet(final byte num, final byte interval) {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_INTERVAL_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 4114 (0x1012). RealtimeDataIntervalPacket is built with num first, then
                // interval.
                BM8701DevicePacket.RealtimeDataIntervalPacket req = new BM8701DevicePacket.RealtimeDataIntervalPacket(num, interval);
                CallbackData data = requestDevice((short) 4114, req);
                data.setCallbackType(CallbackType.REALTIME_DATA_INTERVAL_SET);
                dataCallback(data);
            }
        });
    }

    /***
     * 实时数据间隔查询（0x1011）
     */
    public void realtimeDataIntervalGet() {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_INTERVAL_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 4113 (0x1011), sent with no body. The reply supplies num and interval
                // for a RealtimeDataInterval.
                CallbackData data = requestDevice((short) 4113);
                if (data.isSuccess()) {
                    BM8701DevicePacket.RealtimeDataIntervalPacket packet = (BM8701DevicePacket.RealtimeDataIntervalPacket) data.getResult();
                    RealtimeDataInterval bean = new RealtimeDataInterval();
                    bean.setNum(packet.num);
                    bean.setInterval(packet.interval);
                    data.setResult(bean);
                }
                data.setCallbackType(CallbackType.REALTIME_DATA_INTERVAL_GET);
                dataCallback(data);
            }
        });
    }

    /***
     * 睡眠状态查询（0x1104）
     */
    public void sleepStateGet(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.SLEEP_STATE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 4356 (0x1104). All ten sleep fields (asleep, wakeup, out-of-bed, sleep
                // state and sit-up flags and times) are copied, plus the device address triple.
                // parsePostData builds the same bean for incoming frames of this number.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = requestDevice((short) 4356, req);
                if (data.isSuccess()) {
                    BM8701DevicePacket.SleepStateRsp packet = (BM8701DevicePacket.SleepStateRsp) data.getResult();
                    SleepState bean = new SleepState();
                    bean.setDeviceId(packet.deviceId);
                    bean.setDeviceType(packet.deviceType);
                    bean.setNum(packet.num);

                    bean.setAsleepFlag(packet.asleepFlag);
                    bean.setAsleepTime(packet.asleepTime);
                    bean.setWakeupFlag(packet.wakeupFlag);
                    bean.setWakeupTime(packet.wakeupTime);
                    bean.setOutOfBedFlag(packet.outOfBedFlag);
                    bean.setOutOfBedTime(packet.outOfBedTime);
                    bean.setSleepState(packet.sleepState);
                    bean.setSleepStateTime(packet.sleepStateTime);
                    bean.setSitupFlag(packet.situpFlag);
                    bean.setSitupTime(packet.situpTime);

                    data.setResult(bean);
                }
                data.setCallbackType(CallbackType.SLEEP_STATE_GET);
                dataCallback(data);
            }
        });
    }


    /**
     * 实时数据监测开始（0x0007）
     */
    public void realtimeDataStart(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_START)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The asynchronous form reduces realtimeDataStartSyn's result to a status: 0 when
                // it returns true, -3 otherwise. The inherited send's own status code is not
                // passed on.
                boolean res = realtimeDataStartSyn(deviceId, deviceType, num);
                CallbackData data = new CallbackData();
                data.setCallbackType(CallbackType.REALTIME_DATA_START);
                data.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(data);
            }
        });
    }

    /**
     * Blocking form for callers already off the main thread. It returns false at once when
     * checkBluetoothState() fails. Otherwise it sends message 7 as a notice and reports only
     * isSuccess. Called through realtimeDataStart, the Bluetooth state is checked twice, once on
     * each thread.
     */
    public boolean realtimeDataStartSyn(final String deviceId, final short deviceType, final byte num) {
        if (checkBluetoothState()) {
            BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
            CallbackData data = sendNotice((short) 7, req);
            return data.isSuccess();
        }
        return false;
    }

    /**
     * 实时数据监测停止（0x0008）
     */
    public void realtimeDataStop(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_STOP)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // As with start, any failure, from either the check or the send, becomes status
                // -3.
                boolean res = realtimeDataStopSyn(deviceId, deviceType, num);
                CallbackData data = new CallbackData();
                data.setCallbackType(CallbackType.REALTIME_DATA_STOP);
                data.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(data);
            }
        });
    }

    /**
     * Same as realtimeDataStartSyn, but with message 8.
     */
    public boolean realtimeDataStopSyn(final String deviceId, final short deviceType, final byte num) {
        if (checkBluetoothState()) {
            BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
            CallbackData data = sendNotice((short) 8, req);
            return data.isSuccess();
        }
        return false;
    }


    /***
     * 采集原始数据开始（0x000F）
     *
     * @param num
     */
    public void rawDataStart(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.RAW_DATA_START)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 15 (0x000F) is sent as a notice. Unlike realtimeDataStart, the
                // CallbackData from sendNotice is passed through with its own status, not mapped
                // to 0 or -3. Frames carrying message 1290 are turned into RawData under RAW_DATA
                // by parsePostData.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = sendNotice((short) 15, req);
                data.setCallbackType(CallbackType.RAW_DATA_START);
                dataCallback(data);
            }
        });
    }

    /**
     * 采集原始数据停止（0x0010）
     *
     * @param num
     */
    public void rawDataStop(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.RAW_DATA_STOP)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Message 16 (0x0010). The notice's CallbackData is returned under RAW_DATA_STOP.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData data = sendNotice((short) 16, req);
                data.setCallbackType(CallbackType.RAW_DATA_STOP);
                dataCallback(data);
            }
        });
    }

    /**
     * Convenience overload. UpdateSummary takes its values in a different order from this method's
     * parameters: file length and both CRC32 values first, then device type, device number and
     * version. Arguments must be mapped by name, not by position, when editing.
     */
    public void sendUpdateSummary(short deviceType, byte deviceNum, int fileLength, int fileCRC32, int classCRC32,
                                  short version, int timeout) {
        BM8701DevicePacket.UpdateSummary packet = new BM8701DevicePacket.UpdateSummary(fileLength, fileCRC32, classCRC32, deviceType, deviceNum, version);
        sendUpdateSummary(packet, timeout);
    }

    public void sendUpdateSummary(final DataPacket.BaseUpdateSummary packet, final int timeout) {
        // Unlike the other firmware entry point, this overload performs the Bluetooth check
        // itself. Status is 0 or -3, depending on whether any of the retries in
        // sendUpdateSummarySync succeeded.
        if (!checkBluetoothState("firmware_upgrade_summary")) return;
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean res = sendUpdateSummarySync(packet, timeout);
                CallbackData data = new CallbackData();
                data.setCallbackType("firmware_upgrade_summary");
                data.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(data);
            }
        });
    }

    /**
     * Sends message 1286 up to 6 times, each with the caller's timeout, and returns true on the
     * first successful reply. After every failure, including the sixth, the thread sleeps 300 ms,
     * so a call that fails completely blocks for six timeouts plus 1800 ms. It returns false
     * without sending when checkBluetoothState() fails.
     */
    public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary packet, int timeout) {
        if (checkBluetoothState()) {
            for (int i = 0; i < 6; i++) {
                CallbackData data = requestDevice((short) 1286, packet, timeout);
                BM8701DevicePacket.UpgradeRsp resp = (BM8701DevicePacket.UpgradeRsp) data.getResult();
                if (data.isSuccess()) {
                    return true;
                }
                SystemClock.sleep(300);
            }
        }
        return false;
    }

    public void sendUpdateDetail(final DataPacket.UpdateDetail detail, final int timeout) {
        if (!checkBluetoothState("firmware_upgrade_detail")) return;
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean res = sendUpdateDetailSync(detail, timeout);
                CallbackData data = new CallbackData();
                data.setCallbackType("firmware_upgrade_detail");
                data.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(data);
            }
        });

    }

    /**
     * Same retry loop with message 1287. Here success also needs the UpgradeRsp count to be above
     * zero, so a successful reply with count 0 is retried like a failure. Each attempt is logged
     * with its index and CallbackData.
     */
    public boolean sendUpdateDetailSync(DataPacket.UpdateDetail detail, int timeout) {
        if (checkBluetoothState()) {
            for (int i = 0; i < 6; i++) {
                CallbackData data = requestDevice((short) 1287, detail, timeout);
                BM8701DevicePacket.UpgradeRsp resp = (BM8701DevicePacket.UpgradeRsp) data.getResult();
                SdkLog.log(TAG + " sendUpdateDetail i:" + i + ",data:" + data);
                if (data.isSuccess() && resp.count > 0) {
                    return true;
                }
                SystemClock.sleep(300);
            }
        }
        return false;
    }

    public void getDeviceVersion(int timeout) {
    }


    /**
     * Returns null on any failed request. getDeviceInfo relies on that null to choose status -2.
     */
    private BM8701DevicePacket.ProductInfoRsp getProductInfo(int timeout) {
        BM8701DevicePacket.ProductInfoRsp info = null;
        CallbackData data = requestDevice((short) 514, timeout);
        if (data.isSuccess()) {
            info = (BM8701DevicePacket.ProductInfoRsp) data.getResult();
        }
        return info;
    }


    public void reboot(final String deviceId, final short deviceType) {
        if (!checkBluetoothState("reboot")) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The num byte is 0xff, which as a Java byte is -1. The command goes out as notice
                // message 68, and the notice's CallbackData is returned under the literal type
                // reboot.
                BM8701DevicePacket.DevicePacket req = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, (byte) 0xff);
                CallbackData cd = sendNotice((short) 68, req);
                cd.setCallbackType("reboot");
                dataCallback(cd);
            }
        });
    }


    /**
     * Feeds received bytes into packetBuf one at a time. A frame ends when the bytes just written
     * equal DataPacket.DIVIDER. A null array counts as empty. Each complete frame is checked and
     * dispatched before the next byte is read, so one call can deliver several frames or none.
     */
    public void handleData(byte[] data) {
        SdkLog.log(TAG + " handleData data:" + Arrays.toString(data));
        int len = data == null ? 0 : data.length;
        if (packetBuf == null) {
            // The buffer is created lazily and holds 3072 bytes. A frame longer than that with no
            // divider is discarded when the buffer fills, and buffering starts again.
            packetBuf = ByteBuffer.allocate(3072);
        }

        for (int i = 0; i < len; i++) {
            byte by = data[i];
            // The full buffer is reset before the put, not after, so the byte that would overflow
            // becomes the first byte of a fresh frame.
            if (!packetBuf.hasRemaining()) {
                clearPacketBuffer();
            }
            packetBuf.put(by);
            // No frame can end until at least a divider's worth of bytes is buffered, and it can
            // only end on the divider's final byte. Most bytes stop at one of these two checks.
            if (packetBuf.position() < DataPacket.DIVIDER.length) {
                continue;
            }
            if (by != DataPacket.DIVIDER[DataPacket.DIVIDER.length - 1]) {
                continue;
            }
            boolean isEnd = true;
            // When the whole divider lies inside this call's array, the earlier divider bytes are
            // read from data, walking back from i. Example with a three-byte divider D0 D1 D2
            // ending at i = 5: data[4] must equal D1 and data[3] must equal D0.
            if (i >= DataPacket.DIVIDER.length - 1) {
                for (int j = 1; j < DataPacket.DIVIDER.length; j++) {
                    if (data[i - j] != DataPacket.DIVIDER[DataPacket.DIVIDER.length - 1 - j]) {
                        isEnd = false;
                        break;
                    }
                }
            } else {
                // Otherwise the divider may have started in an earlier call, so the last
                // DIVIDER.length bytes before packetBuf's position are copied out and compared
                // from the front.
                byte[] bytes = new byte[DataPacket.DIVIDER.length];
                System.arraycopy(packetBuf.array(), packetBuf.position() - DataPacket.DIVIDER.length, bytes, 0, DataPacket.DIVIDER.length);
                for (int j = 0; j < DataPacket.DIVIDER.length; j++) {
                    if (bytes[j] != DataPacket.DIVIDER[j]) {
                        isEnd = false;
                        break;
                    }
                }
            }
            SdkLog.log(TAG + " handleData isEnd:" + isEnd + ",pos:" + packetBuf.position());
            if (isEnd) {
                // The whole frame, divider included, is copied out before the reset, because
                // clearPacketBuffer lets the following bytes overwrite the backing array.
                byte[] src = new byte[packetBuf.position()];
                System.arraycopy(packetBuf.array(), 0, src, 0, src.length);
                long c = 0;
                CRC32 crc32 = new CRC32();
                // A frame of 8 bytes or fewer cannot hold the trailing 8 bytes the check reads, so
                // it is dropped. The return also abandons any bytes of data after i in this call.
                if (src.length <= 8) { // 丟包
                    clearPacketBuffer();
                    return;
                }

                // The CRC32 covers everything except the last 8 bytes. It is compared, as an
                // unsigned value, with the int ByteUtil.byte2Int reads at offset length - 8. For a
                // 20-byte frame, the checksum runs over bytes 0 to 11 and is matched against the
                // int starting at byte 12. The 0xffffffffL mask is needed because CRC32.getValue
                // is a non-negative long, while the stored int may be negative.
                crc32.update(src, 0, src.length - 8);
                c = crc32.getValue();
                SdkLog.log(TAG + " handleData parse c:" + c + ",val:" + (ByteUtil.byte2Int(src, src.length - 8) & 0xffffffffL));
                // On a mismatch the frame is discarded with only a log line; no callback is made,
                // and any request waiting for it gets nothing from this frame.
                if (c != (ByteUtil.byte2Int(src, src.length - 8) & 0xffffffffL)) {
                    clearPacketBuffer();
                    SdkLog.log(TAG + " handleData crc error---------");
                } else {
                    clearPacketBuffer();
                    // The buffer is already reset, so bytes after the divider in this call start
                    // the next frame while this one is parsed from its own copy in buffer1.
                    BM8701DevicePacket packet = new BM8701DevicePacket(this);
                    ByteBuffer buffer1 = ByteBuffer.allocate(src.length);
                    buffer1.put(src);
                    packet.parseBuffer(buffer1);
                    // Frame type 1 goes through parsePostData and type 2 through parseRequestData.
                    // Both are delivered to dataCallback with status 0, after the raw body and
                    // message type have been set. Any other frame type is not delivered here; it
                    // is offered to mReceiveDataPack under packet.callKey(), which is where
                    // replies for the request methods are kept.
                    if (packet.head.frameType == 1) { // 主动上传数据
                        CallbackData callbackData = new CallbackData();
                        callbackData.setStatus((short) 0);
                        callbackData.setFrameType(packet.head.frameType);
                        callbackData.setData(packet.msg.getPacketBody());
                        callbackData.setMsgType(packet.msg.msgType);
                        parsePostData(packet.msg.msgType, packet.msg.content, callbackData);
                        dataCallback(callbackData);
                    } else if (packet.head.frameType == 2) {
                        CallbackData callbackData = new CallbackData();
                        callbackData.setStatus((short) 0);
                        callbackData.setFrameType(packet.head.frameType);
                        callbackData.setData(packet.msg.getPacketBody());
                        callbackData.setMsgType(packet.msg.msgType);
                        parseRequestData(packet.msg.msgType, packet.msg.content, callbackData);
                        dataCallback(callbackData);
                    } else {
                        SdkLog.log(TAG + " packet-------------" + packet.callKey());
                        mReceiveDataPack.offer(packet, packet.callKey());
                    }
                }
            }
        }
    }

    /**
     * Leaves position 0 and limit equal to capacity, so the next put starts a new frame at index
     * 0. compact first moves the unread tail to the front, but those bytes are overwritten as new
     * data arrives. Calling this before the first handleData does nothing.
     */
    private void clearPacketBuffer() {
        if (packetBuf != null) {
            packetBuf.limit(packetBuf.capacity());
            packetBuf.compact();
            packetBuf.position(0);
        }
    }


    /**
     * Fills cbData for a frame of type 1. Known message types become domain beans with a matching
     * callback type. Any other type keeps the parsed packet as the result and uses the decimal
     * message number as the callback type; message 1280, for example, gives "1280". It returns the
     * same cbData it was given.
     */
    protected CallbackData parsePostData(short msgType, DataPacket.BasePacket packet, CallbackData cbData) {
        switch (msgType) {
            // Message 1536 maps to RealtimeData under REALTIME_DATA. If the packet is null, this
            // case and 1290 leave cbData without a callback type or result, and handleData still
            // delivers it with status 0.
            case 1536: {
                // 实时数据 1536
            	BM8701DevicePacket.RealtimeDataRsp rsp = (BM8701DevicePacket.RealtimeDataRsp) packet;
            	SdkLog.log(TAG + " realtime " + rsp);
                if(rsp != null) {
                	RealtimeData realtimeData = new RealtimeData();
                	realtimeData.setDeviceId(rsp.deviceId);
                	realtimeData.setDeviceType(rsp.deviceType);
                	realtimeData.setNum(rsp.num);
                    realtimeData.setTimestamp(rsp.timestamp);
                    realtimeData.setHeartRate(rsp.heartRate);
                    realtimeData.setBreathRate(rsp.breathRate);
                    realtimeData.setStatus(rsp.status);
                    realtimeData.setSleepState(rsp.sleepState);
                    realtimeData.setSitupState(rsp.situpState);
                    realtimeData.setBodymoveCount(rsp.bodymoveCount);
                    realtimeData.setOnbedTime(rsp.onbedTime);
                    realtimeData.setWakeTime(rsp.wakeTime);
                    cbData.setCallbackType(CallbackType.REALTIME_DATA);
                    cbData.setResult(realtimeData);
                }
                break;
            }
            case 1290: {
                // 原始数据
                BM8701DevicePacket.RawDataRsp rsp = (BM8701DevicePacket.RawDataRsp) packet;
                if(rsp != null) {
                	RawData rawData = new RawData();
                	rawData.setDeviceId(rsp.deviceId);
                	rawData.setDeviceType(rsp.deviceType);
                	rawData.setNum(rsp.num);
                	rawData.setStartPostion(rsp.startPosition);
                	rawData.setInterval(rsp.interval);
                	rawData.setPressureRawValue(rsp.pressureRawValue);
                	rawData.setData(rsp.rawData);
                	cbData.setCallbackType(CallbackType.RAW_DATA);
                	cbData.setResult(rawData);
                }
                break;
            }
            case 1026: {
                // 校准状态主动上传
            	BM8701DevicePacket.CollectStatusRsp rsp = (BM8701DevicePacket.CollectStatusRsp) packet;
            	CollectStatus bean = new CollectStatus();
            	bean.setDeviceId(rsp.deviceId);
            	bean.setDeviceType(rsp.deviceType);
            	bean.setNum(rsp.num);
            	bean.setStatus(rsp.status);
            	bean.setTimestamp(rsp.timestamp);
            	cbData.setCallbackType(CallbackType.COLLECT_STATUS_POST);
                cbData.setResult(bean);
                break;
            }
            // The three sensor-state messages share one reply layout, so they share parsing and
            // differ only in callback type. 1190 is the pressure sensor init state, 1192 the
            // expand sensor state and 1187 the out-of-bed state, matching the numbers their get
            // methods send.
            case 1187:
            case 1190:
            case 1192: {
            	BM8701DevicePacket.SensorStateRsp rsp = (BM8701DevicePacket.SensorStateRsp) packet;
            	SensorState bean = new SensorState();
            	bean.setDeviceId(rsp.deviceId);
            	bean.setDeviceType(rsp.deviceType);
            	bean.setNum(rsp.num);
            	bean.setState(rsp.state);
            	if(msgType == 1190) {
            		cbData.setCallbackType(CallbackType.PRESSURE_SENSOR_INIT_STATE_POST);
            	} else if(msgType == 1192) {
            		cbData.setCallbackType(CallbackType.EXPAND_SENSOR_STATE_POST);
            	} else if(msgType == 1187) {
            		cbData.setCallbackType(CallbackType.OUT_OF_BED_SENSOR_STATE_POST);
            	}
            	cbData.setResult(bean);
                break;
            }
            // Same ten-field copy as sleepStateGet, tagged SLEEP_STATE_POST for incoming frames.
            case 4356: {
            	BM8701DevicePacket.SleepStateRsp rsp = (BM8701DevicePacket.SleepStateRsp) packet;
            	SleepState bean = new SleepState();
            	bean.setDeviceId(rsp.deviceId);
            	bean.setDeviceType(rsp.deviceType);
            	bean.setNum(rsp.num);

            	bean.setAsleepFlag(rsp.asleepFlag);
            	bean.setAsleepTime(rsp.asleepTime);
            	bean.setWakeupFlag(rsp.wakeupFlag);
            	bean.setWakeupTime(rsp.wakeupTime);
            	bean.setOutOfBedFlag(rsp.outOfBedFlag);
            	bean.setOutOfBedTime(rsp.outOfBedTime);
            	bean.setSleepState(rsp.sleepState);
            	bean.setSleepStateTime(rsp.sleepStateTime);
            	bean.setSitupFlag(rsp.situpFlag);
            	bean.setSitupTime(rsp.situpTime);

            	cbData.setCallbackType(CallbackType.SLEEP_STATE_POST);
                cbData.setResult(bean);
                break;
            }
            default:
                cbData.setCallbackType(String.valueOf(msgType));
                cbData.setResult(packet);
                break;
        }
        return cbData;
    }

    /**
     * Handles frames of type 2. Only message 4359 is mapped, to HistoryData under
     * HISTORY_DATA_POST; every other message falls to the same default as parsePostData. A null
     * history packet leaves cbData untouched.
     */
    protected CallbackData parseRequestData(short msgType, DataPacket.BasePacket packet, CallbackData cbData) {
        switch (msgType) {
            case 4359: {
            	// 历史数据
            	BM8701DevicePacket.HistoryDataRsp rsp = (BM8701DevicePacket.HistoryDataRsp) packet;
            	SdkLog.log(TAG + " history " + rsp);
            	if(rsp != null) {
            		HistoryData historyData = new HistoryData();
            		historyData.setDeviceId(rsp.deviceId);
            		historyData.setDeviceType(rsp.deviceType);
            		historyData.setNum(rsp.num);
            		historyData.setUserId(rsp.userId);
            		historyData.setAlgorithmVersion(rsp.algorithmVersion);
            		historyData.setTimestamp(rsp.timestamp);
            		historyData.setInterval(rsp.interval);
            		historyData.setRecordCount(rsp.recordCount);
            		historyData.setStopWay(rsp.stopWay);
            		historyData.setOffset(rsp.offset);
            		historyData.setData(rsp.data);
                    cbData.setCallbackType(CallbackType.HISTORY_DATA_POST);
                    cbData.setResult(historyData);
            	}
                break;
            }
            default:
                cbData.setCallbackType(String.valueOf(msgType));
                cbData.setResult(packet);
                break;
        }
        return cbData;
    }

    public DataPacket buildDataPacket(byte frameType, short msgType, DataPacket.BasePacket basePack) {
        // Frames built here are not split: frameNum is 0, and frameSeq comes from
        // DataPacket.BasePacketHead.getFrameSeq().
        short frameNum = 0; // 默认为0，不拆包
        short frameSeq = DataPacket.BasePacketHead.getFrameSeq();
        return buildDataPacket(frameType, frameNum, msgType, frameSeq, basePack);
    }

    /**
     * Wraps basePack in a BM8701 PacketBody with msgType, then fill writes the frame type, frame
     * count and sequence into the header. Callers that split a payload pass their own frameNum and
     * frameSeq.
     */
    public DataPacket buildDataPacket(byte frameType, short frameNum, short msgType, short frameSeq, DataPacket.BasePacket basePack) {
        BM8701DevicePacket pack = new BM8701DevicePacket(this);
        pack.msg = new BM8701DevicePacket.PacketBody(this, msgType, basePack);
        pack.fill(frameType, frameNum, frameSeq);
        return pack;
    }

    protected CallbackData sendNotice(DataPacket.NoticePacket packet, int timeout) {
        // Notices sent through this overload always use frame type 1 and message 256 (0x0100),
        // whatever the packet holds.
        return sendDevice((byte) 1, (short) 256, packet, timeout);
    }

    @Override
    protected void callbackState(CONNECTION_STATE state) {
        super.callbackState(state);
    }

    public void deviceOper(final byte frameType, final short msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
        // Runs the blocking deviceOper on sTheadExecutor and hands the result to callback, with
        // getMaster() as the source. A null callback just drops the result. There is no
        // checkBluetoothState call here; the checks happen in the blocking form.
        sTheadExecutor.execute(new Runnable() {
            public void run() {
                CallbackData data = deviceOper(frameType, msgType, payload, timeout);
                if (callback != null) {
                    callback.onResultCallback(getMaster(), data);
                }
            }
        });
    }

    /**
     * Sends an arbitrary payload, wrapped in CommonReq, with the caller's frame type and message
     * type. Bluetooth off gives status -4 and no connection gives -1; these are checked in that
     * order, before anything is sent. Otherwise only the status and raw data are copied from
     * sendDevice's reply, so any parsed result is not returned. The callback type is always
     * device_oper.
     */
    public CallbackData deviceOper(byte frameType, short msgType, byte[] payload, final int timeout) {
        CallbackData cd = new CallbackData();
        cd.setCallbackType("device_oper");
        cd.setMsgType(msgType);
        if (!isBluetoothOpen()) {
            cd.setStatus((short) -4);
            return cd;
        }
        if (!isConnected()) {
            cd.setStatus((short) -1);
            return cd;
        }

        BM8701DevicePacket.CommonReq packet = new BM8701DevicePacket.CommonReq(payload);
        SdkLog.log(TAG + " deviceOper frameType:" + frameType + ",msgType:" + msgType + ",packet:" + packet + ",timeout:" + timeout);
        CallbackData data = sendDevice(frameType, msgType, packet, timeout);
        cd.setStatus(data.getStatus());
        cd.setData(data.getData());
        return cd;
    }

    public byte[] getHeartbeatData() {
        return null;
    }

    /**
     * String tags put on CallbackData so listeners can tell results apart. GET and SET tags mark
     * replies to the query and setter methods above. POST tags, plus REALTIME_DATA and RAW_DATA,
     * are set while parsing incoming frames in parsePostData and parseRequestData. sync_time,
     * device_info_get, reboot, device_oper and the firmware tags are written as literals in their
     * methods instead.
     */
    public interface CallbackType extends DeviceManager.BaseCallbackType {

        String HB_EXCEPTION_SET = "hb_exception_set";
        String HB_EXCEPTION_GET = "hb_exception_get";
        String SLEEP_CONFIG_SET = "sleep_config_set";
        String SLEEP_CONFIG_GET = "sleep_config_get";
        String DATA_UPLOAD_CONFIG_SET = "data_upload_set";
        String DATA_UPLOAD_CONFIG_GET = "data_upload_get";

        String COLLECT_STATUS_GET = "collect_status_get";
        String COLLECT_STATUS_POST = "collect_status_post";

        String EXPAND_SENSOR_CONFIG_SET = "expand_sensor_config_set";
        String EXPAND_SENSOR_CONFIG_GET = "expand_sensor_config_get";
        String BLE_WIFI_MODE_SET = "ble_wifi_mode_set";
        String BLE_WIFI_MODE_GET = "ble_wifi_mode_get";

        String EXPAND_SENSOR_STATE_GET = "expand_sensor_state_get";
        String EXPAND_SENSOR_STATE_POST = "expand_sensor_state_post";
        String OUT_OF_BED_SENSOR_STATE_GET = "out_of_bed_sensor_state_get";
        String OUT_OF_BED_SENSOR_STATE_POST = "out_of_bed_sensor_state_post";
        String PRESSURE_SENSOR_INIT_STATE_GET = "pressure_sensor_init_state_get";
        String PRESSURE_SENSOR_INIT_STATE_POST = "pressure_sensor_init_state_post";

        String REALTIME_DATA_INTERVAL_SET = "realtime_data_interval_set";
        String REALTIME_DATA_INTERVAL_GET = "realtime_data_interval_get";
        String SLEEP_STATE_GET = "sleep_state_get";
        String SLEEP_STATE_POST = "sleep_state_post";
        String REALTIME_DATA_START = "realtime_data_start";
        String REALTIME_DATA_STOP = "realtime_data_stop";
        String REALTIME_DATA = "realtime_data";
        String RAW_DATA_START = "raw_data_start";
        String RAW_DATA_STOP = "raw_data_stop";
        String RAW_DATA = "raw_data";
        String HISTORY_DATA_GET = "history_data_get";
        String HISTORY_DATA_POST = "history_data_post";

    }

}
