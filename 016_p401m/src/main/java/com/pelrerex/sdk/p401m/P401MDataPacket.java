/*
 * Encodes and decodes one binary frame of the P401M device link: an 8-byte header guarded by a
 * CRC8, a body made of a message type byte, a 16-bit sequence and a payload, and a CRC32 over
 * everything before it. To send, the payload object is placed in msg and fill writes the frame
 * into the owned buffer twice, so that the header carries the final length. To receive, check
 * compares the trailing CRC32 and parse rebuilds head and msg, with PacketBody picking a payload
 * class from the message type and the frame type. buildCallbackKey derives the key used to pair a
 * frame with its callback.
 */
package com.pelrerex.sdk.p401m;

import com.pelrerex.sdk.manager.CRC;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.p401m.domain.AlarmInfo;
import com.pelrerex.sdk.p401m.domain.DeviceState;
import com.pelrerex.sdk.p401m.domain.OffPillowAlarmConfig;
import com.pelrerex.sdk.p401m.domain.SleepAidConfig;
import com.pelrerex.sdk.p401m.domain.WorkStatus;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Works on the inherited buffer, head, msg and crc32 fields. parseBuffer and fill overwrite them,
 * so one instance only ever describes the last frame it parsed or built.
 */
public class P401MDataPacket extends DataPacket {
    /**
     * Message type codes, written as the first body byte. The values are not contiguous: 36 comes
     * before 38, 57 before 64, and 0x44 to 0x46 are 68 to 70. Check a new code against every
     * existing one, because PacketBody.parseBuffer switches on these and a value used by two of
     * its cases would not compile.
     */
    public static class PacketMsgType {
        public static final byte MSG_LOGIN = 0;                                
        public static final byte MSG_LOGOUT = 1;                                
        public static final byte MSG_TIME_SYNC = 2;                                
        public static final byte MSG_SERVER_VERSION = 3;                                
        public static final byte MSG_DEVICE_HEATBEAT = 4;                                
        public static final byte MSG_DEVICE_STATUS = 5;   //读取设备状态
        public static final byte MSG_NOTICE = 6;                                
        public static final byte MSG_REALTIME_DATA_UP = 7;                                
        public static final byte MSG_REALTIME_DATA_DOWN = 8;                                
        public static final byte MSG_HISTORY_DATA_QUERY = 9;                                
        public static final byte MSG_HISTORY_DATA_UP = 10;                                
        public static final byte MSG_HISTORY_DATA_DOWN = 11;                                
        public static final byte MSG_STATISTICS_DATA_UP = 12;                                
        public static final byte MSG_STATISTICS_DATA_DOWN = 13;                                
        public static final byte MSG_USER_CONFIG_UP = 14;                                
        public static final byte MSG_USER_CONFIG_DOWN = 15;                                
        public static final byte MSG_DEVICE_CONFIG_UP = 16;                 //直接写入系统状态
        public static final byte MSG_DEVICE_CONFIG_DOWN = 17; 	                //直接读取系统状态
        public static final byte MSG_DEVICE_LOG_UP = 18;                                
        public static final byte MSG_DEVICE_LOG_DOWN = 19;                                
        public static final byte MSG_DEVICE_VERSION = 20;                                
        public static final byte MSG_UPDATE_UP = 21;                                
        public static final byte MSG_UPDATE_DOWN = 22;                                
        public static final byte MSG_ADVICE_UP = 23;                                
        public static final byte MSG_ADVICE_DOWN = 24;
        public static final byte MSG_DEVICE_SET_SAMPLING     = 25; //开启/关闭采集
        public static final byte MSG_DEVICE_GET_SAMPLING     = 26; //获取当前系统状态
        public static final byte MSG_DEVICE_GET_PRODUCT_INFO = 27; 
        public static final byte MSG_DEVICE_GET_POWER_STATUS = 28; 
        public static final byte MSG_RAWDATA_POST = 29; 
        public static final byte MSG_SET_SLEEP_REMIND = 30; 
        public static final byte MSG_GET_SLEEP_REMIND = 31; 
        public static final byte MSG_SET_ALARMTIME    = 32; 
        public static final byte MSG_GET_ALARMTIME    = 33;
        /**
         * Its case in PacketBody.parseBuffer has no frame type check, so this code is accepted
         * with any non-zero frame type.
         */
        public static final byte MSG_GET_ENVIRONMENT_DATA = 34;
        /**
         * 38 and 36 are accepted only in frame type 3. 36 is read with the same HistoryQueryRsp
         * layout as MSG_HISTORY_DATA_QUERY.
         */
        public static final byte MSG_DOWNLOAD_DATA = 38;
        public static final byte MSG_QUERY_DATA = 36;
        
        
        /**
         * The *_SET codes in this group and MSG_ALARM_PREVIEW have no case of their own in
         * PacketBody.parseBuffer. A frame carrying one of them receives the generic packet from
         * getPacket.
         */
        public static final byte MSG_MUSIC_CONFIG_SET            = 66; //音乐配置
        public static final byte MSG_MUSIC_CONFIG_GET            = 67; //音乐配置
        public static final byte MSG_SLEEPAID_CONFIG_SET         = 55; //助眠配置
        public static final byte MSG_SLEEPAID_CONFIG_GET         = 56; //助眠配置
        public static final byte MSG_ALARM_SET                   = 57; //闹钟设置
        public static final byte MSG_ALARM_GET                   = 64; //闹钟获取
        public static final byte MSG_ALARM_PREVIEW               = 65; //闹钟预览
        public static final byte MSG_OFFPILLOW_ALARM_CONFIG_SET  = 0x45; //离床闹钟配置设置
        public static final byte MSG_OFFPILLOW_ALARM_CONFIG_GET  = 0x46; //离床闹钟配置获取
        /**
         * Read with WorkStatusRsp for both frame type 1 and frame type 3.
         */
        public static final byte MSG_WORK_STATUS                 = 0x44; //手机主动查询设备状态
    }
    
    public static class NoticeType {
        public static final byte NOTICE_GEBIN_REAL = 0x00;//告诉客户端接收实时回复
        public static final byte NOTICE_END_REAL = 0x01;       //停止实时传输数据
        public static final byte NOTICE_GEBIN_REAL_RAW = 0x02; //告诉客户端接收原始实时回复
        public static final byte NOTICE_END_REAL_RAW = 0x03;   //停止实时传输原始数据
        
        public static final byte NOTICE_CLEAR_STATUS = 0x10;   //客户端关闭断开连接
        
        /**
         * The cast is needed because 0xF0 (240) lies outside the signed byte range, so the stored
         * value is -16.
         */
        public static final byte NOTICE_WAIT_CONFIRM = (byte)0xF0;//等待用户确认
    }
    
    public static class SamplingStatusType {
        public static final byte SAMPLING_NONE = 0x00;
        public static final byte SAMPLING_ING  = 0x01;
    }
    
    public static class DeviceStatusType {
        public static final byte DEV_NORMAL    = 0x00;//正常状态
        public static final byte DEV_LOW_POWER = 0x01;//电量低 
    }
    
    /**
     * Selector byte read first by HistoryQueryReq and HistoryQueryRsp. On any other value, a fresh
     * HistoryQueryReq and a successful HistoryQueryRsp return null, and PacketBody passes that
     * null up so the whole frame is rejected.
     */
    public static class HistoryQueryType {
        public static final byte H_QUERY_SUMMARY = 0x00;
        public static final byte H_QUERY_RANGE   = 0x01;      
    }
    
    public static class UpdateMsgType {
        public static final byte U_UP_SUMMARY = 0x00;
        public static final byte U_UP_DETAIL = 0x01;
    }
    
