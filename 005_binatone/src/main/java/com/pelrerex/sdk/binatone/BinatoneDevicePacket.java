/*
 * Encodes and decodes frames of a binary device protocol. Each frame has an 8-byte header, then a
 * body, then a 4-byte CRC-32 trailer over everything before it, all big-endian unless a payload
 * changes the order. The header holds two fixed lead bytes, a 16-bit total length, a version byte,
 * a header type, a one-byte sequence and a CRC-8. To send, fill writes the frame twice into one
 * shared 2048-byte buffer, so that the header can carry the final length. To receive, check
 * compares the trailer and parseBuffer builds a fresh PacketHead and PacketBody, whose message and
 * header types pick a nested payload class; a null from any payload rejects the frame.
 */
package com.pelrerex.sdk.binatone;

import com.pelrerex.sdk.manager.CRC;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Holds one frame in the inherited buffer, head, msg and crc32 fields and converts it to and from
 * bytes. fill and fillBuffer clear and overwrite the same buffer each time, so a caller that keeps
 * the bytes of one frame must copy them before filling the next.
 */
public class BinatoneDevicePacket extends DataPacket {
    private static final String TAG = BinatoneDevicePacket.class.getSimpleName();

    /**
     * Passed into each PacketBody that parseBuffer creates; nothing else in this class reads it.
     */
    private BinatoneDeviceManager deviceMgr;

    /**
     * The buffer is 2048 bytes, so a frame longer than that makes the puts in fillBuffer throw
     * BufferOverflowException. msg is not set here, so fill needs a body assigned to msg first.
     */
    public BinatoneDevicePacket(BinatoneDeviceManager deviceMgr) {
        this.deviceMgr = deviceMgr;
        buffer = ByteBuffer.allocate(2048);
        buffer.order(ByteOrder.BIG_ENDIAN);
        head = new PacketHead();
    }

    /**
     * Returns true when the last four bytes, read as an int, equal the CRC-32 of every byte from
     * array index 0 up to limit minus 4; a null buffer gives false. Position and array offset are
     * ignored, so the frame must start at index 0 of the backing array and the limit must mark its
     * end. Example: a 22-byte frame hashes bytes 0 to 17 and compares the result with bytes 18 to
     * 21.
     */
    public boolean check(ByteBuffer buffer) {
        if (buffer != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(buffer.array(), 0, buffer.limit() - 4);
            // CRC32.getValue returns a long; the int cast keeps its low 32 bits, so a value above
            // 0x7FFFFFFF becomes negative here just as the signed int read from the buffer does,
            // and the two still compare equal.
            return (int) (crc32.getValue() & 0xFFFFFFFF) == buffer.getInt(buffer.limit() - 4);
        }
        return false;
    }

    /**
     * This returns false when parseBuffer rejected the frame, so callers can tell a rejected body
     * from a good one with this method.
     */
    public boolean parse(ByteBuffer buffer) {
        if (buffer != null) {
            return parseBuffer(buffer) != null;
        }
        return false;
    }

