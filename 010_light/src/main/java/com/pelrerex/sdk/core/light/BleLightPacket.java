/*
 * Builds and reads the binary packets exchanged with the light device over BLE. Outgoing packets
 * are made with fill: it writes a 7-byte head, a body-type byte and a content object's fields,
 * then a CRC32 and a fixed 4-byte trailer. Incoming packets are handled by check and then parse.
 * check verifies the CRC. parse rebuilds the head, picks a response class from the head type and
 * body type, and lets that class read its fields from the shared buffer. Every multi-byte value is
 * big-endian. The request and response classes must write and read fields in exactly the order
 * shown, because nothing in the body carries field names or lengths.
 */
package com.pelrerex.sdk.core.light;

import android.text.TextUtils;

import com.pelrerex.sdk.core.light.domain.AlarmInfo;
import com.pelrerex.sdk.core.light.domain.GestureInfo;
import com.pelrerex.sdk.core.light.domain.LightWorkStatus;
import com.pelrerex.sdk.core.light.domain.NightLightConfig;
import com.pelrerex.sdk.core.light.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SleepAidInfo;
import com.pelrerex.sdk.core.light.interfs.ILightManager;
import com.pelrerex.sdk.core.light.interfs.IMusicManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Packet codec holding one ByteBuffer. The head, msg and crc32 fields come from DataPacket and are
 * replaced on each fill or parse call, so one instance describes one packet at a time.
 */
public class BleLightPacket extends DataPacket {

    /**
     * Body-type codes, written as the first byte after the head. They are grouped by high nibble:
     * 0x1x device and time, 0x2x configuration, 0x3x live commands, 0x4x status queries, 0x5x
     * upgrade and log. LightPacketBody.parseBuffer switches on these values to choose a response
     * class.
     */
    public static class MsgType {
        public final static byte HEARTBEAT = 0X00;// 心跳
        public final static byte TIME_SYNC = 0X10;// 时间同步
        public final static byte DEVICE_INFO = 0X11;// 设备信息
        public final static byte DEVICE_VER = 0X12;
        public final static byte RECOVERY = 0X13;// 恢复出厂
        public final static byte LOGIN = 0X20;// 登录
        public final static byte SCENE_CFG = 0X21;// 场景配置
        public final static byte SET_ALARM_CFG = 0X23;// 闹钟配置
        public final static byte SET_GESTURE = 0X24;// 手势操作术语配置
        public final static byte SET_WIFI_INFO = 0X25;// WIFI信息配置
        public final static byte SET_MUSIC_LIST = 0x27;
        public final static byte SET_GESTURE_COLOR_LIST = 0x28;//设置手控灯颜色
        public final static byte SET_LIGHT_NIGHT = 0X26;// 灯手动设置
        public final static byte SET_MUSIC_OUTPUT_TYPE = 0X29;// 设置音频输出类型
        public final static byte SET_GESTURE_ALBUM_LIST = 0X2a;// 设置手挖歌单
        public final static byte SET_LIGHT_SOUND_TUTORIAL = 0X2b;// 设置灯光声音反馈提示
        public final static byte SET_BUTTON_FUNCTION = 0X2c; //设置多功能按键映射
        public final static byte SET_AROMATHERAY_TIMER = 0X2d; //设置香薰定时器
        public final static byte SET_NET = 0X2e; //设置网络信息

        public final static byte CMD_LIGHT = 0x30;
        public final static byte CMD_SCENE = 0x32;
        public final static byte CMD_SLEEP_AID = 0x33;
        public final static byte CMD_MUSIC = 0x31;
        public final static byte CMD_ALARM = 0x34;// 闹钟控制
        public final static byte CMD_PREVIEW = 0x35;// 闹钟预览
        public final static byte CMD_BLUETOOTH_PLAY_MODE_CTL = 0x36;
        public final static byte CMD_AROMATHERAPY = 0x37;
        public final static byte CMD_ONE_KEY = 0x38;

        public final static byte WORK_MODE_QUERY = 0x41; //设备工作状况查询
        public final static byte WIFI_STATE_QUERY = 0x43; //WIFI状态查询
        public final static byte UPDATE_STATE_QUERY = 0x4F; //升级状态查询
        public final static byte MUSIC_PLAY_STATE_QUERY = 0x45; //音乐播放状态
        public final static byte WIFI_IP_QUERY = 0x4E;

        public final static byte UPDATE_SUMM_DATA = 0X52; // 升级
        public final static byte UPDATE_DETAIL_DATA = 0X53; // 升级
        public final static byte NOX2W_UPDATE_FIREWARE_DATA = 0X51;//升级NOX2W固件信息

        public final static byte LOG_GET = 0X5f;

    }

    /**
     * Result codes for the response byte that BaseRspPack subclasses read into rspCode. Only zero
     * leads the parsers below to read the rest of a response.
     */
    public static class ErrType {

        public final static byte ERR_CODE_OK = 0X00;// OK
        public final static byte ERR_TYPE = 0X01;// 类型错误
        public final static byte ERR_PARAM = 0X02;// 参数错误
        public final static byte ERR_NOTLOGIN = 0X03;// 未登录
        public final static byte ERR_NODATA = 0X04;// 无数据
        public final static byte ERR_MODEL = 0X05;// 型号错误
        public final static byte ERR_UPDATE_CHECK = 0X06;// 下载升级文件头校验错误
        public final static byte ERR_DEV_INFO = 0X07;// 设备信息错误
        public final static byte ERR_SCENE_NOT_FOUND = 0X08;

        public final static byte ERR_UNKNOWN = (byte) 0XFF;// 错误码未知

    }

    /**
     * Leading sub-operation byte that many bodies carry. Responses only decode their payload when
     * this byte is GET.
     */
    public static class OperateType {
        public final static byte GET = 0X00;
        public final static byte SET = 0X01;
    }

