/*
 * Drives a nox device over the inherited socket connection. Public methods pack command payloads
 * into byte arrays and send them with requestServer, requestServerAync or postServerAync. Many of
 * them first call checkSocketConnectState, run the exchange on sTheadExecutor and pass the
 * returned CallbackData to dataCallback under a numeric callback type. Replies are decoded in
 * parseRespone and parseAck, which map the frame status to 0 or -3 and turn known message types
 * into domain objects, while frames the device pushes go through parsePost. One instance is kept
 * in sManager, and the static SocketFrame.ChannelID is reset at login and refilled from replies
 * 512 and 517.
 */
package com.pelrerex.sdk.core.nox;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.ClockDormancyBean;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EW202Manager extends SocketManager implements INoxManager {

    /**
     * Single shared instance: getInstance creates it on first use and release clears it.
     */
    private static EW202Manager sManager;

    /**
     * The context argument is not stored by this constructor.
     */
    protected EW202Manager(Context context) {
    }

    /**
     * Synchronized so two threads arriving together cannot both see null and build two instances.
     */
    public static synchronized EW202Manager getInstance(Context context) {
        if (null == sManager) {
            sManager = new EW202Manager(context);
        }
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the reference after the parent has released lets the next getInstance call
        // build a fresh manager instead of returning the released one.
        sManager = null;
    }

    /**
     * Status 0 stays 0 and any other status becomes -3, then the message type picks the decoding.
     * Decoding cases start the buffer at position 2, skipping two leading content bytes, and read
     * with ByteBuffer's default big-endian order, so bytes 0x01 0x2C read as the short 300.
     * Content shorter than a case reads throws BufferUnderflowException.
     */
    protected void parseRespone(CallbackData cbdata, SocketFrame bean) {
        ByteBuffer buffer = ByteBuffer.wrap(bean.getMsgContent());
        short isSuccess = bean.getMsgStatus();
        if (isSuccess == 0) {
            cbdata.setStatus((short) 0);
        } else {
            cbdata.setStatus((short) -3);
        }
        int msgType = bean.getMsgType();
        switch (msgType) {
            case 512:
            case 517: {//保存服务器分配的通道号
                // SocketFrame.ChannelID is static, so the stored channel applies to every later
                // frame until login resets it to 0. The result here is the raw status short.
                SocketFrame.ChannelID = bean.getGallery();
                cbdata.setResult(isSuccess);
                break;
            }
            case 518: {//获取设备信息
                // The whole frame is returned undecoded; getDeviceInfo casts the result back to
                // SocketFrame and parses it, so this case must keep returning the frame itself.
                cbdata.setResult(bean);
                break;
            }
            case 5379: {//获取mac地址
                // The content bytes are passed on as they are, with no decoding.
                cbdata.setResult(bean.getMsgContent());
                break;
            }
            case 5392: {//获取助眠设备的配置
                // Offsets: music flag 2, music id 3-4, volume 5, circle mode 6, light flag 7,
                // R/G/B/W 8-11, smart flag 12, stop duration 13, so the content must hold at least
                // 14 bytes.
                buffer.position(2);
                BleNoxAidInfo config = new BleNoxAidInfo();
                config.setMusicOpenFlag(buffer.get());
                config.setMusicId(buffer.getShort());
                config.setVolume(buffer.get());
                config.setCircleMode(buffer.get());
                config.setLightOpenFlag(buffer.get());
                SPLight light = new SPLight();
                light.setR(buffer.get());
                light.setG(buffer.get());
                light.setB(buffer.get());
                light.setW(buffer.get());
                config.setLight(light);
                config.setSmartFlag(buffer.get());
                config.setAidStopDuration(buffer.get());
                // Reported as callback type 5038, so listeners waiting for sleepAidConfigGet
                // results match on 5038 rather than on 5392.
                cbdata.setCallbackType((short) 5038);
                cbdata.setResult(config);
                break;
            }
            case 5396: {//获取闹钟列表
                List<BleNoxAlarmInfo> list = new ArrayList<BleNoxAlarmInfo>();
                list.clear();
                // Exactly five records are read, each 18 bytes: id, open flag (only 0x01 counts as
                // open), two skipped bytes, hour, minute, repeat, snooze count, snooze length,
                // volume, brightness, a two-byte music id, a four-byte timestamp and one last
                // byte. They occupy bytes 2-91, so content needs at least 92 bytes; alarmUpdate
                // writes the same 18-byte record.
                buffer.position(2);
                for (int i = 0; i < 5; i++) {
                    BleNoxAlarmInfo alarmConfig = new BleNoxAlarmInfo();
                    alarmConfig.setAlarmID(buffer.get());
                    alarmConfig.setOpen(buffer.get() == 0x01);
                    buffer.get();
                    buffer.get();
                    alarmConfig.setHour(buffer.get());
                    alarmConfig.setMinute(buffer.get());
                    alarmConfig.setRepeat(buffer.get());
                    alarmConfig.setSnoozeCount(buffer.get());
                    alarmConfig.setSnoozeLength(buffer.get());
                    alarmConfig.setVolume(buffer.get());
                    alarmConfig.setBrightness(buffer.get());
                    alarmConfig.setMusicID(buffer.getShort());
                    alarmConfig.setTimestamp(buffer.getInt());
                    alarmConfig.setUserFul(buffer.get());
                    list.add(alarmConfig);
                }
                cbdata.setCallbackType((short) 3000);
                cbdata.setResult(list);
                break;
            }
            case 5402: {      //获取时钟休眠模式返回结果
                // Five one-byte fields at offsets 2-6, in the same order that clockSleepSet sends
                // them.
                buffer.position(2);
                ClockDormancyBean clockDormancyBean = new ClockDormancyBean();
                clockDormancyBean.setFlag(buffer.get());
                clockDormancyBean.setStartHour(buffer.get());
                clockDormancyBean.setStartMin(buffer.get());
                clockDormancyBean.setEndHour(buffer.get());
                clockDormancyBean.setEndMin(buffer.get());
                cbdata.setResult(clockDormancyBean);
                cbdata.setCallbackType((short) 5036);
                // This case hands cbdata to dataCallback itself, with type 5036, before leaving
                // the switch.
                dataCallback(cbdata);
                break;
            }
            case 5424: {        //工作状态
                // Offsets: device status 2, light flag 3, brightness 4, mode 5, R/G/B/W 6-9, alarm
                // status 10, time format 11, Bluetooth PIN switch 12, Bluetooth switch 13, clock
                // sync 14, sleep-aid status 15, light flag again 16, music status 17, a four-byte
                // music id 18-21, remaining time 22, channel 23; 24 content bytes in all.
                buffer.position(2);
                BleNoxWorkStatus workStatus = new BleNoxWorkStatus();
                workStatus.setDeviceStatus(buffer.get());
                workStatus.setLightOn(buffer.get() == 1);
                workStatus.setBrightness(buffer.get());
                workStatus.setLightMode(buffer.get());
                SPLight slpLight = new SPLight();
                slpLight.setR(buffer.get());
                slpLight.setG(buffer.get());
                slpLight.setB(buffer.get());
                slpLight.setW(buffer.get());
                workStatus.setAlarmStatus(buffer.get());
                workStatus.setTimeFormat(buffer.get());
                workStatus.setSystemBluetoothPinSwitch(buffer.get());
                workStatus.setSystemBluetoothSwitch(buffer.get());
                workStatus.setClockSynSwitch(buffer.get());
                workStatus.setSleepAidStatus(buffer.get());
                workStatus.setLightOn(buffer.get() == 1);
                workStatus.setMusicStatus(buffer.get());
                workStatus.setMusicID(buffer.getInt());
                workStatus.setSleepAidStatusRemainTime(buffer.get());
                workStatus.setChannel(buffer.get());

                // The pushed status 1044 in parsePost uses the same callback type 5024, so one
                // listener serves both polled and pushed work status.
                cbdata.setCallbackType((short) 5024);
                cbdata.setResult(workStatus);
                break;
            }
            default:
                // Message types without a decoder return the status widened to int, unlike cases
                // 512 and 517, which store the short itself.
                cbdata.setResult((int) isSuccess);
                break;
        }

    }

    /**
     * Acknowledgements carry only a status: it is mapped to 0 or -3 as in parseRespone, logged
     * with the message and notify types, and stored unchanged as the result for every message
     * type, 256 included.
     */
    protected void parseAck(CallbackData cbdata, SocketFrame bean) {

        short callbackType = bean.getMsgType();
        short isSuccess = bean.getMsgStatus();
        if (isSuccess == 0) {
            cbdata.setStatus((short) 0);
        } else {
            cbdata.setStatus((short) -3);
        }

        SdkLog.log(TAG + " parseAck msgType:" + callbackType + ",status:" + isSuccess
                + ",notifyType:" + cbdata.getNotifyType());
        switch (callbackType) {
            case 256: {
                cbdata.setResult(isSuccess);
                break;
            }
            default: {
                cbdata.setResult(isSuccess);
                break;
            }
        }

    }

    /**
     * Frames pushed by the device start with status 0, notify type 1 and their own message type as
     * callback type, which decoded cases replace. After the switch, each push is handed to
     * dataCallback once, whether it was decoded or not.
     */
    public void parsePost(SocketFrame bean) {
        short type = bean.getMsgType();
        ByteBuffer buffer = ByteBuffer.wrap(bean.getMsgContent());
        CallbackData cb = new CallbackData();
        cb.setStatus((short) 0);
        cb.setCallbackType(type);
        cb.setNotifyType((short) 1);
        SdkLog.log(TAG + " parsePost msgType:" + type);
        switch (type) {
            case 1044: {        //工作状态
                // Same field order as reply 5424, but read from offset 0 instead of 2, so bytes
                // 0-21 are consumed and the content needs at least 22 bytes.
                BleNoxWorkStatus workStatus = new BleNoxWorkStatus();
                workStatus.setDeviceStatus(buffer.get());
                workStatus.setLightOn(buffer.get() == 1);
                workStatus.setBrightness(buffer.get());
                workStatus.setLightMode(buffer.get());
                SPLight slpLight = new SPLight();
                slpLight.setR(buffer.get());
                slpLight.setG(buffer.get());
                slpLight.setB(buffer.get());
                slpLight.setW(buffer.get());
                workStatus.setAlarmStatus(buffer.get());
                workStatus.setTimeFormat(buffer.get());
                workStatus.setSystemBluetoothPinSwitch(buffer.get());
                workStatus.setSystemBluetoothSwitch(buffer.get());
                workStatus.setClockSynSwitch(buffer.get());
                workStatus.setSleepAidStatus(buffer.get());
                workStatus.setLightOn(buffer.get() == 1);
                workStatus.setMusicStatus(buffer.get());
                workStatus.setMusicID(buffer.getInt());
                workStatus.setSleepAidStatusRemainTime(buffer.get());
                workStatus.setChannel(buffer.get());

                cb.setCallbackType((short) 5024);
                cb.setResult(workStatus);
                break;
            }
            case 1285: {//固件升级进度
                // Layout: package index 0-1, a 14-byte time string 2-15, progress value 16-17,
                // result byte 18, percentage byte 19. Only the percentage is reported; for
                // example, data[19] = 40 gives result 40 under callback type 5039.
                byte[] data = bean.getMsgContent();
                int index = 0;
                int progress = -1;
                int packageSeq = ByteUtil.byte2short(data, index);   // package index
                index += 2;
                String updateTime = new String(data, index, 14); //更新时间
                index += 14;
                progress = ByteUtil.byte2short(data, index);//进度值
                index += 2;
                byte updateResult = data[index++]; // 更新结果
                int complateProgress = data[index++]; // 百分比
                cb.setCallbackType((short) 5039);
                cb.setResult(complateProgress);
                break;
            }
            default:
                // Pushes without a decoder pass the whole frame as the result and keep their own
                // message type as callback type.
                cb.setResult(bean);
                break;
        }
        dataCallback(cb);
    }


    @Override
    public boolean login() {
        // The shared channel is cleared before logging in; replies 512 and 517 store the
        // server-assigned value again.
        SocketFrame.ChannelID = 0;
        boolean loginScuccess = super.login();
        if (loginScuccess) {
            // After a successful login, the current work status is requested at once; it comes
            // back as a 5024 callback.
            workModeGet();
        }
        return loginScuccess;
    }

    public void getMacAddress() {
        // 发送三次
        for (int i = 0; i < 3; i++) {
            // Each of the three sends ignores the returned CallbackData; the MAC bytes come back
            // through parseRespone case 5379.
            requestServer((short) 5379);
        }
    }

    public void setWifi(String wifiName, String password) {

        // The frame is a fixed 120 bytes; the SSID must fit in 33 bytes and the password in 65, or
        // they spill into the following fields or make arraycopy throw.
        byte[] wifiNameBytes = ByteUtil.str2Byte(wifiName);
        byte[] pwdBytes = password.getBytes();
        int index = 0;
        byte[] data = new byte[120];

        byte[] types = {0x00, 0x00, 0x00, 0x00};
        byte[] archs = {0x00, 0x00, 0x00, 0x00};
        byte[] resv = {0x00, 0x00, 0x00, 0x00};

        // SSID
        System.arraycopy(wifiNameBytes, 0, data, index, wifiNameBytes.length);
        // Worked layout: SSID 0-32 whatever its length, password flag at 33, password 34-98, a
        // zero byte at 99, then five four-byte zero blocks at 100-119, ending with index exactly
        // 120.
        index += 33;
        // 是否有密码
        data[index++] = TextUtils.isEmpty(password) ? (byte) 0x00 : (byte) 0x01;
        // PWD
        System.arraycopy(pwdBytes, 0, data, index, pwdBytes.length);
        index += 65;
        data[index++] = (byte) 0x00;
        System.arraycopy(types, 0, data, index, types.length);
        index += types.length;
        System.arraycopy(archs, 0, data, index, archs.length);
        index += archs.length;
        System.arraycopy(resv, 0, data, index, resv.length);
        index += resv.length;
        System.arraycopy(resv, 0, data, index, resv.length);
        index += resv.length;
        System.arraycopy(resv, 0, data, index, resv.length);
        index += resv.length;

        // Sent as message 5376 with the extra arguments 0 and 0x03, on the calling thread rather
        // than on sTheadExecutor.
        requestServer(data, (short) 5376, (short) 0, (byte) 0x03);
    }

    public void setLanguage(String language) {
        // The language code is zero-padded to 16 bytes; a code that converts to more than 16 bytes
        // makes arraycopy throw.
        byte[] language_byte = new byte[16];
        int index = 0;
        byte[] bytes = ByteUtil.str2Byte(language);
        System.arraycopy(bytes, 0, language_byte, index, bytes.length);
        index += 16;
        // Sent with requestServerAync, and this method does not call dataCallback afterwards.
        requestServerAync(language_byte, (short) 515);
    }

    public void syncTime(final SPTimeInfo timeInfo, int timeout, IResultCallback callback) {
        // When the socket is not connected, nothing is sent or queued and the method returns at
        // once.
        if (!checkSocketConnectState((short) 513)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Fills all 14 bytes: the timestamp twice (0-3 and 4-7), season at 8, a four-byte
                // offset at 9-12 and the time style at 13.
                ByteBuffer buffer = ByteBuffer.allocate(14);
                buffer.putInt(timeInfo.getTimestamp());
                buffer.putInt(timeInfo.getTimestamp());
                buffer.put(timeInfo.getSeason());
                buffer.putInt(timeInfo.getOffset());
                buffer.put(timeInfo.getTimeStyle());
                //发送单次命令
                CallbackData cbData = requestServer(toArray(buffer), (short) 513);
                // The reply to 513 is reported under callback type 1007, which is what sync-time
                // listeners match on.
                cbData.setCallbackType((short) 1007);
                dataCallback(cbData);
            }
        });
    }

    public void clockSleepSet(final ClockDormancyBean clockDormancyBean) {
        if (!checkSocketConnectState((short) 5401)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Five bytes in the order flag, start hour, start minute, end hour, end minute,
                // each cast to one byte, matching the layout that reply 5402 decodes.
                ByteBuffer bf = ByteBuffer.allocate(5);
                bf.put((byte) clockDormancyBean.getFlag());
                bf.put((byte) clockDormancyBean.getStartHour());
                bf.put((byte) clockDormancyBean.getStartMin());
                bf.put((byte) clockDormancyBean.getEndHour());
                bf.put((byte) clockDormancyBean.getEndMin());
                CallbackData cbData = requestServer(toArray(bf), (short) 5401);
                // A set is reported as 5035, while the matching get arrives as 5036 from
                // parseRespone.
                cbData.setCallbackType((short) 5035);
                dataCallback(cbData);
            }
        });
    }

    public void clockSleepGet() {
        if (!checkSocketConnectState((short) 5402)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The return value is not used here; the reply is decoded and dispatched by
                // parseRespone case 5402.
                requestServer((short) 5402);

            }
        });
    }

    public void workModeGet() {
        if (!checkSocketConnectState((short) 5024)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The request goes out as 5424 with the type from DeviceType.DEVICE_TYPE_EW2W, and
                // its reply is decoded in parseRespone case 5424.
                requestServer((short) 5424, DeviceType.DEVICE_TYPE_EW2W.getType());
            }
        });
    }

    public void updateFireware(short deviceVer, short deviceType, int appStatus) {
        if (!checkSocketConnectState((short) 1284)) {
            return;
        }
        // Only 7 of the 21 bytes are filled: code 1284 at 0-1, device type 2-3, appStatus cut to
        // one byte at 4, device version 5-6; bytes 7-20 stay zero.
        int index = 0;
        byte[] data = new byte[21];
        byte[] bytes = ByteUtil.short2byte((short) 1284);
        System.arraycopy(bytes, 0, data, index, 2);
        index += 2;
        bytes = ByteUtil.short2byte(deviceType);
        System.arraycopy(bytes, 0, data, index, 2);
        index += 2;
        data[index++] = (byte) appStatus;
        bytes = ByteUtil.short2byte(deviceVer);
        System.arraycopy(bytes, 0, data, index, 2);
        index += 2;
        // Posted with postServerAync, so nothing here waits for or dispatches a result.
        postServerAync(data, (short) 1284);
    }

    public void queryDeviceLine(String mac, short devicetype) {
        if (!checkSocketConnectState((short) 1025)) {
            return;
        }
        // The MAC goes first and the two-byte type follows right after it; with a 12-byte MAC the
        // type lands at 12-13 and 14-15 stay zero. A MAC longer than 14 bytes makes arraycopy
        // throw.
        byte[] data = new byte[16];
        int index = 0;
        byte[] imeiBytes = ByteUtil.str2Byte(mac);
        System.arraycopy(imeiBytes, 0, data, index, imeiBytes.length);
        index += imeiBytes.length;
        byte[] bytes = ByteUtil.short2byte(devicetype);
        System.arraycopy(bytes, 0, data, index, 2);
        requestServerAync(data, (short) 1025);
    }

    public CallbackData queryDeviceOnlineStatus(String mac, short devicetype) {
        // When the socket is not connected, the caller gets a result of -3 without a request
        // being sent.
        if (!checkSocketConnectState((short) 1025, (short) 0)) {
            CallbackData cbData = new CallbackData();
            cbData.setResult((short) -3);
            return cbData;
        }
        byte[] data = new byte[16];
        int index = 0;
        byte[] imeiBytes = ByteUtil.str2Byte(mac);
        System.arraycopy(imeiBytes, 0, data, index, imeiBytes.length);
        index += imeiBytes.length;
        byte[] bytes = ByteUtil.short2byte(devicetype);
        System.arraycopy(bytes, 0, data, index, 2);
        // Runs on the calling thread and returns requestServer's result directly, without
        // dataCallback.
        CallbackData cbData = requestServer(data, (short) 1025);
        return cbData;
    }

    public void attendDeviceNetWork(String mac, short status) {
        if (!checkSocketConnectState((short) 256, (short) 66)) {
            return;
        }
        // Layout: code 66 at 0-1, the MAC from byte 2, the two-byte status right after the MAC;
        // the MAC must fit in 14 bytes for the 18-byte array.
        byte[] bytes = new byte[18];
        int index = 0;
        byte[] imeiBytes;
        // 消息类别
        byte[] type = ByteUtil.short2byte((short) 66);
        System.arraycopy(type, 0, bytes, index, 2);
        index += 2;
        // mac
        imeiBytes = ByteUtil.str2Byte(mac);
        System.arraycopy(imeiBytes, 0, bytes, index, imeiBytes.length);
        index += imeiBytes.length;
        // status
        byte[] statusByte = ByteUtil.short2byte(status);
        System.arraycopy(statusByte, 0, bytes, index, 2);
        postServerAync(bytes, (short) 66);
    }

    @Override
    public void sleepAidConfig(final BleNoxAidInfo config, int timeout) {
        if (!checkSocketConnectState((short) 5392)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Layout: music flag 0, music id 1-2, volume 3, circle mode 4, light flag 5,
                // brightness 6, R/G/B/W 7-10, smart flag 11, stop duration 12; config.getLight()
                // must not be null.
                byte[] data = new byte[13];
                byte[] bytes;
                int index = 0;
                //音乐的开关
                data[index++] = config.getMusicOpenFlag();//1 byte
                bytes = ByteUtil.short2byte(config.getMusicId());
                System.arraycopy(bytes, 0, data, index, 2);
                index += 2;
                //当前助眠设备的音量
                data[index++] = config.getVolume();
                data[index++] = config.getCircleMode();
                //灯的开关
                data[index++] = config.getLightOpenFlag();
                //亮度及R/G/B/W
                data[index++] = config.getBrightness();//1 byte
                data[index++] = config.getLight().getR();//1 byte
                data[index++] = config.getLight().getG();//1 byte
                data[index++] = config.getLight().getB();//1 byte
                data[index++] = config.getLight().getW();//1 byte
                data[index++] = config.getSmartFlag();//1 byte
                data[index++] = config.getAidStopDuration();//1 byte
                CallbackData cbData = requestServer(data, (short) 5392);
                // A set is reported as 6000, while a read through sleepAidConfigGet comes back as
                // 5038.
                cbData.setCallbackType((short) 6000);
                dataCallback(cbData);
            }
        });
    }

    public void sleepAidConfigGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The reply is decoded by parseRespone case 5392 into a BleNoxAidInfo.
                requestServer((short) 5392);
            }
        });
    }

    @Override
    public void lightClose(int timeout) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Light messages 5394 all use the same 9-byte layout: on flag, brightness, mode,
                // R, G, B, W and a two-byte reserved zero; closing sends all zeros.
                ByteBuffer bf = ByteBuffer.allocate(9);
                bf.put((byte) 0x00);// on;
                bf.put((byte) 0x00);// brightness;
                bf.put((byte) 0x00);// mode;
                bf.put((byte) 0x00);// r;
                bf.put((byte) 0x00);// g;
                bf.put((byte) 0x00);// b;
                bf.put((byte) 0x00);// w;
                bf.putShort((short) 0x00);//resv

                CallbackData cbData = requestServer(toArray(bf), (short) 5394);
                // lightClose, lightOpen and lightBrightness send the same message, so only the
                // callback types 5004, 5037 and 5005 tell listeners which call a reply answers.
                cbData.setCallbackType((short) 5004);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void lightOpen(final byte lightMode, final byte brightness, final SPLight light,
                          int timeout) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer bf = ByteBuffer.allocate(9);
                // Same 9-byte layout with the on flag set to 1; light must be non-null.
                bf.put((byte) 0x01);// on;
                bf.put(brightness);// brightness;
                bf.put(lightMode);// mode;
                bf.put(light.getR());// r;
                bf.put(light.getG());// g;
                bf.put(light.getB());// b;
                bf.put(light.getW());// w;
                bf.putShort((short) 0x00);//resv

                CallbackData cbData = requestServer(toArray(bf), (short) 5394);
                cbData.setCallbackType((short) 5037);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void lightBrightness(byte brightness, int timeout) {
    }

    public void lightBrightness(final byte lightMode, final byte brightness, final SPLight light, int
            timeout) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer bf = ByteBuffer.allocate(9);
                bf.put((byte) 0x01);// on;
                bf.put(brightness);// brightness;
                bf.put(lightMode);// mode;
                bf.put(light.getR());// r;
                bf.put(light.getG());// g;
                bf.put(light.getB());// b;
                bf.put(light.getW());// w;
                bf.putShort((short) 0x00);//resv

                CallbackData cbData = requestServer(toArray(bf), (short) 5394);
                // The frame is identical to lightOpen's; only the callback type 5005 differs.
                cbData.setCallbackType((short) 5005);
                dataCallback(cbData);
            }
        });
    }

    public void systemSetting(final byte systemOperate, final byte sysOffOnFlag) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(2);
                // Two bytes in the order operation, on/off flag, sent as 5400 and reported as
                // 5040.
                bf.put(systemOperate);
                bf.put(sysOffOnFlag);
                CallbackData cbData = requestServer(toArray(bf), (short) 5400);
                cbData.setCallbackType((short) 5040);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void alarmUpdate(final BleNoxAlarmInfo alarmInfo, int timeout) {
        if (!checkSocketConnectState((short) 5395)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same 18-byte record that the 5396 reply holds per alarm. getMusicID is cast to
                // short, so only its low 16 bits go out: 70000 would be sent as 4464.
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(18);
                bf.put((byte) alarmInfo.getAlarmID());
                bf.put((byte) (alarmInfo.isOpen() ? 0x01 : 0x00));
                bf.put((byte) 0);
                bf.put((byte) 0);
                bf.put(alarmInfo.getHour());
                bf.put(alarmInfo.getMinute());
                bf.put(alarmInfo.getRepeat());
                bf.put(alarmInfo.getSnoozeCount());
                bf.put(alarmInfo.getSnoozeLength());
                bf.put(alarmInfo.getVolume());
                bf.put(alarmInfo.getBrightness());
                bf.putShort((short) alarmInfo.getMusicID());
                bf.putInt(alarmInfo.getTimestamp());
                bf.put(alarmInfo.getUserFul());
                // This request also carries the DeviceType.DEVICE_TYPE_EW2W type, like
                // workModeGet.
                CallbackData cbData = requestServer(toArray(bf), (short) 5395,
                        DeviceType.DEVICE_TYPE_EW2W.getType());
                cbData.setCallbackType((short) 3002);
                dataCallback(cbData);
            }
        });
    }

    public void alarmPreviewStart(final byte volume, final byte brightness, final int musicId,
                                  int times) {
        if (!checkSocketConnectState((short) 5397)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Five bytes: a leading 1, brightness, a two-byte music id (low 16 bits of
                // musicId) and volume; the times argument is not sent.
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(5);
                bf.put((byte) 1);
                bf.put(brightness);//brightness
                bf.putShort((short) musicId);//musicId
                bf.put(volume);//volume
                CallbackData cbData = requestServer(toArray(bf), (short) 5397);
                cbData.setCallbackType((short) 3006);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void alarmPreviewStop(int timeout) {
        if (!checkSocketConnectState((short) 5397)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same 5397 layout as alarmPreviewStart, with brightness, music id and volume all
                // zero.
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(5);
                bf.put((byte) 1);
                bf.put((byte) 0);//brightness
                bf.putShort((short) 0);//musicId
                bf.put((byte) 0);//volume
                CallbackData cbData = requestServer(toArray(bf), (short) 5397);
                cbData.setCallbackType((short) 3006);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public boolean musicIsPlaying() {
        // Returns false whatever the device is doing.
        return false;
    }

    @Override
    public void musicStart(final byte place, final int musicId, final byte volume, final byte
            prePplay, int timeout) {
        if (!checkSocketConnectState((short) 5398)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Message 5398 uses a 4-byte layout: operation byte, two-byte music id and volume.
                // Start uses operation 1, volume set 2 and stop 0, and all three report callback
                // type 4000.
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(4);
                bf.put((byte) 1);
                bf.putShort((short) musicId);
                bf.put(volume);
                CallbackData cbData = requestServer(toArray(bf), (short) 5398);
                cbData.setCallbackType((short) 4000);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void musicVolumeSet(byte place, final byte volume, int timeout) {
        if (!checkSocketConnectState((short) 5398)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(4);
                // Operation 2 with a zero music id, so only the volume byte carries a value.
                bf.put((byte) 2);
                bf.putShort((short) 0);
                bf.put(volume);
                CallbackData cbData = requestServer(toArray(bf), (short) 5398);
                cbData.setCallbackType((short) 4000);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void musicStop(byte place, int timeout) {
        if (!checkSocketConnectState((short) 5398)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java.nio.ByteBuffer bf = java.nio.ByteBuffer.allocate(4);
                // Operation 0 with every other field zero.
                bf.put((byte) 0);
                bf.putShort((short) 0);
                bf.put((byte) 0);

                CallbackData cbData = requestServer(toArray(bf), (short) 5398);
                cbData.setCallbackType((short) 4000);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void preview(byte operFlag, byte exitFlag, byte rebootFlag) {
    }

    @Override
    public void setMonitorDevice(Device device) {
    }

    @Override
    public void gestrureSet(byte gesture, byte oper, int timeout) {
    }

    @Override
    public void gestrureDelete(byte gesture, int timeout) {
    }

    @Override
    public void bluthoothPlayModeCtrl(boolean isPlay) {

    }

    @Override
    public void nightLightSet(BleNoxNightLightInfo light, int timeout) {
    }

    @Override
    public CallbackData upgradeStatusGet() {
        // Returns null, so callers must check for null before using the result.
        return null;
    }

    @Override
    public void courseSet(String path) {
    }

    @Override
    public void centerKeySet(boolean isLightStart, boolean isMusticStart, boolean isAromaStart,
                             int timeout) {

    }

    @Override
    public void getCenterKey(int timeout) {

    }

    @Override
    public void netSet(NetType type, String ip, int port, String httpUrl) {
        // Layout in 162 bytes: IP string 0-31, port 32-33, URL from 34 (up to 128 bytes). An IP
        // over 32 bytes overlaps the port, and longer text makes arraycopy throw.
        int index = 0;
        byte[] data = new byte[162];
        byte[] ipbytes = ip.getBytes();
        byte[] httpbytes = httpUrl.getBytes();
        System.arraycopy(ipbytes, 0, data, index, ipbytes.length);
        index += 32;
        // The port is cut to a short, so 8080 fits and is written into bytes 32-33.
        System.arraycopy(ByteUtil.short2byte((short) port), 0, data, index, 2);
        index += 2;
        System.arraycopy(httpbytes, 0, data, index, httpbytes.length);
        // Runs on the calling thread and reports callback type 5378, the same number as the
        // message.
        CallbackData callbackData = requestServer(data, (short) 5378);
        callbackData.setCallbackType((short) 5378);
        dataCallback(callbackData);
    }

    @Override
    public void alarmGet(int timeout) {
        if (!checkSocketConnectState((short) 5396)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                byte[] msgdata = new byte[1];
                int index = 0;
                // A single 0xff byte is the whole request; the reply is decoded by parseRespone
                // into a list of five alarms under callback type 3000.
                msgdata[index++] = (byte) 0xff;
                requestServer(msgdata, (short) 5396);

            }
        });
    }

    @Override
    public void restoreDefaultSetting(RecoveryMode mode, int timeout) {

        if (!checkSocketConnectState((short) 5399)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Sent with no payload, and the mode argument is not used; the result is reported
                // as 5027.
                CallbackData callbackData = requestServer((short) 5399);
                callbackData.setCallbackType((short) 5027);
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public void logGet(int timeout) {

    }

    @Override
    public void workModeGet(int timeout) {
        // Forwards to workModeGet(), and the timeout is not used.
        workModeGet();
    }

    //必须按顺序输入
    protected byte[] toArray(java.nio.ByteBuffer byteBuffer) {
        //明确数据的长度(limit)和当前位置(position)--在调用该方法之后就是缓冲区的真实字节长度
        byteBuffer.limit(byteBuffer.position());
        //设置一个数组(长度就是缓冲区的长度)
        byte[] temp = new byte[byteBuffer.limit()];
        //将缓冲区中的字节复制到字节数组中
        System.arraycopy(byteBuffer.array(), 0, temp, 0, temp.length);
        // Returns bytes 0 up to the buffer's position, so call it only after every put; it moves
        // the limit to that position. It reads array(), which works for the heap buffers from
        // ByteBuffer.allocate used here. For example, a 9-byte light buffer filled completely
        // gives 9 bytes.
        return temp;
    }


    @Override
    public void sleepAidLightOpen(SPLight slpLight, byte brightness, int times) {
    }

    @Override
    public void sleepAidMusicStart(int musicId, byte volume, byte playMode, int timeout) {
    }

    @Override
    public void sleepAidMusicStop(int timeout) {
    }

    @Override
    public void sleepAidBrightnessSet(byte brightness, int timeout) {
    }

    @Override
    public void sleepAidVolumeSet(byte volume, int timeout) {
    }

    @Override
    public void sleepAidStop(boolean slow) {
    }

    @Override
    public void sleepAidPause() {
    }

    @Override
    public void sleepAidResume() {
    }

    @Override
    public void sleepAidIsRunning() {
    }

    @Override
    public boolean sleepAidIsRunningSync() {
        return false;
    }

    @Override
    public boolean sleepAidIsSmartStop() {
        return false;
    }

    @Override
    public void sleepAidControl(byte sleepAidCtrl, byte lightControl, byte musicContrl) {
    }

    @Override
    public void alarmAdd(BleNoxAlarmInfo alarmInfo) {
    }

    @Override
    public void alarmStart(long alarmId, int timeout) {
    }

    @Override
    public void alarmStop(long alarmId, int timeout) {
    }

    @Override
    public void alarmUpdate(List<BleNoxAlarmInfo> alarmInfo) {
    }

    @Override
    public void alarmDelete(long alarmId, int timeout) {
    }

    @Override
    public void alarmEnable(long alarmId, int timeout) {
    }

    @Override
    public void alarmDiable(long alarmId, int timeout) {
    }

    @Override
    public void musicPause(byte place, int timeout) {
    }

    @Override
    public void musicDelete(SPMusic music) {
    }

    @Override
    public void musicListSet(SPAlbum album) {
    }

    @Override
    public void musicPlayModeSet(byte playMode, int musicID, byte volume, int timeout) {
    }

    @Override
    public void musicPlayNext() {
    }

    @Override
    public void musicPlayPre() {
    }

    @Override
    public void musicStateGet() {
    }

    public void connectDevice(String macOrname, DeviceType type, int timeout) {

    }

    public void deviceOper(byte type, byte opType, byte[] data, int timeout, IResultCallback
            callback) {

    }

    public CallbackData deviceOper(byte type, byte opType, byte[] data, int timeout) {
        // Returns null, so callers must not dereference the result.
        return null;
    }

    public void getDeviceVersion(int timeout) {
    }

    public void getDeviceInfo(int timeout) {
        // If all three tries fail, the method ends without calling dataCallback.
        CallbackData callbackData = new CallbackData();
        for (int i = 0; i < 3; i++) {
            // Tries up to three times and stops at the first successful reply.
            callbackData = requestServer((short) 518);
            if (callbackData.isSuccess()) {
                break;
            }
        }
        if (callbackData.isSuccess()) {
            BleNoxDeviceInfo deviceInfo = new BleNoxDeviceInfo();
            int index = 0;
            SocketFrame bean = (SocketFrame) callbackData
                    .getResult();
            // Layout: two-byte status, then when it is 0 a 13-byte name read at 2 but skipped as
            // 14 bytes (next field at 16), a 13-byte id at 16 (next at 30), a two-byte AP version
            // at 30-31 and a two-byte BLE version at 32-33.
            short apStatus = ByteUtil.byte2short(bean.getMsgContent(), index);
            index += 2;
            if (apStatus == 0) {
                String deviceName = new String(bean.getMsgContent(), index, 13);
                index += 14;
                deviceInfo.setDeviceName(deviceName);
                //device id
                String mac = new String(bean.getMsgContent(), index, 13);
                index += 14;
                deviceInfo.setDeviceID(mac);
                //ap 版本号
                short apVer = ByteUtil.byte2short(bean.getMsgContent(), index);
                index += 2;
                short bleVarSion = ByteUtil.byte2short(bean.getMsgContent(), index);
                index += 2;
                // The BLE version is in hundredths: 123 becomes 1.23f and is formatted as "1.23".
                float realbleVer = bleVarSion * 0.01f;
                deviceInfo.setFirmwareVersion(String.format("%.2f", realbleVer));
                callbackData.setResult(deviceInfo);
            }
            // Dispatched as 1003 even when the status is not 0; in that case the result is still
            // the raw SocketFrame, not a BleNoxDeviceInfo.
            callbackData.setCallbackType((short) 1003);
            dataCallback(callbackData);
        }

    }

    @Override
    public void configurePIN(boolean enable, int timeout) {

    }

    @Override
    public void getPINStatus(int timeout) {

    }

    public byte[] getHeartbeatData() {
        // Returns null, so callers must handle a missing heartbeat payload.
        return null;
    }
}
