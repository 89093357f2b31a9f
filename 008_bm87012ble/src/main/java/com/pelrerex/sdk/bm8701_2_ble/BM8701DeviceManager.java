/*
 * Drives a BM8701 device over Bluetooth. Most public commands check the Bluetooth state and then
 * run on sTheadExecutor: they wrap their arguments in a BM8701DevicePacket body, exchange it with
 * requestDevice, postDevice or sendNotice, and copy the reply into a domain object. The resulting
 * CallbackData goes to dataCallback, tagged with a CallbackType string. Several commands also have
 * a ...Syn or ...Sync form that does the same exchange on the calling thread and returns the
 * result; the asynchronous form just runs that on the executor. Incoming bytes arrive through
 * handleData, which assembles them in packetBuf until a divider ends a frame, checks the frame's
 * CRC32 and dispatches it by frame type to parsePostData, to parseRequestData or to the
 * mReceiveDataPack queue.
 */
package com.pelrerex.sdk.bm8701_2_ble;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.bm8701_2_ble.domain.CollectStatus;
import com.pelrerex.sdk.bm8701_2_ble.domain.DataUploadConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.DeviceInfo;
import com.pelrerex.sdk.bm8701_2_ble.domain.HBExceptionConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistoryData;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistorySummaryData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RawData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeDataInterval;
import com.pelrerex.sdk.bm8701_2_ble.domain.SensorState;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepState;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * getMaster returns this instance, so results passed to an IResultCallback name this manager as
 * their source. The status codes set in this class itself are 0 for success, -2 when the product
 * info request yields nothing, and -3 when a ...Syn or ...Sync helper reports failure. deviceOper
 * adds -4 when Bluetooth is off and -1 when no device is connected. Other statuses come unchanged
 * from the base class's send methods.
 */
public class BM8701DeviceManager extends BleManager {

    /**
     * Kept only on the phone side: the device never supplies it. getDeviceInfo copies it into
     * DeviceInfo next to the id and firmware version read from the device, so it is null there
     * until setDeviceName has been called.
     */
    private String deviceName;

    /**
     * Reassembly buffer used only by handleData. It is allocated with 3 KiB on first use and holds
     * the bytes of the frame being received until a divider ends it. clearPacketBuffer resets it
     * after each frame, after a CRC mismatch, and when it fills up without finding a divider.
     */
    private ByteBuffer packetBuf;

