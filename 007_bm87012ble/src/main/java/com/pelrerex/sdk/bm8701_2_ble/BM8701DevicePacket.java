/*
 * Builds and reads the framed byte packets exchanged with the BM8701 device: a 13-byte head, a
 * 2-byte message type, a typed body, then a CRC32 over everything before it. For outgoing frames,
 * fill sets the head, writes head and body into one shared 2048-byte big-endian buffer from
 * position 0, and appends the CRC and DIVIDER. For incoming frames, check verifies the CRC, and
 * parse reads the head and then lets PacketBody pick a body class from the message type and the
 * head's frameType. The nested packet classes each read or write one body layout, and most
 * response classes read their fields only after a success response code. The remaining nested
 * classes hold the numeric codes the protocol uses.
 */
package com.pelrerex.sdk.bm8701_2_ble;

import android.text.TextUtils;

import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class BM8701DevicePacket extends DataPacket {
    private static final String TAG = BM8701DevicePacket.class.getSimpleName();
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Shared by ProductInfoRsp to render firmware versions, which arrive as hundredths, with
     * exactly two decimals.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    private BM8701DeviceManager deviceMgr;

    /**
     * Each instance owns one head, one body and one output buffer, and fill reuses all three, so
     * one instance builds one frame at a time. The manager is also handed to the body created
     * here.
     */
    public BM8701DevicePacket(BM8701DeviceManager deviceMgr) {
        this.deviceMgr = deviceMgr;
        head = new PacketHead();
        msg = new PacketBody(deviceMgr);
        // A filled frame must fit in 2048 bytes (head, message type, body, CRC and divider
        // together), or the puts throw BufferOverflowException. Big-endian order writes every
        // multi-byte field most significant byte first.
        buffer = ByteBuffer.allocate(2048);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Verifies a received frame whose 4-byte CRC starts 8 bytes before the limit. The CRC is
     * computed over the backing array from index 0 up to that point and compared with the stored
     * value. It returns false for null, and it uses only absolute indexes, so the buffer's
     * position is neither needed nor changed.
     */
    public boolean check(ByteBuffer buf) {
        if (buf != null) {
            CRC32 crc32Tmp = new CRC32();
            // Reads the backing array directly, so the frame must start at array index 0. A limit
            // below 8 gives a negative length, which CRC32.update rejects with an exception.
            crc32Tmp.update(buf.array(), 0, buf.limit() - 8);
            // getValue holds the checksum in the low 32 bits of a long, and the cast keeps those
            // bits as a signed int so it can equal getInt. For example, 0xFFFFFFFF becomes -1 on
            // both sides.
            int c = (int) (crc32Tmp.getValue() & 0xFFFFFFFFL);
            if (c == buf.getInt(buf.limit() - 8)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any non-null buffer, even when the body parse returns null. The parsed
     * values land in head and msg rather than being returned.
     */
    public boolean parse(ByteBuffer buf) {
        if (buf != null) {
            parseBuffer(buf);
            return true;
        }
        return false;
    }

    /**
     * Parses in a fixed order: the head from absolute position 0, then the body from where the
     * head stopped. If the body yields null, it returns null before the CRC field is stored.
     */
    public ByteBuffer parseBuffer(ByteBuffer buf) {
        head.parseBuffer(buf);
        if (msg.parseBuffer((PacketHead) head, buf) == null) {
            return null;
        }
        // This is an absolute read at limit minus 8, matching check, so it does not depend on how
        // many bytes the body consumed.
        crc32 = buf.getInt(buf.limit() - 8);
        return buf;
    }

    /**
     * Builds a complete outgoing frame in the shared buffer. The head is set with a frame count of
     * 1, the head and the body content msg currently holds are written from position 0, and the
     * CRC32 of bytes 0 up to the write position is appended, followed by DIVIDER. It always
     * returns true.
     */
    public boolean fill(byte dataType, short msgType, short dataIndex) {
        ((PacketHead) head).set(dataType, (short) 1, msgType, dataIndex);
        fillBuffer(buffer);
        CRC32 crc32Tmp = new CRC32();
        // The CRC covers only the bytes written so far: head, message type and body.
        crc32Tmp.update(buffer.array(), 0, buffer.position());
        crc32 = (int) (crc32Tmp.getValue() & 0xFFFFFFFFL);
        // Nothing here sets the limit, so after these two puts the position is the frame's length.
        buffer.putInt(crc32);
        buffer.put(DIVIDER);
        return true;
    }

    /**
     * Rewinds to 0 first, so an earlier frame in the buffer is overwritten rather than appended
     * to. Bytes past the new frame's end keep their old values.
     */
    public ByteBuffer fillBuffer(ByteBuffer buf) {
        buf.position(0);
        head.fillBuffer(buf);
        msg.fillBuffer((PacketHead) head, buf);
        return buf;
    }

    // ==============================协议部分===============
    public static class PacketHead extends BasePacketHead {
        /**
         * Byte length of the head as laid out by parseBuffer and fillBuffer: version 1, source 1,
         * channelID 4, frameType 1, frameCount 2, frameNum 2 and frameSeq 2, 13 in all. The
         * message type therefore starts at offset 13.
         */
        public static final int SIZE = 13;

        public PacketHead() {
        }

        public PacketHead(byte dataType, short totalNum, short msgType, short index) {
            set(dataType, totalNum, msgType, index);
        }

        /**
         * Maps the arguments onto the head fields in order: dataType to frameType, totalNum to
         * frameCount, msgType to frameNum and index to frameSeq. version, source and channelID are
         * not touched, so they keep whatever values they already hold.
         */
        public void set(byte dataType, short totalNum, short msgType, short index) {
            frameType = dataType;
            frameCount = totalNum;
            frameNum = msgType;
            frameSeq = index;
        }

        /**
         * Only checks that the array is non-null and exactly SIZE bytes long. No field is read
         * from it.
         */
        public boolean parse(byte[] bb) {
            if (bb != null && bb.length == SIZE) {
                return true;
            }
            return false;
        }

        /**
         * Always seeks to absolute position 0, so the head must sit at the start of the buffer. It
         * leaves the position at 13, where PacketBody reads the message type.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            buf.position(0);
            version = buf.get();
            source = buf.get();
            channelID = buf.getInt();
            frameType = buf.get();
            frameCount = buf.getShort();
            frameNum = buf.getShort();
            frameSeq = buf.getShort();
            return buf;
        }

        /**
         * Writes the same 13 bytes in the same order parseBuffer reads them, starting at position
         * 0 and leaving the position at 13 for the body.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.position(0);
            buf.put(version);
            buf.put(source);
            buf.putInt(channelID);
            buf.put(frameType);
            buf.putShort(frameCount);
            buf.putShort(frameNum);
            buf.putShort(frameSeq);
            return buf;
        }
    }

    /**
     * Holds the 2-byte message type and the typed content that follows it. On receive, it chooses
     * the content class from the message type together with the head's frameType. On send, it
     * writes msgType and delegates to whatever content is set.
     */
    public static class PacketBody extends BasePacketBody {
        private BM8701DeviceManager deviceMgr;

        public PacketBody(BM8701DeviceManager deviceMgr) {
            this.deviceMgr = deviceMgr;
        }

        public PacketBody(BM8701DeviceManager deviceMgr, short msgType, BasePacket content) {
            super(msgType, content);
            this.deviceMgr = deviceMgr;
        }

        @Override
        public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buf) {
            // When called after PacketHead.parseBuffer, this consumes bytes 13 and 14.
            msgType = buf.getShort();
            SdkLog.log(TAG + " parseBuffer fType:" + head.frameType + ",msgType:" + msgType + ",fNum:" + head.frameNum+",fSeq:"+head.frameSeq);
            // A frameType of 0 yields a plain response body whatever the message type. For
            // example, 0x0202 with frameType 0 is not read as device info.
            if (head.frameType == 0) {
                content = new BaseRspPacket();
            } else {
                // Each known msgType gets its typed body only for the frameType listed. With any
                // other frameType, content is parsed as a plain response code.
                content = new BaseRspPacket();
                switch (msgType) {
                    case PacketMsgType.MSG_DEVICE_INFO:
                        if (head.frameType == 3) {
                            content = new ProductInfoRsp();
                        }
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_QUERY:
                        if (head.frameType == 3) {
                            content = new HistoryDataQueryRsp();
                        }
                        break;
                    // History data is the only case here that uses frameType 2. It is read without
                    // a leading response code, while the download reply (0x1109 with frameType 3)
                    // is read with one.
                    case PacketMsgType.MSG_HISTORY_DATA:
                        if (head.frameType == 2) {
                            content = new HistoryDataRsp(true);
                        }
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_DOWNLOAD:
                        if (head.frameType == 3) {
                            content = new HistoryDataRsp(false);
                        }
                        break;
                    case PacketMsgType.MSG_REALTIME_DATA_INTERVAL_GET:
                        if (head.frameType == 3) {
                            content = new RealtimeDataIntervalPacket();
                        }
                        break;
                    // Worked example: msgType 0x050A with frameType 1 is parsed as raw data, while
                    // the same msgType with frameType 3 falls back to the plain response.
                    case PacketMsgType.MSG_RAW_DATA:
                        if (head.frameType == 1) {
                            content = new RawDataRsp();
                        }
                        break;
                    // Three sensor message types share one layout. frameType 3 is read with a
                    // leading response code, and frameType 1 is read without one (isPost true).
                    case PacketMsgType.MSG_OUT_OF_BED_SENSOR_STATE:
                    case PacketMsgType.MSG_PRESSURE_SENSOR_INIT_STATE:
                    case PacketMsgType.MSG_EXPAND_SENSOR_STATUS:
                        if (head.frameType == 3) {
                            content = new SensorStateRsp(false);
                        } else if (head.frameType == 1) {
                            content = new SensorStateRsp(true);
                        }
                        break;
                    case PacketMsgType.MSG_EXPAND_SENSOR_CONFIG_GET:
                        if (head.frameType == 3) {
                            content = new ExpandSensorConfigPacket();
                        }
                        break;
                    case PacketMsgType.MSG_WORK_MODE_CONFIG_GET:
                        if (head.frameType == 3) {
                            content = new BleWiFiModePacket();
                        }
                        break;
                    // Same split as the sensor states: frameType 3 reads a response code first,
                    // frameType 1 does not, and any other frameType keeps the plain response.
                    case PacketMsgType.MSG_DEVICE_SAMPLING_STATUS:
                        if (head.frameType == 3) {
                            content = new CollectStatusRsp(false);
                        } else if (head.frameType == 1) {
                            content = new CollectStatusRsp(true);
                        }
                        break;
                    case PacketMsgType.MSG_SLEEP_STATE:
                        if (head.frameType == 3) {
                            content = new SleepStateRsp(false);
                        } else if (head.frameType == 1) {
                            content = new SleepStateRsp(true);
                        }
                        break;
                    case PacketMsgType.MSG_DATA_UPLOAD_TIME_GET:
                        if (head.frameType == 3) {
                            content = new DataUploadPacket();
                        }
                        break;
                    case PacketMsgType.MSG_FIRMWARE_UPDATE_SUMMARY:
                        if (head.frameType == 3) {
                            content = new UpgradeRsp();
                        }
                        break;
                    case PacketMsgType.MSG_REALTIME_DATA:
                        if (head.frameType == 1) {
                            content = new RealtimeDataRsp();
                        }
                        break;
                    case PacketMsgType.MSG_GET_ALARM_HB:
                        if (head.frameType == 3) {
                            content = new HBExceptionPacket();
                        }
                        break;
                    case PacketMsgType.MSG_SLEEP_CONFIG_GET:
                        if (head.frameType == 3) {
                            content = new SleepConfigPacket();
                        }
                        break;
                    // Message types not listed, such as 0x0201, end up as a plain response body.
                    default:
                        content = new BaseRspPacket();
                        break;
                }
            }
            // Before the typed parse, the remaining bytes up to 4 before the limit are copied to
            // setPacketBody, each widened to an unsigned value in a short. For example, with
            // position 15 and limit 40, 21 values are copied, and a byte 0xFF becomes 255.
            int pos = buf.position();
            int limit = buf.limit() - 4;
            int length = limit - pos;
            if (length > 0) {
                short[] bb = new short[length];
                for (int i = 0; i < bb.length; i++) {
                    bb[i] = (short) (buf.get() & 0x00FF);
                }
                setPacketBody(bb);
                // Rewinds to where the copy began so that content.parseBuffer reads the same bytes
                // again. When length is 0 or negative, nothing is read and the position is already
                // correct.
                buf.position(pos);
            }
            // Parses the body chosen above for this msgType/frameType pair.
            return content.parseBuffer(buf);

        }

        /**
         * Writes only the message type and the content. The head is written separately by
         * PacketHead.fillBuffer before this call.
         */
        @Override
        public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buf) {
            buf.putShort(msgType);
            return content.fillBuffer(buf);
        }
    }

    /**
     * Values carried in the 2-byte message type field after the head. Only the types named in
     * PacketBody.parseBuffer get a typed body on receive; the rest are parsed as a plain response.
     */
    public static class PacketMsgType {
        public static final short MSG_NOTICE = 0x0100; // 通知
        public static final short MSG_TIME_SYNC = 0x0201; // 时间同步
        public static final short MSG_DEVICE_INFO = 0x0202; // 设备信息
        public static final short MSG_SET_ALARM_HB = 0x03B0; //设置心跳呼吸异常报警阈值
        public static final short MSG_GET_ALARM_HB = 0x03B1; //获取心跳呼吸异常报警阈值
        public static final short MSG_SLEEP_CONFIG_SET = 0x03B2; //设置用户睡眠统计配置信息。
        public static final short MSG_SLEEP_CONFIG_GET = 0x03B3; //获取用户睡眠统计配置信息。
        public static final short MSG_DATA_UPLOAD_TIME_SET = 0x03B4; //设置夜间数据上传时间（每日数据上传时间）。
        public static final short MSG_DATA_UPLOAD_TIME_GET = 0x03B5; //获取夜间数据上传时间（每日数据上传时间）。
        public static final short MSG_EXPAND_SENSOR_CONFIG_SET = 0x03C2;
        public static final short MSG_EXPAND_SENSOR_CONFIG_GET = 0x03C3;
        public static final short MSG_WORK_MODE_CONFIG_SET = 0x03C6; //设置WIFI/BLE 工作模式。
        public static final short MSG_WORK_MODE_CONFIG_GET = 0x03C7; //获取WIFI/BLE 工作模式。
        public static final short MSG_DEVICE_SAMPLING_STATUS = 0x0402; // 设备采集状态
        public static final short MSG_OUT_OF_BED_SENSOR_STATE = 0x04A3;
        public static final short MSG_PRESSURE_SENSOR_INIT_STATE = 0x04A6;
        public static final short MSG_EXPAND_SENSOR_STATUS = 0x04A8;
        public static final short MSG_SLEEP_STATE = 0x1104; // 睡眠状态
        public static final short MSG_REALTIME_DATA_INTERVAL_SET = 0x1012; // 设置实时数据间隔
        public static final short MSG_REALTIME_DATA_INTERVAL_GET = 0x1011; // 获取实时数据间隔
        public static final short MSG_REALTIME_DATA = 0x0600; // 实时数据
        public static final short MSG_RAW_DATA = 0x050A; // 原始数据
        public static final short MSG_HISTORY_DATA = 0x1107; // 历史数据
        public static final short MSG_HISTORY_DATA_QUERY = 0x1108; // 历史数据查询
        public static final short MSG_HISTORY_DATA_DOWNLOAD = 0x1109; // 历史数据下载
        public static final short MSG_FIRMWARE_UPDATE_SUMMARY = 0x0506; // 升级概述信息
        public static final short MSG_FIRMWARE_UPDATE_DETAIL = 0x0507; // 升级详细信息
        public static final short MSG_REALTIME_DATA_START = 0x0007; // 实时数据开始
        public static final short MSG_REALTIME_DATA_STOP = 0x0008; // 实时数据结束
        public static final short MSG_RAW_DATA_START = 0x000F; // 原始数据开始
        public static final short MSG_RAW_DATA_STOP = 0x0010; // 原始数据结束
        public static final short MSG_REBOOT = 0x0044; // 重启
    }

    /**
     * Byte codes for frame-level acknowledgements, with -1 standing for unknown.
     */
    public static class ACKType {
        public static final byte PACKAGE_ACK_OK = 0; //	Success
        public static final byte PACKAGE_ACK_INVALID_TYPE = 1; //	Invalid Type, A undefined type.
        public static final byte PACKAGE_ACK_INVALID_LENGTH = 2; //	Invalid length, A length error in the head, less than the protocol head, flags, CRC these total length.
        public static final byte PACKAGE_ACK_INVALID_CHECK_SUM = 3; // Check error ,invalid check code.
        public static final byte PACKAGE_ACK_UNKOWN = -1; //	Unknown
    }

    /**
     * Byte codes for message-level results. Response bodies compare their rspCode with
     * MSG_ERROR_OK (0) before reading any further fields.
     */
    public static class ErrType {
        public static final byte MSG_ERROR_OK = 0; //	Success
        public static final byte MSG_ERROR_INVALID_TYPE = 1; //	Invalid Type, A undefined type.
        public static final byte MSG_ERROR_PARAMETER = 2; //	Wrong parameter value transferred
        public static final byte MSG_ERROR_DATABASE = 3; //	Database failure
        public static final byte MSG_ERROR_USERNAME = 4; //	Error user name
        public static final byte MSG_ERROR_PASSWORD = 5; //	Error password
        public static final byte MSG_ERROR_PRIVILEGE = 6; //	Error privilege
        public static final byte MSG_ERROR_INACTIVE = 7; //	Inactive, perhaps you have not done the active operation.
        public static final byte MSG_ERROR_DEVICEID = 8; //	Inserted deviceID error. Generally it needs to match the device.
        public static final byte MSG_ERROR_UNBOUND = 9; //	Device maybe has not been bound, the binding relation has been corrupted.
        public static final byte MSG_ERROR_NOT_LOGIN = 10; //Unlogged, unable to accept commands other than log in.
        public static final byte MSG_ERROR_INVALID_DATA = 11; //	Invalid data.
        public static final byte MSG_ERROR_UPDATE_HW_VER = 12; //	Software and hardware versions do not match each other, upgrade failure.
        public static final byte MSG_ERROR_UPDATE_CHECK = 13; //In upgrade, it cannot be checked correctly during the orderly process including updating detailed information.
        public static final byte MSG_ERROR_INVALID_SUMMARY = 14; //	Invalid summary in upgrade.
        public static final byte MSG_ERROR_INVALID_PRODUCT_INFO = 15; //	Invalid summary information.
        public static final byte MSG_ERROR_UNKOWN = -1; //	Unknown
    }

    /**
     * Configuration item codes. Values above 0x7F need a cast because byte is signed, so 0xF0 is
     * stored as -16 and 0xFF as -1.
     */
    public static class DeviceConfigType {
        public static final byte DEVICE_CONFIG_THRESHOLD_GAIN = 0x00;
        public static final byte DEVICE_CONFIG_THRESHOLD_BODYMOVE_T = 0x01;
        public static final byte DEVICE_CONFIG_THRESHOLD_TURNOVER_T = 0x02;
        public static final byte DEVICE_CONFIG_REAL_TIME = (byte) 0xF0;

        public static final byte DEVICE_CONFIG_INVALID = (byte) 0xFF;
    }

    public static class HistoryQueryType {
        public static final byte H_QUERY_SUMMARY = 0; // 历史数据汇总
        public static final byte H_QUERY_RANGE = 1; // 历史数据查询
    }

    public static class UpdateMsgType {
        public static final byte U_UP_SUMMARY = 0; // 概述
        public static final byte U_UP_DETAIL = 1; // 详细信息
    }

    public static class LoginType {
        public static final byte LOGIN_PASSWORD = 0;
        public static final byte LOGIN_EMAIL = 1;
        public static final byte LOGIN_MEMBER_ID = 2;
        public static final byte LOGIN_TIMEZONE = 3;
    }

    public static class SamplingStatusType {
        public static final byte SAMPLING_NONE = 0;
        public static final byte SAMPLING_ING = 1;
    }

    public static class DeviceStatusType {
        public static final byte DEV_NORMAL = 0;
        public static final byte DEV_LOW_POWER = 1;
    }

    public static class NoticeType {
        public static final byte NOTICE_GEBIN_REAL = 0;
        public static final byte NOTICE_END_REAL = 1;
        public static final byte NOTICE_GEBIN_REAL_RAW = 2;
        public static final byte NOTICE_END_REAL_RAW = 3;
        public static final byte NOTICE_CLEAR_STATUS = 0x10;
    }

    /**
     * Although written with four hex digits, each descriptor code fits in one signed byte.
     */
    public static class MonitorType {
        public static final byte MONITOR_DESC_BR = 0x0000;
        public static final byte MONITOR_DESC_HR = 0x0001;
        public static final byte MONITOR_DESC_BR_HR_STATUS = 0x0002;
        public static final byte MONITOR_DESC_STATUS_VALUE = 0x0003;
        public static final byte MONITOR_DESC_QUALITY = 0x0004;
        public static final byte MONITOR_DESC_SLEEP = 0x0005;
        public static final byte MONITOR_DESC_WAKE = 0x0006;

        public static final byte MONITOR_DESC_ENV_TEMPERATURE = 0x0010;
        public static final byte MONITOR_DESC_ENV_HUMIDITY = 0x0011;
        public static final byte MONITOR_DESC_ENV_LIGHT = 0x0012;
        public static final byte MONITOR_DESC_ENV_CO2 = 0x0013;

        public static final byte MONITOR_DESC_PAD_TEMPERATURE = 0x0020;
        public static final byte MONITOR_DESC_PAD_HUMIDITY = 0x0021;

        public static final byte MONITOR_DESC_RAW = 0x0030;
        public static final byte MONITOR_DESC_BREATH_RAW = 0x0031;
        public static final byte MONITOR_DESC_HEART_RAW = 0x0032;
    }

    /**
     * Time sync body of 13 bytes: timestamp 4, timezone 4, season flag 1 and seasonOffset 4.
     * parseBuffer and fillBuffer use the same order and neither carries a response code, so a
     * buffer filled by one can be read back by the other.
     */
    public static class SyncTimePacket extends BasePacket {
        public int timestamp; //  对时时间
        public int timezone; //  时区
        public byte season; //  夏令时标志
        public int seasonOffset; //  夏令时偏移值

        public SyncTimePacket() {
        }

        public SyncTimePacket(int timestamp, int timezone, byte season, int seasonOffset) {
            this.timestamp = timestamp;
            this.timezone = timezone;
            this.season = season;
            this.seasonOffset = seasonOffset;
        }

        /**
         * Consumes exactly 13 bytes from the current position.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            timestamp = buf.getInt();
            timezone = buf.getInt();
            season = buf.get();
            seasonOffset = buf.getInt();
            return buf;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.putInt(timestamp);
            buf.putInt(timezone);
            buf.put(season);
            buf.putInt(seasonOffset);
            return buf;
        }
    }

    /**
     * 用户睡眠统计配置信息
     */
    public static class SleepConfigPacket extends BaseRspPacket {
        /**
         * Layout after the response code: a 14-byte device id, a 2-byte type, then num, weight,
         * height, mattressThickness and mattressMaterial as single bytes, 21 bytes in all.
         */
        public String deviceId;
        public short deviceType;
        public byte num; // device num
        public byte weight;
        public byte height;
        public byte mattressThickness;
        public byte mattressMaterial;

        public SleepConfigPacket() {
        }

        public SleepConfigPacket(String deviceId, short deviceType, byte num, byte weight, byte height, byte mattressThickness,
                                 byte mattressMaterial) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.num = num;
            this.weight = weight;
            this.height = height;
            this.mattressThickness = mattressThickness;
            this.mattressMaterial = mattressMaterial;
        }

        /**
         * Reads the response code first and fills the fields only when it equals MSG_ERROR_OK. Any
         * other code leaves every field at its previous value.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                // The id is decoded with the platform default charset, and trim strips the zero
                // padding, since it removes all characters up to U+0020 from both ends.
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                weight = buf.get();
                height = buf.get();
                mattressThickness = buf.get();
                mattressMaterial = buf.get();
            }
            return buf;
        }

        /**
         * Writes the same 21-byte layout without a response code. The id is zero-padded to 14
         * bytes: an empty or null id gives 14 zero bytes, and an id longer than 14 bytes in the
         * default charset makes arraycopy throw.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            byte[] dId = new byte[14];
            if (!TextUtils.isEmpty(deviceId)) {
                byte[] tmp = deviceId.getBytes();
                System.arraycopy(tmp, 0, dId, 0, tmp.length);
            }
            buf.put(dId);
            buf.putShort(deviceType);
            buf.put(num);
            buf.put(weight);
            buf.put(height);
            buf.put(mattressThickness);
            buf.put(mattressMaterial);
            return buf;
        }

    }

    /**
     * 夜间数据上传时间（每日数据上传时间）
     */
    public static class DataUploadPacket extends BaseRspPacket {
        /**
         * Layout after the response code: a 14-byte device id, a 2-byte type and one hour byte, 17
         * bytes. fillBuffer writes the same 17 bytes without the response code, padding the id as
         * SleepConfigPacket does.
         */
        public String deviceId;
        public short deviceType;
        public byte hour;

        public DataUploadPacket() {
        }

        public DataUploadPacket(String deviceId, short deviceType, byte hour) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.hour = hour;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                hour = buf.get();
            }
            return buf;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            byte[] dId = new byte[14];
            if (!TextUtils.isEmpty(deviceId)) {
                byte[] tmp = deviceId.getBytes();
                System.arraycopy(tmp, 0, dId, 0, tmp.length);
            }
            buf.put(dId);
            buf.putShort(deviceType);
            buf.put(hour);
            return buf;
        }
    }

    /**
     * 心跳呼吸报警阈值
     */
    public static class HBExceptionPacket extends BaseRspPacket {
        /**
         * Layout after the response code: a 14-byte device id, a 2-byte type, num, then the four
         * thresholds as single signed bytes, 21 bytes. Because the thresholds are signed, one
         * above 127 is held as a negative byte; for example, 150 is stored as -106.
         */
        public String deviceId;
        public short deviceType;
        public byte num;
        public byte minHeartRate;
        public byte maxHeartRate;
        public byte minBreathRate;
        public byte maxBreathRate;

        public HBExceptionPacket() {
        }

        public HBExceptionPacket(String deviceId, short deviceType, byte num, byte minHeartRate, byte maxHeartRate,
                                 byte minBreathRate, byte maxBreathRate) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.num = num;
            this.minHeartRate = minHeartRate;
            this.maxHeartRate = maxHeartRate;
            this.minBreathRate = minBreathRate;
            this.maxBreathRate = maxBreathRate;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                minHeartRate = buf.get();
                maxHeartRate = buf.get();
                minBreathRate = buf.get();
                maxBreathRate = buf.get();
            }
            return buf;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            byte[] dId = new byte[14];
            if (!TextUtils.isEmpty(deviceId)) {
                byte[] tmp = deviceId.getBytes();
                System.arraycopy(tmp, 0, dId, 0, tmp.length);
            }
            buf.put(dId);
            buf.putShort(deviceType);
            buf.put(num);
            buf.put(minHeartRate);
            buf.put(maxHeartRate);
            buf.put(minBreathRate);
            buf.put(maxBreathRate);
            return buf;
        }
    }

    /**
     * Common request prefix of device id (14 bytes, zero-padded), device type (2 bytes) and an
     * optional num byte. Subclasses call fillBuffer first and then append their own fields.
     * parseBuffer reads nothing and leaves the position unchanged.
     */
    public static class DevicePacket extends BasePacket {
        public String deviceId;
        public short deviceType;
        public byte num; // device num

        public DevicePacket() {
        }

        public DevicePacket(String deviceId, short deviceType, byte num) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.num = num;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            return buf;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            byte[] dId = new byte[14];
            if (!TextUtils.isEmpty(deviceId)) {
                byte[] tmp = deviceId.getBytes();
                System.arraycopy(tmp, 0, dId, 0, tmp.length);
            }
            buf.put(dId);
            buf.putShort(deviceType);
            // num is written only when non-negative. A value of -1, or any byte from 0x80 up,
            // omits it, which shortens the prefix from 17 to 16 bytes and moves every following
            // field one byte earlier.
            if (num >= 0) {
                buf.put(num);
            }
            return buf;
        }
    }

    /**
     * 测量状态
     */
    public static class CollectStatusRsp extends BaseRspPacket {
        /**
         * Layout: a 14-byte device id, a 2-byte type, num, status and a 4-byte timestamp, 22
         * bytes. With isPost true (frameType 1 in PacketBody), no response code precedes them and
         * the fields are always read. With isPost false, they are read only after a success code.
         */
        public String deviceId;
        public short deviceType;
        public byte num;
        public byte status;
        public int timestamp;
        public boolean isPost;

        public CollectStatusRsp(boolean isPost) {
            this.isPost = isPost;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            // For replies, the base class reads the response code first, so the device fields
            // start after it.
            if (!isPost) {
                super.parseBuffer(buf);
            }
            if (isPost || rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                status = buf.get();
                timestamp = buf.getInt();
            }
            return buf;
        }

    }

    /**
     * A single exist byte. fillBuffer writes only that byte, and parseBuffer reads it only after a
     * success response code.
     */
    public static class ExpandSensorConfigPacket extends BaseRspPacket {
        public byte exist;

        public ExpandSensorConfigPacket() {
        }

        public ExpandSensorConfigPacket(byte exist) {
            this.exist = exist;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put(exist);
            return buf;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                exist = buf.get();
            }
            return buf;
        }

    }

    /**
     * A single mode byte, handled the same way as ExpandSensorConfigPacket: written alone, and
     * read back only after a success code.
     */
    public static class BleWiFiModePacket extends BaseRspPacket {
        public byte mode;

        public BleWiFiModePacket() {
        }

        public BleWiFiModePacket(byte mode) {
            this.mode = mode;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put(mode);
            return buf;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                mode = buf.get();
            }
            return buf;
        }

    }

    /**
     * Two bytes, num then interval, in both directions. The reply reads them only after a success
     * code, otherwise both keep their previous values.
     */
    public static class RealtimeDataIntervalPacket extends BaseRspPacket {
        public byte num; // device num
        public byte interval;

        public RealtimeDataIntervalPacket() {
        }

        public RealtimeDataIntervalPacket(byte num, byte interval) {
            this.num = num;
            this.interval = interval;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put(num);
            buf.put(interval);
            return buf;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                num = buf.get();
                interval = buf.get();
            }
            return buf;
        }

    }

    /**
     * Layout: a 14-byte device id, a 2-byte type, num and state, 18 bytes. One class serves three
     * sensor message types, and isPost controls whether a response code is read first, as in
     * CollectStatusRsp.
     */
    public static class SensorStateRsp extends BaseRspPacket {
        public String deviceId;
        public short deviceType;
        public byte num;
        public byte state;
        public boolean isPost;

        public SensorStateRsp(boolean isPost) {
            this.isPost = isPost;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            if (!isPost) {
                super.parseBuffer(buf);
            }
            if (isPost || rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                state = buf.get();
            }
            return buf;
        }

    }

    /**
     * Layout: a 14-byte id, a 2-byte type, num, then five flag/time pairs of 1 and 4 bytes, 42
     * bytes in all. The pairs come in a fixed order: asleep, wakeup, out of bed, sleep state,
     * sit-up.
     */
    public static class SleepStateRsp extends BaseRspPacket {
        public String deviceId;
        public short deviceType;
        public byte num;
        public byte asleepFlag;
        public int asleepTime;
        public byte wakeupFlag;
        public int wakeupTime;
        public byte outOfBedFlag;
        public int outOfBedTime;
        public byte sleepState;
        public int sleepStateTime;
        public byte situpFlag;
        public int situpTime;
        public boolean isPost;

        public SleepStateRsp(boolean isPost) {
            this.isPost = isPost;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            if (!isPost) {
                super.parseBuffer(buf);
            }
            if (isPost || rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                asleepFlag = buf.get();
                asleepTime = buf.getInt();
                wakeupFlag = buf.get();
                wakeupTime = buf.getInt();
                outOfBedFlag = buf.get();
                outOfBedTime = buf.getInt();
                sleepState = buf.get();
                sleepStateTime = buf.getInt();
                situpFlag = buf.get();
                situpTime = buf.getInt();
            }
            return buf;
        }

    }

    /**
     * Realtime report read with no response code: the 17-byte device prefix, a record count byte,
     * then that many 18-byte records.
     */
    public static class RealtimeDataRsp extends BasePacket {
        public String deviceId;
        public short deviceType;
        public byte num;
        public int timestamp;
        public short breathRate;
        public short heartRate;
        public byte status;
        public byte sleepState;
        public byte situpState;
        public byte bodymoveCount;
        public int onbedTime;
        public int wakeTime; // 清醒时长

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            byte[] pId = new byte[14];
            buf.get(pId);
            deviceId = new String(pId).trim();
            deviceType = buf.getShort();
            num = buf.get();
            // count is a signed byte, so values from 0x80 to 0xFF read as negative and the loop
            // runs zero times. Each pass overwrites the same fields, so with count 3 the fields
            // end up holding the third record after 54 bytes are consumed.
            byte count = buf.get();
            for (int i = 0; i < count; i++) {
                timestamp = buf.getInt();
                // Each rate is a single unsigned byte widened into a short. For example, 0xC8
                // becomes 200 instead of -56.
                breathRate = (short) (buf.get() & 0x00FF);
                heartRate = (short) (buf.get() & 0x00FF);
                status = buf.get();
                sleepState = buf.get();
                situpState = buf.get();
                bodymoveCount = buf.get();
                onbedTime = buf.getInt();
                wakeTime = buf.getInt();
            }
            return buf;
        }

        @Override
        public String toString() {
            return "RealtimeDataRsp{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceType=" + deviceType +
                    ", num=" + num +
                    ", timestamp=" + timestamp +
                    ", breathRate=" + breathRate +
                    ", heartRate=" + heartRate +
                    ", status=" + status +
                    ", sleepState=" + sleepState +
                    ", situpState=" + situpState +
                    ", bodymoveCount=" + bodymoveCount +
                    ", onbedTime=" + onbedTime +
                    ", wakeTime=" + wakeTime +
                    '}';
        }
    }

    /**
     * Raw sample report read with no response code: a 27-byte fixed part (device id, type, num,
     * startPosition, interval, pressureRawValue and sample count), then that many 2-byte samples.
     */
    public static class RawDataRsp extends BasePacket {
        public String deviceId;
        public short deviceType;
        public byte num;
        public int startPosition;
        public short interval;
        public short pressureRawValue; //压力传感器原始值
        public short[] rawData;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            byte[] dId = new byte[14];
            buf.get(dId);
            deviceId = new String(dId).trim();
            deviceType = buf.getShort();
            num = buf.get();
            startPosition = buf.getInt();
            interval = buf.getShort();
            pressureRawValue = buf.getShort();
            // The count is read as unsigned 16-bit, so 0xFFFF gives 65535 samples, or 131070
            // further bytes. Each sample itself stays a signed short.
            int count = buf.getShort() & 0x00FFFF;
            rawData = new short[count];
            for (int i = 0; i < count; i++) {
                rawData[i] = buf.getShort();
            }
            return buf;
        }
    }

    /**
     * Writes the device prefix, then startTime, endTime and order, 9 more bytes: 26 in all when
     * num is present, 25 when it is omitted.
     */
    public static class HistoryDataQueryReq extends DevicePacket {
        public int startTime;
        public int endTime;
        public byte order;

        public HistoryDataQueryReq(String deviceId, short deviceType, byte num, int startTime, int endTime,  byte order) {
            super(deviceId, deviceType, num);
            this.startTime = startTime;
            this.endTime = endTime;
            this.order = order;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            super.fillBuffer(buf);
            buf.putInt(startTime);
            buf.putInt(endTime);
            buf.put(order);
            return buf;
        }
    }

    /**
     * Writes the device prefix, then startTime, offset and a 2-byte count, 10 more bytes: 27 in
     * all when num is present.
     */
    public static class HistoryDataDownloadReq extends DevicePacket {
        public int startTime;
        public int offset;
        public short count;

        public HistoryDataDownloadReq(String deviceId, short deviceType, byte num, int startTime, int offset, short count) {
            super(deviceId, deviceType, num);
            this.startTime = startTime;
            this.offset = offset;
            this.count = count;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            super.fillBuffer(buf);
            buf.putInt(startTime);
            buf.putInt(offset);
            buf.putShort(count);
            return buf;
        }
    }

    /**
     * Query reply. After a success code come the 17-byte device prefix, a 4-byte userId, a 2-byte
     * total and a 1-byte count, followed by count 23-byte HistorySummary entries.
     */
    public static class HistoryDataQueryRsp extends BaseRspPacket {
        public String deviceId;
        public short deviceType;
        public byte num;
        public int userId;
        public int totalCount;
        public byte count;
        public List<HistorySummary> list = new ArrayList<>();

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                byte[] dId = new byte[14];
                buf.get(dId);
                deviceId = new String(dId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                userId = buf.getInt();
                // getShort is signed and sign-extends into the int, so 0xFFFF gives -1, not 65535.
                totalCount = buf.getShort();
                //byte 转成int 与上0xff
                int tmp = buf.get() & 0xFF;
                // The loop uses the unsigned value while the field keeps the raw byte. For
                // example, 200 summaries are read but count holds -56.
                count = (byte) tmp;
                for (int i = 0; i < tmp; i++) {
                    HistorySummary item = new HistorySummary();
                    item.parseBuffer(buf);
                    // list is created once per instance and not cleared here, so parsing twice
                    // into the same object appends to the earlier entries.
                    list.add(item);
                }
            }
            return buf;
        }
    }

    /**
     * One 23-byte summary: a 12-byte version string, timestamp 4, interval 2, recordCount 4 and
     * stopWay 1. It is read with no response code of its own.
     */
    public static class HistorySummary extends BasePacket {
        public String algorithmVersion;
        public int timestamp;
        public short interval;
        public int recordCount;
        public byte stopWay;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            byte[] tmp = new byte[12];
            buf.get(tmp);
            // As with the device ids, trim removes the zero padding of the fixed 12-byte field.
            algorithmVersion = new String(tmp).trim();
            timestamp = buf.getInt();
            interval = buf.getShort();
            recordCount = buf.getInt();
            stopWay = buf.get();
            return buf;
        }

        @Override
        public String toString() {
            return "HistorySummary{" +
                    ", algorithmVersion='" + algorithmVersion + '\'' +
                    ", timestamp=" + timestamp +
                    ", interval=" + interval +
                    ", recordCount=" + recordCount +
                    ", stopWay=" + stopWay +
                    '}';
        }
    }

    /**
     * History data is read with a response code for download replies (frameType 3, isPost false)
     * and without one for frameType 2 reports (isPost true). After the optional code comes a
     * 50-byte fixed part ending in a 2-byte record count, then that many 13-byte records kept as
     * raw byte arrays.
     */
    public static class HistoryDataRsp extends BaseRspPacket {
        public String deviceId;
        public short deviceType;
        public byte num;
        public int userId;
        public String algorithmVersion;
        public int timestamp;
        public short interval;
        public int recordCount;
        public byte stopWay;
        public int offset;
        public byte[][] data;

        public boolean isPost;

        public HistoryDataRsp(boolean isPost) {
            this.isPost = isPost;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            // The response code is read only for replies, so the isPost check below short-circuits
            // before rspCode is consulted on reports.
            if (!isPost) {
                super.parseBuffer(buf);
            }
            if (isPost || rspCode == ErrType.MSG_ERROR_OK) {
                byte[] pId = new byte[14];
                buf.get(pId);
                deviceId = new String(pId).trim();
                deviceType = buf.getShort();
                num = buf.get();
                userId = buf.getInt();

                byte[] tmp = new byte[12];
                buf.get(tmp);
                algorithmVersion = new String(tmp).trim();

                timestamp = buf.getInt();
                interval = buf.getShort();
                recordCount = buf.getInt();
                stopWay = buf.get();
                offset = buf.getInt();
                // Unsigned 16-bit count. For example, 0x0100 gives 256 records of 13 bytes, 3328
                // bytes in all.
                int size = buf.getShort() & 0xFFFF;
                data = new byte[size][13];
                for (int i = 0; i < size; i++) {
                    byte[] item = new byte[13];
                    buf.get(item);
                    data[i] = item;
                }
            }
            return buf;
        }

        @Override
        public String toString() {
            return "HistoryDataRsp{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceType=" + deviceType +
                    ", num=" + num +
                    ", userId=" + userId +
                    ", algorithmVersion='" + algorithmVersion + '\'' +
                    ", timestamp=" + timestamp +
                    ", interval=" + interval +
                    ", recordCount=" + recordCount +
                    ", stopWay=" + stopWay +
                    ", offset=" + offset +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
    }

    /**
     * Writes the given bytes verbatim as the body, with nothing added before or after them. Only
     * fillBuffer is overridden here.
     */
    public static class CommonReq extends BasePacket {
        private byte[] data;

        public CommonReq() {
        }

        public CommonReq(byte[] data) {
            this.data = data;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.put(data);
            return buf;
        }
    }

    /**
     * Upgrade summary body of 17 bytes: deviceType 2, type 1 and version 2, then length, desCrc32
     * and binCrc32 as 4-byte ints from the base class. The subclass fields go first on the wire
     * even though the constructor sets the base fields first. parseBuffer consumes nothing.
     */
    public static class UpdateSummary extends BaseUpdateSummary {
        public short deviceType;
        public byte type;
        public short version;

        public UpdateSummary(int length, int desCrc32, int binCrc32, short deviceType, byte type, short version) {
            super(length, desCrc32, binCrc32);
            this.deviceType = deviceType;
            this.type = type;
            this.version = version;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            buf.putShort(deviceType);
            buf.put(type);
            buf.putShort(version);
            buf.putInt(length);
            buf.putInt(desCrc32);
            buf.putInt(binCrc32);
            return buf;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            return buf;
        }

    }

    /**
     * Wraps another body behind a one-byte type. When content is null, nothing at all is written,
     * not even the type byte.
     */
    public static class UpgradeReq extends BasePacket {
        public byte type;
        public BasePacket content;

        public UpgradeReq() {
        }

        public UpgradeReq(byte type, BasePacket content) {
            this.type = type;
            this.content = content;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            if (content != null) {
                buf.put(type);
                content.fillBuffer(buf);
            }
            return buf;
        }
    }

    /**
     * Upgrade reply: after a success code comes a 4-byte count. Otherwise count keeps its previous
     * value, which toString still reports.
     */
    public static class UpgradeRsp extends BaseRspPacket {
        public int count;

        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",count:" + count;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer bb) {
            super.parseBuffer(bb);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                count = bb.getInt();
            }
            return bb;
        }
    }

    /**
     * Device info reply. After a success code come a 14-byte id, a 2-byte type, two 2-byte
     * firmware versions, a 4-byte productTime, then the manufacturer, partner and PCB numbers as
     * 2-byte shorts, 30 bytes.
     */
    public static class ProductInfoRsp extends BaseRspPacket {
        public String deviceId;
        public short deviceType;
        public String curFirmwareVer;
        public String factoryFirmwareVer;
        public int productTime;
        public short manufacturerNum;
        public short partnerNum;
        public short pcbVer;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buf) {
            super.parseBuffer(buf);
            byte[] pId = new byte[14];
            if (rspCode == ErrType.MSG_ERROR_OK) {
                buf.get(pId);
                deviceId = new String(pId).trim();
                deviceType = buf.getShort();
                // Versions arrive as hundredths in a signed short and are formatted with two
                // decimals. For example, 123 becomes 1.23 and 100 becomes 1.00.
                curFirmwareVer = DECIMAL_FORMAT.format(buf.getShort() / 100F);
                factoryFirmwareVer = DECIMAL_FORMAT.format(buf.getShort() / 100F);
                productTime = buf.getInt();
                manufacturerNum = buf.getShort();
                partnerNum = buf.getShort();
                pcbVer = buf.getShort();
            }
            return buf;
        }

        /**
         * Delegates to BaseRspPacket, so none of the fields above are written by this class.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buf) {
            return super.fillBuffer(buf);
        }

        @Override
        public String toString() {
            return "ProductInfoRsp{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceType=" + deviceType +
                    ", curFirmwareVer='" + curFirmwareVer + '\'' +
                    ", factoryFirmwareVer='" + factoryFirmwareVer + '\'' +
                    ", productTime=" + productTime +
                    ", manufacturerNum=" + manufacturerNum +
                    ", partnerNum=" + partnerNum +
                    ", pcbVer=" + pcbVer +
                    ", rspCode=" + rspCode +
                    '}';
        }
    }
}