    /**
     * The default capacity must hold the 7-byte head, the type byte, the content and the 8 bytes
     * fill appends. A larger body needs the capacity constructor, otherwise the puts throw
     * BufferOverflowException.
     */
    public BleLightPacket() {
        this.buffer = ByteBuffer.allocate(1024);
        this.buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Big-endian order is required because the putShort, putInt and putLong calls, and the getters
     * in the parsers, rely on it to match the device byte layout.
     */
    public BleLightPacket(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
        this.buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Verifies the packet held in this instance's own buffer, typically after a received frame has
     * been copied into it.
     */
    public boolean check() {
        return check(buffer);
    }

    /**
     * Expects the layout fill produces: data, then a 4-byte CRC, then a 4-byte trailer, with limit
     * marking the end. For a 19-byte packet the CRC covers bytes 0..10 and is read from offset 11
     * (19 - 8).
     */
    public boolean check(ByteBuffer bufPacket) {
        if (bufPacket == null) {
            return false;
        } else {
            CRC32 crcValue = new CRC32();
            // Uses absolute offsets on the backing array, so the buffer's current position does
            // not matter, but limit must be the true packet length.
            crcValue.update(bufPacket.array(), 0, bufPacket.limit() - 8);
            // CRC32.getValue returns a long. The cast to int keeps its low 32 bits, which is what
            // getInt returns for the stored value.
            int nValue = (int) (crcValue.getValue() & 0xffffffff);
            int nPackCrc = bufPacket.getInt(bufPacket.limit() - 8);
            return nValue == nPackCrc;
        }
    }

    /**
     * Returns true for any non-null buffer, whatever parseBuffer yields. Callers inspect head and
     * msg for the decoded result.
     */
    public boolean parse(ByteBuffer bufPacket) {
        if (bufPacket == null) {
            return false;
        } else {
            parseBuffer(bufPacket);
            return true;
        }
    }

    /**
     * 将buffer数据解析到相应的对象中
     */
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        // Fresh head and body objects are created so that nothing from a previously parsed packet
        // survives into this one.
        head = new LightPacketHead();
        msg = new LightPacketBody();

        // The head parser rewinds to position 0 itself, so the body parse that follows starts at
        // offset 7, right after the head.
        head.parseBuffer(buffer);
        if (null == msg.parseBuffer(head, buffer))
            return null;

        // Read by absolute index at limit - 4, so the buffer position left by the content parser
        // does not affect this value.
        crc32 = buffer.getInt(buffer.limit() - 4);
        return buffer;
    }

    /**
     * The caller must have assigned msg, the body carrying a type byte and content, before
     * calling. Only the head is rebuilt here from the given type and sequence number.
     */
    public boolean fill(byte btType, byte btSeq) {
        head = new LightPacketHead(btType, btSeq);
        // fillBuffer rewinds as well. This reset keeps a reused buffer from appending after an
        // earlier packet.
        buffer.position(0);
        fillBuffer(buffer);

        CRC32 crcValue = new CRC32();
        // After fillBuffer, position equals the number of bytes written, so the CRC covers exactly
        // the head and body. Example: a 3-byte content gives 7 + 1 + 3 = 11 bytes checksummed.
        crcValue.update(buffer.array(), 0, buffer.position());
        crc32 = (int) (crcValue.getValue() & 0xffffffff);
        // The CRC goes directly after the body, at offset limit - 8 once the trailer is appended,
        // which is where check looks for it.
        buffer.putInt(crc32);
        // Fixed 4-byte trailer closing every outgoing packet. check skips these last four bytes
        // when locating the CRC.
        buffer.put(new byte[]{0X24, 0X5F, 0X40, 0X2D});
        // Shrinks limit to the written length, so senders see only this packet and check computes
        // its offsets from the correct end. The capacity can be larger, for example 1024.
        buffer.limit(buffer.position());// 重要
        return true;
    }

    /**
     * 根据对象中的数据填充到buffer中
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        // Head then body are written from offset 0. The body's first byte lands at offset 7
        // because LightPacketHead.SIZE is 7.
        buffer.position(0);
        head.fillBuffer(buffer);
        msg.fillBuffer(head, buffer);
        return buffer;
    }

    /**
     * <p>
     * Description：数据包头
     * </p>
     */
    public static class LightPacketHead extends BasePacketHead {

        /**
         * Head length in bytes: version, type, count and index (one byte each), sequence (one
         * byte), device type (a short). That is 1+1+1+1+1+2 = 7.
         */
        public final static int SIZE = 7;

        public LightPacketHead() {
            super();
        }


        /**
         * Outgoing heads always describe a single-fragment packet, with count 1 and index 0, as
         * set up by init.
         */
        public LightPacketHead(byte type, byte senquence) {
            init(type, senquence);
        }

        /**
         * Leaves deviceType untouched, so an outgoing head carries whatever value BasePacketHead
         * gives that field.
         */
        public void init(byte type, byte senquence) {
            this.version = 0;
            this.type = type;
            this.btCount = 1;
            this.btIndex = 0;
            this.senquence = senquence;

        }

        /**
         * Reads the seven head bytes in fixed order from offset 0, whatever position the buffer
         * had.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            buffer.position(0);
            version = buffer.get();
            type = buffer.get();
            btCount = buffer.get();
            btIndex = buffer.get();
            senquence = buffer.get();
            deviceType = buffer.getShort();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.position(0);
            // The version byte is written as 0 rather than from the version field, so outgoing
            // packets always report version 0.
            buffer.put((byte) 0);
            buffer.put(type);
            buffer.put(btCount);
            buffer.put(btIndex);
            buffer.put(senquence);
            buffer.putShort(deviceType);
            return buffer;
        }

    }

    /**
     * Body section: one type byte followed by a content object. When parsing, the content class is
     * chosen from the head type and this type byte.
     */
    public static class LightPacketBody extends BasePacketBody {

        public LightPacketBody() {
            super();
        }

        public LightPacketBody(byte type, BasePacket content) {
            super(type, content);
        }

        @Override
        public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
            // The body type byte sits at offset 7. It is read before content is chosen because the
            // switch below depends on it.
            type = buffer.get();
            // Head type 0 marks a reply from the device. Every reply is decoded generically as
            // BaseRspPack, whatever the body type.
            if (head.type == 0) {//应答
                content = new BaseRspPack();
            } else if (head.type == 3 || head.type == 1) {//请求,查询
                switch (type) {
                    case MsgType.LOGIN:
                        content = new UserCfgRsp();
                        break;
                    case MsgType.DEVICE_INFO:
                        content = new DeviceInfoRsp();
                        break;
                    case MsgType.SET_ALARM_CFG:
                        AlarmGetRsp alarmGetRsp = new AlarmGetRsp(head);
                        content = alarmGetRsp;
                        break;
                    case MsgType.SET_GESTURE_ALBUM_LIST:
                        GestureAlbumListReq gestureAlbumListReq = new GestureAlbumListReq();
                        content = gestureAlbumListReq;
                        break;
                    case MsgType.SET_GESTURE:
                        GesttureGetRsp gesttureGet = new GesttureGetRsp();
                        content = gesttureGet;
                        break;
                    case MsgType.SET_MUSIC_OUTPUT_TYPE:
                        MusicOutputTypeReq musicOutputTypeReq = new MusicOutputTypeReq();
                        content = musicOutputTypeReq;
                        break;
                    case MsgType.SET_LIGHT_NIGHT:
                        NightLightRsp nightLightRsp = new NightLightRsp();
                        content = nightLightRsp;
                        break;
                    case MsgType.MUSIC_PLAY_STATE_QUERY:
                        MusicPlayStateRsp musicPlayStateRsp = new MusicPlayStateRsp(head);
                        content = musicPlayStateRsp;
                        break;
                    case MsgType.LOG_GET:
                        LogGetRsp logGetRsp = new LogGetRsp();
                        content = logGetRsp;
                        break;
                    case MsgType.WORK_MODE_QUERY:
                        content = new WorkModeRsp(head);
                        break;
                    case MsgType.WIFI_STATE_QUERY:
                        content = new WifiStatusGetRsp();
                        break;
                    case MsgType.WIFI_IP_QUERY:
                        content = new WifiIpGetRsp();
                        break;
                    case MsgType.UPDATE_STATE_QUERY:
                        content = new UpdateStatusRsp();
                        break;
                    default:
                        content = new BaseRspPack();
                        break;
                }
            } else {
                // Any other head type stops parsing with null before the content is touched.
                return null;
            }

            // Everything between the current position (after the type byte) and limit - 4 is
            // copied as unsigned values. Example: limit 19 and pos 8 give len 11, and a byte 0xF0
            // is stored as 240.
            int pos = buffer.position();
            int end = buffer.limit() - 4;
            int len = end - pos;
            SdkLog.log("PacketBody parseBuffer pos:" + pos + ",limit:" + buffer.limit() + ",len:" + len
                    + ",headType:" + head.type + ",type:" + type);
            if (len > 0) {
                short[] body = new short[len];
                for (int i = 0; i < len; i++) {
                    body[i] = (short) (buffer.get() & 0xFF);
                }
                setPacketBody(body);
                // Rewinds to the first content byte, so the content parser reads the same bytes
                // that were just copied.
                buffer.position(pos);
            }

            // A content parser reading past limit throws, for example BufferUnderflowException.
            // That case is turned into a null result instead of propagating.
            try {
                content.parseBuffer(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
            // Writes the type byte before the content, the mirror image of parseBuffer's first
            // read.
            buffer.put(type);
            content.fillBuffer(buffer);
            return buffer;
        }

    }

    /**
     * Login request body, 6 bytes: a SET flag, a 4-byte user id and a language byte.
     */
    public static class UserCfgReq extends BasePacket {

        public byte language;
        public int userId;

        public UserCfgReq() {

        }

        public UserCfgReq(int userId, byte language) {
            this.userId = userId;
            this.language = language;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Literal 1 matches OperateType.SET.
            buffer.put((byte) 1);
            buffer.putInt(userId);
            buffer.put(language);
            return buffer;
        }
    }

    /**
     * Time sync body of 13 bytes: timestamp (4), timezone (4), special flag (1), special offset
     * (4). No operate byte precedes them.
     */
    public static class TimeSyncReq extends BasePacket {
        public int ulTimestamp;
        public int nTimezone;
        public byte btSpecial;
        public int nSpecialOfs;

        public TimeSyncReq() {

        }

        public TimeSyncReq(int ulTimestamp, int nTimezone, byte btSpecial, int nSpecialOfs) {
            this.ulTimestamp = ulTimestamp;
            this.nTimezone = nTimezone;
            this.btSpecial = btSpecial;
            this.nSpecialOfs = nSpecialOfs;

        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(ulTimestamp);
            buffer.putInt(nTimezone);
            buffer.put(btSpecial);
            buffer.putInt(nSpecialOfs);
            return buffer;
        }

    }

    /**
     * Sends a SET flag followed by the raw bytes of path in the platform default charset, with no
     * length or terminator. A null or empty path sends only the flag byte.
     */
    public static class LightSoundTutrorailReq extends BasePacket {

        public String path;

        public LightSoundTutrorailReq() {

        }

        public LightSoundTutrorailReq(String path) {
            this.path = path;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) OperateType.SET);
            if (!TextUtils.isEmpty(path)) {
                buffer.put(path.getBytes());
            }
            return buffer;
        }
    }

    /**
     * Gesture configuration body. Its length depends on action: 2 bytes for actions 0 and 1, 3 for
     * action 2, and 5 for actions 3 and 4.
     */
    public static class GestureConfigReq extends BasePacket {

        public byte action; // 0外部app查询此项数据(BT同步使用) 1外部修改同步(wifi使用) 2某一项修改 3增加 4删除
        public byte gesture;// 手势ID
        public byte oper;// 手势操作ID

        public GestureConfigReq(byte action, byte gesture, byte oper) {
            this.action = action;
            this.gesture = gesture;
            this.oper = oper;
        }


        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) 1);
            buffer.put(action);
            // Action 2 names a single gesture and sends no operation id.
            if (action == 0x02) {
                buffer.put(gesture);
            } else if (action == 0x03 || action == 0x04) {
                // Add and delete carry an entry count, fixed at 1 here, followed by the gesture
                // and operation ids.
                buffer.put((byte) 1);
                buffer.put(gesture);
                buffer.put(oper);
            }
            return buffer;
        }

    }

    /**
     * WiFi settings in fixed-width fields: SSID 33 bytes, PSK 65, IP mode, then five 4-byte
     * addresses. After the SET flag the body is 33+1+65+1+20 = 120 bytes.
     */
    public static class WifiInfo extends BasePacket {
        public byte[] szSSID;
        public byte btPskMode;// 0:none; 1:set
        public byte[] szPsk;
        public byte btIPMode;// 0:DHCP 1:static
        public byte[] btIP;
        public byte[] btMask;
        public byte[] btGWIP;
        public byte[] btDNS1;
        public byte[] btDNS2;

        public WifiInfo() {
        }

        /**
         * A null ssid throws here. A null or empty psk gives PSK mode 0 and an empty key, which
         * fillBuffer pads to 65 zeros. Static addresses default to all-zero arrays because the IP
         * mode is DHCP.
         */
        public WifiInfo(String ssid, String psk) {
            this.szSSID = ssid.getBytes();
            if (TextUtils.isEmpty(psk)) {
                this.btPskMode = 0;
            } else {
                this.btPskMode = 1;
            }
            this.szPsk = psk == null ? new byte[0] : psk.getBytes();
            this.btIPMode = 0;

            this.btIP = new byte[4];
            this.btMask = new byte[4];
            this.btGWIP = new byte[4];
            this.btDNS1 = new byte[4];
            this.btDNS2 = new byte[4];
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Reads the same widths fillBuffer writes, but without the leading operate byte, so
            // the buffer must already be positioned past it.
            this.szSSID = new byte[33];
            buffer.get(this.szSSID);
            this.btPskMode = buffer.get();
            this.szPsk = new byte[65];
            buffer.get(this.szPsk);
            this.btIPMode = buffer.get();
            this.btIP = new byte[4];
            buffer.get(this.btIP);
            this.btMask = new byte[4];
            buffer.get(this.btMask);
            this.btGWIP = new byte[4];
            buffer.get(this.btGWIP);
            this.btDNS1 = new byte[4];
            buffer.get(this.btDNS1);
            this.btDNS2 = new byte[4];
            buffer.get(this.btDNS2);
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Each field is zero-padded to its fixed width. Arrays longer than the width are
            // written whole with no padding, so they shift every later field; the SSID must stay
            // within 33 bytes and the PSK within 65 to keep the offsets.
            buffer.put(OperateType.SET);
            buffer.put(szSSID);
            for (int i = szSSID.length; i < 33; i++) {
                buffer.put((byte) 0);
            }
            buffer.put(btPskMode);
            buffer.put(szPsk);
            for (int i = szPsk.length; i < 65; i++) {
                buffer.put((byte) 0);
            }
            buffer.put(btIPMode);
            buffer.put(btIP);
            for (int i = btIP.length; i < 4; i++) {
                buffer.put((byte) 0);
            }
            buffer.put(btMask);
            for (int i = btMask.length; i < 4; i++) {
                buffer.put((byte) 0);
            }
            buffer.put(btGWIP);
            for (int i = btGWIP.length; i < 4; i++) {
                buffer.put((byte) 0);
            }
            buffer.put(btDNS1);
            for (int i = btDNS1.length; i < 4; i++) {
                buffer.put((byte) 0);
            }
            buffer.put(btDNS2);
            for (int i = btDNS2.length; i < 4; i++) {
                buffer.put((byte) 0);
            }
            return buffer;
        }

    }

    /**
     * Light control body. The first byte packs the action in the low nibble and the operation mode
     * in the high nibble; what follows depends on action and light mode.
     */
    public static class LightCtrlReq extends BasePacket {
        public byte action; //0x00 关闭灯光 0x01 打开 0x02修改亮度  0x03 下发自定义模式的参数
        public ILightManager.LightOptMode sleepAidCtrlMode;
        public byte lightMode;   //灯光模式0x00 自定义模式 0x01 动态模式  0x02 声控模式  0x03 胎教音乐 0x04 流星特效
        public byte brightness;  // 亮度
        public SPLight light;  //自定义模式的颜色数据


        public LightCtrlReq(byte action, ILightManager.LightOptMode sleepAidCtrlMode, byte lightMode, byte brightness,
                            SPLight light) {
            this.action = action;
            this.sleepAidCtrlMode = sleepAidCtrlMode;
            this.lightMode = lightMode;
            this.brightness = brightness;
            this.light = light;

        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Example: action 0x02 with a mode whose getValue() is 1 gives 0x02 | 0x10 = 0x12. The
            // mode value must fit in four bits, or its upper bits are lost in the byte cast.
            byte cmd = (byte) (action | (sleepAidCtrlMode.getValue() << 4));
            buffer.put(cmd);
            // Action 2 (brightness change) carries only the brightness. Action 0 (off) carries
            // nothing after the command byte.
            if (action == 0x02) {
                buffer.put(brightness);
            } else if (action == 0) {

            } else {
                buffer.put(brightness);
                buffer.put(lightMode);
                // Custom and dynamic modes send RGBW from light, so light must be non-null for
                // them. Other modes send a single zero byte in place of the colour.
                if (lightMode == 0x00 || lightMode == 0x01) {
                    buffer.put(light.getR());
                    buffer.put(light.getG());
                    buffer.put(light.getB());
                    buffer.put(light.getW());
                } else {
                    buffer.put((byte) 0);
                }

            }
            return buffer;
        }


    }

    /**
     * Sends one byte: the COMMON mode in the high nibble and action 0 in the low nibble, the same
     * packing LightCtrlReq uses.
     */
    public static class OneKeyStopReq extends BasePacket {

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) (ILightManager.LightOptMode.COMMON.getValue() << 4));
            return buffer;
        }

    }

    /**
     * Music control body. The command byte packs action and mode like LightCtrlReq, followed by
     * one of two payload layouts.
     */
    public static class MusicCtrlReq extends BasePacket {

        public byte action;
        public ILightManager.LightOptMode sleepAidCtrlMode;
        public int musicID;
        public byte volume;
        public byte playMode;
        public short curPositon;

        public MusicCtrlReq(byte action, ILightManager.LightOptMode sleepAidCtrlMode, int musicID, byte volume,
                            byte playMode) {
            this.action = action;
            this.sleepAidCtrlMode = sleepAidCtrlMode;
            this.musicID = musicID;
            this.volume = volume;
            this.playMode = playMode;

        }


        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {

            byte cmd = (byte) (action | (sleepAidCtrlMode.getValue() << 4));
            buffer.put(cmd);
            // Actions 0 and 2 send only the command byte.
            if (action == 0 || action == 0x02) {

            } else {
                // Sleep-aid mode, or action 4, uses the 13-byte album layout: volume, source,
                // album id (4), music id (4), position (2), play mode.
                if (sleepAidCtrlMode == ILightManager.LightOptMode.SLEEPAID || action == 0x04) {
                    buffer.put(volume);
                    buffer.put(IMusicManager.MusicFrom.CUSTOM_LOCAL_ALBUM.getValue());
                    // Fixed album id sent for the local playlist. It is not taken from any field.
                    buffer.putInt(230000001);   //本地歌单
                    buffer.putInt(musicID);
                    // The constructor does not set curPositon, so it is 0 unless assigned directly
                    // before filling.
                    buffer.putShort(curPositon);
                    buffer.put(playMode);
                } else {
                    // Otherwise the 8-byte single-track layout is used: volume, source, loop rule
                    // 0, music id (4), content 0.
                    buffer.put(volume);
                    buffer.put(IMusicManager.MusicFrom.PELREREX_SINGLE.getValue());//single
                    buffer.put((byte) 0);//循环规则
                    buffer.putInt(musicID);
                    buffer.put((byte) 0);//播放内容
                }
            }
            return buffer;
        }

    }

    /**
     * Three bytes sent in field order: action, light flag, music flag.
     */
    public static class SleepAidCtrlReq extends BasePacket {

        public byte action;
        public byte lightFlag;
        public byte musicFlag;

        public SleepAidCtrlReq(byte action, byte lightFlag, byte musicFlag) {
            this.action = action;
            this.lightFlag = lightFlag;
            this.musicFlag = musicFlag;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(action);
            buffer.put(lightFlag);
            buffer.put(musicFlag);
            return buffer;
        }

    }

    /**
     * Three bytes sent in field order: operation, exit flag, reboot flag.
     */
    public static class LightPreviewReq extends BasePacket {

        public byte operation;
        public byte exitFlag;
        public byte rebootFlag;

        public LightPreviewReq() {

        }


        public LightPreviewReq(byte operation, byte exitFlag, byte rebootFlag) {
            this.operation = operation;
            this.exitFlag = exitFlag;
            this.rebootFlag = rebootFlag;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(operation);
            buffer.put(exitFlag);
            buffer.put(rebootFlag);
            return buffer;
        }

    }

    /**
     * Alarm preview body: the action byte and an 8-byte zero id. Only action 3 carries playback
     * parameters after them.
     */
    public static class AlarmPreviewReq extends BasePacket {

        public DeviceType deviceType;
        public byte action; // 0开灯音频  1开音频  2开灯  3开全部 4关全部
        public byte volume; // action为3时才有此数据
        public byte brightness; // action为3时才有此数据
        public byte aromaRate; // 香氛强度，仅NoxSA设备发送
        public int musicID; // action为3时才有此数据

        public AlarmPreviewReq() {

        }

        public AlarmPreviewReq(DeviceType deviceType, byte action, byte volume, byte brightness, byte aromaRate,
                               int musicID) {
            this.deviceType = deviceType;
            this.action = action;
            this.volume = volume;
            this.brightness = brightness;
            this.aromaRate = aromaRate;
            this.musicID = musicID;
        }

        public AlarmPreviewReq(DeviceType deviceType, byte action, byte volume, byte brightness, int musicID) {
            this.deviceType = deviceType;
            this.action = action;
            this.volume = volume;
            this.brightness = brightness;
            this.musicID = musicID;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(action);
            // Eight zero bytes occupy the alarm-id slot that AlarmCtrlReq fills with a real id.
            buffer.putLong(0);
            if (action == 0x03) {
                buffer.put(volume);
                buffer.put(brightness);
                // The aroma rate byte is present only for NoxSA devices, so the body is one byte
                // longer for them.
                if (DeviceType.isNoxSA(deviceType)) {
                    buffer.put(aromaRate);
                }
                buffer.put(IMusicManager.MusicFrom.LOCAL.getValue());
                // musicID is truncated to 16 bits. Example: 70000 is sent as 70000 - 65536 = 4464.
                buffer.putShort((short) musicID);
            }
            return buffer;
        }

    }

    /**
     * Alarm control body of 9 bytes: action, then the 8-byte alarm id.
     */
    public static class AlarmCtrlReq extends BasePacket {
        public byte action; // 0 开闹钟 1 闹钟停止 2 闹钟睡懒 3 关闭闹钟
        public long alarmID;

        public AlarmCtrlReq() {

        }

        public AlarmCtrlReq(byte action, long alarmID) {
            this.action = action;
            this.alarmID = alarmID;
        }


        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(action);
            buffer.putLong(alarmID);
            return buffer;
        }

    }


    /**
     * Query body made of the single OperateType.GET byte.
     */
    public static class GetReq extends BasePacket {

        public GetReq() {
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) 0);
            return buffer;
        }

    }

    /**
     * Scene configuration. The scene block (count, id 100, enable and fixed fields, 14 reserved
     * bytes) comes first, then one action block holding the sleep-aid settings from config. The
     * total is 29 + 13 = 42 bytes.
     */
    public static class SceneConfigReq extends BasePacket {

        public SleepAidInfo config;
        private DeviceType deviceType;

        public SceneConfigReq(SleepAidInfo config, DeviceType deviceType) {
            this.config = config;
            this.deviceType = deviceType;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Count of scene entries that follow, always one here.
            buffer.put((byte) 1);// 个数
            buffer.put((byte) 1);
            buffer.putLong(100);// 场景ID
            buffer.put((byte) 1);// enable 开关
            buffer.put((byte) 0);
            buffer.put((byte) 1);
            buffer.putShort((short) 0);
            buffer.put(new byte[14]);

            // Count of action entries in the scene, again one.
            buffer.put((byte) 1);// 个数
            buffer.put((byte) 1);
            buffer.put((byte) 3); // 播放模式
            buffer.put(config.getVolum());// 音量
            buffer.put(config.getBrightness());// 亮度
            buffer.put(config.getColorR());
            buffer.put(config.getColorG());
            buffer.put(config.getColorB());
            buffer.put(config.getColorW());
            buffer.put(config.getSmartFlag());
            // Duration is written as a 2-byte short.
            buffer.putShort(config.getSleepAidDuration());
            buffer.put((byte) 0);// vorlume index
            return buffer;
        }

    }

    /**
     * Alarm configuration holding one alarm entry. After the count byte, the entry layout matches
     * what AlarmGetRsp reads per alarm.
     */
    public static class AlarmConfigReq extends BasePacket {

        public AlarmInfo alarm;

        private DeviceType deviceType;

        public AlarmConfigReq(AlarmInfo alarm, DeviceType deviceType) {
            this.alarm = alarm;
            this.deviceType = deviceType;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {

            // The device reads exactly this many alarm entries.
            buffer.put((byte) 1);// 个数

            buffer.put((byte) 1);
            buffer.putLong(alarm.getAlarmId());// 闹钟ID
            buffer.put((byte) (alarm.isOpen() ? 1 : 0));// enable 开关
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.put(alarm.getHour());// 定时器的值
            buffer.put(alarm.getMinute());// 定时器的值
            buffer.put(alarm.getRepeat());
            buffer.put(alarm.getSnoozeCount());
            buffer.put(alarm.getSnoozeLength());

            buffer.put(alarm.getVolume());// 音量
            buffer.put(alarm.getBrightness());// 亮度
            if (!DeviceType.isNoxSA(deviceType)) {
                buffer.put((byte) 0);//厂商自定义
            } else {
                buffer.put((byte) 0);//厂商自定义
            }
            buffer.put(IMusicManager.MusicFrom.LOCAL.getValue());// 音乐来源
            // The music id is truncated to 16 bits, as in AlarmPreviewReq.
            buffer.putShort((short) alarm.getMusicId());
            buffer.put((byte) 0);
            // Trailing 4-byte timestamp. AlarmGetRsp reads it back with setTimestamp.
            buffer.putInt(alarm.getTimestamp());
            return buffer;
        }

    }

    /**
     * Weekday repeat flags packed into one byte: bit 0 is Monday through bit 6 Sunday. Bit 7 is
     * unused.
     */
    public static class WeekBase {
        public boolean bMON;
        public boolean bTUE;
        public boolean bWED;
        public boolean bTHU;
        public boolean bFRI;
        public boolean bSTA;
        public boolean bSUN;

        /**
         * Bit 7 of the mask is ignored. Example: mask 0x41 sets only bMON and bSUN.
         */
        public WeekBase parse(byte mask) {
            bMON = (mask & 0x01) != 0;
            bTUE = (mask & 0x02) != 0;
            bWED = (mask & 0x04) != 0;
            bTHU = (mask & 0x08) != 0;
            bFRI = (mask & 0x10) != 0;
            bSTA = (mask & 0x20) != 0;
            bSUN = (mask & 0x40) != 0;
            return this;
        }

        /**
         * Inverse of parse: bMON and bSUN set give 0x01 | 0x40 = 0x41, and bit 7 is always 0.
         */
        public byte getByte() {
            byte mask = 0;
            mask |= (bMON ? 1 : 0);
            mask |= (bTUE ? (1 << 1) : 0);
            mask |= (bWED ? (1 << 2) : 0);
            mask |= (bTHU ? (1 << 3) : 0);
            mask |= (bFRI ? (1 << 4) : 0);
            mask |= (bSTA ? (1 << 5) : 0);
            mask |= (bSUN ? (1 << 6) : 0);
            return mask;
        }

        @Override
        public String toString() {
            // Monday first. The 0x41 example prints "1,0,0,0,0,0,1".
            return (bMON ? "1" : "0") + "," + (bTUE ? "1" : "0") + "," + (bWED ? "1" : "0") + ","
                    + (bTHU ? "1" : "0") + "," + (bFRI ? "1" : "0") + "," + (bSTA ? "1" : "0") + ","
                    + (bSUN ? "1" : "0");
        }
    }

    /**
     * Five-byte sleep schedule: hour, minute, a 2-byte count and the weekday mask. parseBuffer and
     * fillBuffer use the same order.
     */
    public static class SleepCfg extends BasePacket {

        public byte btHour;
        public byte btMin;
        public short usCount;
        public WeekBase xWeek;

        public SleepCfg() {

        }

        public SleepCfg(byte btHour, byte btMin, short usCount, WeekBase xWeek) {
            this.btHour = btHour;
            this.btMin = btMin;
            this.usCount = usCount;
            this.xWeek = xWeek;

        }

        /**
         * Builds a fresh WeekBase on every parse, so a previously held xWeek is never modified.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            btHour = buffer.get();
            btMin = buffer.get();
            usCount = buffer.getShort();
            xWeek = new WeekBase();
            xWeek.parse(buffer.get());
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(btHour);
            buffer.put(btMin);
            buffer.putShort(usCount);
            buffer.put(xWeek.getByte());
            return buffer;
        }
    }

    /**
     * A get request is the single byte 0. A set request is 1 followed by the status.
     */
    public static class PinStatusReq extends BasePacket {

        private boolean isGet;
        private byte status;

        public PinStatusReq(boolean isGet, byte status) {
            this.isGet = isGet;
            this.status = status;
        }


        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) (isGet ? 0 : 1));
            if (!isGet) {
                buffer.put(status);
            }
            return buffer;
        }

    }

    /**
     * The status byte is present only in a successful reply to a get (operate byte 0). Otherwise
     * status keeps its previous value.
     */
    public static class PinStatusRsp extends BaseRspPack {

        private boolean isGet;
        public byte status;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0) {
                isGet = (buffer.get() == 0);
                if (isGet) {
                    status = buffer.get(); // status 0 locked; status 1 unlocked; status 2 unknow
                }
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "PinStatusRsp{" +
                    "rspCode=" + rspCode +
                    ",isGet=" + isGet +
                    ",status=" + status +
                    '}';
        }
    }

    /**
     * Network settings body: a SET flag, a type byte, the ip, a 2-byte port and the HTTP host. The
     * ip and host bytes come from the ByteUtil helpers named in the calls.
     */
    public static class NetSetReq extends BaseRspPack {

        public ILightManager.NetType type;
        public String ip;
        public short port;
        public String httpHost;

        public NetSetReq(ILightManager.NetType type, String ip, short port, String httpHost) {
            this.type = type;
            this.ip = ip;
            this.port = port;
            this.httpHost = httpHost;
        }


        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) 1);
            buffer.put(type.getValue());
            buffer.put(ByteUtil.to32Bytes(ByteUtil.str2Byte(ip)));
            buffer.putShort(port);
            buffer.put(ByteUtil.to64Bytes(ByteUtil.str2Byte(httpHost)));
            return buffer;
        }

    }

    /**
     * Device information record, 50 bytes: name (14), id (14), model, firmware, factory version (2
     * each), production time (4), factory number, partner number, PCB (2 each), MAC (6).
     */
    public static class DeviceInfo extends BasePacket {

        public byte[] xDeviceName = new byte[14];
        public byte[] xDeviceId = new byte[14];
        public short usModel;// 型号
        public short usVerCode;// 固件版本
        public short usFactoryVerCode;// 出厂版本
        public int ulFactoryTime;// 生产时间
        public short usFactoryNum;// 出厂编号
        public short usCoopNum;// 合作商编号
        public short pcbCode;// PCB版本
        public byte[] addr = new byte[6];// 蓝牙Mac地址

        public String deviceName;
        public String deviceId;
        public String versionName;
        public String btAddress;

        public DeviceInfo() {

        }

        public DeviceInfo(byte[] xDeviceName, byte[] xDeviceId, short usModel, short usVerCode, short usFactoryVerCode,
                          int ulFactoryTime, short usFactoryNum, short usCoopNum, short pcbCode) {
            this.xDeviceName = xDeviceName;
            this.xDeviceId = xDeviceId;
            this.usModel = usModel;
            this.usVerCode = usVerCode;
            this.usFactoryVerCode = usFactoryVerCode;
            this.ulFactoryTime = ulFactoryTime;
            this.usFactoryNum = usFactoryNum;
            this.usCoopNum = usCoopNum;
            this.pcbCode = pcbCode;

        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Fills the preallocated arrays in place, so their sizes (14, 14, 6) decide how many
            // bytes are read.
            buffer.get(xDeviceName);
            buffer.get(xDeviceId);
            usModel = buffer.getShort();
            usVerCode = buffer.getShort();
            usFactoryVerCode = buffer.getShort();
            ulFactoryTime = buffer.getInt();
            usFactoryNum = buffer.getShort();
            usCoopNum = buffer.getShort();
            pcbCode = buffer.getShort();
            buffer.get(addr);

            // String.trim drops leading and trailing characters up to U+0020, which include the
            // NUL padding of the fixed 14-byte field.
            deviceName = new String(xDeviceName).trim();
            deviceId = new String(xDeviceId).trim();
            // Splits the version code into major and two-digit minor. Example: 205 gives "2.05".
            versionName = String.format("%d.%02d", usVerCode / 100, usVerCode % 100);
            // The MAC bytes are printed in reverse order. Example: stored bytes 01 02 03 04 05 06
            // print as "06:05:04:03:02:01".
            btAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", addr[5] & 0xFF, addr[4] & 0xFF, addr[3] & 0xFF,
                    addr[2] & 0xFF, addr[1] & 0xFF, addr[0] & 0xFF);
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public String toString() {
            return "DeviceInfo{" +
                    "xDeviceName=" + Arrays.toString(xDeviceName) +
                    ", xDeviceId=" + Arrays.toString(xDeviceId) +
                    ", deviceType=" + usModel +
                    ", usVerCode=" + usVerCode +
                    ", usFactoryVerCode=" + usFactoryVerCode +
                    ", ulFactoryTime=" + ulFactoryTime +
                    ", usFactoryNum=" + usFactoryNum +
                    ", usCoopNum=" + usCoopNum +
                    ", pcbCode=" + pcbCode +
                    ", addr=" + Arrays.toString(addr) +
                    ", deviceName='" + deviceName + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", btAddress='" + btAddress + '\'' +
                    '}';
        }
    }

    /**
     * Night light set body, 12 bytes: a SET flag, enable, brightness, RGBW, start hour, start
     * minute and a 2-byte duration. NightLightRsp reads the same fields back.
     */
    public static class NightLightSetReq extends BasePacket {

        NightLightConfig light;

        public NightLightSetReq(NightLightConfig light) {
            this.light = light;

        }


        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Literal 1 matches OperateType.SET. light and its colour object must be non-null.
            buffer.put((byte) 1);
            buffer.put((byte) (light.isEnable() ? 1 : 0));
            buffer.put(light.getBrightness());
            buffer.put(light.getLight().getR());
            buffer.put(light.getLight().getG());
            buffer.put(light.getLight().getB());
            buffer.put(light.getLight().getW());
            buffer.put(light.getStartHour());
            buffer.put(light.getStartMinute());
            buffer.putShort(light.getDuration());
            return buffer;
        }

    }

    /**
     * Firmware update notice: current and target version codes, update type, then the url bytes in
     * the platform default charset with no length prefix.
     */
    public static class Nox2WUpdateFirewareReq extends BasePacket {

        short curVerCode;
        short updateVerCode;
        byte updateType;
        String fileUrl;

        public Nox2WUpdateFirewareReq(short curVerCode, short updateVerCode, byte updateType, String fileUrl) {
            this.curVerCode = curVerCode;
            this.updateType = updateType;
            this.updateVerCode = updateVerCode;
            this.fileUrl = fileUrl;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putShort(curVerCode);
            buffer.putShort(updateVerCode);
            buffer.put(updateType);
            // The url length is not encoded. Whatever the base class fillBuffer then appends
            // follows directly after it.
            buffer.put(fileUrl.getBytes());
            return super.fillBuffer(buffer);
        }

    }

    /**
     * Decodes the device work status into a LightWorkStatus. The head's deviceType is kept from
     * construction.
     */
    public static class WorkModeRsp extends BaseRspPack {
        public LightWorkStatus workMode;
        public short deviceType;

        public WorkModeRsp(BasePacketHead head) {
            super(head.type);
            deviceType = head.deviceType;
        }

        @Override
        public String toString() {
            return "WorkModeRsp{" +
                    "rspCode=" + rspCode +
                    ",workMode=" + workMode +
                    '}';
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // For head type 1 the response code is not read from the buffer, and the rspCode check
            // below uses the value BaseRspPack already holds.
            if (this.type != 1) {
                buffer = super.parseBuffer(buffer);
            }
            // All reads below are sequential. A field skipped or added here shifts every later
            // one.
            if (rspCode == 0) {
                workMode = new LightWorkStatus();

                buffer.get();// curLightId

                // 场景列表
                byte sceneNum = buffer.get();
                // Each scene entry is 9 bytes: an 8-byte id and a status byte, both discarded. A
                // count above 127 reads as negative and skips the loop.
                for (int i = 0; i < sceneNum; i++) {
                    buffer.getLong();
                    buffer.get();
                }
                // 闹钟
                buffer.get();
                buffer.get();
                workMode.setAlarmStatus(buffer.get()); // 是否在运行 0x00 未运行 0x01 手动运行 0x02 逐渐闹铃运行
                workMode.setAlarmId(buffer.getLong());
                // 灯光
                SPLight light = new SPLight();
                workMode.setLightStatus(buffer.get()); // 0 关闭；非0 打开状态下模式；
                workMode.setBrightness(buffer.get()); // 亮度
                workMode.setLightMode(buffer.get()); // 0-> self modify mode; 1-> horse race; 2-> sound mode; 3 ->
                // tutorial mode; 4-> meteor
                if (workMode.getLightMode() == 2) {
                    buffer.get();
                } else {
                    light.setR(buffer.get());
                    light.setG(buffer.get());
                    light.setB(buffer.get());
                    light.setW(buffer.get());
                }
                workMode.setLight(light);
                DeviceType.isNoxSA(DeviceType.getDeviceType(deviceType));
                // 1播放 2暂停
                workMode.setMusicStatus(buffer.get());// music mode
                workMode.setVolume(buffer.get());
                byte musicFrom = buffer.get();
                SdkLog.log("work mode musicFrom:" + musicFrom);
                // Local tracks use a 2-byte id. Single tracks have a skipped byte and a 4-byte id.
                // Any other source reads no further bytes, and music id and play mode stay unset.
                if (musicFrom == IMusicManager.MusicFrom.LOCAL.getValue()) {
                    workMode.setMusicId(buffer.getShort());
                    workMode.setPlayMode(buffer.get());
                } else if (musicFrom == IMusicManager.MusicFrom.PELREREX_SINGLE.getValue()) {
                    buffer.get();
                    workMode.setMusicId(buffer.getInt());
                    workMode.setPlayMode(buffer.get());
                }
                return buffer;
            }
            return buffer;
        }
    }

    /**
     * Login reply. The user id follows only when the configuration mode byte is 0.
     */
    public static class UserCfgRsp extends BaseRspPack {

        public byte btCfgMode;// 0 already configured, get token direct, otherwise need create token
        public int ulUserId;// user id

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0) {
                btCfgMode = buffer.get();
                // A non-zero mode means no user id is present, so ulUserId keeps its previous
                // value.
                if (btCfgMode == 0) {
                    ulUserId = buffer.getInt();
                }
            }
            return buffer;
        }

    }

    /**
     * Gesture list reply. Each entry is 4 bytes: gesture id, operation id and a discarded 2-byte
     * extension.
     */
    public static class GesttureGetRsp extends BaseRspPack {

        public byte count;
        public List<GestureInfo> list = new ArrayList<GestureInfo>();

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                byte opt = buffer.get();
                if (opt == OperateType.GET) {
                    count = buffer.get();
                    // Clearing first keeps the list from growing when the same object parses
                    // twice.
                    list.clear();
                    GestureInfo getstureInfo;
                    for (int i = 0; i < count; i++) {

                        getstureInfo = new GestureInfo();
                        getstureInfo.setGesture(buffer.get());
                        getstureInfo.setOpt(buffer.get());
                        // Consumes the 2-byte extension so the next entry starts on its own first
                        // byte.
                        buffer.getShort(); // 手势ID extern bottom
                        list.add(getstureInfo);
                    }
                }
            }
            return buffer;
        }
    }

    /**
     * Alarm list reply. Each entry is 27 bytes, matching AlarmConfigReq's layout after the count.
     */
    public static class AlarmGetRsp extends BaseRspPack {

        public byte count;
        public List<AlarmInfo> list = new ArrayList<AlarmInfo>();
        public short deviceType;

        public AlarmGetRsp(BasePacketHead head) {
            super(head.type);
            this.deviceType = head.deviceType;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The operate byte follows rspCode. Only GET replies carry the alarm list.
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                byte opt = buffer.get();
                if (opt == OperateType.GET) {
                    count = buffer.get();
                    list.clear();
                    // count is a signed byte, so values above 127 become negative and yield an
                    // empty list.
                    for (int i = 0; i < count; i++) {
                        AlarmInfo alarm = new AlarmInfo();
                        alarm.setAlarmId(buffer.getLong());
                        alarm.setOpen(buffer.get() == 1);
                        buffer.get();
                        buffer.get();
                        alarm.setHour(buffer.get());
                        alarm.setMinute(buffer.get());
                        alarm.setRepeat(buffer.get());
                        alarm.setSnoozeCount(buffer.get());
                        alarm.setSnoozeLength(buffer.get());

                        alarm.setVolume(buffer.get());
                        alarm.setBrightness(buffer.get());

                        DeviceType.isNoxSA(DeviceType.getDeviceType(deviceType));

                        // The vendor byte and the music source byte are both skipped. The id is
                        // then read as a 2-byte short whatever the source.
                        buffer.get(); // extern use
                        buffer.get(); // 音乐来源

                        alarm.setMusicId(buffer.getShort());
                        buffer.get(); // extern use

                        alarm.setTimestamp(buffer.getInt());

                        list.add(alarm);
                    }
                }

            }
            return buffer;
        }
    }

    /**
     * Device information reply. xDeviceInfo stays null unless rspCode is 0.
     */
    public static class DeviceInfoRsp extends BaseRspPack {

        public DeviceInfo xDeviceInfo;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0) {
                xDeviceInfo = new DeviceInfo();
                xDeviceInfo.parseBuffer(buffer);
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "DeviceInfoRsp{" +
                    "xDeviceInfo=" + xDeviceInfo +
                    '}';
        }
    }

    /**
     * Reads one status byte after a zero response code.
     */
    public static class WifiStatusGetRsp extends BaseRspPack {

        public byte status;

        @Override
        public String toString() {
            return "WifiStatusGetRsp{" +
                    "status=" + status +
                    '}';
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            if (rspCode == 0) {
                //0x00(ap 模式) 0x01-0x05(连接WIFI 过程) 0x06(老化)
                status = buffer.get();
            }
            return buffer;
        }
    }

    /**
     * Reads 32 bytes into ipPort whether or not rspCode is 0. The bytes are decoded with the
     * platform default charset and are not trimmed, so any NUL padding remains in the string.
     */
    public static class WifiIpGetRsp extends BaseRspPack {
        public String ipPort;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            rspCode = buffer.get();
            byte[] content = new byte[32];
            buffer.get(content);
            ipPort = new String(content);
            return buffer;
        }
    }

    /**
     * Version reply. It formats the code as in DeviceInfo, for example 310 as "3.10".
     */
    public static class DeviceVerRsp extends BaseRspPack {

        public short usVerCode;
        public String deviceVersion;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            this.rspCode = buffer.get();
            if (this.rspCode == 0) {
                this.usVerCode = buffer.getShort();
                this.deviceVersion = String.format("%d.%02d", usVerCode / 100, usVerCode % 100);
            }
            return buffer;
        }
    }

    /**
     * Playlist body: a SET flag, source, a 4-byte album id, a 2-byte track count and a 4-byte id
     * per track. Example: 3 tracks give 1+1+4+2+12 = 20 bytes.
     */
    public static class MusicListReq extends BasePacket {

        private SPAlbum album;

        public MusicListReq(SPAlbum album) {
            this.album = album;
        }


        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) 1);
            buffer.put(album.getMusicFrom().getValue());//from side:1-pelrerex 2-self import 3-network
            buffer.putInt(album.getAlbumId());
            // A null list sends count 0 and no ids. The count is cast to short, so it must stay
            // within 32767.
            short size = (short) (album.getMusicList() == null ? 0 : album.getMusicList().size());
            buffer.putShort(size);
            for (int i = 0; i < size; i++) {
                buffer.putInt(album.getMusicList().get(i).getMusicId());
            }
            return buffer;
        }

    }

    /**
     * Used as the reply for SET_MUSIC_OUTPUT_TYPE and decoded entirely by BaseRspPack.
     */
    public static class MusicOutputTypeReq extends BaseRspPack {
    }

    public static class GestureColorListReq extends BasePacket {
    }

    /**
     * Used as the reply for SET_GESTURE_ALBUM_LIST and decoded entirely by BaseRspPack.
     */
    public static class GestureAlbumListReq extends BaseRspPack {
    }

    /**
     * Music play state reply. It reads the fields only to advance the buffer and stores none of
     * them.
     */
    public static class MusicPlayStateRsp extends BaseRspPack {
        public MusicPlayStateRsp(BasePacketHead head) {
            super(head.type);
        }

        @Override
        public String toString() {
            return "MusicPlayStateRsp{" +
                    '}';
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // For head type 1 the response code is skipped, as in WorkModeRsp.
            if (this.type != 1) {
                buffer = super.parseBuffer(buffer);
            }
            // Consumes 5 bytes: volume (1), music type (2), play status (1), play mode (1).
            byte volume = buffer.get();
            short musicType = buffer.getShort();
            byte playStatus = buffer.get();
            byte readerPlayMode = buffer.get();

            return buffer;
        }
    }

    /**
     * Night light reply. It fills the shared light and colour objects, which are created once per
     * instance.
     */
    public static class NightLightRsp extends BaseRspPack {

        NightLightConfig light = new NightLightConfig();
        SPLight spLight = new SPLight();

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                byte opt = buffer.get();
                // Fields follow only for a GET reply, in the same order NightLightSetReq writes
                // them after its flag.
                if (opt == OperateType.GET) {
                    light.setEnable(buffer.get() == 1);
                    light.setBrightness(buffer.get());
                    spLight.setR(buffer.get());
                    spLight.setG(buffer.get());
                    spLight.setB(buffer.get());
                    spLight.setW(buffer.get());
                    light.setLight(spLight);
                    light.setStartHour(buffer.get());
                    light.setStartMinute(buffer.get());
                    light.setDuration(buffer.getShort());
                }
            }
            return buffer;
        }

    }

    /**
     * Log request body: the 2-byte index of the log chunk to fetch.
     */
    public static class LogGetReq extends BasePacket {
        short index;

        public LogGetReq(short index) {
            this.index = index;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putShort(index);
            return buffer;
        }
    }

    /**
     * One byte: 1 opens and 0 closes the Bluetooth play mode.
     */
    public static class BluetoothPlayModeCtlReq extends BasePacket {
        public byte cmd;

        public BluetoothPlayModeCtlReq(boolean open) {
            this.cmd = (byte) (open ? 1 : 0);
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(cmd);
            return buffer;
        }
    }

    /**
     * Log reply: a 2-byte length followed by that many bytes of GBK text.
     */
    public static class LogGetRsp extends BaseRspPack {
        public short len;
        public String msg;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                // len is signed, so it must stay within 0..32767 for the array below to be
                // allocated.
                len = buffer.getShort();
                byte[] bytes = new byte[len];
                buffer.get(bytes);
                try {
                    // If decoding throws, the exception is only printed and msg keeps its previous
                    // value. The buffer has already moved past the text.
                    msg = new String(bytes, 0, len, "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return buffer;
        }
    }

    /**
     * Factory reset body: the mode byte, followed by whatever the base class fillBuffer appends.
     */
    public static class RecoveryModeReq extends BasePacket {

        ILightManager.RecoveryMode mode;

        public RecoveryModeReq(ILightManager.RecoveryMode mode) {
            this.mode = mode;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(mode.getValue());
            return super.fillBuffer(buffer);
        }

    }

    /**
     * Multi-function key mapping: which of light, music and aroma the centre key toggles.
     */
    public static class CenterKeySetReq extends BasePacket {
        public boolean light, music, aromatherapy;

        public CenterKeySetReq() {

        }

        public CenterKeySetReq(boolean light, boolean music, boolean aromatherapy) {
            this.light = light;
            this.music = music;
            this.aromatherapy = aromatherapy;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        /*
         * 设置标志后依次为：灯光开关、音乐开关、香氛开关
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Literal 1 matches OperateType.SET. Each flag is sent as 0 or 1.
            buffer.put((byte) 1);
            buffer.put((byte) ((light ? 1 : 0)));
            buffer.put((byte) ((music ? 1 : 0)));
            buffer.put((byte) ((aromatherapy ? 1 : 0)));
            return buffer;
        }

    }

    /**
     * Three bytes sent in field order: operation, light control, music control.
     */
    public static class SleepAidOperationReq extends BasePacket {
        public byte operation, lightControl, musicControl;

        public SleepAidOperationReq() {

        }

        public SleepAidOperationReq(byte operation, byte lightControl, byte musicControl) {
            this.operation = operation;
            this.lightControl = lightControl;
            this.musicControl = musicControl;

        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(operation);
            buffer.put(lightControl);
            buffer.put(musicControl);
            return buffer;
        }

    }

    /**
     * Upgrade status reply, 7 bytes after a zero rspCode: status (1), version (2) and progress
     * (4). Otherwise the fields keep their previous values.
     */
    public static class UpdateStatusRsp extends BaseRspPack {
        public byte status; //0:未开始  1：等待中 2：升级中 3：错误  5：开机commit完成
        public short ver;
        public int progress;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {

            rspCode = buffer.get();
            if (rspCode == 0) {
                this.status = buffer.get();
                this.ver = buffer.getShort();
                this.progress = buffer.getInt();
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "UpdateStatusRsp{" +
                    "status=" + status +
                    ", ver=" + ver +
                    ", progress=" + progress +
                    '}';
        }
    }

}