    /**
     * Used as FieldDesc.type values in the StructureDesc of LoginReq. The first two select a byte
     * string of the described length; the last two select a 4-byte int.
     */
    public static class LoginType {
        public static final byte LOGIN_PASSWORD  = 0x00;
        public static final byte LOGIN_EMAIL     = 0x01;
        public static final byte LOGIN_MEMBER_ID = 0x02;
        public static final byte LOGIN_TIMEZONE  = 0x03;
    }
    
    /**
     * Response codes. The payload parsers below read the rest of a response only when rspCode is
     * 0, the value of MSG_ERROR_OK.
     */
    public static class ErrType {
        public static final byte MSG_ERROR_OK              = 0x00;
        public static final byte MSG_ERROR_INVALID_TYPE    = 0x01;//消息类型不正确
        public static final byte MSG_ERROR_PARAMETER       = 0x02;//参数错误
        public static final byte MSG_ERROR_DATABASE        = 0x03;//请求数据库失败
        public static final byte MSG_ERROR_USERNAME        = 0x04;//用户名不存在
        public static final byte MSG_ERROR_PASSWORD        = 0x05;//密码不正确
        public static final byte MSG_ERROR_PRIVILEGE       = 0x06;//用户组没有权限
        public static final byte MSG_ERROR_INACTIVE        = 0x07;//用户需要激活
        public static final byte MSG_ERROR_DEVICEID        = 0x08;//设备ID不存在
        public static final byte MSG_ERROR_UNBOUND         = 0x09;//设备未绑定
        public static final byte MSG_ERROR_NOT_LOGIN       = 0x0A;//设备未登录
        public static final byte MSG_ERROR_INVALID_DATA    = 0x0B;//错误数据,服务器不接收移动端上传数据
        public static final byte MSG_ERROR_UPDATE_HW_VER   = 0x0C;//比对版本好不正确
        public static final byte MSG_ERROR_UPDATE_CHECK    = 0x0D;//比对失败
        public static final byte MSG_ERROR_INVALID_SUMMARY = 0x0E;//摘要信息不正确
        public static final byte MSG_ERROR_INVALID_PRODUCT_INFO = 0x0F;//产品信息错误
        /**
         * Compared against the signed rspCode byte, this value is -1.
         */
        public static final byte MSG_ERROR_UNKOWN = (byte)0xFF;    //未知错误
    }
    
    public static class MonitorType {
        public static final byte MONITOR_DESC_BR = 0x00;
        public static final byte MONITOR_DESC_HR = 0x01;
        public static final byte MONITOR_DESC_BR_HR_STATUS = 0x02;
        public static final byte MONITOR_DESC_STATUS_VALUE = 0x03;
        public static final byte MONITOR_DESC_QUALITY      = 0x04;
        public static final byte MONITOR_DESC_SLEEP        = 0x05;                 
        public static final byte MONITOR_DESC_WAKE         = 0x06;                 
        public static final byte MONITOR_DESC_ENV_TEMPERATURE = 0x10;
        public static final byte MONITOR_DESC_ENV_HUMIDITY    = 0x11;
        public static final byte MONITOR_DESC_ENV_LIGHT       = 0x12;
        public static final byte MONITOR_DESC_ENV_CO2         = 0x13;
        public static final byte MONITOR_DESC_PAD_TEMPERATURE = 0x20;
        public static final byte MONITOR_DESC_PAD_HUMIDITY    = 0x21;
        public static final byte MONITOR_DESC_RAW = 0x30; 
        public static final byte MONITOR_DESC_BREATH_RAW = 0x31;
        public static final byte MONITOR_DESC_HEART_RAW = 0x32;
    }
    
    /**
     * The default capacity of 2048 bytes caps the frame that fill can build. A larger body makes
     * the puts throw BufferOverflowException.
     */
    public P401MDataPacket() {
        this(1024 * 2);
    }
    