    public BM8701DeviceManager(Context context) {
        super(context);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public BleManager getMaster() {
        return this;
    }

    /**
     * 同步系统时间
     *
     * @param timestamp    系统时间
     * @param timezone     时区
     * @param season       夏令时/冬令时标记
     * @param seasonOffset 夏令时偏移值
     */
    public void syncTime(final int timestamp, final int timezone, final byte season, final int seasonOffset) {
        // When the check fails the method returns at once and queues no work; any report of that
        // failure is left to checkBluetoothState, which is given the same callback type the
        // success path uses.
        if (!checkBluetoothState("sync_time")) {
            return;
        }

        // postDevice hands back a CallbackData when it returns, so the exchange runs on the shared
        // executor rather than on the caller's thread.
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.SyncTimePacket packet = new BM8701DevicePacket.SyncTimePacket(timestamp, timezone, season,
                        seasonOffset);
                // Message 513 goes out through postDevice, unlike the configuration commands
                // below, which use requestDevice. Its CallbackData is delivered unchanged apart
                // from the callback type, so the caller gets status and payload exactly as the
                // base class produced them.
                CallbackData cbdata = postDevice((short) 513, packet);
                cbdata.setCallbackType("sync_time");
                dataCallback(cbdata);
            }
        });
    }

    public void getDeviceInfo() {
        if (!checkBluetoothState("device_info_get")) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // getProductInfo waits up to 3000 for message 514 and returns null on any failure.
                // Only that null and non-null distinction survives here: a failed exchange always
                // becomes status -2, whatever the underlying status was.
                BM8701DevicePacket.ProductInfoRsp rsp = getProductInfo(3000);
                CallbackData<DeviceInfo> cd = new CallbackData<DeviceInfo>();
                cd.setCallbackType("device_info_get");
                // Status is set before the isSuccess check so that isSuccess reflects the outcome
                // of the product info request; with -2 the result stays unset and only the failure
                // reaches the callback.
                cd.setStatus(rsp == null ? (short) -2 : (short) 0);
                if (cd.isSuccess()) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceId(rsp.deviceId);
                    deviceInfo.setFirmwareVersion(rsp.curFirmwareVer);
                    deviceInfo.setDeviceName(getDeviceName());
                    cd.setResult(deviceInfo);
                }
                dataCallback(cd);
            }
        });
    }


    /**
     * 设置异常阈值
     *
     * @param deviceId
     * @param deviceType
     * @param num
     * @param minHeartRate       监测最小心率
     * @param maxHeartRate       监测最大心率
     * @param minBreathRate      监测最小呼吸率
     * @param maxBreathRate      监测最大呼吸率
     */
    public void hBExceptionSet(final String deviceId, final short deviceType, final byte num, final byte minHeartRate, final byte maxHeartRate, final byte minBreathRate, final byte maxBreathRate) {
        if (!checkBluetoothState(CallbackType.HB_EXCEPTION_SET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.HBExceptionPacket packet = new BM8701DevicePacket.HBExceptionPacket(deviceId, deviceType,
                        num, minHeartRate, maxHeartRate, minBreathRate, maxBreathRate);
                // Message 944 carries the thresholds. The CallbackData from requestDevice is
                // passed on as it is, so a successful set reports the device's reply in the result
                // rather than a HBExceptionConfig.
                CallbackData cbdata = requestDevice((short) 944, packet);
                cbdata.setCallbackType(CallbackType.HB_EXCEPTION_SET);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 获取心率呼吸异常阈值
     */
    public void hBExceptionGet() {
        if (!checkBluetoothState(CallbackType.HB_EXCEPTION_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The get for message 945 sends no body. On success the reply is expected to have
                // been parsed into the same HBExceptionPacket class the set uses, and the cast
                // below depends on that; its fields are then copied one by one into
                // HBExceptionConfig.
                CallbackData cbdata = requestDevice((short) 945);
                cbdata.setCallbackType(CallbackType.HB_EXCEPTION_GET);
                if (cbdata.isSuccess()) {
                    BM8701DevicePacket.HBExceptionPacket packet = (BM8701DevicePacket.HBExceptionPacket) cbdata.getResult();
                    HBExceptionConfig result = new HBExceptionConfig();
                    result.setDeviceId(packet.deviceId);
                    result.setDeviceType(packet.deviceType);
                    result.setNum(packet.num);
                    result.setMinHeartRate(packet.minHeartRate);
                    result.setMaxHeartRate(packet.maxHeartRate);
                    result.setMinBreathRate(packet.minBreathRate);
                    result.setMaxBreathRate(packet.maxBreathRate);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 设置用户睡眠数据相关配置
     *
     * @param deviceId
     * @param deviceType
     * @param num
     * @param weight     用户体重
     * @param height     用户身高
     * @param mattressThickness     床垫厚度
     * @param mattressMaterial      床垫材料
     */
    public void sleepConfigSet(final String deviceId, final short deviceType, final byte num, final byte weight, final byte height, final byte mattressThickness, final byte mattressMaterial) {
        if (!checkBluetoothState(CallbackType.SLEEP_CONFIG_SET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.SleepConfigPacket packet = new BM8701DevicePacket.SleepConfigPacket(deviceId, deviceType,
                        num, weight, height, mattressThickness, mattressMaterial);
                // Message 946 is the write of the sleep configuration, and 947 below reads it
                // back. As with the threshold pair, the set reports the raw reply, while the get
                // maps the reply into a domain object.
                CallbackData cbdata = requestDevice((short) 946, packet);
                cbdata.setCallbackType(CallbackType.SLEEP_CONFIG_SET);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 获取用户睡眠数据相关配置
     */
    public void sleepConfigGet() {
        if (!checkBluetoothState(CallbackType.SLEEP_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // On success the reply is cast to SleepConfigPacket, the same class used to send
                // the configuration, and weight, height and the mattress fields are copied across
                // unchanged.
                CallbackData cbdata = requestDevice((short) 947);
                cbdata.setCallbackType(CallbackType.SLEEP_CONFIG_GET);
                if (cbdata.isSuccess()) {
                    BM8701DevicePacket.SleepConfigPacket packet = (BM8701DevicePacket.SleepConfigPacket) cbdata.getResult();
                    SleepConfig result = new SleepConfig();
                    result.setDeviceId(packet.deviceId);
                    result.setDeviceType(packet.deviceType);
                    result.setNum(packet.num);
                    result.setWeight(packet.weight);
                    result.setHeight(packet.height);
                    result.setMattressThickness(packet.mattressThickness);
                    result.setMattressMaterial(packet.mattressMaterial);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 设置数据上传相关配置
     * @param deviceId
     * @param deviceType
     * @param hour 数据上传时间
     */
    public void dataUploadConfigSet(final String deviceId, final short deviceType, final byte hour) {
        if (!checkBluetoothState(CallbackType.DATA_UPLOAD_CONFIG_SET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.DataUploadPacket packet = new BM8701DevicePacket.DataUploadPacket(deviceId, deviceType, hour);
                // Message 948 stores the upload hour; the hour byte is passed to DataUploadPacket
                // without any range check here.
                CallbackData cbdata = requestDevice((short) 948, packet);
                cbdata.setCallbackType(CallbackType.DATA_UPLOAD_CONFIG_SET);
                dataCallback(cbdata);
            }
        });

    }

    /**
     * 获取数据上传相关配置
     */
    public void dataUploadConfigGet() {
        if (!checkBluetoothState(CallbackType.DATA_UPLOAD_CONFIG_GET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Message 949 reads the upload settings back; only deviceId, deviceType and hour
                // are copied into DataUploadConfig.
                CallbackData cbdata = requestDevice((short) 949);
                cbdata.setCallbackType(CallbackType.DATA_UPLOAD_CONFIG_GET);
                if (cbdata.isSuccess()) {
                    BM8701DevicePacket.DataUploadPacket packet = (BM8701DevicePacket.DataUploadPacket) cbdata.getResult();
                    DataUploadConfig result = new DataUploadConfig();
                    result.setDeviceId(packet.deviceId);
                    result.setDeviceType(packet.deviceType);
                    result.setHour(packet.hour);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });

    }

    /**
     * 查询设备数据采集状态
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void collectStatusGet(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.COLLECT_STATUS_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Message 1026 is used both for this query and for status frames the device pushes
                // by itself. The pushed kind is mapped the same way in parsePostData but tagged
                // COLLECT_STATUS_POST, so listeners can tell the two apart.
                CallbackData cbdata = requestDevice((short) 1026, packet);
                cbdata.setCallbackType(CallbackType.COLLECT_STATUS_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.CollectStatusRsp rsp = (BM8701DevicePacket.CollectStatusRsp) cbdata.getResult();
                    CollectStatus result = new CollectStatus();
                    result.setDeviceId(rsp.deviceId);
                    result.setDeviceType(rsp.deviceType);
                    result.setNum(rsp.num);
                    result.setStatus(rsp.status);
                    result.setTimestamp(rsp.timestamp);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });

    }

    /**
     * 设置扩充板传感器配置
     * @param exist
     */
    public void expandSensorConfigSet(final byte exist) {
        if (!checkBluetoothState(CallbackType.EXPAND_SENSOR_CONFIG_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The single byte exist is the whole body of message 962; the reply is forwarded
                // without mapping.
                BM8701DevicePacket.ExpandSensorConfigPacket packet = new BM8701DevicePacket.ExpandSensorConfigPacket(exist);
                CallbackData cbdata = requestDevice((short) 962, packet);
                cbdata.setCallbackType(CallbackType.EXPAND_SENSOR_CONFIG_SET);
                dataCallback(cbdata);
            }
        });

    }

    /**
     * 获取扩充板传感器配置
     */
    public void expandSensorConfigGet() {
        if (!checkBluetoothState(CallbackType.EXPAND_SENSOR_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cbdata = requestDevice((short) 963);
                cbdata.setCallbackType(CallbackType.EXPAND_SENSOR_CONFIG_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.ExpandSensorConfigPacket rsp = (BM8701DevicePacket.ExpandSensorConfigPacket) cbdata.getResult();
                    // Unlike the other gets, the result is replaced with the bare exist byte from
                    // the reply and not with a domain object, so listeners receive a Byte.
                    cbdata.setResult(rsp.exist);
                }
                dataCallback(cbdata);
            }
        });

    }

    /**
     * 设置BLE和WiFi工作模式
     * @param mode 工作模式
     */
    public void bleWiFiModeSet(final byte mode) {
        if (!checkBluetoothState(CallbackType.BLE_WIFI_MODE_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Message 966 sets the mode and 967 below reads it; the mode byte is sent as
                // given.
                BM8701DevicePacket.BleWiFiModePacket packet = new BM8701DevicePacket.BleWiFiModePacket(mode);
                CallbackData cbdata = requestDevice((short) 966, packet);
                cbdata.setCallbackType(CallbackType.BLE_WIFI_MODE_SET);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 获取BLE和WiFi工作模式
     */
    public void bleWiFiModeGet() {
        if (!checkBluetoothState(CallbackType.BLE_WIFI_MODE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cbdata = requestDevice((short) 967);
                cbdata.setCallbackType(CallbackType.BLE_WIFI_MODE_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.BleWiFiModePacket rsp = (BM8701DevicePacket.BleWiFiModePacket) cbdata.getResult();
                    // As with the sensor config, the result becomes the bare mode byte taken from
                    // the reply.
                    cbdata.setResult(rsp.mode);
                }
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 查询离床传感器状态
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
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Message 1187 shares SensorStateRsp with 1190 and 1192: the three queries below
                // differ only in message number and callback type. Their pushed forms are handled
                // together in parsePostData.
                CallbackData cbdata = requestDevice((short) 1187, packet);
                cbdata.setCallbackType(CallbackType.OUT_OF_BED_SENSOR_STATE_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.SensorStateRsp rsp = (BM8701DevicePacket.SensorStateRsp) cbdata.getResult();
                    SensorState result = new SensorState();
                    result.setDeviceId(rsp.deviceId);
                    result.setDeviceType(rsp.deviceType);
                    result.setNum(rsp.num);
                    result.setState(rsp.state);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }


    /**
     * 查询压力传感器初始化状态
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
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Message 1190 returns the pressure sensor's initialisation state in the same
                // SensorStateRsp layout as the bed sensor query above.
                CallbackData cbdata = requestDevice((short) 1190, packet);
                cbdata.setCallbackType(CallbackType.PRESSURE_SENSOR_INIT_STATE_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.SensorStateRsp rsp = (BM8701DevicePacket.SensorStateRsp) cbdata.getResult();
                    SensorState result = new SensorState();
                    result.setDeviceId(rsp.deviceId);
                    result.setDeviceType(rsp.deviceType);
                    result.setNum(rsp.num);
                    result.setState(rsp.state);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 扩充板传感器状态查询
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
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Message 1192 is the expansion board counterpart; only the message number and
                // callback type differ from the two queries above.
                CallbackData cbdata = requestDevice((short) 1192, packet);
                cbdata.setCallbackType(CallbackType.EXPAND_SENSOR_STATE_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.SensorStateRsp rsp = (BM8701DevicePacket.SensorStateRsp) cbdata.getResult();
                    SensorState result = new SensorState();
                    result.setDeviceId(rsp.deviceId);
                    result.setDeviceType(rsp.deviceType);
                    result.setNum(rsp.num);
                    result.setState(rsp.state);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 设置实时数据间隔
     * @param num
     * @param interval
     */
    public void realtimeDataIntervalSet(final byte num, final byte interval) {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_INTERVAL_SET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.RealtimeDataIntervalPacket packet = new BM8701DevicePacket.RealtimeDataIntervalPacket(num, interval);
                // The set uses message 4114, while the get below uses 4113; the numbers are not a
                // set-then-get pair in ascending order like the 94x messages.
                CallbackData cbdata = requestDevice((short) 4114, packet);
                cbdata.setCallbackType(CallbackType.REALTIME_DATA_INTERVAL_SET);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 获取实时数据间隔
     */
    public void realtimeDataIntervalGet() {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_INTERVAL_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // On success only num and interval are copied; the reply carries no device id or
                // type here.
                CallbackData cbdata = requestDevice((short) 4113);
                cbdata.setCallbackType(CallbackType.REALTIME_DATA_INTERVAL_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.RealtimeDataIntervalPacket packet = (BM8701DevicePacket.RealtimeDataIntervalPacket) cbdata.getResult();
                    RealtimeDataInterval result = new RealtimeDataInterval();
                    result.setNum(packet.num);
                    result.setInterval(packet.interval);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 查询睡眠状态
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void sleepStateGet(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.SLEEP_STATE_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Message 4356 is also pushed by the device unprompted. The eleven fields copied
                // below match those mapped in parsePostData, where the callback is tagged
                // SLEEP_STATE_POST instead.
                CallbackData cbdata = requestDevice((short) 4356, packet);
                cbdata.setCallbackType(CallbackType.SLEEP_STATE_GET);
                if(cbdata.isSuccess()) {
                    BM8701DevicePacket.SleepStateRsp rsp = (BM8701DevicePacket.SleepStateRsp) cbdata.getResult();
                    SleepState result = new SleepState();
                    result.setDeviceId(rsp.deviceId);
                    result.setDeviceType(rsp.deviceType);
                    result.setNum(rsp.num);
                    result.setAsleepFlag(rsp.asleepFlag);
                    result.setAsleepTime(rsp.asleepTime);
                    result.setWakeupFlag(rsp.wakeupFlag);
                    result.setWakeupTime(rsp.wakeupTime);
                    result.setOutOfBedFlag(rsp.outOfBedFlag);
                    result.setOutOfBedTime(rsp.outOfBedTime);
                    result.setSleepState(rsp.sleepState);
                    result.setSleepStateTime(rsp.sleepStateTime);
                    result.setSitupFlag(rsp.situpFlag);
                    result.setSitupTime(rsp.situpTime);
                    cbdata.setResult(result);
                }
                dataCallback(cbdata);
            }
        });
    }

    public void realtimeDataStart(final String deviceId, final short deviceType, final byte num) {
        // The check runs twice, here with a callback type and again without one inside
        // realtimeDataStartSyn, because the state may change before the executor runs the task.
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_START)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean res = realtimeDataStartSyn(deviceId, deviceType, num);
                CallbackData cbdata = new CallbackData();
                cbdata.setCallbackType(CallbackType.REALTIME_DATA_START);
                // The boolean from the sync helper keeps only success or failure, so every
                // failure, including a lost connection, is reported as -3 and the base class's
                // status is dropped.
                cbdata.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * Synchronous form for callers already off the main thread. It returns false without sending
     * anything when checkBluetoothState fails, and otherwise returns whether notice 7 succeeded.
     * Realtime samples then arrive as pushed message 1536 frames through handleData and
     * parsePostData.
     */
    public boolean realtimeDataStartSyn(final String deviceId, final short deviceType, final byte num) {
            if (checkBluetoothState()) {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData cbdata = sendNotice((short) 7, packet);
                return cbdata.isSuccess();
            }
        return false;
    }

    /**
     * Mirror of realtimeDataStart using notice 8; the same -3 mapping applies to any failure.
     */
    public void realtimeDataStop(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.REALTIME_DATA_STOP)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean res = realtimeDataStopSyn(deviceId, deviceType, num);
                CallbackData cbdata = new CallbackData();
                cbdata.setCallbackType(CallbackType.REALTIME_DATA_STOP);
                cbdata.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * Returns false without sending when the Bluetooth check fails, and otherwise returns whether
     * notice 8 succeeded.
     */
    public boolean realtimeDataStopSyn(final String deviceId, final short deviceType, final byte num) {
            if (checkBluetoothState()) {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                CallbackData cbdata = sendNotice((short) 8, packet);
                return cbdata.isSuccess();
            }
        return false;
    }

    /**
     * 开始采集原始数据
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void rawDataStart(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.RAW_DATA_START)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Notice 15 only starts the stream. The samples come back later as pushed message
                // 1290 frames, which parsePostData maps to RAW_DATA callbacks.
                CallbackData cbdata = sendNotice((short) 15, packet);
                cbdata.setCallbackType(CallbackType.RAW_DATA_START);
                dataCallback(cbdata);

            }
        });
    }

    /**
     * 停止采集原始数据
     * @param deviceId
     * @param deviceType
     * @param num
     */
    public void rawDataStop(final String deviceId, final short deviceType, final byte num) {
        if (!checkBluetoothState(CallbackType.RAW_DATA_STOP)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, num);
                // Notice 16 stops the stream; the notice's CallbackData is delivered as it is with
                // only the callback type set.
                CallbackData cbdata = sendNotice((short) 16, packet);
                cbdata.setCallbackType(CallbackType.RAW_DATA_STOP);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * Convenience overload that builds the summary and reports asynchronously through the overload
     * below.
     */
    public void sendUpdateSummary(final short deviceType, final byte type, final int length, final int desCrc32, final int binCrc32, final short version,
                                     final int timeout) {
        // The UpdateSummary constructor takes its fields in a different order from this method's
        // parameters (length and both CRCs first, then deviceType, type and version), so
        // parameters must be re-matched by position when either signature changes.
        BM8701DevicePacket.UpdateSummary summary = new BM8701DevicePacket.UpdateSummary(length, desCrc32, binCrc32, deviceType, type, version);
        sendUpdateSummary(summary, timeout);
    }

    public void sendUpdateSummary(final DataPacket.BaseUpdateSummary summary, final int timeout) {
        if (!checkBluetoothState("firmware_upgrade_summary")) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Retries happen inside sendUpdateSummarySync; the callback is sent only once,
                // after all attempts, with 0 or -3.
                boolean res = sendUpdateSummarySync(summary, timeout);
                CallbackData cd = new CallbackData();
                cd.setCallbackType("firmware_upgrade_summary");
                cd.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(cd);
            }
        });
    }

    /**
     * Sends message 1286 up to six times, waiting 300 ms after each failed attempt, and returns
     * true on the first success. For example, with a timeout of 1000 and no answer at all, it
     * blocks for up to about 6 × 1000 + 6 × 300 = 7800 ms before returning false. If the Bluetooth
     * check fails it returns false immediately.
     */
    public boolean sendUpdateSummarySync(final DataPacket.BaseUpdateSummary summary, final int timeout) {
        if (checkBluetoothState()) {
            for (int i = 0; i < 6; i++) {
                CallbackData data = requestDevice((short) 1286, summary, timeout);
                BM8701DevicePacket.UpgradeRsp resp = (BM8701DevicePacket.UpgradeRsp) data.getResult();
                if (data.isSuccess()) {
                    return true;
                }
                SystemClock.sleep(100 * 3);
            }
        }
        return false;
    }

    public void sendUpdateDetail(final DataPacket.UpdateDetail detail, final int timeout) {
        if (!checkBluetoothState("firmware_upgrade_detail")) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The detail's own retry loop runs first; a single callback reports 0 if any
                // attempt succeeded and -3 otherwise.
                boolean res = sendUpdateDetailSync(detail, timeout);
                CallbackData cd = new CallbackData();
                cd.setCallbackType("firmware_upgrade_detail");
                cd.setStatus(res ? (short) 0 : (short) -3);
                dataCallback(cd);
            }
        });
    }

    /**
     * Same retry pattern as the summary, but for message 1287 and with a 100 ms pause. Six silent
     * attempts cost up to 6 × timeout + 600 ms. Each attempt is logged with its index, starting at
     * 0, so the log shows how many tries a chunk needed.
     */
    public boolean sendUpdateDetailSync(final DataPacket.UpdateDetail detail, final int timeout) {
        if (checkBluetoothState()) {
            for (int i = 0; i < 6; i++) {
                CallbackData data = requestDevice((short) 1287, detail, timeout);
                SdkLog.log(TAG + " sendUpdateDetail i:" + i + ",data:" + data);
                if (data.isSuccess()) {
                    return true;
                }
                SystemClock.sleep(100);
            }
        }
        return false;
    }

    public void getDeviceVersion(int timeout) {
    }

    /**
     * Requests message 514 with the given timeout and returns the parsed ProductInfoRsp, or null
     * whenever the exchange does not succeed; getDeviceInfo relies on that null to set status -2.
     */
    private BM8701DevicePacket.ProductInfoRsp getProductInfo(int timeout) {
        BM8701DevicePacket.ProductInfoRsp info = null;
        CallbackData data = requestDevice((short) 514, timeout);
        if (data.isSuccess()) {
            info = (BM8701DevicePacket.ProductInfoRsp) data.getResult();
        }
        return info;
    }

    /**
     * 重启设备
     *
     * @param deviceId
     * @param deviceType
     */
    public void reboot(final String deviceId, final short deviceType) {
        // Rebooting takes only an id and type; the packet's num is fixed at 0xff, and notice 68 is
        // sent without waiting for a mapped reply.
        if (!checkBluetoothState("reboot")) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BM8701DevicePacket.DevicePacket packet = new BM8701DevicePacket.DevicePacket(deviceId, deviceType, (byte) 0xff);
                CallbackData cbdata = sendNotice((short) 68, packet);
                cbdata.setCallbackType("reboot");
                dataCallback(cbdata);
            }
        });
    }

    /**
     * 查询历史数据概要
     * @param deviceId
     * @param deviceType
     * @param num
     * @param startTime
     * @param endTime
     * @param order
     */
    public void queryHistoryData(final String deviceId, final short deviceType, final byte num, final int startTime, final int endTime, final byte order) {
        if (!checkBluetoothState(CallbackType.HISTORY_DATA_QUERY)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The sync method sets the callback type itself, including on the early
                // Bluetooth-failure path, so this wrapper only forwards what it returns.
                CallbackData cbdata = queryHistoryDataSync(deviceId, deviceType, num, startTime, endTime, order);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * Returns a CallbackData in every case. When checkBluetoothState4Callback yields a non-null
     * object, the link is unusable and that object is returned unchanged. Otherwise it sends
     * message 4360 with the time range and order and maps the reply into HistorySummaryData. Each
     * HistorySummary describes one stored record set that downloadHistoryDataSync can then fetch
     * by its start time.
     */
    public CallbackData queryHistoryDataSync(final String deviceId, final short deviceType, final byte num, final int startTime, final int endTime, final byte order) {
        CallbackData cbdata = checkBluetoothState4Callback(CallbackType.HISTORY_DATA_QUERY);
        if(cbdata != null) {
            return cbdata;
        }
        BM8701DevicePacket.HistoryDataQueryReq packet = new BM8701DevicePacket.HistoryDataQueryReq(deviceId, deviceType, num, startTime, endTime, order);
        cbdata = requestDevice((short) 4360, packet);
        cbdata.setCallbackType(CallbackType.HISTORY_DATA_QUERY);
        if (cbdata.isSuccess()) {
            BM8701DevicePacket.HistoryDataQueryRsp rsp = (BM8701DevicePacket.HistoryDataQueryRsp) cbdata.getResult();
            HistorySummaryData result = new HistorySummaryData();
            result.setDeviceId(rsp.deviceId);
            result.setDeviceType(rsp.deviceType);
            result.setNum(rsp.num);
            result.setUserId(rsp.userId);
            // The list is created before the size check, so a reply with no summaries still yields
            // an empty, non-null list in the result.
            List<HistorySummaryData.HistorySummary> list = new ArrayList<>();
            if (rsp.list.size() > 0) {
                HistorySummaryData.HistorySummary unit;
                for (BM8701DevicePacket.HistorySummary s : rsp.list) {
                    unit = new HistorySummaryData.HistorySummary();
                    unit.setAlgorithmVersion(s.algorithmVersion);
                    unit.setTimestamp(s.timestamp);
                    unit.setInterval(s.interval);
                    unit.setRecordCount(s.recordCount);
                    unit.setStopWay(s.stopWay);
                    list.add(unit);
                }
            }
            result.setList(list);
            cbdata.setResult(result);
        }
        return cbdata;
    }

    /**
     * 下载历史数据
     * @param deviceId
     * @param deviceType
     * @param num
     * @param startTime
     * @param offset
     * @param count
     */
    public void downloadHistoryData(final String deviceId, final short deviceType, final byte num, final int startTime, final int offset, final short count) {
        if (!checkBluetoothState(CallbackType.HISTORY_DATA_DOWNLOAD)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // As with the query, the sync method fully prepares the CallbackData, including
                // the callback type.
                CallbackData cbdata = downloadHistoryDataSync(deviceId, deviceType, num, startTime, offset, count);
                dataCallback(cbdata);
            }
        });
    }

    /**
     * Fetches one block of a record set with message 4361: startTime selects the set, and offset
     * and count select the records within it. The returned offset is copied into HistoryData, so a
     * caller can step through a set by sending the next offset on each call. The same HistoryData
     * mapping is used for pushed message 4359 in parseRequestData.
     */
    public CallbackData downloadHistoryDataSync(final String deviceId, final short deviceType, final byte num, final int startTime, final int offset, final short count) {
        CallbackData cbdata = checkBluetoothState4Callback(CallbackType.HISTORY_DATA_DOWNLOAD);
        if(cbdata != null) {
            return cbdata;
        }
        BM8701DevicePacket.HistoryDataDownloadReq packet = new BM8701DevicePacket.HistoryDataDownloadReq(deviceId, deviceType, num, startTime, offset, count);
        cbdata = requestDevice((short) 4361, packet);
        cbdata.setCallbackType(CallbackType.HISTORY_DATA_DOWNLOAD);
        if (cbdata.isSuccess()) {
            BM8701DevicePacket.HistoryDataRsp rsp = (BM8701DevicePacket.HistoryDataRsp) cbdata.getResult();
            HistoryData result = new HistoryData();
            result.setDeviceId(rsp.deviceId);
            result.setDeviceType(rsp.deviceType);
            result.setNum(rsp.num);
            result.setUserId(rsp.userId);
            result.setAlgorithmVersion(rsp.algorithmVersion);
            result.setTimestamp(rsp.timestamp);
            result.setInterval(rsp.interval);
            result.setRecordCount(rsp.recordCount);
            result.setStopWay(rsp.stopWay);
            result.setOffset(rsp.offset);
            result.setData(rsp.data);
            cbdata.setResult(result);
        }
        return cbdata;
    }

    /**
     * 处理原始数据
     *
     * @param data
     */
    public void handleData(byte[] data) {
        SdkLog.log(TAG + " handleData data:" + Arrays.toString(data));
        int len = data == null ? 0 : data.length;
        // Allocated lazily so the 3 KiB buffer exists only once data has actually arrived; it then
        // lives for the life of the manager.
        if (packetBuf == null) {
            packetBuf = ByteBuffer.allocate(3 * 1024);
        }
        byte value;
        for (int i = 0; i < len; i++) {
            value = data[i];
            // The check runs before each put, so a full buffer is emptied and the current byte
            // becomes the first byte of a new frame instead of overflowing the ByteBuffer.
            if (!packetBuf.hasRemaining()) {
                // no divider within the buffer capacity: drop the buffered bytes
                clearPacketBuffer();
                SdkLog.log(TAG + " handleData buffer full---------");
            }
            packetBuf.put(value);
            // Cheap filter: only when the buffer holds at least as many bytes as the divider and
            // the new byte equals the divider's last byte is the full divider compared.
            if (packetBuf.position() < DataPacket.DIVIDER.length || value != DataPacket.DIVIDER[DataPacket.DIVIDER.length - 1]) {
                continue;
            }

            boolean isEnd = true;
            // If the whole divider lies in this call's data, its earlier bytes are compared
            // directly in data. Otherwise the divider started in an earlier call, so its last
            // bytes are read back from the buffer. For example, with a k-byte divider whose last
            // byte arrives at i = 0, the first k - 1 bytes are only in packetBuf.
            if (i >= DataPacket.DIVIDER.length - 1) {
                for (int j = 1; j < DataPacket.DIVIDER.length; j++) {
                    if (data[i - j] != DataPacket.DIVIDER[DataPacket.DIVIDER.length - 1 - j]) {
                        isEnd = false;
                        break;
                    }
                }
            } else {
                byte[] bytes = new byte[DataPacket.DIVIDER.length];
                System.arraycopy(packetBuf.array(), packetBuf.position() - DataPacket.DIVIDER.length, bytes, 0, DataPacket.DIVIDER.length);
                for (int j = 0; j < DataPacket.DIVIDER.length; j++) {
                    if (bytes[j] != DataPacket.DIVIDER[j]) {
                        isEnd = false;
                        break;
                    }
                }
            }
            if (!isEnd) {
                continue;
            }

            // src is a copy of the complete frame including its trailing divider, so the buffer
            // can be cleared before the packet is parsed.
            byte[] src = new byte[packetBuf.position()];
            System.arraycopy(packetBuf.array(), 0, src, 0, src.length);
            long c = 0;
            CRC32 crc32 = new CRC32();
            // too short to hold a CRC: drop the buffered bytes
            if (src.length <= 8) {
                clearPacketBuffer();
                return;
            }
            // The checksum covers every byte before the last eight. The four bytes starting at
            // src.length - 8 hold the expected CRC, and the last four are not part of the check.
            crc32.update(src, 0, src.length - 8);
            c = crc32.getValue();
            // CRC32.getValue returns an unsigned value in a long, while byte2Int yields a signed
            // int, so the mask is needed for the two to compare equal. For example, a stored
            // 0xFFFFFFFF reads as -1, and -1 & 0xFFFFFFFFL gives 4294967295, which matches
            // getValue.
            if (c == (ByteUtil.byte2Int(src, src.length - 8) & 0xFFFFFFFFL)) {
                // The buffer is cleared before parsing, so the next frame starts at position 0
                // even if parsing or a callback throws.
                clearPacketBuffer();
                BM8701DevicePacket packet = new BM8701DevicePacket(this);

                ByteBuffer buffer = ByteBuffer.allocate(src.length);
                buffer.put(src);
                packet.parseBuffer(buffer);
                // Frame type 1 is a message the device sends by itself, frame type 2 is a request
                // from the device that needs an answer (see parseRequestData), and any other type
                // is a reply to one of our own calls.
                if (packet.head.frameType == 1) {
                    CallbackData callbackData = new CallbackData();
                    callbackData.setStatus((short) 0);
                    callbackData.setFrameType(packet.head.frameType);
                    // The raw body and message type are set before parsing, so even an unmapped
                    // message reaches listeners with its bytes and number.
                    callbackData.setData(packet.msg.getPacketBody());
                    callbackData.setMsgType(packet.msg.msgType);
                    parsePostData(packet.msg.msgType, packet.msg.content, callbackData);
                    dataCallback(callbackData);
                } else if(packet.head.frameType == 2) {
                    CallbackData callbackData = new CallbackData();
                    callbackData.setStatus((short) 0);
                    callbackData.setFrameType(packet.head.frameType);
                    callbackData.setData(packet.msg.getPacketBody());
                    callbackData.setMsgType(packet.msg.msgType);
                    parseRequestData(packet, callbackData);
                    dataCallback(callbackData);
                }else {
                    // Replies are handed to the base class's mReceiveDataPack under
                    // packet.callKey(), the key under which the base class's send calls collect
                    // their responses; no callback is raised here for them.
                    mReceiveDataPack.offer(packet, packet.callKey());
                }
            } else {
                // On a CRC mismatch the whole buffered frame is dropped and scanning goes on with
                // the next byte of data.
                clearPacketBuffer();
                SdkLog.log(TAG + " handleData crc error---------");
            }
        }
    }

    /**
     * Resets packetBuf to an empty state. Restoring the limit to capacity lets compact work on the
     * whole array, and forcing position 0 afterwards makes the next put overwrite from the start,
     * whatever compact copied down. It is a no-op until handleData has allocated the buffer.
     */
    private void clearPacketBuffer() {
        if (packetBuf != null) {
            packetBuf.limit(packetBuf.capacity());
            packetBuf.compact();
            packetBuf.position(0);
        }
    }

    /**
     * Maps the content of a pushed frame (frame type 1) into a domain object and sets the callback
     * type. The given cbData is filled in place and also returned, since callbackData is the same
     * object. Each cast relies on parseBuffer having built the response class that belongs to that
     * message number.
     */
    protected CallbackData parsePostData(short msgType, DataPacket.BasePacket packet, CallbackData cbData) {
        CallbackData callbackData = cbData;
        switch (msgType) {
            case 1026:
                // {
                //    status:xx
                //    num:xx
                // }
                BM8701DevicePacket.CollectStatusRsp rsp = (BM8701DevicePacket.CollectStatusRsp) packet;
                CollectStatus result = new CollectStatus();
                result.setDeviceId(rsp.deviceId);
                result.setDeviceType(rsp.deviceType);
                result.setNum(rsp.num);
                result.setStatus(rsp.status);
                result.setTimestamp(rsp.timestamp);
                cbData.setCallbackType(CallbackType.COLLECT_STATUS_POST);
                cbData.setResult(result);
                break;
            // The three sensor messages share one layout; only the callback type set below depends
            // on which of the three numbers arrived.
            case 1190:
            case 1192:
            case 1187:
                BM8701DevicePacket.SensorStateRsp sensorStateRsp = (BM8701DevicePacket.SensorStateRsp) packet;
                SensorState sensorState = new SensorState();
                sensorState.setDeviceId(sensorStateRsp.deviceId);
                sensorState.setDeviceType(sensorStateRsp.deviceType);
                sensorState.setNum(sensorStateRsp.num);
                sensorState.setState(sensorStateRsp.state);
                if(msgType == 1190) {
                    cbData.setCallbackType(CallbackType.PRESSURE_SENSOR_INIT_STATE_POST);
                }else if(msgType == 1192) {
                    cbData.setCallbackType(CallbackType.EXPAND_SENSOR_STATE_POST);
                }else if(msgType == 1187) {
                    cbData.setCallbackType(CallbackType.OUT_OF_BED_SENSOR_STATE_POST);
                }
                cbData.setResult(sensorState);
                break;
            // Realtime samples started by realtimeDataStart. A null content leaves the callback
            // type unset, so such a frame reaches dataCallback with only the status, frame type,
            // body and message type filled in.
            case 1536:
                RealtimeData realtimeData = null;
                BM8701DevicePacket.RealtimeDataRsp realtimeRsp = (BM8701DevicePacket.RealtimeDataRsp) packet;
                SdkLog.log(TAG + " realtime " + realtimeRsp);
                if(realtimeRsp != null) {
                    realtimeData = new RealtimeData();
                    realtimeData.setDeviceId(realtimeRsp.deviceId);
                    realtimeData.setDeviceType(realtimeRsp.deviceType);
                    realtimeData.setNum(realtimeRsp.num);
                    realtimeData.setTimestamp(realtimeRsp.timestamp);
                    realtimeData.setHeartRate(realtimeRsp.heartRate);
                    realtimeData.setBreathRate(realtimeRsp.breathRate);
                    realtimeData.setStatus(realtimeRsp.status);
                    realtimeData.setSleepState(realtimeRsp.sleepState);
                    realtimeData.setSitupState(realtimeRsp.situpState);
                    realtimeData.setBodymoveCount(realtimeRsp.bodymoveCount);
                    realtimeData.setOnbedTime(realtimeRsp.onbedTime);
                    realtimeData.setWakeTime(realtimeRsp.wakeTime);
                    cbData.setCallbackType(CallbackType.REALTIME_DATA);
                    cbData.setResult(realtimeData);
                }
                break;
            case 4356:
                // {
                //      num:xx
                //      asleepFlag:xx
                //      asleepTime:xx
                //      wakeupFlag:xx
                //      wakeupTime:xx
                //      outOfBedFlag:xx
                //      outOfBedTime:xx
                //      sleepState:xx
                //      sleepStateTime:xx
                //      situpFlag:xx
                //      situpTime:xx
                // }
                BM8701DevicePacket.SleepStateRsp sleepStateRsp = (BM8701DevicePacket.SleepStateRsp) packet;
                SleepState sleepSateResult = new SleepState();
                sleepSateResult.setDeviceId(sleepStateRsp.deviceId);
                sleepSateResult.setDeviceType(sleepStateRsp.deviceType);
                sleepSateResult.setNum(sleepStateRsp.num);
                sleepSateResult.setAsleepFlag(sleepStateRsp.asleepFlag);
                sleepSateResult.setAsleepTime(sleepStateRsp.asleepTime);
                sleepSateResult.setWakeupFlag(sleepStateRsp.wakeupFlag);
                sleepSateResult.setWakeupTime(sleepStateRsp.wakeupTime);
                sleepSateResult.setOutOfBedFlag(sleepStateRsp.outOfBedFlag);
                sleepSateResult.setOutOfBedTime(sleepStateRsp.outOfBedTime);
                sleepSateResult.setSleepState(sleepStateRsp.sleepState);
                sleepSateResult.setSleepStateTime(sleepStateRsp.sleepStateTime);
                sleepSateResult.setSitupFlag(sleepStateRsp.situpFlag);
                sleepSateResult.setSitupTime(sleepStateRsp.situpTime);
                cbData.setCallbackType(CallbackType.SLEEP_STATE_POST);
                cbData.setResult(sleepSateResult);
                break;
            // Raw sensor frames started by rawDataStart. As with realtime data, a null content
            // leaves the callback type and result unset.
            case 1290:
                // {
                //      num:xx
                //      startPostion:xx
                //      interval:xx
                //      pressureRawValue:xx
                //      data:xx
                // }
                BM8701DevicePacket.RawDataRsp rawDataRsp = (BM8701DevicePacket.RawDataRsp) packet;
                RawData rawData;
                if (rawDataRsp != null) {
                    rawData = new RawData();
                    rawData.setDeviceId(rawDataRsp.deviceId);
                    rawData.setDeviceType(rawDataRsp.deviceType);
                    rawData.setNum(rawDataRsp.num);
                    rawData.setStartPostion(rawDataRsp.startPosition);
                    rawData.setInterval(rawDataRsp.interval);
                    rawData.setPressureRawValue(rawDataRsp.pressureRawValue);
                    rawData.setData(rawDataRsp.rawData);
                    cbData.setCallbackType(CallbackType.RAW_DATA);
                    cbData.setResult(rawData);
                }
                break;
            // Unknown pushed messages are still delivered: the callback type is the decimal
            // message number, such as "1537", and the result is the parsed content object.
            default:
                cbData.setCallbackType(String.valueOf(msgType));
                cbData.setResult(packet);
                break;

        }
        return callbackData;
    }

    /**
     * Handles frames the device sends as requests (frame type 2). cbData is filled in place and
     * returned, as in parsePostData. Only message 4359, pushed history data, is mapped.
     */
    protected CallbackData parseRequestData(BM8701DevicePacket packet, CallbackData cbData) {
        short cmd = packet.msg.msgType;
        CallbackData callbackData = cbData;
        switch (cmd) {
            case 4359:
                BM8701DevicePacket.HistoryDataRsp historyDataRsp = (BM8701DevicePacket.HistoryDataRsp) packet.msg.content;
                SdkLog.log(TAG + " history " + historyDataRsp);
                HistoryData historyData;
                if(historyDataRsp != null) {
                    historyData = new HistoryData();
                    historyData.setDeviceId(historyDataRsp.deviceId);
                    historyData.setDeviceType(historyDataRsp.deviceType);
                    historyData.setNum(historyDataRsp.num);
                    historyData.setUserId(historyDataRsp.userId);
                    historyData.setAlgorithmVersion(historyDataRsp.algorithmVersion);
                    historyData.setTimestamp(historyDataRsp.timestamp);
                    historyData.setInterval(historyDataRsp.interval);
                    historyData.setRecordCount(historyDataRsp.recordCount);
                    historyData.setStopWay(historyDataRsp.stopWay);
                    historyData.setOffset(historyDataRsp.offset);
                    historyData.setData(historyDataRsp.data);
                    cbData.setCallbackType(CallbackType.HISTORY_DATA_POST);
                    cbData.setResult(historyData);
                }
                // acknowledge the pushed history packet
                responseDevice((short) 1, packet.head.frameSeq, (short) 4359);
                break;
            // For unknown requests the result is the whole BM8701DevicePacket, head included, and
            // not just the content as in parsePostData's default; no reply is sent to the device.
            default:
                cbData.setCallbackType(String.valueOf(cmd));
                cbData.setResult(packet);
                break;

        }
        return callbackData;
    }

    /**
     * Frames built here are single-part, with frameNum 0, and take the next sequence number from
     * BasePacketHead.getFrameSeq. The overload below is for callers that must choose the sequence
     * themselves, for example to match a reply to an earlier frame.
     */
    public DataPacket buildDataPacket(byte frameType, short msgType, DataPacket.BasePacket basePack) {
        short frameNum = 0;
        short frameSeq = DataPacket.BasePacketHead.getFrameSeq();
        return buildDataPacket(frameType, frameNum, msgType, frameSeq, basePack);
    }

    public DataPacket buildDataPacket(byte frameType, short frameNum, short msgType, short frameSeq, DataPacket.BasePacket basePack) {
        BM8701DevicePacket pack = new BM8701DevicePacket(this);
        // The body is attached before fill, so fill can build the head for this message.
        pack.msg = new BM8701DevicePacket.PacketBody(this, msgType, basePack);
        pack.fill(frameType, frameNum, frameSeq);
        return pack;
    }

    /**
     * Any NoticePacket given here goes out as frame type 1 with message number 256, whatever the
     * packet holds; the commands above use the other sendNotice overload, which takes a message
     * number.
     */
    protected CallbackData sendNotice(DataPacket.NoticePacket packet, int timeout) {
        return sendDevice((byte) 1, (short) 256, packet, timeout);
    }

    @Override
    protected void callbackState(CONNECTION_STATE state) {
        super.callbackState(state);
    }

    /**
     * Runs the synchronous deviceOper on the executor and passes its result to callback when one
     * is given. No Bluetooth check happens before queuing: the synchronous form checks and reports
     * it in the status.
     */
    public void deviceOper(final byte frameType, final short msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                CallbackData data = deviceOper(frameType, msgType, payload, timeout);
                if (callback != null) {
                    callback.onResultCallback(getMaster(), data);
                }
            }
        });
    }

    /**
     * Sends an arbitrary payload wrapped in CommonReq with the given frame and message type.
     * Bluetooth being off is checked before the connection, so with both true the status is -4.
     * Only the status and raw data of the exchange are copied into the returned CallbackData; its
     * result and callback type ("device_oper") are not taken from the reply.
     */
    public CallbackData deviceOper(byte frameType, short msgType, byte[] payload, int timeout) {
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

    /**
     * The timeout argument is not used; the request always waits 3000 inside getProductInfo, and
     * the answer arrives through dataCallback.
     */
    @Override
    public void getDeviceInfo(int timeout) {
        getDeviceInfo();
    }

    /**
     * Widens the byte message type to short with sign extension, so values above 127 become
     * negative. For example, (byte) 0x90 is -112 and is passed as (short) 0xFF90, not 0x0090.
     */
    @Override
    public void deviceOper(byte frameType, byte msgType, byte[] payload, int timeout, IResultCallback callback) {
        deviceOper(frameType, (short) msgType, payload, timeout, callback);
    }

    /**
     * Same widening as the asynchronous overload: a byte msgType of 0x90 reaches the device as
     * short 0xFF90.
     */
    @Override
    public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout) {
        return deviceOper(frameType, (short) msgType, payload, timeout);
    }

    public byte[] getHeartbeatData() {
        return null;
    }

    /**
     * Values used in setCallbackType, together with those inherited from
     * DeviceManager.BaseCallbackType. The _GET and _SET types tag replies to the matching calls.
     * The _POST types, REALTIME_DATA and RAW_DATA tag frames the device sends by itself, and are
     * set only in parsePostData and parseRequestData.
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
        String HISTORY_DATA_QUERY = "history_data_query";
        String HISTORY_DATA_DOWNLOAD = "history_data_download";
        String HISTORY_DATA_POST = "history_data_post";
    }

}
