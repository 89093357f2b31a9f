/*
 * Manages an SDC100 device over BLE through one shared instance, and relays connection changes to
 * registered listeners. Each command method first checks the Bluetooth state on the caller's
 * thread. On sTheadExecutor it then builds a packet, blocks in requestDevice with a message type,
 * tags the CallbackData with a CallbackType value and hands it to dataCallback. Incoming bytes
 * reach handleData, which collects them in packetBuf across calls until a DIVIDER trailer arrives,
 * then checks a CRC32. Valid frames are routed by frame type: device uploads go to parsePostData,
 * device requests to parseRequestData, and replies to phone requests to mReceiveDataPack.
 */
package com.pelrerex.sdk.sdc100;

import android.content.Context;

import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.sdc100.domain.DeviceInfo;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistoryData;
import com.pelrerex.sdk.sdc100.domain.NightLightConfig;
import com.pelrerex.sdk.sdc100.domain.RealTimeData;
import com.pelrerex.sdk.sdc100.domain.ServerConfig;
import com.pelrerex.sdk.sdc100.domain.SleepState;
import com.pelrerex.sdk.sdc100.domain.WiFiConfig;
import com.pelrerex.sdk.sdc100.domain.WorkStatus;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class SDC100BleManager extends BleManager {

    /**
     * A zero-length static array used only as the monitor for creating the single instance.
     */
    private static final byte[] mLock = new byte[0];
    /**
     * CopyOnWriteArrayList lets onStateChanged iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<IConnectionStateCallback> bleStateCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Holds the instance created by getInstance.
     */
    private static SDC100BleManager instance;

    /**
     * Holds the bytes of the frame being assembled, and keeps them between handleData calls. It is
     * allocated lazily with 3072 bytes, so a longer frame is never delivered.
     */
    private ByteBuffer packetBuf;

    private SDC100BleManager(Context mContext) {
        super(mContext);
    }

    /**
     * Uses double-checked creation under mLock. Only the Context from the first successful call is
     * used; later callers get the existing instance and their Context is ignored.
     */
    public static SDC100BleManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new SDC100BleManager(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Null listeners and duplicates are ignored, so each listener is told once per state change.
     */
    public void addBleStateCallback(IConnectionStateCallback stateCallback) {
        if (null != stateCallback && !bleStateCallbacks.contains(stateCallback)) {
            bleStateCallbacks.add(stateCallback);
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeBleStateCallback(IConnectionStateCallback stateCallback) {
        bleStateCallbacks.remove(stateCallback);
    }

    @Override
    public IDeviceManager getMaster() {
        return this;
    }

    @Override
    public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
        super.onStateChanged(manager, state);

        for (IConnectionStateCallback callback : bleStateCallbacks) {
            if (null != callback) {
                callback.onStateChanged(manager, state);
            }
        }
    }

    @Override
    public void deviceOper(byte frameType, byte msgType, byte[] reqData, int timeout,
                           IResultCallback callback) {

    }

    @Override
    public CallbackData deviceOper(byte frameType, byte msgType, byte[] reqData, int timeout) {
        return null;
    }

    @Override
    public void getDeviceVersion(int timeout) {

    }

    /**
     * Returns at once if checkBluetoothState rejects the call. Otherwise the blocking query runs
     * on the executor, and the result arrives later through dataCallback tagged DEVICE_INFO.
     */
    @Override
    public void getDeviceInfo(int timeout) {
        if (!checkBluetoothState(CallbackType.DEVICE_INFO)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // getProductInfo is given a fixed 3000 as its timeout.
                SDC100DataPacket.ProductInfoRsp rsp = getProductInfo(3000);
                CallbackData<DeviceInfo> cd = new CallbackData<DeviceInfo>();
                cd.setCallbackType(CallbackType.DEVICE_INFO);
                // Status 0 marks a received ProductInfoRsp and -2 marks none. isSuccess then
                // decides whether a DeviceInfo is built from the response.
                cd.setStatus(rsp != null ? (short) 0 : (short) -2);
                if (cd.isSuccess()) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceType(rsp.deviceType);
                    deviceInfo.setDeviceId(rsp.deviceId);
                    deviceInfo.setFirmwareVersion(rsp.curFirmwareVer);
                    cd.setResult(deviceInfo);
                }
                dataCallback(cd);
            }
        });
    }

    /**
     * Same pattern as the other commands: a synchronous state check, then a blocking request on
     * the executor. The callback type is set only after requestDevice returns, so its CallbackData
     * is assumed non-null.
     */
    public void bedControl(final byte action, final byte value, final byte position) {
        if (!checkBluetoothState(CallbackType.BED_CONTROL)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SDC100DataPacket.BedControlPacket packet = new SDC100DataPacket.BedControlPacket(action, value, position);
                // 9472 is the message type placed in the packet body for this command.
                CallbackData cd = requestDevice((short) 9472, packet);
                cd.setCallbackType(CallbackType.BED_CONTROL);
                dataCallback(cd);
            }
        });
    }

    public void smartStopSnoringSet(final byte onoff) {
        if (!checkBluetoothState(CallbackType.STOP_SNORE_SET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SDC100DataPacket.StopSnorePacket packet = new SDC100DataPacket.StopSnorePacket(onoff);
                // 9491 is the message type for setting stop-snore.
                CallbackData cd = requestDevice((short) 9491, packet);
                cd.setCallbackType(CallbackType.STOP_SNORE_SET);
                dataCallback(cd);
            }
        });
    }

    /**
     * On success the StopSnorePacket result is replaced by its onoff byte, so listeners receive
     * that byte rather than the packet.
     */
    public void smartStopSnoringGet() {
        if (!checkBluetoothState(CallbackType.STOP_SNORE_GET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 9492 is sent with no payload packet. The reply content is expected to be a
                // StopSnorePacket.
                CallbackData cd = requestDevice((short) 9492);
                cd.setCallbackType(CallbackType.STOP_SNORE_GET);
                if (cd.isSuccess()) {
                    SDC100DataPacket.StopSnorePacket packet = (SDC100DataPacket.StopSnorePacket) cd.getResult();
                    SdkLog.log(TAG + " smartStopSnoringGet onoff:" + packet.onoff);
                    cd.setResult(packet.onoff);
                }
                dataCallback(cd);
            }
        });
    }

    public void bedBottomLightSet(final byte onoff) {
        if (!checkBluetoothState(CallbackType.BED_BOTTOM_LIGHT_SET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SDC100DataPacket.BedBottomLightPacket packet = new SDC100DataPacket.BedBottomLightPacket(onoff);
                // 9474 is the message type for the bed bottom light switch.
                CallbackData cd = requestDevice((short) 9474, packet);
                cd.setCallbackType(CallbackType.BED_BOTTOM_LIGHT_SET);
                dataCallback(cd);
            }
        });
    }

    /**
     * The six bytes are put into NightLightPacket as given; no range check on hours or minutes
     * happens here.
     */
    public void nightLightSet(final byte offBedLightOnOff, final byte bedBottomLightOnOff, final byte startHour, final byte startMinute, final byte endHour, final byte endMinute) {
        if (!checkBluetoothState(CallbackType.NIGHT_LIGHT_SET)) {
            return;
        }


        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SDC100DataPacket.NightLightPacket packet = new SDC100DataPacket.NightLightPacket(offBedLightOnOff, bedBottomLightOnOff, startHour, startMinute, endHour, endMinute);
                CallbackData cd = requestDevice((short) 9487, packet);
                cd.setCallbackType(CallbackType.NIGHT_LIGHT_SET);
                dataCallback(cd);
            }
        });
    }

    /**
     * Sends 9488 with no payload. Only the two on/off flags from the reply are copied into the
     * NightLightConfig that listeners receive.
     */
    public void nightLightGet() {
        if (!checkBluetoothState(CallbackType.NIGHT_LIGHT_GET)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice((short) 9488);
                cd.setCallbackType(CallbackType.NIGHT_LIGHT_GET);
                if (cd.isSuccess()) {
                    SDC100DataPacket.NightLightPacket packet = (SDC100DataPacket.NightLightPacket) cd.getResult();
                    NightLightConfig config = new NightLightConfig();
                    config.setOffBedLightOnOff(packet.offBedLightOnOff);
                    config.setBedBottomLightOnOff(packet.bedBottomLightOnOff);
                    cd.setResult(config);
                }
                dataCallback(cd);
            }
        });
    }

    /**
     * Sends 9477 and copies eight fields of the WorkStatusPacket reply into a WorkStatus. Each
     * angle keeps the field type of the packet.
     */
    public void workStatusGet() {
        if (!checkBluetoothState(CallbackType.WORK_STATUS_GET)) {
            return;
        }


        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice((short) 9477);
                cd.setCallbackType(CallbackType.WORK_STATUS_GET);
                if (cd.isSuccess()) {
                    SDC100DataPacket.WorkStatusPacket packet = (SDC100DataPacket.WorkStatusPacket) cd.getResult();
                    WorkStatus workStatus = new WorkStatus();
                    workStatus.setMode(packet.mode);
                    workStatus.setPushRodState(packet.pushRodState);
                    workStatus.setLockState(packet.lockState);
                    workStatus.setBedBottomLightState(packet.bedBottomLightState);
                    workStatus.setBackAngle(packet.backAngle);
                    workStatus.setLegAngle(packet.legAngle);
                    workStatus.setHeadAngle(packet.headAngle);
                    workStatus.setWaistAngle(packet.waistAngle);
                    cd.setResult(workStatus);
                }
                dataCallback(cd);
            }
        });
    }

    /**
     * The SSID is taken as raw bytes while the password is a String, and both go into one
     * WiFiConfigPacket sent as message 928.
     */
    public void wifiConfigSet(final byte[] ssidRaw, final String pwd) {
        if (!checkBluetoothState(CallbackType.WIFI_CONFIG_SET)) {
            return;
        }


        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SDC100DataPacket.WiFiConfigPacket packet = new SDC100DataPacket.WiFiConfigPacket(ssidRaw, pwd);
                CallbackData cd = requestDevice((short) 928, packet);
                cd.setCallbackType(CallbackType.WIFI_CONFIG_SET);
                dataCallback(cd);
            }
        });
    }

    /**
     * Sends 929. The reply's raw SSID bytes and password are copied into a WiFiConfig.
     */
    public void wifiConfigGet() {
        if (!checkBluetoothState(CallbackType.WIFI_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice((short) 929);
                cd.setCallbackType(CallbackType.WIFI_CONFIG_GET);
                if (cd.isSuccess()) {
                    SDC100DataPacket.WiFiConfigPacket packet = (SDC100DataPacket.WiFiConfigPacket) cd.getResult();
                    WiFiConfig config = new WiFiConfig();
                    config.setSsidRaw(packet.ssidRaw);
                    config.setPassword(packet.pwd);
                    cd.setResult(config);
                }
                dataCallback(cd);
            }
        });
    }

    /**
     * port is a signed Java short, so ports above 32767 must be passed as their wrapped value, for
     * example 40000 as 40000 - 65536 = -25536. The packet goes out as message 930.
     */
    public void serverConfigSet(final String ip, final short port) {
        if (!checkBluetoothState(CallbackType.SERVER_CONFIG_SET)) {
            return;
        }


        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SDC100DataPacket.ServerConfigPacket packet = new SDC100DataPacket.ServerConfigPacket(ip, port);
                CallbackData cd = requestDevice((short) 930, packet);
                cd.setCallbackType(CallbackType.SERVER_CONFIG_SET);
                dataCallback(cd);
            }
        });
    }

    /**
     * Sends 931. The reply's ip and port are copied into a ServerConfig.
     */
    public void serverConfigGet() {
        if (!checkBluetoothState(CallbackType.SERVER_CONFIG_GET)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice((short) 931);
                cd.setCallbackType(CallbackType.SERVER_CONFIG_GET);
                if (cd.isSuccess()) {
                    SDC100DataPacket.ServerConfigPacket packet = (SDC100DataPacket.ServerConfigPacket) cd.getResult();
                    ServerConfig config = new ServerConfig();
                    config.setIp(packet.ip);
                    config.setPort(packet.port);
                    cd.setResult(config);
                }
                dataCallback(cd);
            }
        });
    }

    public byte[] getHeartbeatData() {
        return null;
    }

    /**
     * Can be called with any chunk of a BLE stream. Bytes are appended one by one to packetBuf,
     * and a frame is checked each time the last DIVIDER byte arrives.
     */
    public void handleData(byte[] data) {
        // A null chunk counts as empty, so the loop body never runs.
        int len = data == null ? 0 : data.length;
        if (packetBuf == null) {
            packetBuf = ByteBuffer.allocate(3072);
        }

        byte b;
        for (int i = 0; i < len; i++) {
            b = data[i];
            // When the buffer is full, the partial frame is dropped, and the current byte becomes
            // the first byte of a new frame.
            if (!packetBuf.hasRemaining()) {
                SdkLog.log(TAG + " handleData packet too long, discard---------");
                clearPacketBuffer();
            }
            packetBuf.put(b);

            boolean isEnd = false;
            // This is a cheap pre-check: it needs at least DIVIDER.length buffered bytes, and the
            // current byte must equal the divider's last byte. Only then are the earlier divider
            // bytes compared.
            if (packetBuf.position() >= SDC100DataPacket.DIVIDER.length &&
                    b == SDC100DataPacket.DIVIDER[SDC100DataPacket.DIVIDER.length - 1]) {
                // If the whole divider can lie inside this chunk, it is compared backwards in
                // data; otherwise part of it came in an earlier call. For example, with a 4-byte
                // divider and i = 2, one divider byte came earlier, so the last 4 buffer bytes are
                // compared instead.
                if (i >= SDC100DataPacket.DIVIDER.length - 1) {
                    isEnd = true;
                    int tempIndex = i;
                    for (int j = 1; j < SDC100DataPacket.DIVIDER.length; j++) {
                        if (data[tempIndex - j] != SDC100DataPacket.DIVIDER[SDC100DataPacket.DIVIDER.length - 1 - j]) {
                            isEnd = false;
                            break;
                        }
                    }
                } else {
                    byte[] temp = new byte[SDC100DataPacket.DIVIDER.length];
                    System.arraycopy(packetBuf.array(), packetBuf.position() - SDC100DataPacket.DIVIDER.length, temp, 0, temp.length);
                    isEnd = true;
                    for (int j = 0; j < temp.length; j++) {
                        if (temp[j] != SDC100DataPacket.DIVIDER[j]) {
                            isEnd = false;
                            break;
                        }
                    }
                }
                if (isEnd) {
                    // The copied frame includes the trailing divider bytes.
                    byte[] packetData = new byte[packetBuf.position()];
                    System.arraycopy(packetBuf.array(), 0, packetData, 0, packetData.length);
                    long crcInValue = 0;
                    long crcCount = 0;
                    CRC32 crc32 = new CRC32();
                    // A frame of 8 bytes or fewer is too short to hold the trailer and any
                    // content. The return also skips every byte left in data after this point.
                    if (packetData.length <= 8) {
                        clearPacketBuffer();
                        return;
                    }
                    // The CRC32 covers everything except the last 8 bytes. The stored value is
                    // read as an int at length - 8 and masked to unsigned so it matches CRC32's
                    // 0..2^32-1 range; for example, a stored -1 becomes 4294967295.
                    crc32.update(packetData, 0, packetData.length - 8);
                    crcInValue = crc32.getValue();
                    crcCount = ByteUtil.byte2Int(packetData, packetData.length - 8) & 0xffffffffl;

                    if (crcInValue == crcCount) {
                        // The buffer is reset before parsing, so any byte after this divider
                        // starts a new frame.
                        clearPacketBuffer();
                        SDC100DataPacket pack = new SDC100DataPacket(this);
                        ByteBuffer buffer = ByteBuffer.allocate(packetData.length);
                        buffer.put(packetData);
                        pack.parseBuffer(buffer);

                        SDC100DataPacket.PacketHead head = ((SDC100DataPacket.PacketHead) pack.head);
                        SDC100DataPacket.PacketBody body = ((SDC100DataPacket.PacketBody) pack.msg);
                        // For frame type 1 (a device upload), status 0 is set, and parsePostData
                        // decodes the content before listeners get it.
                        if (head.frameType == 1) { //主动上传
                            CallbackData callbackData = new CallbackData();
                            callbackData.setStatus((short) 0);
                            callbackData.setFrameType(head.frameType);
                            callbackData.setData(pack.msg.getPacketBody());
                            callbackData.setMsgType(body.msgType);
                            parsePostData(body.msgType, body.content, callbackData);
                            dataCallback(callbackData);
                        } else if (head.frameType == 2) {  //心跳和请求设备回复
                            CallbackData callbackData = new CallbackData();
                            callbackData.setStatus((short) 0);
                            callbackData.setFrameType(head.frameType);
                            callbackData.setData(body.getPacketBody());
                            callbackData.setMsgType(body.msgType);
                            parseRequestData(pack, callbackData);
                            dataCallback(callbackData);
                        } else if (head.frameType == 3) {  //手机主动请求设备，设备回复
                            mReceiveDataPack.offer(pack, pack.buildCallbackKey());
                        }
                    } else {
                        // On a CRC mismatch the whole assembled frame is discarded.
                        clearPacketBuffer();
                        SdkLog.log(TAG + " handleData crc error---------");
                    }
                }
            }

        }
    }

    /**
     * The limit is set to capacity, compact() moves the bytes after position to the front, and
     * position(0) then resets. The net state is position 0 and limit equal to capacity, which is
     * an empty buffer ready for put.
     */
    private void clearPacketBuffer() {
        if (packetBuf != null) {
            packetBuf.limit(packetBuf.capacity());
            packetBuf.compact();
            packetBuf.position(0);
        }
    }

    /**
     * Fills cbData from an uploaded message by its msgType. Only the realtime case sets a callback
     * type; the other cases leave it as the caller set it.
     */
    protected CallbackData parsePostData(short msgType, DataPacket.BasePacket packet, CallbackData cbData) {
        switch (msgType) {
            case 1026: {// 是否正在监测
                SDC100DataPacket.CollectStatusRsp rsp = (SDC100DataPacket.CollectStatusRsp) packet;
            }
            break;
            case 1280: {// 实时数据
                SDC100DataPacket.RealtimeDataRsp rsp = (SDC100DataPacket.RealtimeDataRsp) packet;
                SdkLog.log(TAG + " realtime " + rsp);
                // If the content is null, no callback type or result is set, but handleData still
                // delivers cbData.
                if (rsp != null) {
                    RealTimeData realtimeData = new RealTimeData();
                    realtimeData.setHeartRate(rsp.heartRate);
                    realtimeData.setBreathRate(rsp.breathRate);
                    realtimeData.setStatus(rsp.status);

                    cbData.setCallbackType(CallbackType.REALTIME_DATA);
                    cbData.setResult(realtimeData);
                }
            }
            break;
            case 4356: {// 睡眠状态数据
                SDC100DataPacket.SleepStateRsp rsp = (SDC100DataPacket.SleepStateRsp) packet;
                SleepState bean = new SleepState();
                cbData.setResult(bean);
            }
            break;

            // An unknown message type keeps the undecoded BasePacket as the result, so listeners
            // can inspect it by msgType.
            default: {
                cbData.setResult(packet);
            }
            break;
        }
        return cbData;
    }

    /**
     * Unlike parsePostData, this receives the whole packet, so it can reach the head fields needed
     * for a reply.
     */
    protected CallbackData parseRequestData(SDC100DataPacket packet, CallbackData cbData) {
        short msgType = (((SDC100DataPacket.PacketBody) packet.msg)).msgType;
        switch (msgType) {
            case 4359: {// 历史数据
                SDC100DataPacket.HistoryDataRsp rsp = (SDC100DataPacket.HistoryDataRsp) packet.msg.content;
                SdkLog.log(TAG + " history " + rsp);
                if (rsp != null) {
                    HistoryData historyData = new HistoryData();
                    cbData.setResult(historyData);
                }
                // The acknowledgement carries the request's frameSeq and message type 4359. It is
                // sent even when the history content is null.
                responseDevice((short) 1, ((SDC100DataPacket.PacketHead) packet.head).frameSeq, (short) 4359);
            }
            break;
            default:
                // Here the result is the whole SDC100DataPacket, head included, not just its
                // content.
                cbData.setResult(packet);
        }
        return cbData;
    }

    private void parameterErr(short callbackType) {
        CallbackData data = new CallbackData();
        data.setStatus((short) -5);
        dataCallback(data);
    }

    //查询设备信息
    private SDC100DataPacket.ProductInfoRsp getProductInfo(int timeout) {
        // Blocks in requestDevice for message 514 with the given timeout. It returns null unless
        // the result reports success, and getDeviceInfo turns that null into status -2.
        SDC100DataPacket.ProductInfoRsp info = null;
        CallbackData data = requestDevice((short) 514, timeout);
        SdkLog.log(TAG + " getProductInfo data:" + data);
        if (data.isSuccess()) {
            info = (SDC100DataPacket.ProductInfoRsp) data.getResult();
        }
        return info;
    }

    @Override
    public DataPacket buildDataPacket(byte frameType, short msgType, DataPacket.BasePacket basePacket) {
        // Outgoing packets use frame number 0, and their sequence number is taken from
        // PacketHead.getFrameSeq().
        short frameNum = 0;
        short frameSeq = SDC100DataPacket.PacketHead.getFrameSeq();
        return buildDataPacket(frameType, frameNum, msgType, frameSeq, basePacket);
    }

    public DataPacket buildDataPacket(byte frameType, short frameNum, short msgType, short frameSeq, DataPacket.BasePacket basePack) {
        // The body is attached to msg before fill is called with the head fields.
        SDC100DataPacket pack = new SDC100DataPacket(this);
        pack.msg = new SDC100DataPacket.PacketBody(this, msgType, basePack);
        pack.fill(frameType, frameNum, frameSeq);
        return pack;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void sendUpdateSummary(DataPacket.BaseUpdateSummary summary, int maxDataLen) {

    }

    @Override
    public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary summary, int maxDataLen) {
        return false;
    }

    @Override
    public void sendUpdateDetail(DataPacket.UpdateDetail detailData, int maxDataLen) {

    }

    @Override
    public boolean sendUpdateDetailSync(DataPacket.UpdateDetail detailData, int maxDataLen) {
        return false;
    }

}