    /**
     * Decodes a frame from the buffer's current position, header first and then body, and returns
     * the same buffer, or null when the body rejects the frame. A new head and body are created on
     * each call, so nothing from an earlier frame carries over into this one. Neither checksum is
     * verified here; check compares the trailer and PacketHead.check the header CRC-8.
     */
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        this.head = new PacketHead();
        this.msg = new PacketBody(deviceMgr);
        // The header must be read first because the body's parse branches on head.type and
        // continues reading where the header ended.
        head.parseBuffer(buffer);
        if (msg.parseBuffer(head, buffer) == null) {
            return null;
        }
        // Absolute read: the trailer is taken from the last four bytes without moving the
        // position, in whatever byte order the buffer has after the body parse.
        crc32 = buffer.getInt(buffer.limit() - 4);
        return buffer;
    }

    /**
     * Builds a complete outgoing frame from the current msg and always returns true. The body
     * length is known only after writing, so the frame is first written with length 0 to measure
     * it. The header is then rewritten with the real length and a fresh CRC-8, and the CRC-32
     * trailer is computed last. Example: a 10-byte body gives 8 + 10 + 4 = 22, so the header
     * length and the limit are 22 and the CRC-32 of bytes 0 to 17 is stored at 18 to 21.
     */
    public boolean fill(byte type, byte senquence) {
        PacketHead restonHead = null;
        // The constructor always sets head, so the else branch is the usual path; both branches
        // start the header at length 0 for the measuring pass.
        if (head == null) {
            head = restonHead = new PacketHead(0, type, senquence);
        } else {
            restonHead = (PacketHead) head;
            restonHead.set(0, type, senquence);
        }

        // fillBuffer leaves the position just past the trailer, which equals the total frame
        // length; set stores that as the 16-bit length and recomputes the header CRC-8 to match
        // it.
        restonHead.set(fillBuffer(buffer).position(), type, senquence);

        // Limiting to the frame length and rewriting only the first 8 bytes keeps the body from
        // the first pass in place; afterwards the position sits at 8, just past the header.
        buffer.limit(restonHead.length);
        buffer.position(0);
        restonHead.fillBuffer(buffer);

        // The trailer covers both header and body, so it must be computed after the header
        // rewrite. The absolute putInt replaces the placeholder that fillBuffer wrote, without
        // moving the position, and the value is kept in crc32 as well.
        CRC32 crc32 = new CRC32();
        crc32.update(buffer.array(), 0, restonHead.length - 4);
        this.crc32 = (int) (crc32.getValue() & 0xFFFFFFFF);
        buffer.putInt(restonHead.length - 4, this.crc32);
        return true;
    }

    /**
     * Clears the buffer and writes header, body and the stored crc32, leaving the position at the
     * end of the frame. The trailer written here is the crc32 left from the previous fill, which
     * fill then overwrites once the header has its real length.
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        buffer.clear();
        head.fillBuffer(buffer);
        msg.fillBuffer(head, buffer);

        buffer.putInt(crc32);
        return buffer;
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * True when count items of itemSize bytes fit between position and limit; a negative count
     * gives false. The product is taken as a long, so a huge count cannot wrap around into a small
     * or negative size. Example: 100 records of 16 bytes need at least 1600 bytes remaining.
     */
    private static boolean hasRemaining(ByteBuffer buffer, int count, int itemSize) {
        return count >= 0 && (long) count * itemSize <= buffer.remaining();
    }

    /**
     * Bytes per row for a structure descriptor: the sum of the field lengths that are 1, 2 or 4.
     * Other lengths add nothing, matching the row decoders, which also skip such fields without
     * reading. Example: fields of length 2, 1 and 4 give 7 bytes per row.
     */
    private static int rowSize(StructureDesc desc) {
        int size = 0;
        for (StructureDesc.FieldDesc field : desc.descs) {
            switch (field.len) {
                case 1:
                case 2:
                case 4:
                    size += field.len;
                    break;
            }
        }
        return size;
    }

    /**
     * Message type codes carried as the first body byte whenever the header type is not a package
     * ack; PacketBody.parseBuffer chooses the payload class from them.
     */
    public static class PacketMsgType {
        public static final byte MSG_LOGIN = (byte) 0x0;
        public static final byte MSG_LOGOUT = (byte) 0x1;
        public static final byte MSG_TIME_SYNC = (byte) 0x2;
        public static final byte MSG_SERVER_VERSION = (byte) 0x3;
        public static final byte MSG_DEVICE_HEATBEAT = (byte) 0x4;
        public static final byte MSG_DEVICE_STATUS = (byte) 0x5;
        public static final byte MSG_NOTICE = (byte) 0x6;
        public static final byte MSG_REALTIME_DATA_UP = (byte) 0x7;
        public static final byte MSG_REALTIME_DATA_DOWN = (byte) 0x8;
        public static final byte MSG_HISTORY_DATA_QUERY = (byte) 0x9;
        public static final byte MSG_HISTORY_DATA_QUERY_NEW = (byte) 0X0e;
        public static final byte MSG_HISTORY_DATA_UP = (byte) 0xa;
        public static final byte MSG_HISTORY_DATA_DOWN = (byte) 0xb;
        public static final byte MSG_LAST_24_HOUR_DATA = (byte) 0xc;
        public static final byte MSG_LAST_24_HOUR_DATA_NEW = (byte) 0xd;
        public static final byte MSG_USER_CONFIG_DOWN = (byte) 0xf;
        public static final byte MSG_DEVICE_CONFIG_UP = (byte) 0x10;
        public static final byte MSG_DEVICE_CONFIG_DOWN = (byte) 0x11;
        public static final byte MSG_DEVICE_LOG_UP = (byte) 0x12;
        public static final byte MSG_DEVICE_LOG_DOWN = (byte) 0x13;
        public static final byte MSG_DEVICE_VERSION = (byte) 0x14;
        public static final byte MSG_UPDATE_UP = (byte) 0x15;
        public static final byte MSG_UPDATE_DOWN = (byte) 0x16;
        public static final byte MSG_ADVICE_UP = (byte) 0x17;
        public static final byte MSG_ADVICE_DOWN = (byte) 0x18;

        public static final byte MSG_DEVICE_SET_SAMPLING = (byte) 0x19;
        public static final byte MSG_DEVICE_GET_SAMPLING = (byte) 0x1a;
        public static final byte MSG_DEVICE_GET_PRODUCT_INFO = (byte) 0x1b;
        public static final byte MSG_DEVICE_GET_POWER_STATUS = (byte) 0x1c;
        public static final byte MSG_RAWDATA_POST = (byte) 0x1d;

        public static final byte MSG_SET_AUTO_COLLECT = (byte) 0x1e;
        public static final byte MSG_GET_AUTO_COLLECT = (byte) 0x1f;
        public static final byte MSG_SET_ALARMTIME = (byte) 0x20;
        public static final byte MSG_GET_ALARMTIME = (byte) 0x21;
        public static final byte MSG_GET_ENVIRONMENT_DATA = (byte) 0x22;
        //set alarm on/off bp
        public static final byte MSG_SET_ALARM_BP = (byte) 0x23;
        //get alarm on/off bp
        public static final byte MSG_GET_ALARM_BP = (byte) 0x24;
        //set alarm on/off out of bed
        public static final byte MSG_SET_ALARM_OUT_OF_BED = (byte) 0x30;
        //get alarm on/off out of bed
        public static final byte MSG_GET_ALARM_OUT_OF_BED = (byte) 0x31;
        //set user's birthday:
        public static final byte MSG_SET_BIRTHDAY = (byte) 0x26;
        //get user's birthday:
        public static final byte MSG_GET_BIRTHDAY = (byte) 0x27;
        //restore factory setting:
        public static final byte MSG_RESTORE_FACTORY_SETTING = (byte) 0x29;

        /**
         * Written in decimal; it equals 0x32 and is matched by the dispatch in
         * PacketBody.parseBuffer.
         */
        public static final byte MSG_EXCEPTION_STATUS = (byte) 50;
    }

    /**
     * PACKAGE_ACK_OK doubles as header type 0, which PacketBody treats as a package-level ack
     * carrying no message type or sequence bytes.
     */
    public static class ACKType {
        public static final byte PACKAGE_ACK_OK = 0x0;
        public static final byte PACKAGE_ACK_INVALID_TYPE = 0x1;
        public static final byte PACKAGE_ACK_INVALID_LENGTH = 0x2;
        public static final byte PACKAGE_ACK_INVALID_CHECK_SUM = 0x3;
        public static final byte PACKAGE_ACK_UNKOWN = (byte) 0xff;
    }

    /**
     * Codes read into rspCode; each response payload reads its remaining fields only when the code
     * is MSG_ERROR_OK.
     */
    public static class ErrType {
        public static final byte MSG_ERROR_OK = (byte) 0x0;
        public static final byte MSG_ERROR_INVALID_TYPE = (byte) 0x1;
        public static final byte MSG_ERROR_PARAMETER = (byte) 0x2;
        public static final byte MSG_ERROR_DATABASE = (byte) 0x3;
        public static final byte MSG_ERROR_USERNAME = (byte) 0x4;
        public static final byte MSG_ERROR_PASSWORD = (byte) 0x5;
        public static final byte MSG_ERROR_PRIVILEGE = (byte) 0x6;
        public static final byte MSG_ERROR_INACTIVE = (byte) 0x7;
        public static final byte MSG_ERROR_DEVICEID = (byte) 0x8;
        public static final byte MSG_ERROR_UNBOUND = (byte) 0x9;
        public static final byte MSG_ERROR_NOT_LOGIN = (byte) 0xa;
        public static final byte MSG_ERROR_INVALID_DATA = (byte) 0xb;
        public static final byte MSG_ERROR_UPDATE_HW_VER = 0xc;
        public static final byte MSG_ERROR_UPDATE_CHECK = 0xd;
        public static final byte MSG_ERROR_INVALID_SUMMARY = 0xe;
        public static final byte MSG_ERROR_INVALID_PRODUCT_INFO = 0xf;
        public static final byte MSG_ERROR_UNKOWN = (byte) 0xff;
    }

    public static class DeviceConfigType {
        public static final byte DEVICE_CONFIG_THRESHOLD_GAIN = (byte) 0x0;
        public static final byte DEVICE_CONFIG_THRESHOLD_BODYMOVE_T = (byte) 0x1;
        public static final byte DEVICE_CONFIG_THRESHOLD_TURNOVER_T = (byte) 0x2;
        public static final byte DEVICE_CONFIG_REAL_TIME = (byte) 0xf0;
        public static final byte DEVICE_CONFIG_INVALID = (byte) 0xff;
    }

    /**
     * Selector byte read by HistoryQueryReq and HistoryQueryRsp; any other value makes their parse
     * return null.
     */
    public static class HistoryQueryType {
        public static final byte H_QUERY_SUMMARY = (byte) 0x0;
        public static final byte H_QUERY_RANGE = (byte) 0x1;
    }

    public static class UpdateMsgType {
        public static final byte U_UP_SUMMARY = 0;
        public static final byte U_UP_DETAIL = 1;
    }

    /**
     * Field type codes inside a LoginReq descriptor: the first two carry a byte string as long as
     * the entry's len, the last two a 4-byte int.
     */
    public static class LoginType {
        public static final byte LOGIN_PASSWORD = 0x0;
        public static final byte LOGIN_EMAIL = 0x1;
        public static final byte LOGIN_MEMBER_ID = 0x2;

        public static final byte LOGIN_TIMEZONE = 0x3;
    }

    public static class SamplingStatusType {
        public static final byte SAMPLING_NONE = 0x0;
        public static final byte SAMPLING_ING = 0x1;
    }

    public static class DeviceStatusType {
        public static final byte DEV_NORMAL = 0x0;
        public static final byte DEV_LOW_POWER = 0x1;
    }

    public static class NoticeType {
        public static final byte NOTICE_GEBIN_REAL = (byte) 0x0;
        public static final byte NOTICE_END_REAL = (byte) 0x1;
        public static final byte NOTICE_GEBIN_REAL_RAW = (byte) 0x2;
        public static final byte NOTICE_END_REAL_RAW = (byte) 0x3;
        public static final byte NOTICE_CLEAR_STATUS = (byte) 0x10;
    }

    public static class MonitorType {
        public static final byte MONITOR_DESC_BR = (byte) 0x0;
        public static final byte MONITOR_DESC_HR = (byte) 0x1;
        public static final byte MONITOR_DESC_BR_HR_STATUS = (byte) 0x2;
        public static final byte MONITOR_DESC_STATUS_VALUE = (byte) 0x3;
        public static final byte MONITOR_DESC_QUALITY = (byte) 0x4;
        public static final byte MONITOR_DESC_SLEEP = (byte) 0x5;
        public static final byte MONITOR_DESC_WAKE = (byte) 0x6;

        public static final byte MONITOR_DESC_ENV_TEMPERATURE = (byte) 0x10;
        public static final byte MONITOR_DESC_ENV_HUMIDITY = (byte) 0x11;
        public static final byte MONITOR_DESC_ENV_LIGHT = (byte) 0x12;
        public static final byte MONITOR_DESC_ENV_CO2 = (byte) 0x13;

        public static final byte MONITOR_DESC_PAD_TEMPERATURE = (byte) 0x20;
        public static final byte MONITOR_DESC_PAD_HUMIDITY = (byte) 0x21;

        public static final byte MONITOR_DESC_RAW = (byte) 0x30;
        public static final byte MONITOR_DESC_BREATH_RAW = (byte) 0x31;
        public static final byte MONITOR_DESC_HEART_RAW = (byte) 0x32;
    }

    /**
     * The buffer part prints through ByteBuffer.toString, which shows position, limit and capacity
     * rather than the bytes.
     */
    @Override
    public String toString() {
        return "[TAG=" + TAG + ", head=" + head + ", msg=" + msg + ", crc32=" + crc32 + ", buffer=" + buffer + "]";
    }

    /**
     * The fixed 8-byte frame header. crc8 depends on the other fields and is recomputed only by
     * set, so fields changed directly leave a stale crc8 that check will report.
     */
    public static class PacketHead extends BasePacketHead {
        public static final int SIZE = 8;

        public static final byte PRECODE_0 = 0x12;
        public static final byte PRECODE_1 = (byte) 0xef;

        /**
         * Total frame length in bytes, header and trailer included, as fill computes it; it is a
         * signed short, so values above 32767 read as negative.
         */
        public short length;
        public byte[] preCode = new byte[2];
        public byte crc8;

        /**
         * Private scratch buffer that crc serialises the header into, and that parse copies raw
         * bytes into.
         */
        private ByteBuffer packetBuffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);

        /**
         * Starts from the cleared state: the two lead bytes set and every other field zero, crc8
         * included.
         */
        public PacketHead() {
            clear();
        }

        @Override
        public String toString() {
            return "len:" + length + ",ver:" + version + ",type:" + type + ",senquence:" + senquence;
        }

        /**
         * Only the low 16 bits of the int length are kept; for example 65536 becomes 0.
         */
        public PacketHead(int length, byte type, byte senquence) {
            set((short) (length & 0xFFFF), type, senquence);
        }

        public PacketHead(short length, byte type, byte senquence) {
            set(length, type, senquence);
        }

        /**
         * Serialises the current fields into the scratch buffer and runs CRC.CRC8 over its array
         * with a count of 7, leaving out the crc8 byte that sits at index 7.
         */
        private byte crc() {
            fillBuffer(packetBuffer);
            return CRC.CRC8((byte) 0, packetBuffer.array(), 7);
        }

        public void set(int length, byte type, byte senquence) {
            set((short) (length & 0xFFFF), type, senquence);
        }

        /**
         * Forces the lead bytes and version 0, and computes crc8 last because crc reads all the
         * fields assigned before it.
         */
        public void set(short length, byte type, byte senquence) {
            this.preCode[0] = PRECODE_0;
            this.preCode[1] = PRECODE_1;
            this.length = length;
            this.version = 0;
            this.type = type;
            this.senquence = senquence;
            this.crc8 = crc();
        }

        /**
         * Resets to the lead bytes with every other field zero, crc8 included.
         */
        public void clear() {
            preCode[0] = PRECODE_0;
            preCode[1] = PRECODE_1;
            length = 0;
            version = 0;
            type = 0;
            senquence = 0;
            crc8 = 0;
        }

        /**
         * Recomputes the CRC-8 from the current fields, for example right after parseBuffer, and
         * compares it with the stored crc8.
         */
        public boolean check() {
            return crc8 == crc();
        }

        /**
         * Accepts exactly 8 bytes, decodes them into the fields and returns whether the received
         * crc8 matches the CRC-8 of the first seven bytes; null or any other length returns false
         * and leaves the fields untouched.
         */
        public boolean parse(byte[] buf) {
            if (buf != null && buf.length == SIZE) {
                packetBuffer.clear();
                packetBuffer.put(buf);
                parseBuffer(packetBuffer);
                return crc8 == CRC.CRC8((byte) 0, buf, 7);
            }
            return false;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Rewinds the private scratch buffer that parse has just filled, so that reading it
            // starts at byte 0; a buffer passed in by a caller is read from its own position
            // instead.
            packetBuffer.position(0);
            this.preCode[0] = buffer.get();
            this.preCode[1] = buffer.get();
            this.length = buffer.getShort();
            this.version = buffer.get();
            this.type = buffer.get();
            this.senquence = buffer.get();
            this.crc8 = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Position is forced to 0, so the header always lands at the start of the target; fill
            // relies on this to overwrite the placeholder header in place.
            buffer.position(0);
            buffer.put(this.preCode);
            buffer.putShort(this.length);
            buffer.put(this.version);
            buffer.put(this.type);
            buffer.put(this.senquence);
            buffer.put(this.crc8);
            return buffer;
        }
    }

    /**
     * Message body: a type byte and a 16-bit sequence followed by the payload, or the payload
     * alone when the header type is a package ack.
     */
    public static class PacketBody extends BasePacketBody {
        /**
         * Class-wide counter shared by every body; getPackSenquence is the only method in this
         * class that changes it.
         */
        public static short msgSenquence = 0;

        private BinatoneDeviceManager deviceMgr;

        /**
         * Increments the shared counter and returns it while holding the class lock, so concurrent
         * callers each get a distinct value; the first call returns 1.
         */
        public static synchronized short getPackSenquence() {
            msgSenquence++;
            if (msgSenquence > 32767) {
                msgSenquence = 1;
            }
            return msgSenquence;
        }

        /**
         * The 16-bit body sequence, separate from the one-byte sequence in the header.
         */
        public short senquence;

        public PacketBody(BinatoneDeviceManager deviceMgr) {
            this.deviceMgr = deviceMgr;
        }

        public PacketBody(BinatoneDeviceManager deviceMgr, byte type, short senquence, BasePacket content) {
            super(type, content);
            this.deviceMgr = deviceMgr;
            this.senquence = senquence;
        }

        @Override
        public String toString() {
            return "type:" + type + ",senquence:" + senquence;
        }

        // head type: 1 notify, 2 request, 3 response
        @Override
        public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
            // Logged before the type and sequence are read, so the values shown are the ones this
            // body held before the call.
            SdkLog.log(TAG + " parseBuffer hType:" + head.type + ",msgType:" + type + ",seq:" + senquence);
            // Header type 0 marks a package-level ack: no message type or sequence follows, and
            // the payload is a bare response code.
            if (head.type == ACKType.PACKAGE_ACK_OK) { //package ack
                content = new BaseRspPack();
            } else {
                // The message type byte and the big-endian 16-bit sequence come before every other
                // kind of payload.
                type = buffer.get();
                senquence = buffer.getShort();
                // The pair of message type and header type selects the payload class. A pair whose
                // case has an else branch returning null is rejected, so DataPacket.parse returns
                // false. Cases without that else branch leave content unchanged when the header
                // type does not match.
                switch (type) {
                    case PacketMsgType.MSG_LOGIN:
                        if (head.type == 2) {
                            content = new LoginReq();
                        } else if (head.type == 3) {
                            content = new LoginRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_LOGOUT:
                        if (head.type == 2) {
                            content = new LogoutReq();
                        } else if (head.type == 3) {
                            // A logout response is decoded with the login response layout:
                            // rspCode, then a timestamp on success.
                            content = new LoginRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_DEVICE_STATUS:
                        if (head.type == 1) {
                            content = new DeviceStatusRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_EXCEPTION_STATUS:
                        if (head.type == 1) {
                            content = new ExceptionStatePacket();
                        }
                        break;
                    case PacketMsgType.MSG_NOTICE:
                        if (head.type == 1) {
                            content = new NoticeRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_REALTIME_DATA_UP:
                        if (head.type == 1) {
                            content = new RealtimeDataRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_QUERY:
                        if (head.type == 2) {
                            content = new HistoryQueryReq();
                        } else if (head.type == 3) {
                            content = new HistoryQueryRsp(false);
                        } else return null;
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_QUERY_NEW:
                        if (head.type == 2) {
                            content = new HistoryQueryReq();
                        } else if (head.type == 3) {
                            content = new HistoryQueryRsp(true);
                        } else return null;
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_DOWN:
                        if (head.type == 2) {
                            content = new HistoryDataReq();
                        } else if (head.type == 3) {
                            content = new HistoryDataRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_LAST_24_HOUR_DATA:
                        if (head.type == 2) {
                            content = new Last24HourDataReq();
                        } else if (head.type == 3) {
                            // The older 24-hour message answers in the descriptor-based history
                            // layout, while the _NEW variant below uses the fixed little-endian
                            // record layout.
                            content = new HistoryDataRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_LAST_24_HOUR_DATA_NEW:
                        if (head.type == 2) {
                            content = new Last24HourDataReq();
                        } else if (head.type == 3) {
                            content = new NewHistoryDataRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_DEVICE_CONFIG_UP:
                        if (head.type == 2) {
                            content = new DeviceStatusReq();
                        } else if (head.type == 3) {
                            content = new BaseRspPack();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_DEVICE_CONFIG_DOWN:
                        if (head.type == 2) {
                            content = new DeviceConfigReq();
                        } else if (head.type == 3) {
                            content = new DeviceConfigRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_DEVICE_VERSION:
                        if (head.type == 3) {
                            content = new DeviceVersionRsp();
                        }
                        break;
                    case PacketMsgType.MSG_UPDATE_UP:
                        if (head.type == 3) {
                            content = new UpgradeRsp();
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_SET_SAMPLING:
                        if (head.type == 2) {
                            content = new CollectStatusReq();
                        } else if (head.type == 3) {
                            content = new BaseRspPack();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_SAMPLING:
                        if (head.type == 3) {
                            content = new CollectStatusRsp();
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_PRODUCT_INFO:
                        if (head.type == 3) {
                            content = new ProductInfoRsp();
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_POWER_STATUS:
                        if (head.type == 3) {
                            content = new DevicePowerRsp();
                        }
                        break;
                    case PacketMsgType.MSG_RAWDATA_POST:
                        if (head.type == 1) {
                            content = new RawDataRsp();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_SET_AUTO_COLLECT:
                        if (head.type == 2) {
                            content = new AutoCollectPacket();
                        } else if (head.type == 3) {
                            content = new BaseRspPack();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_GET_AUTO_COLLECT:
                        if (head.type == 3) {
                            content = new AutoCollectPacket();
                        }
                        break;
                    case PacketMsgType.MSG_SET_ALARMTIME:
                        if (head.type == 2) {
                            content = new AlarmPacket();
                        } else if (head.type == 3) {
                            content = new BaseRspPack();
                        } else return null;
                        break;
                    case PacketMsgType.MSG_GET_ALARMTIME:
                        if (head.type == 3) {
                            content = new AlarmPacket();
                        }
                        break;
                    case PacketMsgType.MSG_SET_BIRTHDAY:
                        if (head.type == 2) {
                            content = new BirthdayPacket();
                        } else if (head.type == 3) {
                            content = new BaseRspPack();
                        }
                        break;
                    case PacketMsgType.MSG_GET_BIRTHDAY:
                        if (head.type == 3) {
                            content = new BirthdayPacket();
                        }
                        break;
                    case PacketMsgType.MSG_SET_ALARM_BP:
                    case PacketMsgType.MSG_SET_ALARM_OUT_OF_BED:
                        if (head.type == 3) {
                            content = new BaseRspPack();
                        }
                        break;
                    case PacketMsgType.MSG_GET_ALARM_BP:
                    case PacketMsgType.MSG_GET_ALARM_OUT_OF_BED:
                        if (head.type == 3) {
                            content = new Alarm();
                        }
                        break;
                    // Chosen for every header type.
                    case PacketMsgType.MSG_GET_ENVIRONMENT_DATA:
                        content = new BaseEnvironmentPacket();
                        break;
                    // Factory reset and every unlisted type fall through to the plain BasePacket.
                    case PacketMsgType.MSG_RESTORE_FACTORY_SETTING:
                    default:
                        content = new BasePacket();
                        break;
                }
            }
            // Copies the payload bytes, up to but not including the 4-byte trailer, into an array
            // of unsigned values for setPacketBody, then rewinds so the payload class parses the
            // same bytes. Example: limit 30 and position 11 give 15 payload bytes. With no payload
            // bytes the copy is skipped.
            int position = buffer.position();
            int len = buffer.limit() - 4 - position;
            if (len > 0) {
                short[] data = new short[len];
                for (int i = 0; i < len; i++) {
                    data[i] = (short) (buffer.get() & 0xFF);
                }
                setPacketBody(data);
                buffer.position(position);
            }
            // The payload's result becomes the body's, so a payload returning null rejects the
            // frame.
            return content.parseBuffer(buffer);
        }

        /**
         * Mirrors parseBuffer: type and sequence are written unless the header is a package ack,
         * and a null header counts as not an ack.
         */
        @Override
        public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
            if (head == null || head.type != ACKType.PACKAGE_ACK_OK) {
                buffer.put(type);
                buffer.putShort(senquence);
            }
            return content.fillBuffer(buffer);
        }
    }

    /**
     * Raw bytes written exactly as given; parse is not overridden, so this payload is only for
     * sending.
     */
    public static class CommonReq extends BasePacket {
        private byte[] data;

        public CommonReq() {
        }

        public CommonReq(byte[] data) {
            this.data = data;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(data);
            return buffer;
        }
    }

    /**
     * A count byte followed by that many two-byte type/value pairs; the count is read unsigned, 0
     * to 255.
     */
    public static class DeviceStatus extends BasePacket {
        public byte count;
        public DeviceStatusItem[] items;

        public static class DeviceStatusItem {
            public static final int SIZE = 2;

            public byte type;
            public byte value;

            public DeviceStatusItem() {
            }

            public DeviceStatusItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }

            @Override
            public String toString() {
                return "DeviceStatusItem [type=" + type + ", value=" + value + "]";
            }
        }

        public DeviceStatus() {
        }

        @Override
        public String toString() {
            return "DeviceStatus [count=" + count + ", items=" + Arrays.toString(items) + "]";
        }

        /**
         * A null or empty array leaves items null, and fillBuffer then writes nothing at all, not
         * even a zero count.
         */
        public DeviceStatus(DeviceStatusItem[] items) {
            if (items != null && items.length > 0) {
                this.count = (byte) (items.length & 0xff);
                this.items = items;
            }
        }

        /**
         * Follows the count byte as given: when fewer than two bytes per item remain, the reads
         * throw BufferUnderflowException.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            count = buffer.get();
            items = new DeviceStatusItem[count & 0xff];
            for (int i = 0; i < items.length; i++) {
                items[i] = new DeviceStatusItem(buffer.get(), buffer.get());
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (items != null && items.length > 0) {
                buffer.put(count);
                for (DeviceStatusItem item : items) {
                    buffer.put(item.type);
                    buffer.put(item.value);
                }
            }
            return buffer;
        }
    }

    /**
     * Wraps a DeviceStatus; an instance passed to the constructor is reused and overwritten by
     * parseBuffer, and fillBuffer needs status to be non-null.
     */
    public static class DeviceStatusRsp extends BasePacket {
        public DeviceStatus status;

        public DeviceStatusRsp() {
        }

        public DeviceStatusRsp(DeviceStatus status) {
            this.status = status;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (status == null) {
                status = new DeviceStatus();
            }
            status.parseBuffer(buffer);
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            status.fillBuffer(buffer);
            return buffer;
        }

        @Override
        public String toString() {
            return "DeviceStatusRsp [status=" + status + "]";
        }
    }

    /**
     * Same layout as DeviceStatus: a count byte, then type/value byte pairs.
     */
    public static class NoticeRsp extends BasePacket {
        public byte count;
        public NoticeItem[] items;

        public static class NoticeItem {
            public static final int SIZE = 2;

            public byte type;
            public byte value;

            /**
             * The value defaults to 0 when only the type is given.
             */
            public NoticeItem(byte type) {
                this.type = type;
                this.value = 0;
            }

            public NoticeItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }
        }

        public NoticeRsp() {
        }

        public NoticeRsp(NoticeItem[] items) {
            if (items != null && items.length > 0) {
                this.count = (byte) (items.length & 0xff);
                this.items = items;
            }
        }

        /**
         * Single-item form with count 1.
         */
        public NoticeRsp(NoticeItem item) {
            this.count = 1;
            this.items = new NoticeItem[]{item};
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            count = buffer.get();
            items = new NoticeItem[count & 0xff];
            for (int i = 0; i < items.length; i++) {
                items[i] = new NoticeItem(buffer.get(), buffer.get());
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (items != null && items.length > 0) {
                buffer.put(count);
                for (NoticeItem item : items) {
                    buffer.put(item.type);
                    buffer.put(item.value);
                }
            }
            return buffer;
        }
    }

    /**
     * Real-time samples: a 4-byte time, a 2-byte offset and a 2-byte row count, then a
     * StructureDesc that fixes the width of each column, then the rows. Columns of 1 and 2 bytes
     * are read unsigned, 4-byte columns as signed ints.
     */
    public static class RealtimeDataRsp extends BasePacket {
        public int time;
        public short offset;
        public short count;
        public StructureDesc desc;
        public int[][] values;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) {
                desc = new StructureDesc();
            }

            // The descriptor must be read before the rows, because the width of each column comes
            // from it.
            time = buffer.getInt();
            offset = buffer.getShort();
            count = buffer.getShort();
            desc.parseBuffer(buffer);
            // Only the low 8 bits of count give the row count, so 0 to 255 rows are read. Example:
            // count 3 with columns of 2 and 1 bytes needs 9 bytes remaining, or the parse returns
            // null.
            if (count > 0) {
                int rows = count & 0xff;
                if (!hasRemaining(buffer, rows, rowSize(desc))) {
                    return null;
                }
                // One int per descriptor entry per row; a column whose length is not 1, 2 or 4
                // stays 0 and consumes no bytes.
                values = new int[rows][desc.count & 0xff];
                for (int i = 0; i < values.length; i++) {
                    for (int j = 0; j < values[0].length; j++) {
                        switch (desc.descs[j].len) {
                            case 1:
                                values[i][j] = buffer.get() & 0xff;
                                break;
                            case 2:
                                values[i][j] = buffer.getShort() & 0xffff;
                                break;
                            case 4:
                                values[i][j] = buffer.getInt();
                                break;
                        }
                    }
                }
            }
            return buffer;
        }

        /**
         * Needs desc and values set, with at least count & 0xff rows of desc.count columns each,
         * and writes the same widths parseBuffer reads.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(time);
            buffer.putShort(offset);
            buffer.putShort(count);
            desc.fillBuffer(buffer);
            if (count > 0) {
                for (int i = 0; i < (count & 0xff); i++) {
                    for (int j = 0; j < desc.count; j++) {
                        switch (desc.descs[j].len) {
                            case 1:
                                buffer.put((byte) (values[i][j] & 0xff));
                                break;
                            case 2:
                                buffer.putShort((short) (values[i][j] & 0xffff));
                                break;
                            case 4:
                                buffer.putInt(values[i][j]);
                                break;
                        }
                    }
                }
            }
            return buffer;
        }
    }

    /**
     * Layout descriptor: a count byte, then one type/len byte pair per column, where len is the
     * byte width the row decoders use.
     */
    public static class StructureDesc extends BasePacket {
        public static class FieldDesc {
            public static final int SIZE = 2;

            public byte type;
            public byte len;

            public FieldDesc(byte type, byte len) {
                this.type = type;
                this.len = len;
            }
        }

        public byte count;
        public FieldDesc[] descs;

        public StructureDesc() {
        }

        /**
         * A null array leaves descs null, and fillBuffer then writes nothing, not even the count.
         */
        public StructureDesc(FieldDesc[] descs) {
            if (descs != null) {
                this.count = (byte) (descs.length & 0xff);
                this.descs = descs;
            }
        }

        /**
         * The count is read unsigned, so up to 255 pairs follow.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            count = buffer.get();
            descs = new FieldDesc[count & 0xff];
            for (int i = 0; i < descs.length; i++) {
                descs[i] = new FieldDesc(buffer.get(), buffer.get());
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (descs != null) {
                buffer.put(count);
                for (FieldDesc desc : descs) {
                    buffer.put(desc.type);
                    buffer.put(desc.len);
                }
            }
            return buffer;
        }
    }

    /**
     * Two 4-byte times, start then end, 8 bytes in all.
     */
    public static class HistoryQuery extends BasePacket {
        public static final int SIZE = 8;

        public int startTime;
        public int endTime;

        public HistoryQuery() {
        }

        public HistoryQuery(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            endTime = buffer.getInt();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putInt(endTime);
            return buffer;
        }
    }

    /**
     * A selector byte, then the query; both selector values use the same HistoryQuery layout.
     */
    public static class HistoryQueryReq extends BasePacket {
        public byte type;
        public BasePacket queryMsg;

        public HistoryQueryReq() {
        }

        public HistoryQueryReq(byte type, BasePacket queryMsg) {
            this.type = type;
            this.queryMsg = queryMsg;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            type = buffer.get();
            // A query already set through the constructor is parsed as it is, without checking the
            // selector.
            if (queryMsg == null) {
                switch (type) {
                    case HistoryQueryType.H_QUERY_SUMMARY:
                        queryMsg = new HistoryQuery();
                        break;
                    case HistoryQueryType.H_QUERY_RANGE:
                        queryMsg = new HistoryQuery();
                        break;
                    // An unknown selector returns null, which rejects the whole frame.
                    default:
                        return null;
                }
            }

            queryMsg.parseBuffer(buffer);
            return buffer;
        }

        /**
         * Writes nothing, not even the selector, when queryMsg is null.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (queryMsg != null) {
                buffer.put(type);
                queryMsg.fillBuffer(buffer);
            }
            return buffer;
        }
    }

    /**
     * One 11-byte summary record: a 4-byte start time, a 2-byte step, a 4-byte record count and a
     * 1-byte stop mode.
     */
    public static class HistorySummary extends BasePacket {
        public int startTime;
        public short timeStep;
        public int recordCount;
        public byte stopMode;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            timeStep = buffer.getShort();
            recordCount = buffer.getInt();
            stopMode = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putShort(timeStep);
            buffer.putInt(recordCount);
            buffer.put(stopMode);
            return buffer;
        }

        @Override
        public String toString() {
            return "HistorySummary [startTime=" + startTime + ", timeStep=" + timeStep + ", recordCount=" + recordCount + ", stopMode=" + stopMode + "]";
        }
    }

    /**
     * A summary record followed by a 12-byte version field, 23 bytes in all.
     */
    public static class HistorySummaryNew extends HistorySummary {
        public String arithmeticVer;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            byte[] vbuf = new byte[12];
            buffer.get(vbuf);
            // The 12 bytes are decoded with the platform default charset, stripped of leading and
            // trailing characters at or below space, and cut to their first eight characters.
            arithmeticVer = new String(vbuf).trim().substring(0, 8);
            SdkLog.log("binatone summ new ver:" + arithmeticVer);
            return buffer;
        }
    }

    /**
     * Three 4-byte ints: count, first time, last time.
     */
    public static class HistoryRange extends BasePacket {
        public static final int SIZE = 12;

        public int count;
        public int firstTime;
        public int lastTime;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            count = buffer.getInt();
            firstTime = buffer.getInt();
            lastTime = buffer.getInt();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(count);
            buffer.putInt(firstTime);
            buffer.putInt(lastTime);
            return buffer;
        }
    }

    /**
     * Answer to a history query: rspCode, then on success a selector byte followed by the content
     * that selector names.
     */
    public static class HistoryQueryRsp extends BaseRspPack {
        public byte type;
        public int count;
        public BasePacket[] responseMsg;
        /**
         * Set from the message type in PacketBody: true for MSG_HISTORY_DATA_QUERY_NEW, which
         * switches the summary records to the 23-byte form.
         */
        private boolean isNewFirware = false;

        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",type:" + type + ",count:" + count + ",responseMsg:" + responseMsg + "]";
        }

        public HistoryQueryRsp(boolean isNewFirware) {
            this.isNewFirware = isNewFirware;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // On an error code only this byte is read, and the other fields keep their earlier
            // values.
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                type = buffer.get();
                switch (type) {
                    case HistoryQueryType.H_QUERY_SUMMARY:
                        // The short is sign-extended into the int, and the masks below recover the
                        // unsigned count. Example: 2 records need 46 bytes remaining in the new
                        // layout or 22 in the old one, otherwise the parse returns null.
                        count = buffer.getShort();
                        if (!hasRemaining(buffer, count & 0xFFFF, isNewFirware ? 23 : 11)) {
                            return null;
                        }
                        if (isNewFirware) {
                            responseMsg = new HistorySummaryNew[count & 0xFFFF];
                            for (int i = 0; i < responseMsg.length; i++) {
                                responseMsg[i] = new HistorySummaryNew();
                                responseMsg[i].parseBuffer(buffer);
                            }
                        } else {
                            responseMsg = new HistorySummary[count & 0xFFFF];
                            for (int i = 0; i < responseMsg.length; i++) {
                                responseMsg[i] = new HistorySummary();
                                responseMsg[i].parseBuffer(buffer);
                            }
                        }
                        break;
                    // Range reply: 14 bytes are consumed, of which only the 4-byte count is
                    // stored, and responseMsg keeps its earlier value.
                    case HistoryQueryType.H_QUERY_RANGE:
                        short pageIndex = buffer.getShort();
                        count = buffer.getInt();
                        int index = buffer.getInt();
                        int startTime = buffer.getInt();
                        break;
                    default:
                        return null;
                }
            }
            return buffer;
        }
    }

    /**
     * Request for history rows: start time, start index, row count and the StructureDesc naming
     * the wanted columns.
     */
    public static class HistoryDataReq extends BasePacket {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;

        public HistoryDataReq() {
        }

        public HistoryDataReq(int startTime, int startIndex, short count, StructureDesc desc) {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
            this.desc = desc;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) {
                desc = new StructureDesc();
            }
            startTime = buffer.getInt();
            startIndex = buffer.getInt();
            count = buffer.getShort();
            desc.parseBuffer(buffer);
            return buffer;
        }

        /**
         * Writes nothing and returns null unless desc is set with a count above zero as a signed
         * byte, so PacketBody.fillBuffer also returns null in that case.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (desc != null && desc.count > 0) {
                buffer.putInt(startTime);
                buffer.putInt(startIndex);
                buffer.putShort(count);
                desc.fillBuffer(buffer);
                return buffer;
            }
            return null;
        }
    }

    /**
     * Ten bytes: start time, start index and a 2-byte count; both 24-hour message types use it for
     * requests.
     */
    public static class Last24HourDataReq extends BasePacket {
        public int startTime;
        public int startIndex;
        public short count;

        public Last24HourDataReq() {
        }

        public Last24HourDataReq(int startTime, int startIndex, short count) {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            startIndex = buffer.getInt();
            count = buffer.getShort();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putInt(startIndex);
            buffer.putShort(count);
            return buffer;
        }
    }

    /**
     * History rows in the descriptor-driven layout that RealtimeDataRsp also uses, preceded by
     * rspCode and read only on success.
     */
    public static class HistoryDataRsp extends BaseRspPack {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;
        public int[][] values;

        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",startTime:" + startTime + ",startIndex:" + startIndex + ",count:" + count + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) {
                desc = new StructureDesc();
            }
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                startTime = buffer.getInt();
                startIndex = buffer.getInt();
                count = (short) buffer.getShort();
                desc.parseBuffer(buffer);

                if (count > 0) {
                    // The full unsigned 16-bit count is used here, so a count of 300 reads 300
                    // rows, each of rowSize bytes checked up front.
                    int rows = count & 0xFFFF;
                    if (!hasRemaining(buffer, rows, rowSize(desc))) {
                        return null;
                    }
                    values = new int[rows][desc.count & 0xff];
                    for (int i = 0; i < values.length; i++) {
                        for (int j = 0; j < values[0].length; j++) {
                            switch (desc.descs[j].len) {
                                case 1:
                                    values[i][j] = buffer.get() & 0xFF;
                                    break;
                                case 2:
                                    values[i][j] = buffer.getShort() & 0xFFFF;
                                    break;
                                case 4:
                                    values[i][j] = buffer.getInt();
                                    break;
                            }
                        }
                    }
                } else {
                    // A zero or negative count clears values, so rows from an earlier parse of the
                    // same instance are not left behind.
                    values = null;
                }
            }
            return buffer;
        }
    }

    /**
     * history detail (values read as little endian)
     */
    public static class NewHistoryDataRsp extends BaseRspPack {
        /**
         * Each record is four 4-byte ints with no descriptor, 16 bytes per row.
         */
        public int startTime;
        public int startIndex;
        public short count;
        public int[][] values;

        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",startTime:" + startTime + ",startIndex:" + startIndex + ",count:" + count + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                startTime = buffer.getInt();
                startIndex = buffer.getInt();
                count = (short) buffer.getShort();

                // startTime is in seconds; the multiplication by 1000L is done in long to avoid
                // int overflow, so 86400 becomes 86400000 ms, formatted in the default time zone.
                SdkLog.log(TAG + " history detail startTime:" + dateFormat.format(new Date(startTime * 1000L)) + ",index:"
                        + startIndex + ",count:" + count);
                if (count > 0) {
                    // Example: count 10 needs 160 bytes remaining, otherwise null rejects the
                    // frame.
                    if (!hasRemaining(buffer, count & 0xFFFF, 16)) {
                        return null;
                    }
                    values = new int[count & 0xFFFF][4];
                    // Switches the caller's buffer to little-endian for the record ints, and the
                    // buffer keeps that order after this method returns.
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < values.length; i++) {
                        for (int j = 0; j < values[0].length; j++) {
                            values[i][j] = buffer.getInt();
                        }
                        SdkLog.log(TAG + " history---detail i:" + i + ",data:" + Arrays.toString(values[i]));
                    }
                }
            }
            return buffer;
        }
    }

    /**
     * Two bytes, major then minor, read and written in that order; this is not a BasePacket.
     */
    public static class Version {
        public static final int SIZE = 2;

        public byte major;
        public byte minor;

        public Version() {
        }

        @Override
        public String toString() {
            return "major:" + major + ",minor:" + minor;
        }

        public Version(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            major = buffer.get();
            minor = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(major);
            buffer.put(minor);
            return buffer;
        }

        public int size() {
            return Version.SIZE;
        }
    }

    /**
     * Upgrade summary: hardware and software versions of 2 bytes each, then the length and two CRC
     * values held in the base class, 16 bytes in all, written only when both versions are set.
     */
    public static class UpdateSummary extends BaseUpdateSummary {
        public Version HWVersion;
        public Version SWVersion;

        public UpdateSummary() {
        }

        public UpdateSummary(Version HWVersion, Version SWVersion, int length, int desCrc32, int binCrc32) {
            super(length, desCrc32, binCrc32);
            this.HWVersion = HWVersion;
            this.SWVersion = SWVersion;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (SWVersion != null && HWVersion != null) {
                HWVersion.fillBuffer(buffer);
                SWVersion.fillBuffer(buffer);
                buffer.putInt(length);
                buffer.putInt(desCrc32);
                buffer.putInt(binCrc32);
            }
            return buffer;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            //not used
            return null;
        }
    }

    /**
     * A type byte then a nested payload, written only when content is set; parse is not
     * overridden, so this payload is only for sending.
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
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (content != null) {
                buffer.put(type);
                content.fillBuffer(buffer);
            }
            return buffer;
        }
    }

    /**
     * rspCode and, on success, a 2-byte count.
     */
    public static class UpgradeRsp extends BaseRspPack {
        public short count;

        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",count:" + count;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                count = buffer.getShort();
            }
            return buffer;
        }
    }

    /**
     * rspCode, then on success hardware and software versions of two bytes each; the version
     * string is then built from the software pair.
     */
    public static class DeviceVersionRsp extends BaseRspPack {
        public Version HWVersion;
        public Version SWVersion;
        public String version;

        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",hwv:" + HWVersion + ",swv:" + SWVersion;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                if (HWVersion == null) {
                    HWVersion = new Version();
                }
                if (SWVersion == null) {
                    SWVersion = new Version();
                }
                HWVersion.parseBuffer(buffer);
                SWVersion.parseBuffer(buffer);
            }
            // Runs even on an error code, using a software version kept from an earlier parse of
            // the same instance if there is one.
            if (SWVersion != null) {
                int major = SWVersion.major & 0xFF;
                int minor = SWVersion.minor & 0xFF;
                // The bytes are masked to 0 to 255 and zero-padded to two digits, so major 1 and
                // minor 12 give 01.01.12.
                version = "01." + String.format("%02d", major) + "." + String.format("%02d", minor);
            }
            return buffer;
        }
    }

    /**
     * Login request: a 13-byte device id, a 4-byte timestamp, a StructureDesc, and one value per
     * descriptor entry whose form depends on the entry type.
     */
    public static class LoginReq extends BasePacket {
        /**
         * fillBuffer writes this array whatever its length, so the 13-byte layout holds only if
         * the constructor is given 13 bytes.
         */
        public byte[] deviceId = new byte[13];
        public int timestamp;
        public StructureDesc desc;
        public Object[] values;

        public LoginReq() {
        }

        public LoginReq(byte[] deviceId, int timestamp, StructureDesc desc, Object[] values) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
            this.desc = desc;
            this.values = values;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) {
                desc = new StructureDesc();
            }
            buffer.get(deviceId);
            timestamp = buffer.getInt();
            desc.parseBuffer(buffer);

            // desc.count is a signed byte, so only descriptors with 1 to 127 entries produce
            // values; any other count leaves values null.
            if (desc.count > 0) {
                values = new Object[desc.count];
                for (int i = 0; i < values.length; i++) {
                    // Password and email entries read len bytes into a byte array; member id and
                    // time zone entries read a 4-byte int whatever len says; any other type leaves
                    // the slot null and reads nothing.
                    switch (desc.descs[i].type) {
                        case LoginType.LOGIN_PASSWORD:
                        case LoginType.LOGIN_EMAIL:
                            values[i] = new byte[desc.descs[i].len & 0xff];
                            buffer.get((byte[]) values[i]);
                            break;
                        case LoginType.LOGIN_MEMBER_ID:
                            values[i] = buffer.getInt();
                            break;
                        case LoginType.LOGIN_TIMEZONE:
                            values[i] = buffer.getInt();
                            break;
                    }
                }
            } else {
                values = null;
            }
            return buffer;
        }

        /**
         * values must match desc entry by entry, byte[] for password or email and Integer for
         * member id or time zone, otherwise the cast throws ClassCastException.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(deviceId);
            buffer.putInt(timestamp);
            desc.fillBuffer(buffer);

            if (desc.count > 0) {
                for (int i = 0; i < values.length; i++) {
                    switch (desc.descs[i].type) {
                        case LoginType.LOGIN_PASSWORD:
                        case LoginType.LOGIN_EMAIL:
                            buffer.put((byte[]) values[i]);
                            break;
                        case LoginType.LOGIN_MEMBER_ID:
                            buffer.putInt((Integer) values[i]);
                            break;
                        case LoginType.LOGIN_TIMEZONE:
                            buffer.putInt((Integer) values[i]);
                            break;
                    }
                }
            }
            return buffer;
        }
    }

    /**
     * SIZE counts the rspCode byte plus the 4-byte timestamp.
     */
    public static class LoginRsp extends BaseRspPack {
        public static final int SIZE = 5;

        public int timestamp;

        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",timestamp:" + timestamp + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                timestamp = buffer.getInt();
            }
            return buffer;
        }
    }

    /**
     * A single 4-byte timestamp.
     */
    public static class LogoutReq extends BasePacket {
        public int timestamp;

        public LogoutReq() {
        }

        public LogoutReq(int timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            timestamp = buffer.getInt();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(timestamp);
            return buffer;
        }
    }

    /**
     * A 4-byte timestamp then a status byte, 5 bytes; parse is not overridden, so this payload is
     * only for sending.
     */
    public static class CollectStatusReq extends BasePacket {
        public int timestamp;
        public byte status;

        public CollectStatusReq() {
        }

        public CollectStatusReq(int timestamp, byte status) {
            this.timestamp = timestamp;
            this.status = status;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(timestamp);
            buffer.put(status);
            return buffer;
        }
    }

    /**
     * rspCode and, on success, one status byte.
     */
    public static class CollectStatusRsp extends BaseRspPack {
        public byte status;

        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",status:" + status + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                status = buffer.get();
            }
            return buffer;
        }
    }

    /**
     * A type byte and a 4-byte value, 5 bytes.
     */
    public static class DeviceConfigItem {
        public static final int SIZE = 5;

        public byte type;
        public int value;

        public DeviceConfigItem() {
        }

        public DeviceConfigItem(byte type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * A count byte then 5-byte config items, for sending only; the body dispatch also chooses it
     * for MSG_DEVICE_CONFIG_UP requests.
     */
    public static class DeviceStatusReq extends BasePacket {
        public byte count;
        public DeviceConfigItem[] items;

        public DeviceStatusReq() {
        }

        public DeviceStatusReq(DeviceConfigItem[] items) {
            if (items != null && items.length > 0) {
                this.count = (byte) (items.length & 0xff);
                this.items = items;
            }
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (items != null && items.length > 0) {
                buffer.put(count);
                for (DeviceConfigItem item : items) {
                    buffer.put(item.type);
                    buffer.putInt(item.value);
                }
            }
            return buffer;
        }
    }

    /**
     * A count byte then one type byte per requested entry; nothing is written when the list is
     * null or empty.
     */
    public static class DeviceConfigReq extends BasePacket {
        public byte count;
        public byte[] typeList;

        public DeviceConfigReq() {
        }

        public DeviceConfigReq(byte[] typeList) {
            if (typeList != null && typeList.length > 0) {
                this.count = (byte) (typeList.length & 0xff);
                this.typeList = typeList;
            }
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (typeList != null && typeList.length > 0) {
                buffer.put(count);
                for (byte type : typeList) {
                    buffer.put(type);
                }
            }
            return buffer;
        }
    }

    /**
     * rspCode, then on success an unsigned count byte and that many 5-byte items.
     */
    public static class DeviceConfigRsp extends BaseRspPack {
        public byte count;
        public DeviceConfigItem[] items;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                count = buffer.get();
                items = new DeviceConfigItem[count & 0xff];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new DeviceConfigItem(buffer.get(), buffer.getInt());
                }
            }
            return buffer;
        }
    }

    /**
     * rspCode, then on success the two bytes stored as chargeStatus and batteryPer.
     */
    public static class DevicePowerRsp extends BaseRspPack {
        public byte chargeStatus;
        public byte batteryPer;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == ErrType.MSG_ERROR_OK) {
                chargeStatus = buffer.get();
                batteryPer = buffer.get();
            }
            return buffer;
        }
    }

    /**
     * Raw samples: a 4-byte index, a 2-byte offset and a 2-byte count, then count unsigned 16-bit
     * values. Example: count 50 needs 100 bytes remaining, or the parse returns null.
     */
    public static class RawDataRsp extends BasePacket {
        public int index;
        public short offset;
        public short count;

        public int[] values;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            index = buffer.getInt();
            offset = buffer.getShort();
            count = buffer.getShort();
            if (count > 0) {
                if (!hasRemaining(buffer, count & 0xFFFF, 2)) {
                    return null;
                }
                values = new int[count & 0xFFFF];
                for (int i = 0; i < values.length; i++) {
                    values[i] = buffer.getShort() & 0xFFFF;
                }
            }
            return buffer;
        }

        /**
         * The same decoding as parseBuffer, except that it first jumps to absolute position 16
         * instead of reading from the current position.
         */
        public ByteBuffer parseBufferNox1(ByteBuffer buffer) {
            buffer.position(16);
            index = buffer.getInt();
            offset = buffer.getShort();
            count = buffer.getShort();
            if (count > 0) {
                if (!hasRemaining(buffer, count & 0xFFFF, 2)) {
                    return null;
                }
                values = new int[count & 0xFFFF];
                for (int i = 0; i < values.length; i++) {
                    values[i] = buffer.getShort() & 0xFFFF;
                }
            }
            return buffer;
        }
    }

    /**
     * Four bytes: enable flag, hour, minute, repeat. Parsing runs the base class first and reads
     * the four only when rspCode is OK, while fillBuffer writes just the four with no response
     * code.
     */
    public static class AutoCollectPacket extends BaseRspPack {
        public byte enable;
        public byte hour;
        public byte minute;
        public byte repeat;

        public AutoCollectPacket() {
        }

        /**
         * enable becomes 1 or 0; the ints are narrowed to single bytes, so values above 255 lose
         * their high bits.
         */
        public AutoCollectPacket(boolean enable, int hour, int minute, int repeat) {
            this.enable = (byte) (enable ? 1 : 0);
            this.hour = (byte) hour;
            this.minute = (byte) minute;
            this.repeat = (byte) repeat;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                enable = buffer.get();
                hour = buffer.get();
                minute = buffer.get();
                repeat = buffer.get();
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(enable);
            buffer.put(hour);
            buffer.put(minute);
            buffer.put(repeat);
            return buffer;
        }
    }

    /**
     * On success a single state byte is read; writing produces an empty payload.
     */
    public static class ExceptionStatePacket extends BaseRspPack {
        public byte state;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                state = buffer.get();
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer;
        }
    }

    /**
     * enable, hour, minute and a 2-byte duration, 5 bytes, read after the base class parse and
     * only on success.
     */
    public static class Alarm extends BaseRspPack {
        public byte enable;
        public byte hour;
        public byte minute;
        public short duration;

        public Alarm() {
        }

        public Alarm(boolean enable, int hour, int minute, int duration) {
            this.enable = (byte) (enable ? 1 : 0);
            this.hour = (byte) hour;
            this.minute = (byte) minute;
            this.duration = (short) duration;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                enable = buffer.get();
                hour = buffer.get();
                minute = buffer.get();
                duration = buffer.getShort();
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(enable);
            buffer.put(hour);
            buffer.put(minute);
            buffer.putShort(duration);
            return buffer;
        }
    }

    /**
     * Five bytes: autoGet, timeRange, hourOfDay, minute, week.
     */
    public static class AlarmPacket extends BaseRspPack {
        public byte autoGet;
        public byte timeRange;
        public byte hourOfDay;
        public byte minute;
        public byte week;

        /**
         * autoGet -1 marks an unset packet; fillBuffer writes nothing while autoGet is negative.
         */
        public AlarmPacket() {
            autoGet = -1;
        }

        public AlarmPacket(byte autoGet, byte timeRange, byte hourOfDay, byte minute, byte week) {
            this.autoGet = autoGet;
            this.timeRange = timeRange;
            this.hourOfDay = hourOfDay;
            this.minute = minute;
            this.week = week;
        }

        public AlarmPacket(boolean autoGet, int timeRange, int hourOfDay, int minute, int week) {
            this.autoGet = (byte) (autoGet ? 1 : 0);
            this.timeRange = (byte) timeRange;
            this.hourOfDay = (byte) hourOfDay;
            this.minute = (byte) minute;
            this.week = (byte) week;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                autoGet = buffer.get();
                timeRange = buffer.get();
                hourOfDay = buffer.get();
                minute = buffer.get();
                week = buffer.get();
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (autoGet >= 0) {
                buffer.put(autoGet);
                buffer.put(timeRange);
                buffer.put(hourOfDay);
                buffer.put(minute);
                buffer.put(week);
            }
            return buffer;
        }
    }

    /**
     * A 2-byte year, a month byte and a day byte, read after the base class parse and only on
     * success.
     */
    public static class BirthdayPacket extends BaseRspPack {
        public short year;
        public byte month;
        public byte day;

        public BirthdayPacket() {
        }

        /**
         * The second and third arguments are stored as month and day.
         */
        public BirthdayPacket(int year, int hour, int minute) {
            this.year = (short) year;
            this.month = (byte) hour;
            this.day = (byte) minute;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == ErrType.MSG_ERROR_OK) {
                year = buffer.getShort();
                month = buffer.get();
                day = buffer.get();
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putShort(year);
            buffer.put(month);
            buffer.put(day);
            return buffer;
        }
    }

    /**
     * rspCode, then on success four version bytes, a 4-byte production time and a 13-byte device
     * id.
     */
    public static class ProductInfoRsp extends BaseRspPack {
        public byte hardwareMainVer;
        public byte hardwareMinorVer;
        public byte softwareMainVer;
        public byte softwareMinorVer;
        public int productTime;
        public String deviceId;

        public String version;

        @Override
        public String toString() {
            return "MsgDeviceProductInfo [hardwareMainVer=" + hardwareMainVer + ", hardwareMinorVer=" + hardwareMinorVer + ", softwareMainVer=" + softwareMainVer + ", softwareMinorVer="
                    + softwareMinorVer + ", productTime=" + productTime + ", deviceId=" + deviceId + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            byte[] data = new byte[13];
            if (rspCode == ErrType.MSG_ERROR_OK) {
                hardwareMainVer = buffer.get();
                hardwareMinorVer = buffer.get();
                softwareMainVer = buffer.get();
                softwareMinorVer = buffer.get();
                productTime = buffer.getInt();
                buffer.get(data);
                // Decoded with the platform default charset and not trimmed, so any padding bytes
                // stay in the string.
                deviceId = new String(data);

                // The software bytes are formatted as signed values and zero-padded, so 3 and 7
                // give 01.03.07.
                version = "01." + String.format("%02d", softwareMainVer) + "." + String.format("%02d", softwareMinorVer);
            }
            return buffer;
        }

        /**
         * Delegates writing to the base class.
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return super.fillBuffer(buffer);
        }
    }
}