    /**
     * Big-endian order makes every multi-byte field that this class writes go out most significant
     * byte first.
     */
    public P401MDataPacket(int size) {
        buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.BIG_ENDIAN);
        head = new PacketHead();
    }
    
    /**
     * Runs CRC32 over the backing array from index 0 up to limit - 4 and compares the result with
     * the int stored in the last four bytes, read in the buffer's own order. The read uses an
     * absolute index, so the position does not move. The frame must start at array index 0 and
     * hold at least four bytes. A null buffer gives false.
     */
    public boolean check(ByteBuffer buffer) {
        if (buffer != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(buffer.array(), 0, buffer.limit() - 4);
            // The checksum is a long. Masking it to 32 bits and casting to int lets values above
            // 0x7FFFFFFF equal the negative int read from the buffer.
            if ((int)(crc32.getValue() & 0xffffffffL) == buffer.getInt(buffer.limit() - 4)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * False when parseBuffer rejected the frame, for example an unlisted frame type and message
     * type pair.
     */
    public boolean parse(ByteBuffer buffer){
        if(buffer != null){
            // The return value of parseBuffer is the only signal here: null from the body parser
            // becomes false. Exceptions from short or malformed input are not caught.
            return parseBuffer(buffer) != null;
        }
        return false;
    }

    /**
     * Replaces head and msg with new objects before reading, so a failed parse leaves them holding
     * partial data rather than the previous frame. The header is read from the buffer's current
     * position, and the body continues where the header stopped. The CRC32 is only copied into
     * crc32 here; comparing it is the job of check.
     */
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        head = new PacketHead();
        msg = new PacketBody();
    
        head.parseBuffer(buffer);
        if (msg.parseBuffer(head, buffer) == null) {
            return null;
        }
        // Absolute read, so the position stays where the content parser stopped.
        crc32 = buffer.getInt(buffer.limit() - 4);
        return buffer;
    }
    
    /**
     * Builds the frame in two passes. The first pass uses length 0 only to learn the frame size.
     * The second uses the real length, so both the header CRC8 and the trailing CRC32 cover it.
     * The length is the buffer position after the first pass: 8 header bytes, the body and 4 CRC32
     * bytes. For example, a type byte, a 2-byte sequence and a 4-byte payload give 8 + 3 + 4 + 4 =
     * 19. The method always returns true.
     */
    public boolean fill(byte type, byte senquence) {
        ((PacketHead)head).set(0, type, senquence);
        fillBuffer(buffer);//fill msg body
        int length = buffer.position();
        ((PacketHead)head).set(length, type, senquence);
        fillBuffer(buffer);//fill head,because it has the packet length field
        // Only the frame is sent, not the rest of the buffer.
        buffer.limit(length);
        return true;
    }

    /**
     * Writes the header and then the body starting at position 0. It then appends a CRC32 over
     * every byte written so far and keeps the same value in crc32. The head's own fillBuffer seeks
     * to 0 as well, so the header always begins at index 0.
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        buffer.position(0);
        head.fillBuffer(buffer);
        msg.fillBuffer(head, buffer);
        
        CRC32 crc32 = new CRC32();
        crc32.update(buffer.array(), 0, buffer.position());
        // The mask keeps the low 32 bits of the long checksum before the int cast.
        this.crc32 = (int)(crc32.getValue() & 0xffffffffl);
        buffer.putInt(this.crc32);
        return buffer;
    }
    
    /**
     * Eight bytes in this order: the two preamble bytes 0x12 and 0xEF, a 16-bit length, version,
     * frame type, frame number, and a CRC8 over the first seven bytes. set and parseBuffer do not
     * check the preamble; they only write or read it.
     */
    public static class PacketHead extends DataPacket.BasePacketHead {
        public static final int SIZE = 8;
        public static final byte PRECODE_0 = 0x12;
        public static final byte PRECODE_1 = (byte)0xEF;
        public byte[] preCode = new byte[2];
        /**
         * The total frame length, header and CRC32 included, as set by fill. Lengths from 32768 to
         * 65535 are stored as negative shorts.
         */
        public short length;
        public byte crc8;
        /**
         * Scratch buffer for crc() and parse(byte[]). Every CRC computation overwrites it.
         */
        private ByteBuffer packetBuffer = 
                ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);

        public PacketHead() {
            clear();
        }
        
        @Override
        public String toString() {
            return "len:" + length + ",ver:" + version + ",type:" 
                    + frameType + ",frameNum:" + frameNum;
        }
        
        /**
         * The int length is masked to 16 bits before the cast, so 70000 becomes 70000 & 0xFFFF =
         * 4464.
         */
        public PacketHead(int length, byte type, byte senquence) {
            set((short)(length & 0xffff), type, senquence);
        }
        
        public PacketHead(short length, byte type, byte senquence) {
            set(length, type, senquence);
        }
        
        /**
         * Serialises the current fields into packetBuffer and takes a CRC8 with seed 0 over the
         * first SIZE - 1 = 7 bytes. The stored crc8 byte in the eighth position is therefore left
         * out of its own checksum.
         */
        private byte crc() {
            fillBuffer(packetBuffer);
            return CRC.CRC8((byte)0x00, packetBuffer.array(), SIZE - 1);
        }
        
        /**
         * Applies the same 16-bit masking as the int constructor.
         */
        public void set(int length, byte type, byte senquence) {
            set((short)(length & 0xffff), type, senquence);
        }
        
        /**
         * Always restores the preamble and sets version to 0. crc8 is computed last, once every
         * other field is in place, so it matches the bytes fillBuffer will write.
         */
        public void set(short length, byte type, byte senquence) {
            preCode[0] = PRECODE_0;
            preCode[1] = PRECODE_1;
            this.length = length;
            this.version = 0;
            this.frameType = type;
            this.frameNum = senquence;
            this.crc8 = crc();
        }
        
        /**
         * crc8 is set to 0 rather than computed, so check passes on a cleared head only if the
         * computed CRC8 of these bytes is also 0.
         */
        public void clear() {
            preCode[0] = PRECODE_0;
            preCode[1] = PRECODE_1;
            this.length = 0;
            this.version = 0;
            this.frameType = 0;
            this.frameNum = 0;
            this.crc8 = 0;
        }
        
        /**
         * Recomputes the CRC8 from the current fields and compares it with the stored crc8. It is
         * meaningful after parseBuffer has filled the fields from a received frame.
         */
        public boolean check() {
            if (this.crc8 == crc()) {
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * Accepts exactly SIZE bytes. Null or any other length returns false and leaves the fields
         * untouched. The CRC8 is taken over the raw array rather than over the parsed fields.
         */
        public boolean parse(byte[] buf) {
            if (buf != null && buf.length == SIZE) {
                packetBuffer.clear();
                packetBuffer.put(buf);
                parseBuffer(packetBuffer);
                if (crc8 == CRC.CRC8((byte)0x00, buf, SIZE - 1)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Rewinds the scratch buffer. When parse(byte[]) passes packetBuffer itself as the
            // argument, this is what makes the reads start at the bytes it just copied in.
            packetBuffer.position(0);
            preCode[0] = buffer.get();
            preCode[1] = buffer.get();
            // The length is read as a signed short, so 0x8000 and above come back negative.
            length = buffer.getShort();
            version = buffer.get();
            frameType = buffer.get();
            frameNum = buffer.get();
            crc8 = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.position(0);
            buffer.put(preCode);
            buffer.putShort(length);
            buffer.put(version);
            buffer.put(frameType);
            buffer.put((byte) frameNum);
            buffer.put(crc8);
            return buffer;
        }
    }    
    
    /**
     * The body that follows the header: a message type byte, a 16-bit sequence, then a payload
     * whose class is chosen in parseBuffer. Frame type 0 carries the payload alone.
     */
    public static class PacketBody extends BasePacketBody {
        public short senquence;
        /**
         * Shared by every PacketBody in the process. Only getPackSenquence changes it, under the
         * class lock.
         */
        private static short msgSenquence = 0;
        /**
         * Returns 1 on the first call and counts up from there. When the increment reaches 0x7FFF
         * (32767) the counter restarts at 1, so results run from 1 to 32766 and 0 is never
         * returned.
         */
        public static synchronized short getPackSenquence(){
           msgSenquence++;
           if(msgSenquence >= 0x7FFF){
               msgSenquence = 1;
           }
           return msgSenquence;
        }
        
        @Override
        public String toString() {
            return "type:" + type + ",senquence:" + senquence;
        }

        public PacketBody() {}
        
        public PacketBody(byte type, short senquence,
                BasePacket content) {
            super(type, content);
            this.senquence = senquence;
        }
        
        @Override
        public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
            if (head.frameType == 0) {
                content = new PostRspPacket();
            } else {
                type = buffer.get();
                senquence = buffer.getShort();
                switch (type) { 
                    case PacketMsgType.MSG_LOGIN:
                        // Frame type 2 selects the request class and 3 the response class, a
                        // pattern most cases below repeat. Device-originated codes such as status,
                        // notice and realtime data accept frame type 1 instead.
                        if (head.frameType == 2) {
                            content = new LoginReq();
                        } else if (head.frameType == 3) {
                            content = new LoginRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_LOGOUT:
                        if (head.frameType == 2) {
                            content = new LogoutReq();
                        } else if (head.frameType == 3) {
                            // A frame-type-3 logout is read with the LoginRsp layout: a code byte,
                            // then a timestamp when the code is 0.
                            content = new LoginRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_STATUS:
                        if (head.frameType == 1) {
                            content = new DeviceStateRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_NOTICE:
                        if (head.frameType == 1) {
                            content = new NoticeRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_REALTIME_DATA_UP:
                        if (head.frameType == 1) {
                            content = new RealtimeDataRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_QUERY:
                        if (head.frameType == 2) {
                            content = new HistoryQueryReq();
                        } else if (head.frameType == 3) {
                            content = new HistoryQueryRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_HISTORY_DATA_DOWN:
                        if (head.frameType == 2) {
                            content = new HistoryDataReq();
                        } else if (head.frameType == 3) {
                            content = new HistoryDataRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_CONFIG_UP:
                        if (head.frameType == 2) {
                            content = new DeviceStatusReq();
                        } else if (head.frameType == 3) {
                            // A frame-type-3 reply to this message is parsed by BaseRspPacket
                            // alone, with no fields specific to the message.
                            content = new BaseRspPacket(true);
                        } else {
                            return null;
                        }
                        break;
                        case PacketMsgType.MSG_DEVICE_CONFIG_DOWN:
                            if (head.frameType == 2) {
                                content = new DeviceConfigReq();
                            } else if (head.frameType == 3) {
                                content = new DeviceConfigRsp();
                            } else {
                                return null;
                            }
                            break;
                    case PacketMsgType.MSG_DEVICE_VERSION:
                        if (head.frameType == 2) {
                            // A frame-type-2 version request has no payload class of its own, so
                            // the generic BasePacket reads it.
                            content = new BasePacket();
                        } else if (head.frameType == 3) {
                            content = new DeviceVersionRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_UPDATE_UP:
                        if (head.frameType == 2) {
                            content = new BasePacket();
                        } else if (head.frameType == 3) {
                            content = new UpgradeRsp();
                        } else {
                            return null;
                        }
                        break;                        
                    case PacketMsgType.MSG_DEVICE_SET_SAMPLING:     //开启/关闭体动数据采集:
                        if (head.frameType == 2) {
                            content = new CollectStatusReq();
                        } else if (head.frameType == 3) {
                            content = new BaseRspPacket(true);
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_SAMPLING:   //获取当前体动采集信息
                        if (head.frameType == 2) {
                            content = new BasePacket();
                        } else if (head.frameType == 3) {
                            content = new CollectStatusRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_PRODUCT_INFO:
                        if (head.frameType == 2) {
                            // Both frame types use ProductInfoRsp, so a frame-type-2 frame is also
                            // read with the response layout.
                            content = new ProductInfoRsp();
                        } else if (head.frameType == 3) {
                            content = new ProductInfoRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_POWER_STATUS:
                        if (head.frameType == 2) {
                            content = new BasePacket();
                        } else if (head.frameType == 3) {
                            content = new DevicePowerRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_RAWDATA_POST:
                        if (head.frameType == 1) {
                            content = new RawDataRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_SET_SLEEP_REMIND:
                        if (head.frameType == 2) {
                            content = new SleepRemindPacket();
                        } else if (head.frameType == 3) {
                            content = new BaseRspPacket(true);
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_GET_SLEEP_REMIND:
                        // Only replies are accepted for this get message; a frame-type-2 frame
                        // with this code returns null.
                        if (head.frameType == 3) {
                            content = new SleepRemindPacket();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_SET_ALARMTIME:
                        if (head.frameType == 2) {
                            content = new AlarmPacket();
                        } else if (head.frameType == 3) {
                            content = new BaseRspPacket(true);
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_GET_ALARMTIME:
                        if (head.frameType == 3) {
                            content = new AlarmPacket();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_GET_ENVIRONMENT_DATA:
                        //主动上传环境数据
                        //手机端请求上传数据
                        content = new EnvironmentPacket();
                        break;
                    case PacketMsgType.MSG_DOWNLOAD_DATA:
                        if (head.frameType == 3) {
                            content = new DetailResponse();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_QUERY_DATA:
                        if (head.frameType == 3) {
                            // Shares the HistoryQueryRsp layout with MSG_HISTORY_DATA_QUERY
                            // replies.
                            content = new HistoryQueryRsp();
                        } else {
                            return null;
                        }
                        break;
                        
                    case PacketMsgType.MSG_SLEEPAID_CONFIG_GET:
                        if (head.frameType == 3) {
                            content = new SleepAidConfigRsp();
                        } else {
                            return null;
                        }
                        break;
                        
                    case PacketMsgType.MSG_MUSIC_CONFIG_GET:
                        if (head.frameType == 3) {
                            content = new MusicConfigRsp();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_ALARM_GET:
                        if (head.frameType == 3) {
                            content = new AlarmGetRsp();
                        } else {
                            return null;
                        }
                        break;
                        
                    // The frame type is handed in because WorkStatusRsp reads the response code
                    // only for type 3; a push (type 1) carries the status alone.
                    case PacketMsgType.MSG_WORK_STATUS:
                        if (head.frameType == 3 || head.frameType == 1) {
                            content = new WorkStatusRsp(head.frameType);
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_OFFPILLOW_ALARM_CONFIG_GET:
                        if (head.frameType == 3) {
                            content = new OffPillowAlarmConfigRsp();
                        } else {
                            return null;
                        }
                        break;
                    default:
                        // Reached by every message type without its own case, including the set
                        // and preview codes. getPacket never returns null, so these frames are
                        // never rejected because of their type.
                        content = getPacket(head.frameType, type, senquence);
                        break;
                }
            }
            
            // The copy runs from the current position to limit - 4, which leaves out the CRC32.
            // For a 19-byte frame with the position at 11, that is 19 - 4 - 11 = 4 bytes. Each
            // byte is widened to an unsigned value from 0 to 255 before setPacketBody stores it.
            // The position is then restored, so the content parser reads the same bytes again.
            int position = buffer.position();
            int len = buffer.limit() - 4;//末尾4字节为CRC32
            len -= position;
            // When no payload bytes lie before the CRC32, setPacketBody is not called at all.
            if(len > 0){
                short[] data = new short[len];
                for(int i=0; i < len; i++){
                    data[i] = (short)(buffer.get() & 0xff);
                }
                setPacketBody(data);
                //恢复位置
                buffer.position(position);
                 
            }
            
            // A null from the content parser, such as one for an unknown history query type,
            // propagates up and makes P401MDataPacket.parse return false.
            return content.parseBuffer(buffer);
        }
        
        /**
         * Fallback payload: frame type 3 gets a BaseRspPacket and any other frame type a plain
         * BasePacket. msgType and senquence do not affect the choice.
         */
        public BasePacket getPacket(byte frameType, byte msgType, short senquence){
            if (frameType == 3) {
                return new BaseRspPacket(true);
            }else{
                return new BasePacket();
            }
        }
            
        @Override
        public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
            if (head != null && head.frameType == 0) {
                //发送的是一整个buffer，所以这里type、senquence不需要填充
            } else {
                buffer.put(type);
                // The sequence goes out as a 16-bit big-endian value.
                buffer.putShort(senquence);
            }
            return content.fillBuffer(buffer);
        }
    }

    /**
     * Payload for frame type 0; it adds nothing to BaseRspPacket.
     */
    public static class PostRspPacket extends BaseRspPacket {
        PostRspPacket() {
            super(true);
        }
    }
    /*Request Packet Define*/
    public static class LoginReq extends BasePacket {
        /**
         * The array's length sets how many bytes parseBuffer reads and fillBuffer writes. The
         * default array holds 13, and the constructor can replace it with one of another length.
         */
        public byte[] deviceId = new byte[13];
        public int timestamp;
        public StructureDesc desc;
        /**
         * One entry per StructureDesc field, in order: a byte array for LOGIN_PASSWORD and
         * LOGIN_EMAIL, an Integer for LOGIN_MEMBER_ID and LOGIN_TIMEZONE.
         */
        public Object[] values;
        
        public LoginReq() {}
        
        public LoginReq(byte[] deviceId, int timestamp, 
                StructureDesc desc, Object[] values) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
            this.desc = desc;
            this.values = values;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) desc = new StructureDesc();
            buffer.get(deviceId);
            timestamp = buffer.getInt();
            desc.parseBuffer(buffer);
            if (desc.count > 0) {
                values = new Object[desc.count];
                for (int i = 0; i < values.length; i++) {
                    switch (desc.descs[i].type) {
                    case LoginType.LOGIN_PASSWORD:
                    case LoginType.LOGIN_EMAIL:
                        values[i] = new byte[desc.descs[i].len];
                        buffer.get((byte[])values[i]);
                        break;
                    case LoginType.LOGIN_MEMBER_ID:
                        values[i] = buffer.getInt();
                        break;
                    case LoginType.LOGIN_TIMEZONE:
                        values[i] = (buffer.getInt());
                        break;
                    }
                }
                return buffer;
            } else {
                values = null;
            }
            return buffer;
        }
        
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
                        buffer.put((byte[])values[i]);
                        break;
                    case LoginType.LOGIN_MEMBER_ID:
                        buffer.putInt((Integer)values[i]);
                        break;
                    case LoginType.LOGIN_TIMEZONE:
                        buffer.putInt((Integer)values[i]);
                        break;
                    }
                }
                return buffer;
            }
            return buffer;
        }
    }
    
    /**
     * The payload is only the 4-byte timestamp.
     */
    public static class LogoutReq extends BasePacket {
        public int timestamp;
        
        public LogoutReq() {}
        
        public LogoutReq(int timestamp) {
            this.timestamp = timestamp;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            this.timestamp = buffer.getInt();
            return buffer;
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(this.timestamp);
            return buffer;
        }        
    }
    /*Request Packet Define End*/

    public static class LoginRsp extends BaseRspPacket {
        /**
         * A code byte plus a 4-byte timestamp on success; a failed response is a single byte.
         */
        public static final int SIZE = 5;
        public int timestamp;
        
        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",timestamp:"
                    + timestamp + "]";
        }
        
        public LoginRsp() {
            super(true);
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            // The timestamp is read only for code 0. On failure it keeps its previous value, which
            // is 0 on a new instance.
            if (rspCode == 0) {
                timestamp = buffer.getInt();
            }
            return buffer;
        }
    }    
    
    /**
     * Reads a count byte, then that many type/value byte pairs into list. The list is cleared
     * first, so a reused instance holds only the latest frame. The count is a signed byte, so a
     * count of 0x80 or above yields no entries.
     */
    public static class DeviceStateRsp extends BaseRspPacket {
        public List<DeviceState> list = new ArrayList<DeviceState>();
        
        public DeviceStateRsp() {
            super(true);
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            list.clear();
          byte count = buffer.get();
          for(int i=0; i < count; i++){
              DeviceState bean = new DeviceState();
              bean.setType(buffer.get());
              bean.setValue(buffer.get());
              list.add(bean);
          }
            return buffer;
        }
    }
    

    
    /**
     * A count byte followed by two-byte items, each a type byte then a value byte.
     */
    public static class NoticeRsp extends BasePacket {
        public static class NoticeItem {
            public static final int SIZE = 2;
            public byte type;
            public byte value;
            
            public NoticeItem(byte type) {
                this.type = type;
                this.value = (byte)0x00;
            }
            
            public NoticeItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }
        }
        
        public byte count;
        public NoticeItem[] items;
        
        public NoticeRsp() {}
        
        /**
         * Empty or null input leaves count 0 and items null, and fillBuffer then writes nothing at
         * all, not even a count byte. The count keeps only the low 8 bits, so 256 items would be
         * announced as 0 while all 256 are written.
         */
        public NoticeRsp(NoticeItem[] items) {
            if (items != null && items.length > 0) {
                this.count = (byte)(items.length & 0xff);
                this.items = items;
            }
        }
        
        public NoticeRsp(NoticeItem item){
            this.count = (byte)1;
            this.items = new NoticeItem[]{item};
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            count = buffer.get();
            // The count is read unsigned here, so 0xFF gives 255 items.
            items = new NoticeItem[count & 0xff];
            for (int i = 0; i < items.length; i++) {
                // Java evaluates arguments left to right, so the first byte becomes type and the
                // second becomes value.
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
                return buffer;
            }
            return buffer;
        }
    }
    
    /**
     * Reads the base response fields, then temperature and humidity as signed bytes, without
     * checking the response code.
     */
    public static class EnvironmentPacket extends BaseRspPacket{
        public byte eTemperature;
        public byte eHumidity;
        EnvironmentPacket() {
            super(true);
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
           super.parseBuffer(buffer);
            eTemperature = buffer.get();
            eHumidity = buffer.get();
            
           return buffer;
           
        }

        @Override
        public String toString() {
            return "EnvironmentDataRsp{" +
                    "eHumidity=" + eHumidity +
                    ", eTemperature=" + eTemperature +
                    '}';
        }
    }

    /**
     * Four bytes: enable, hour, minute and repeat. Parsing reads them only after a zero response
     * code, while filling writes them with no code in front.
     */
    public static class SleepRemindPacket extends BaseRspPacket{
        public byte enable;
        public byte hour;
        public byte minute;
        public byte repeat;

        public SleepRemindPacket() {
            super(true);
        }

        /**
         * The ints are cut to their low byte, so hour 23 is sent as 23 but 300 becomes 44. enable
         * becomes 1 or 0.
         */
        public SleepRemindPacket(boolean enable, int hour, int minute, int repeat) {
            this.enable = (byte)(enable ? 1 : 0);
            this.hour = (byte)hour;
            this.minute = (byte)minute;
            this.repeat = (byte)repeat;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
              if (rspCode == 0){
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
     * Five bytes: autoGet, timeRange, hourOfDay, minute and week.
     */
    public static class AlarmPacket extends BaseRspPacket{
        public byte autoGet;
        public byte timeRange;
        public byte hourOfDay;
        public byte minute;
        public byte week;

        public AlarmPacket() {
            super(true);
            // 0xFF is -1 as a signed byte, so an instance built this way fills an empty payload
            // until autoGet is set to 0..127. A successful parse overwrites it.
            autoGet = (byte)0xff;
        }

        public AlarmPacket(byte autoGet, byte timeRange, byte hourOfDay, byte minute, byte week) {
            this.autoGet = autoGet;
            this.timeRange = timeRange;
            this.hourOfDay = hourOfDay;
            this.minute = minute;
            this.week = week;
        }


        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0){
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
            // Any autoGet from 0x80 to 0xFF is negative and suppresses all five bytes, not just
            // autoGet.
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
     * On success: four version bytes, a 4-byte production time and a 13-byte device id.
     */
    public static class ProductInfoRsp extends BaseRspPacket {
        public byte hardwareMainVer;
        public byte hardwareMinorVer;
        public byte softwareMainVer;
        public byte softwareMinorVer;
        public int productTime;
        public String deviceId;
        
        public ProductInfoRsp() {
            super(true);
        }

        @Override
        public String toString() {
            return "MsgDeviceProductInfo [hardwareMainVer=" + hardwareMainVer
                    + ", hardwareMinorVer=" + hardwareMinorVer
                    + ", softwareMainVer=" + softwareMainVer
                    + ", softwareMinorVer=" + softwareMinorVer
                    + ", productTime=" + productTime
                    + ", deviceId=" + deviceId + "]";
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            // The 13 bytes are decoded with the platform default charset. Zero bytes stay in the
            // string as NUL characters.
            byte[] data = new byte[13];
            if(rspCode == 0) {
                hardwareMainVer = buffer.get();
                hardwareMinorVer = buffer.get();
                softwareMainVer = buffer.get();
                softwareMinorVer = buffer.get();
                productTime = buffer.getInt();
                buffer.get(data);
                deviceId = new String(data);
            }
            return buffer;
        }


        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
             // Writes only what BaseRspPacket writes; the version and id fields are never
             // serialised.
             buffer = super.fillBuffer(buffer);

              return buffer;
        }
    }
    
    /**
     * A 4-byte index, then a 16-bit offset and a 16-bit count, then count 16-bit samples, each
     * widened to an unsigned int (0xFFFF becomes 65535).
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
            // count is a signed short, so only 1 to 32767 enter the loop. A count of 0x8000 or
            // more leaves values as it was.
            if (count > 0) {
                values = new int[count & 0xffff];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (buffer.getShort() & 0xffff);
                }
                return buffer;
            }
            return buffer;
        }
      //兼容NOX1设备，数据从偏移16开始
        public ByteBuffer parseBufferNox1(ByteBuffer buffer) {
            // The seek is absolute and discards whatever position the frame parser had reached;
            // from here on the layout matches parseBuffer.
            buffer.position(16);
            index = buffer.getInt();
            offset = buffer.getShort();
            count = buffer.getShort();
            if (count > 0) {
                values = new int[count & 0xffff];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (buffer.getShort() & 0xffff);
                }
                return buffer;
            }
            return buffer;
        }
    }
    /**
     * Device time, offset and row count, then a StructureDesc, then rows of desc.count fields,
     * each sized by its FieldDesc.len.
     */
    public static class RealtimeDataRsp extends BasePacket {
        public int time;//device time
        public short offset;
        public short count;
        public StructureDesc desc;
        public int[][] values;
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) desc = new StructureDesc();
            this.time = buffer.getInt();
            this.offset=buffer.getShort();
            this.count = buffer.getShort();
      
            desc.parseBuffer(buffer);
            if (count > 0) {
                // The row count uses only the low 8 bits of count, and every row is sized
                // desc.count.
                values = new int[count & 0xff][desc.count];
                for (int i = 0; i < values.length; i++) {
                    for (int j = 0; j < values[0].length; j++) {
                        // Lengths 1 and 2 are read unsigned (a byte 0xFF gives 255) and length 4
                        // as a signed int. Any other length reads nothing and leaves that cell at
                        // 0.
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
                return buffer;
            }
            return buffer;
        }
        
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
                            buffer.put((byte)(values[i][j] & 0xff));
                            break;
                        case 2:
                            buffer.putShort((short)(values[i][j] & 0xffff));
                            break;
                        case 4:
                            buffer.putInt(values[i][j]);
                            break;
                        }
                    }
                }
                return buffer;
            }
            return buffer;
        }
    }
    
    /**
     * Three bytes: the on/off flag and a 16-bit duration.
     */
    public static class MusicConfigReq extends BasePacket{
        public byte onoff;
        public short duration;
        
        public MusicConfigReq(byte onoff, short duration){
            this.onoff = onoff;
            this.duration = duration;
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(onoff);
            buffer.putShort(duration);
            return buffer;
        }
        
    }
    
    public static class MusicConfigRsp extends BaseRspPacket{
        public byte onoff;
        public short duration;
        
        public MusicConfigRsp(){
            super(true);
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The same three bytes as MusicConfigReq are read only after a zero code.
            super.parseBuffer(buffer);
            if(rspCode == 0){    
                onoff = buffer.get();
                duration = buffer.getShort();
            }
            return buffer;
        }
    }
    
    
    /**
     * Fourteen bytes: music flag, 16-bit music id, volume, circle mode, six zero bytes, smart flag
     * and a 16-bit duration. SleepAidConfigRsp reads the same layout and skips the six bytes.
     */
    public static class SleepAidConfigReq extends BasePacket{
        public SleepAidConfig config;
        
        public SleepAidConfigReq(SleepAidConfig config){
            this.config = config;
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(config.getMusicFlag());
            buffer.putShort(config.getMusicId());
            buffer.put(config.getVolume());
            buffer.put(config.getCircleMode());
            // The six zero bytes keep smartFlag at offset 11 of the payload.
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.put(config.getSmartFlag());
            buffer.putShort(config.getSleepAidDuration());
            return buffer;
        }
        
    }
    
    public static class SleepAidConfigRsp extends BaseRspPacket{
        public SleepAidConfig config;
        
        public SleepAidConfigRsp() {
            super(true);
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            // config is created only for code 0, so a failed response leaves it null on a new
            // instance.
            if (rspCode == 0){
                config = new SleepAidConfig();
                config.setMusicFlag(buffer.get());
                config.setMusicId(buffer.getShort());
                config.setVolume(buffer.get());
                config.setCircleMode(buffer.get());
                buffer.get();// reserver
                buffer.get();// reserver
                buffer.get();// reserver
                buffer.get();// reserver
                buffer.get();// reserver
                buffer.get();// reserver
                config.setSmartFlag(buffer.get());
                config.setSleepAidDuration(buffer.getShort());
            }
            return buffer;
        }
    }
    
    public static class AlarmGetReq extends BasePacket{
        public byte alarmId;
        
        public AlarmGetReq(byte alarmId){
            this.alarmId = alarmId;
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The payload is the single alarmId byte.
            buffer.put(alarmId);
            return buffer;
        }
        
    }
    
    /**
     * Eighteen bytes per alarm: eleven single bytes from alarmId to brightness, a 16-bit music id,
     * a 4-byte timestamp and one final byte. AlarmGetRsp reads its records in the same order.
     */
    public static class AlarmConfigReq extends BasePacket {
        public AlarmInfo config;

        public AlarmConfigReq(AlarmInfo config) {
            this.config = config;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(config.getAlarmId());
            buffer.put(config.getEnable());
            buffer.put(config.getSmartAwaken());
            buffer.put(config.getSmartOffset());
            buffer.put(config.getHour());
            buffer.put(config.getMinute());
            buffer.put(config.getRepeat());
            buffer.put(config.getSnoozeCount());
            buffer.put(config.getSnoozeDuration());
            buffer.put(config.getVolume());
            buffer.put(config.getBrightness());
            buffer.putShort(config.getMusicId());
            buffer.putInt(config.getTimestamp());
            buffer.put(config.getUseFul());
            return buffer;
        }

    }
    
    /**
     * After a zero code, a signed count byte and that many 18-byte records. The list is not
     * cleared, so parsing into a reused instance appends to the earlier records.
     */
    public static class AlarmGetRsp extends BaseRspPacket{
        public List<AlarmInfo> list = new ArrayList<>();
        
        public AlarmGetRsp(){
            super(true);
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0){
                byte count = buffer.get();
                for(int i=0; i < count; i++){
                    AlarmInfo config = new AlarmInfo();
                    config.setAlarmId(buffer.get());
                    config.setEnable(buffer.get());
                    config.setSmartAwaken(buffer.get());
                    config.setSmartOffset(buffer.get());
                    config.setHour(buffer.get());
                    config.setMinute(buffer.get());
                    config.setRepeat(buffer.get());
                    config.setSnoozeCount(buffer.get());
                    config.setSnoozeDuration(buffer.get());
                    config.setVolume(buffer.get());
                    config.setBrightness(buffer.get());
                    config.setMusicId(buffer.getShort());
                    config.setTimestamp(buffer.getInt());
                    config.setUseFul(buffer.get());
                    list.add(config);
                }
            }
            return buffer;
        }
    }
    
    /**
     * Four bytes: action, a 16-bit music id and volume.
     */
    public static class AlarmPreviewReq extends BasePacket{
        public byte action;
        public short musicId;
        public byte volume;
        
        public AlarmPreviewReq(byte action, short musicId, byte volume){
            this.action = action;
            this.musicId = musicId;
            this.volume = volume;
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(action);
            buffer.putShort(musicId);
            buffer.put(volume);
            return buffer;
        }
        
    }
    
    /**
     * Two bytes, enable then action, the same order OffPillowAlarmConfigRsp reads.
     */
    public static class OffPillowAlarmConfigReq extends BasePacket {
        public byte enable;
        public byte action;
        
        public OffPillowAlarmConfigReq(byte enable, byte action) {
            this.enable = enable;
            this.action = action;
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(enable);
            buffer.put(action);
            return buffer;
        }
    }
    
    public static class OffPillowAlarmConfigRsp extends BaseRspPacket {
        public OffPillowAlarmConfig config;
        
        public OffPillowAlarmConfigRsp() {
            super(true);
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                config = new OffPillowAlarmConfig();
                config.setEnable(buffer.get());
                config.setAction(buffer.get());
            }
            return buffer;
        }

    }
    
    /**
     * Only frame type 3 puts a response code before the status block. For frame type 1 no code is
     * read, so the rspCode check below sees whatever value the base constructor left.
     */
    public static class WorkStatusRsp extends BaseRspPacket {
        public byte frameType;
        public WorkStatus bean;
        
        public WorkStatusRsp(byte frameType) {
            super(true);
            this.frameType = frameType;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (frameType == 3) {
                super.parseBuffer(buffer);
            }
            if (rspCode == 0) {
                // The status block is 19 bytes: four single bytes, a 16-bit music id, five single
                // bytes, then a 4-byte duration and a 4-byte position.
                bean = new WorkStatus();
                bean.setAlarmStatus(buffer.get());
                bean.setSleepAidStatus(buffer.get());
                bean.setMusicStatus(buffer.get());
                bean.setVolume(buffer.get());
                bean.setMusicId(buffer.getShort());
                bean.setSleepAidLeftTime(buffer.get());
                bean.setCircleMode(buffer.get());
                bean.setPinCodeSwitch(buffer.get());
                bean.setBtState(buffer.get());
                bean.setBtVolume(buffer.get());
                bean.setMusicDuration(buffer.getInt());
                bean.setCurrentPostion(buffer.getInt());
            }
            return buffer;
        }
        
        @Override
        public String toString() {
            return "WorkStatusRsp [frameType=" + frameType + ", bean=" + bean + "]";
        }
        
    }
    
    
    /**
     * Two 4-byte times, SIZE = 8, used as the body for both query types.
     */
    public static class HistoryQuery extends BasePacket{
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
     * A selector byte followed by the query body.
     */
    public static class HistoryQueryReq extends BasePacket {
        public byte type;
        public BasePacket queryMsg;
        
        public HistoryQueryReq() {}
        
        public HistoryQueryReq(byte type, BasePacket queryMsg) {
            this.type = type;
            this.queryMsg = queryMsg;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            type = buffer.get();
            // A class is chosen only when queryMsg is null. A pre-filled instance parses into its
            // existing object, even for an unknown selector.
            if (queryMsg == null) {
                switch (type) {
                case HistoryQueryType.H_QUERY_SUMMARY:
                    queryMsg = new HistoryQuery();//similar now
                    break;
                case HistoryQueryType.H_QUERY_RANGE:
                    queryMsg = new HistoryQuery();
                    break;
                default:
                    return null;//different
                }
            }
            queryMsg.parseBuffer(buffer);
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Without a query body nothing is written, not even the selector.
            if (queryMsg != null) {
                buffer.put(type);
                queryMsg.fillBuffer(buffer);
            }
            return buffer;
        }
    }
    /**
     * A fixed 11 bytes (4-byte start, 16-bit step, 4-byte record count, stop mode), plus an
     * optional 12-byte version block.
     */
    public static class HistorySummary extends BasePacket{
        public int startTime;
        public short timeStep;
        public int recordCount;
        public byte stopMode;
        public String algorithmVer;
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            timeStep = buffer.getShort();
            recordCount = buffer.getInt();
            stopMode = buffer.get();
            // The version block is read only when 12 or more bytes remain before the limit. When
            // parsing a whole frame, the limit still covers the trailing CRC32, so those four
            // bytes count toward the 12. Only the first 8 characters of the decoded 12 bytes are
            // kept.
            if (buffer.hasRemaining()) {
                int len = buffer.limit() - buffer.position();
                if (len >= 12) {
                    byte[] buf = new byte[12];
                    buffer.get(buf);
                    algorithmVer = new String(buf).substring(0, 8);
                }
            }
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
    }
    /**
     * Three 4-byte fields, SIZE = 12.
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
    public static class HistoryQueryRsp extends BaseRspPacket {
        public byte type;
        public int count;
        public BasePacket[] responseMsg;
        
        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",type:"
                    + type + ",count:" + count + "]";
        }
        
        public HistoryQueryRsp() {
            super(true);
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0) {
                type = buffer.get();
                switch (type) {
                case HistoryQueryType.H_QUERY_SUMMARY:
                    // count is the 16-bit value sign-extended into an int, while the array length
                    // uses count & 0xffff. So 0xFFFF gives count -1 but 65535 summaries, each
                    // parsed in turn from the same buffer.
                    count = buffer.getShort();
                    responseMsg = new HistorySummary[count & 0xffff];
                    for (int i = 0; i < responseMsg.length; i++) {
                        responseMsg[i] = new HistorySummary();
                        responseMsg[i].parseBuffer(buffer);
                    }
                    break;
                case HistoryQueryType.H_QUERY_RANGE:
                    // The range reply is logged but not kept: rangeCount and the two times stay
                    // local, only the data count reaches count, and responseMsg is untouched. The
                    // times are seconds, multiplied by 1000L for Date.
                    short rangeCount = buffer.getShort();
                    count = buffer.getInt();
                    int stime = buffer.getInt();
                    int etime = buffer.getInt();
                    SdkLog.log("query range rc:" + rangeCount + ",dc:" + count
                            + ",stime:" + stime + ",sdate:" + StringUtil.DATE_FORMAT.format(new Date(stime * 1000L))
                            + ",etime:" + etime + ",edate:" + StringUtil.DATE_FORMAT.format(new Date(etime * 1000L)));
                    break;
                default:
                    // An unknown type returns null, and PacketBody then rejects the frame.
                    return null;
                }
            }
            return buffer;
        }
    }

    /**
     * A count byte, then (type, len) byte pairs that describe the fields of each row in data
     * payloads. Parsing reads the count unsigned, so 0xFF gives 255 pairs.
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
        
        public StructureDesc() {}
        
        /**
         * Null descs leaves count 0 and descs null, and fillBuffer then writes nothing, not even
         * the count. A length above 255 keeps only its low 8 bits in count.
         */
        public StructureDesc(FieldDesc[] descs) {
            if (descs != null) {
                this.count = (byte)(descs.length & 0xff);
                this.descs = descs;
            }
        }
        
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
                return buffer;
            }
            return buffer;
        }
    }
    //盒子电量获取
    public static class DevicePowerRsp extends BaseRspPacket {
        public byte chargeStatus;
        public byte batteryPer;/*电量信息*/

        public DevicePowerRsp() {
            super(true);
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
           rspCode = buffer.get();/*返回状态码0-成功，其他失败*/
            // Both bytes are read only after a zero code; otherwise they keep their previous
            // values.
            if (rspCode == 0){
                chargeStatus = buffer.get();
                batteryPer = buffer.get();
            }
            return buffer;
        }
    }


    /**
     * On success: a status byte, then a 4-byte timestamp.
     */
    public static class CollectStatusRsp extends BaseRspPacket {
        public byte status;
        public int timestamp;/*设备时间戳*/

        public CollectStatusRsp(){
            super(true);
        }

        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",status:" + status + "timestamp:" + timestamp + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0){
                status = buffer.get();
                timestamp = buffer.getInt();
            }
            return buffer;
        }
    }

    /**
     * A count byte, then items of DeviceConfigItem.SIZE bytes each: a type byte and a 4-byte
     * value. Null or empty items write nothing.
     */
    public static class DeviceStatusReq extends BasePacket {
        public byte count;
        public DeviceConfigItem[] items;
        
        public DeviceStatusReq() {}
        
        public DeviceStatusReq(DeviceConfigItem[] items) {
            if (items != null && items.length > 0) {
                this.count = (byte)(items.length & 0xff);
                this.items = items;
            }
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (items == null || items.length <= 0) return buffer;
            
            buffer.put(count);
            for(DeviceConfigItem item : items){
                buffer.put(item.type);
                buffer.putInt(item.value);
            }
            
            return buffer;
        }
    }

    /**
     * SIZE is 5: one type byte and a 4-byte value, as written by DeviceStatusReq and read by
     * DeviceConfigRsp.
     */
    public static class DeviceConfigItem {
        public static final int SIZE = 5;
        public byte type;
        public int value;
        
        public DeviceConfigItem() {}
        
        public DeviceConfigItem(byte type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * A count byte followed by one byte per requested type. Null or empty input writes nothing.
     */
    public static class DeviceConfigReq extends BasePacket {
        public byte count;
        public byte[] typeList;
        public DeviceConfigReq() {}
        
        public DeviceConfigReq(byte[] typeList) {
            if (typeList != null && typeList.length > 0) {
                this.count = (byte)(typeList.length & 0xff);
                this.typeList = typeList;
            }
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (typeList == null || typeList.length <= 0) return buffer;
            
            buffer.put(count);
            for(byte type : typeList){
                buffer.put(type);
            }            
            return buffer;
        }
    }
    

    public static class DeviceConfigRsp extends BaseRspPacket {
        public byte count;
        public DeviceConfigItem[] items;
        
        public DeviceConfigRsp() {
            super(true);
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0) {
                count = buffer.get();
                // After a zero code, the count is read unsigned and that many 5-byte items follow.
                // Argument order puts the type byte before the value.
                items = new DeviceConfigItem[count & 0xff];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new DeviceConfigItem(buffer.get(), buffer.getInt());
                }
                return buffer;
            }
            return buffer;
        }        
    }

    /**
     * On success, two bytes of hardware version, then two bytes of software version.
     */
    public static class DeviceVersionRsp extends BaseRspPacket {
        public Version HWVersion;
        public Version SWVersion;
        //使用该字段代替HW SW字段
        public String version;
        
        public DeviceVersionRsp() {
            super(true);
        }
        
        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",hwv:" + HWVersion 
                    + ",swv:" + SWVersion;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if(rspCode == 0){
                if (HWVersion == null) HWVersion = new Version();
                if (SWVersion == null) SWVersion = new Version();
                HWVersion.parseBuffer(buffer);
                SWVersion.parseBuffer(buffer);
            }
            
            // version is built whenever SWVersion exists, which on a reused instance includes a
            // failed parse. major and minor are read unsigned and minor is zero-padded to two
            // digits: 1 and 5 give 1.05, and 2 and 200 give 2.200.
            if (SWVersion != null) {
                int major = (SWVersion.major & 0xff);
                int minor = (SWVersion.minor & 0xff);
                version = major + "." + String.format("%02d", minor);
            }
            return buffer;
        }

    }
    /**
     * Start time, start index, a 16-bit count, then a StructureDesc.
     */
    public static class HistoryDataReq extends BasePacket {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;
        
        public HistoryDataReq() {}
        
        public HistoryDataReq(int startTime, int startIndex, short count, 
                StructureDesc desc) {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
            this.desc = desc;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) desc = new StructureDesc();
            startTime = buffer.getInt();
            startIndex = buffer.getInt();
            count = buffer.getShort();
            desc.parseBuffer(buffer);
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putInt(startIndex);
            buffer.putShort(count);
            // The descriptor is written only when it has fields, so a null or empty desc ends the
            // payload after 4 + 4 + 2 = 10 bytes.
            if (desc != null && desc.count > 0) {
                desc.fillBuffer(buffer);
            }
            return buffer;
        }
    }

    /**
     * Same row layout as RealtimeDataRsp, but with the full 16-bit row count. A count of 0 or
     * below sets values to null.
     */
    public static class HistoryDataRsp extends BaseRspPacket {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;
        public int[][] values;
        
        public HistoryDataRsp() {
            super(true);
        }
        
        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",startTime:"
                    + startTime + ",startIndex:" + startIndex + ",count:" + count 
                    + "]";
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            if (desc == null) desc = new StructureDesc();
            rspCode = buffer.get();
            if (rspCode == 0) {
                startTime = buffer.getInt();
                startIndex = buffer.getInt();
                count = buffer.getShort();
                desc.parseBuffer(buffer);
                if (count > 0) {
                    values = new int[count & 0xffff][desc.count];
                    for (int i = 0; i < values.length; i++) {
                        for (int j = 0; j < values[0].length; j++) {
                            switch (desc.descs[j].len) {
                            case 1:
                                // Unlike RealtimeDataRsp, the casts here sign-extend 1- and 2-byte
                                // fields, so a byte 0xFF is stored as -1, not 255.
                                values[i][j] = (byte)(buffer.get() & 0xff);
                                break;
                            case 2:
                                values[i][j] = (short)(buffer.getShort() & 0xffff);
                                break;
                            case 4:
                                values[i][j] = buffer.getInt();
                                break;
                            }
                        }
                    }
                    return buffer;
                } else {
                    values = null;
                }
            }
            return buffer;
        }
    }
    
    /**
     * Only format 0x00 is decoded: start time, start index and count in big-endian, then count
     * records.
     */
    public static class DetailResponse extends BaseRspPacket{
    
    public int startTime;
    public int startIndex;
    public short count;
    public int[][] values;
  
        
        public DetailResponse() {
            super(true);
        }
        
        @Override
        public String toString() {
            return "[rspCode:" + rspCode + ",startTime:"
                    + startTime + ",startIndex:" + startIndex + ",count:" + count
                    + "]";
        }
    @Override
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        
        rspCode = buffer.get();
        if (rspCode == 0) {
            byte format = buffer.get();
            // Any other format byte, or a non-zero code, leaves every field untouched and still
            // returns the buffer.
            if(format == 0x00){
                startTime = buffer.getInt();
                startIndex = buffer.getInt();
                count = buffer.getShort();
                if (count > 0) {
                    // Column 0 takes a 4-byte int and column 2 one signed byte, so each record is
                    // 5 bytes on the wire.
                    values = new int[count & 0xffff][4];
                    //buffer value default  BIG_ENDIAN;
                    //modify to LITTLE_ENDIAN
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The order change is made on the caller's buffer and stays in place after
                    // this method returns.
                    for (int i = 0; i < values.length; i++) {
                        for (int j = 0; j < values[0].length; j++) {
                            if (j == 0) {
                                values[i][j] = buffer.getInt();
                            } else if (j == 1 || j == 3) {
                                // 第1、3列不在数据中，填-1
                                values[i][j] = -1;
                            }  else {
                                values[i][j] = (int) (buffer.get());
                            }
                        }
                    }
                    return buffer;
                } else {
                    values = null;
                }
            }
        }
        return buffer;
    }

}

    /**
     * Two bytes, major then minor; SIZE and size() both give 2.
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
            return SIZE;
        }
    }
    
    public static class UpdateSummary extends BaseUpdateSummary {
        public Version HWVersion;
        public Version SWVersion;
        public String pKey;
        public String hashCode;
        
        public UpdateSummary() {}
        
        public UpdateSummary(Version HWVersion, Version SWVersion,
                int length, String pKey, String hashCode){
            super(length, 0, 0);
            this.HWVersion = HWVersion;
            this.SWVersion = SWVersion;
            this.pKey = pKey;
            this.hashCode = hashCode;        
        }
        
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (SWVersion == null || HWVersion == null) return buffer;
            
            HWVersion.fillBuffer(buffer);
            SWVersion.fillBuffer(buffer);
            buffer.putInt(length);
            byte[] keyBuf = new byte[128]; //秘钥各字节
            byte[] keyBytes = pKey.getBytes();
            int keyLen = (keyBytes.length > keyBuf.length)?keyBuf.length:keyBytes.length;
            System.arraycopy(keyBytes, 0, keyBuf, 0, keyLen); 
            
            buffer.put(keyBuf);
            
            byte[] hashBuf = new byte[64];//hash各字节
            byte[] hashBytes = hashCode.getBytes();
            int hashLen = (hashBytes.length > hashBuf.length)?hashBuf.length:hashBytes.length;
            System.arraycopy(hashBytes, 0, hashBuf, 0, hashLen); 
            
            buffer.put(hashBuf);
            
            return buffer;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return null;
        }
    }
    
    /**
     * A type byte, then the content's own bytes. With no content nothing is written.
     */
    public static class UpgradeReq extends BasePacket {
        public byte type;//summary or detail
        public BasePacket content;
        public UpgradeReq() {}
        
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
     * Timestamp first, then status, which is the reverse of the order CollectStatusRsp reads.
     */
    public static class CollectStatusReq extends BasePacket{
        public int timestamp;
        public byte status;

        public CollectStatusReq(){}

        public CollectStatusReq(int timestamp, byte status){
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
     * On success, a 16-bit count follows the code.
     */
    public static class UpgradeRsp extends BaseRspPacket {
        public short count;
        
        public UpgradeRsp() {
            super(true);
        }
        
        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",count:" + count;
        }
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if(rspCode == 0){
                count = buffer.getShort();              
            }
            return buffer;
        }
    }
    
    /*
     * Return The Current Pack and Sync Packet Build Key
     */
    public Object buildCallbackKey() {
        // Frame types 0 and 1 key on the header frame number paired with MSG_LOGIN, so frame
        // number 7 gives 7_0. Other frames key on the body's sequence and type, so sequence 12
        // with type 27 gives 12_27. The type prints as a signed decimal byte.
        if (((PacketHead)head).frameType == 1 
                || ((PacketHead)head).frameType == 0) {
            return ((PacketHead)head).frameNum + "_" + PacketMsgType.MSG_LOGIN;
        } else {
            return ((PacketBody)msg).senquence + "_" + ((PacketBody)msg).type;
        }
    }
}
