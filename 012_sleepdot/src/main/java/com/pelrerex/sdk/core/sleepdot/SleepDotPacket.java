/*
 * Frames and decodes the binary messages exchanged with a sleep-monitoring device over BLE, all in
 * big-endian order. An outgoing packet is built by setting the body and calling fill, which writes
 * a 7-byte header, a message-type byte and its content, then a CRC32 of everything written so far
 * and a 4-byte tail, and trims the limit to the packet length. An incoming buffer goes through
 * check to verify that CRC and parse to decode it: the header is read from offset 0, then
 * PacketBody picks a response class from the header type and the message-type byte and lets it
 * read the rest. The payload classes each read or write one layout at the buffer's current
 * position, so field order in their methods is the wire order.
 */
package com.pelrerex.sdk.core.sleepdot;

import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Holds one packet in the inherited buffer, head and msg fields; the same instance serves for
 * building through fill, which rebuilds head, or for decoding through parse, which rebuilds head
 * and msg.
 */
public class SleepDotPacket extends DataPacket {

	/**
	 * The 1024-byte default caps what fill can write; a larger packet throws
	 * BufferOverflowException from the ByteBuffer puts.
	 */
	public SleepDotPacket() {
		buffer = ByteBuffer.allocate(1024);
		buffer.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * nSize must cover header, body, CRC and tail, since fill writes them all into this single
	 * buffer.
	 */
	public SleepDotPacket(int nSize) {
		buffer = ByteBuffer.allocate(nSize);
		buffer.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * Meant for a buffer whose limit ends at the tail, as fill leaves it.
	 */
	public boolean check() {
		return check(buffer);
	}

	/**
	 * Recomputes CRC32 over bytes 0 to limit−8 and compares it with the int stored at limit−8;
	 * e.g. a packet with limit 16 hashes bytes 0..7 and reads the CRC from bytes 8..11. The buffer
	 * needs an accessible backing array and a limit of at least 8, otherwise array() or update
	 * throws; the position is not moved because only absolute reads are used.
	 */
	public boolean check(ByteBuffer buf) {
		if (buf == null) {
			return false;
		}

		// the CRC32 sits right before the 4-byte packet tail
		CRC32 crc32 = new CRC32();
		crc32.update(buf.array(), 0, buf.limit() - 8);
		// Masking then casting keeps the low 32 bits as a signed int, so it compares equal to the
		// signed value returned by getInt.
		int crc = (int) (crc32.getValue() & 0xffffffffL);

		if (crc == buf.getInt(buf.limit() - 8)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns false for a null buffer or when the header type or the content parse is rejected; on
	 * success head and msg hold the decoded packet.
	 */
	public boolean parse(ByteBuffer buffer) {
		if (buffer != null) {
			return parseBuffer(buffer) != null;
		}
		return false;
	}

	/**
	 * Reads absolutely from offset 0 regardless of the incoming position, and leaves the position
	 * wherever the content parser stopped. Fresh head and msg objects are created on each call so
	 * no values from an earlier packet survive.
	 */
	public ByteBuffer parseBuffer(ByteBuffer buffer) {
		head = new PacketHead();
		msg = new PacketBody();
		head.parseBuffer(buffer);
		// A null body result means an unsupported header type or a content parse that threw.
		if(msg.parseBuffer(head, buffer) == null){
			return null;
		}

		crc32 = buffer.getInt(buffer.limit() - 4);
		return buffer;
	}

	/**
	 * The caller must have set msg before this, since only the head is rebuilt here; the packet is
	 * written from offset 0, overwriting earlier buffer contents. It returns true whenever it does
	 * not throw.
	 */
	public boolean fill(byte type, byte nSeq) {
		head = new PacketHead(type, nSeq);

		buffer.position(0);
		fillBuffer(buffer);
		CRC32 crc32 = new CRC32();
		// The CRC covers exactly the header and body bytes just written, the same range check
		// later hashes once CRC and tail are appended (limit minus 8).
		crc32.update(buffer.array(), 0, buffer.position());
		this.crc32 = (int) (crc32.getValue() & 0xffffffffL);

		buffer.putInt(this.crc32);
		// packet tail
		buffer.put(new byte[] { (byte) '$', (byte) '_', (byte) '@', (byte) '-' });

		// Setting the limit to the end of the tail is what lets check find the CRC at limit−8 and
		// lets the sender take only the packet bytes.
		buffer.limit(buffer.position());
		return true;
	}

	/**
	 * Writes the header then the body; fill relies on the position this leaves to know where the
	 * CRC goes.
	 */
	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		buffer.position(0);
		head.fillBuffer(buffer);
		msg.fillBuffer(head, buffer);
		return buffer;
	}
	
	//////////////// packet define //////////////// 	
	public static class PacketHead extends BasePacketHead {		
		
		/**
		 * Sets defaults for an outgoing header: version 0, a single packet (count 1, index 0), the
		 * caller's type and sequence, and device type 10.
		 */
		public void init(byte btType, byte nSeq) {
			this.version = 0x00;
			
			this.type = btType;
			
			this.btCount = (byte) 1;
			this.btIndex = (byte) 0;
			
			this.senquence = nSeq;
			
			this.deviceType = (short) 10;
		}
		
		public PacketHead() {
			
		}
		
		public PacketHead(byte btType, byte nSeq) {
			init(btType, nSeq);
		}

		/**
		 * Header layout is 7 bytes: version, type, count, index and sequence as single bytes, then
		 * a 16-bit device type; reading starts at offset 0 so the body always begins at offset 7.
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
			// The version byte is always written as 0 here, whatever the version field holds.
			buffer.put((byte) 0x00);
			buffer.put(type);
			buffer.put(btCount);
			buffer.put(btIndex);
			buffer.put(senquence);
			buffer.putShort(deviceType);
			return buffer;
		}
	}

	// body
	public static class PacketBody extends BasePacketBody {		

		public PacketBody() {

		}

		public PacketBody(byte type, BasePacket content) {
			super(type, content);
		}

		/**
		 * Header type 0 yields a plain BaseRspPack and reads no message-type byte; types 1 and 3
		 * read one message-type byte and map it to a response class, unknown codes falling back to
		 * BaseRspPack; any other header type returns null. For example header type 3 followed by
		 * byte 0x40 builds a DevicePowerRsp.
		 */
		@Override
		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			if (head.type == 0) {
				content = new BaseRspPack();
			} else if (head.type == 3 || head.type == 1) {
				this.type = buffer.get();
				switch (this.type) {
				case PacketMsgType.MSG_TYPE_DEVICE_INFO:
					content = new DeviceInfoRsp();
					break;
				case PacketMsgType.MSG_TYPE_DEVICE_VER:
					content = new DevVerInfoRsp();
					break;
				case PacketMsgType.MSG_TYPE_LOGIN:
					content = new UserCfgRsp();
					break;

				case PacketMsgType.MSG_TYPE_SLEEP_CFG:
					content = new SleepCfgRsp();
					break;				

				case PacketMsgType.MSG_TYPE_BATTARY_QUERY:
					content = new DevicePowerRsp();
					break;

				case PacketMsgType.MSG_TYPE_COLLECTSTATE_QUERY:
					content = new CollectStatusRsp();
					break;
				case PacketMsgType.MSG_TYPE_SLEEPSTATE_QUERY:
					// The header type is passed in because SleepStatusRsp reads no response code
					// for type 1.
					content = new SleepStatusRsp(head.type);
					break;
				case PacketMsgType.MSG_TYPE_ENVIRONMENT_QUERY:
					content = new EnvironmentDataRsp();
					break;
				case PacketMsgType.MSG_TYPE_HISTORY_SUMM_DATA:
					content = new HistoryQueryRsp();
					break;
				case PacketMsgType.MSG_TYPE_HISTORY_DETAIL_DATA:
					// The device type from the header decides which detail record layout
					// HistoryDetailQueryRsp reads.
					content = new HistoryDetailQueryRsp(head.deviceType);
					break;
				default:
					content = new BaseRspPack();
					break;
				}
			}else{
				return null;
			}
			
			int startPos = buffer.position();
			// The copied range runs from the current position up to 4 bytes before the limit; e.g.
			// limit 20 with position 8 copies 8 bytes.
			int nLen = buffer.limit() -4 - startPos;
			SdkLog.log("PacketBody parseBuffer pos:" + startPos + ",limit:" + buffer.limit() + ",len:" + nLen + ",headType:" + head.type + ",type:" + this.type);
			if (nLen > 0) {
				short[] xData = new short[nLen];
				for (int j = 0; j < xData.length; j++) {
					// Each byte is stored as its unsigned value 0..255 in a short.
					xData[j] = (short) (buffer.get() & 0xff);
				}
				setPacketBody(xData);

				// Rewinding is required because the copy loop consumed the bytes the content
				// parser is about to read.
				buffer.position(startPos);
			}
			// Runtime failures such as BufferUnderflowException on a truncated payload become a
			// null return, so parse reports false instead of throwing.
			try {
				content.parseBuffer(buffer);
			} catch (Exception e) {
				return null;
			}
			return buffer;
		}

		/**
		 * Writes the message-type byte first, then the content; both type and content must be set,
		 * e.g. through the two-argument constructor.
		 */
		@Override
		public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
			buffer.put(type);
			content.fillBuffer(buffer);
			return buffer;
		}
	}

	//// msg define ////

	public static class PacketMsgType {
		public final static byte MSG_TYPE_HEARTBEAT = 0x00; // 心跳消息

		public final static byte MSG_TYPE_TIME_SYNC = 0x10; /// 系统时间同步
		public final static byte MSG_TYPE_DEVICE_INFO = 0x11; // 获取设备信息
		public final static byte MSG_TYPE_DEVICE_VER = 0x12; /// 获取设备版本信息

		public final static byte MSG_TYPE_LOGIN = 0x20;  /// 获取用户信息
		public final static byte MSG_TYPE_SLEEP_CFG = 0x21;  /// 获取休眠配置
		public final static byte MSG_TYPE_SET_ALARM_CFG = 0x23;
		
		public final static byte MSG_TYPE_COLLECT_STATUS_CHANGE = 0x30; /// 设置采集状态
		public final static byte MSG_TYPE_BATTARY_QUERY = 0x40; // 查询电池
		public final static byte MSG_TYPE_SLEEPSTATE_QUERY = (byte) 0x41; // 查询睡眠状态
		public final static byte MSG_TYPE_COLLECTSTATE_QUERY = (byte) 0x42; // 查询是否采集中
		public final static byte MSG_TYPE_ENVIRONMENT_QUERY = (byte) 0x43; // 查询环境数据

		public final static byte MSG_TYPE_HISTORY_SUMM_DATA = (byte) 0x50; // 查询历史记录列表
		public final static byte MSG_TYPE_HISTORY_DETAIL_DATA = (byte) 0x51; // 查询某一条历史记录

		public final static byte MSG_TYPE_UPDATE_SUMM_DATA = (byte) 0x52; //查询远程升级信息
		public final static byte MSG_TYPE_UPDATE_DETAIL_DATA = (byte) 0x53; // 远程升级下载
	} 
	
	/**
	 * Response codes compared against rspCode by the parsers; each parser that checks the code
	 * reads its payload only when it equals ERR_CODE_OK.
	 */
	public static class ErrType {
		public final static byte ERR_CODE_OK = 0;
		public final static byte ERR_TYPE = 1;
		public final static byte ERR_PARAM = 2;
		public final static byte ERR_NOTLOGIN = 3;
		public final static byte ERR_NODATA = 4;
		public final static byte ERR_MODEL = 5;
		public final static byte ERR_UPDATE_CHECK = 6; // 包完整性验证不通过
		public final static byte ERR_DEV_INFO = 7; // 设备信息不匹配

		/**
		 * As a signed byte, -1 matches a 0xFF code on the wire.
		 */
		public final static byte ERR_UNKNOWN = -1;
	}

	public static class ParamType{
		public final static byte PARAM_COLLECT_STOP		= 0x00;
		public final static byte PARAM_COLLECT_START	= 0x01;
	}
	
	//// 设备型号 ////
	public static class ModelType {
		public final static short MODEL_BLE_RESTON = 0x01;
		public final static short MODEL_NOX = 0x02;				// Nox型号
		public final static short MODEL_BLE_SP = 0x03;
		public final static short MODEL_BLE_MAT_ONE = 0x05;
		public final static short MODEL_WIFI_MAT_ONE = 0x06;
		public final static short MODEL_BLE_MAT_TWO = 0x07;
		public final static short MODEL_WIFI_MAT_TWO = 0x08;
		public final static short MODEL_BLE_RESTON2 = 0x09;
		public final static short MODEL_BLE_B100 = 0x0A;		// B100
	}

	// 设备信息
	public static class DeviceInfo extends BasePacket {

		private byte[] xDeviceName;
		private byte[] xDeviceId;
		public short usModel;
		public short usVerCode;
		public short usFactoryVerCode;
		public int ulFactoryTime;
		public short usFactoryID;	//厂商ID
		public short usCoopId;	//合作商

		public String deviceName;
		public String deviceId;

		{
			// Name and ID are fixed 14-byte fields, making the whole record 42 bytes; the default
			// arrays are zero-filled, so an unfilled instance writes zero padding.
			xDeviceName = new byte[14];
			xDeviceId = new byte[14];
		}

		public DeviceInfo() {
		}

		/**
		 * The arrays are stored as given and fillBuffer writes their full length, so they must be
		 * exactly 14 bytes each to keep the layout parseBuffer expects.
		 */
		public DeviceInfo(byte[] xDeviceName, byte[] xDeviceId, short usModel, short usVerCode,
				short usFactoryVerCode, int ulFactoryTime, short usFactoryID, short usCoopId) {
			this.xDeviceName = xDeviceName;
			this.xDeviceId = xDeviceId;
			this.usModel = usModel;
			this.usVerCode = usVerCode;
			this.usFactoryVerCode = usFactoryVerCode;
			this.ulFactoryTime = ulFactoryTime;
			this.usFactoryID = usFactoryID;
			this.usCoopId = usCoopId;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			buffer.get(xDeviceName);
			buffer.get(xDeviceId);
			// Decoding uses the platform default charset, and trim strips zero padding at both
			// ends because NUL counts as whitespace for trim.
			deviceName = new String(xDeviceName).trim();
			deviceId = new String(xDeviceId).trim();
			usModel = buffer.getShort();
			usVerCode = buffer.getShort();
			usFactoryVerCode = buffer.getShort();
			ulFactoryTime = buffer.getInt();
			usFactoryID = buffer.getShort();
			usCoopId = buffer.getShort();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(xDeviceName);
			buffer.put(xDeviceId);
			buffer.putShort(usModel);
			buffer.putShort(usVerCode);
			buffer.putShort(usFactoryVerCode);
			buffer.putInt(ulFactoryTime);
			buffer.putShort(usFactoryID);
			buffer.putShort(usCoopId);
			return buffer;
		}
	}

	public static class DeviceInfoRsp extends BaseRspPack {

		public DeviceInfo xDeviceInfo;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// The device info record is read only on ERR_CODE_OK; otherwise xDeviceInfo stays
			// null.
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				xDeviceInfo = new DeviceInfo();
				xDeviceInfo.parseBuffer(buffer);
			}
			return buffer;
		}
	}

	public static class DevVerInfoRsp extends BaseRspPack {

		public short usVerCode;
		public String version;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				usVerCode = buffer.getShort();
				// The code holds the version times 100: 123 gives "1.23" and 105 gives "1.05"
				// through the zero-padded two-digit remainder.
				version = String.format("%d.%02d", usVerCode / 100, usVerCode % 100);
			}
			return buffer;
		}

		@Override
		public String toString() {
			return super.toString() + ",ver:" + version;
		}
	}

	/**
	 * Seven day flags packed into one byte, bit 0 for Monday up to bit 6 for Sunday; bit 7 is
	 * ignored on parse and never set.
	 */
	public static class WeekBase {

		public boolean bMON;
		public boolean bTUE;
		public boolean bWED;
		public boolean bTHU;
		public boolean bFRI;
		public boolean bSTA;
		public boolean bSUN;

		public WeekBase parse(byte btWeek) {
			// For example 0x41 sets only bMON and bSUN, and getByte turns those two flags back
			// into 0x41.
			bMON = (btWeek & 0x01) != 0;
			bTUE = (btWeek & 0x02) != 0;
			bWED = (btWeek & 0x04) != 0;
			bTHU = (btWeek & 0x08) != 0;
			bFRI = (btWeek & 0x10) != 0;
			bSTA = (btWeek & 0x20) != 0;
			bSUN = (btWeek & 0x40) != 0;
			return this;
		}

		public byte getByte() {
			byte btVal = 0;
			btVal |= (byte) (bMON ? 0x01 : 0x00);
			btVal |= (byte) (bTUE ? 0x02 : 0x00);
			btVal |= (byte) (bWED ? 0x04 : 0x00);
			btVal |= (byte) (bTHU ? 0x08 : 0x00);
			btVal |= (byte) (bFRI ? 0x10 : 0x00);
			btVal |= (byte) (bSTA ? 0x20 : 0x00);
			btVal |= (byte) (bSUN ? 0x40 : 0x00);
			return btVal;
		}

		@Override
		public String toString() {
			// Flags are printed in the same Monday-to-Sunday order as the bits.
			return (bMON ? "1" : "0") + "," + (bTUE ? "1" : "0") + "," + (bWED ? "1" : "0") + ","
					+ (bTHU ? "1" : "0") + "," + (bFRI ? "1" : "0") + "," + (bSTA ? "1" : "0") + ","
					+ (bSUN ? "1" : "0");
		}
	}

	/**
	 * Five-byte layout: hour, minute, a 16-bit count and the week mask.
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

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			btHour = buffer.get();
			btMin = buffer.get();
			usCount = buffer.getShort();
			xWeek = new WeekBase();
			xWeek.parse(buffer.get());
			return buffer;
		}

		/**
		 * xWeek must be non-null; the no-argument constructor leaves it null until parseBuffer
		 * runs.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(btHour);
			buffer.put(btMin);
			buffer.putShort(usCount);
			buffer.put(xWeek.getByte());
			return buffer;
		}
	}
	
	//////////////// receive packet ////////////////	
	public static class EnvironmentDataRsp extends BaseEnvironmentPacket {
		// this device sends both as 16-bit values; humidity is kept in whole percent
		public short eTemperature;
		public int eHumidity;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// The response code is read but not checked, so temperature and humidity are read
			// whatever the code.
			rspCode = buffer.get();
			eTemperature = buffer.getShort();
			// Integer division truncates, so a raw value of 4567 becomes 45.
			eHumidity = buffer.getShort() / 100;
			return buffer;
		}

	}
	
	public static class DevicePowerRsp extends BaseRspPack {

		public byte batteryPer;		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// On a non-OK code batteryPer keeps its earlier value, which the log line still
			// prints.
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				batteryPer = buffer.get();
			}	
			
			SdkLog.log("DevicePowerRsp rspCode:" + rspCode + ",batteryPer:" + batteryPer);

			return buffer;
		}
	}
	
	public static class CollectStatusRsp extends BaseRspPack {

		public byte status;
		public int startTime;
		public int countTime;
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				status = buffer.get();
				startTime = buffer.getInt();
				// Masking reads the 16-bit count as unsigned, so 0xFFFF becomes 65535 rather than
				// -1.
				countTime = buffer.getShort() & 0xFFFF;
			}

			return buffer;
		}
	}
	
	public static class SleepCfgRsp extends BaseRspPack {

		public byte btCfgMode;
		public SleepCfg xCfg;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				btCfgMode = buffer.get();
				// Only mode 0 carries a configuration; any other mode leaves xCfg null.
				if (btCfgMode == 0) {
					xCfg = new SleepCfg();
					xCfg.parseBuffer(buffer);
				}
			}
			return buffer;
		}
	}
	
	public static class UserCfgRsp extends BaseRspPack {

		public byte btCfgMode;
		public int ulUserId;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				btCfgMode = buffer.get();
				// The user ID follows only for mode 0; other modes leave ulUserId unchanged.
				if (btCfgMode == 0) {
					ulUserId = buffer.getInt();
				}
			}

			return buffer;
		}
	}
	
	//////////////// send packet ////////////////
	public static class SetSleepCfgReq extends BasePacket {

		/**
		 * Defaults to mode 1 through the initializer block, while the response parsers only read a
		 * payload after mode 0.
		 */
		public byte btCfgMode;
		public SleepCfg xCfg;

		{
			btCfgMode = (byte) 1;
		}

		public SetSleepCfgReq() {

		}

		public SetSleepCfgReq(SleepCfg xCfg) {
			this.xCfg = xCfg;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(btCfgMode);
			// xCfg must be set, e.g. via the one-argument constructor, or this throws.
			xCfg.fillBuffer(buffer);
			return buffer;
		}
	}
	
	/**
	 * Writes a 13-byte payload: timestamp, timezone, one special byte and a special offset, in
	 * that order.
	 */
	public static class SetTimeSyncReq extends BasePacket {
		public int ulTimestamp;
		public int nTimezone;
		public byte btSpecial;
		public int nSpecialOfs;
		
		public SetTimeSyncReq() {
			
		}
		
		public SetTimeSyncReq(int ulTimestamp, int nTimezone, byte btSpecial, int nSpecialOfs) {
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
	
	public static class SleepStatusRsp extends BaseRspPack {
		private byte packType;
		public byte sleepStatus;
		public byte wakeupStatus;

		public SleepStatusRsp(byte packType) {
			this.packType = packType;
		}

		@Override
		public String toString() {
			return "SleepStatusRsp{" + "sleepStatus=" + sleepStatus + ", wakeupStatus=" + wakeupStatus + '}';
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// packets of head type 1 carry no response code
			if (this.packType != 1) {
				rspCode = buffer.get();
			}
			// When packType is 1 this check sees rspCode as BaseRspPack initialised it, since
			// nothing was read into it.
			if (rspCode == ErrType.ERR_CODE_OK) {
				sleepStatus = buffer.get();
				wakeupStatus = buffer.get();
			}
			return buffer;
		}
	}
	
	/**
	 * Five-byte request: mode byte, 1 by default, then the 32-bit user ID.
	 */
	public static class SetUserCfgReq extends BasePacket {

		public byte btCfgMode;
		public int ulUserId;

		{
			btCfgMode = (byte) 1;
		}

		public SetUserCfgReq() {

		}

		public SetUserCfgReq(int ulUserId) {
			this.ulUserId = ulUserId;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(btCfgMode);
			buffer.putInt(ulUserId);
			return buffer;
		}

	}
	
	public static class HistoryQueryReq extends BasePacket {
		public int startTime;
		public int endTime;

		public HistoryQueryReq() {
			
		}

		public HistoryQueryReq(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}
		/**
		 * Matches the two 4-byte times written by fillBuffer.
		 */
		public static final int SIZE = 8;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			this.startTime = buffer.getInt();
			this.endTime = buffer.getInt();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(endTime);
			return buffer;
		}
	}
	
	public static class HistoryQueryRsp extends BaseRspPack {
		public short count;
		public BasePacket[] responseMsg;

		@Override
		public String toString() {
			return "SleepDotHistoryQueryRsp [rspCode=" + rspCode + ", count=" + count + ", responseMsg="
					+ Arrays.toString(responseMsg) + "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				// The count is one unsigned byte, so up to 255 summaries follow, each 8 bytes;
				// e.g. 0xC8 reads 200 records, consuming 1600 bytes.
				count = (short) (buffer.get() & 0xFF);
				if (count > 0) {
					responseMsg = new HistorySummary[count & 0xFFFF];
					for (int i = 0; i < responseMsg.length; i++) {
						responseMsg[i] = new HistorySummary();
						responseMsg[i].parseBuffer(buffer);
					}
				} else {
					// A count of 0 clears responseMsg, while a non-OK code leaves it untouched.
					responseMsg = null;
				}
			}
			return buffer;
		}
	}
	
	/**
	 * Eight-byte record: 32-bit start time, step byte, 16-bit record count and stop-mode byte.
	 */
	public static class HistorySummary extends BasePacket {

		public int startTime;
		public byte timeStep;
		public short recordCount; // 以TimeStep为步长推送的点数
		public byte stopMode;

		@Override
		public String toString() {
			return "SleepDotHistorySummary [startTime=" + startTime + ", timeStep=" + timeStep + ", recordCount="
					+ recordCount + ", stopMode=" + stopMode + "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			timeStep = buffer.get();
			recordCount = buffer.getShort();
			stopMode = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.put(timeStep);
			buffer.putShort(recordCount);
			buffer.put(stopMode);
			return buffer;
		}
	}
	
	public static class HistoryDetailQueryReq extends BasePacket {
		public int startTime;
		public short offset;
		public byte count;

		public HistoryDetailQueryReq() {

		}

		public HistoryDetailQueryReq(int startTime, short offset, byte count) {
			this.startTime = startTime;
			this.offset = offset;
			this.count = count;
		}
		/**
		 * Seven bytes: 4 for the start time, 2 for the offset, 1 for the count.
		 */
		public static final int SIZE = 7;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			offset = buffer.getShort();
			count = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putShort(offset);
			buffer.put(count);
			return buffer;
		}
	}
	
	/**
	 * Detail records come in two layouts chosen by the device type given at construction.
	 */
	public static class HistoryDetailQueryRsp extends BaseRspPack {
		public int count;
		public BasePacket[] responseMsg;
		public ByteBuffer buffer;
		private DeviceType deviceType;
		public HistoryDetailQueryRsp(short deviceType) {
			this.deviceType = DeviceType.getDeviceType(deviceType);
		}

		@Override
		public String toString() {
			return "SleepDotHistoryDetailQueryRsp{" + "count=" + count + ", deviceType=" + deviceType + '}';
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// The buffer reference itself is kept, so later position changes are visible through
			// this field.
			this.buffer = buffer;
			rspCode = buffer.get();
			if (rspCode == ErrType.ERR_CODE_OK) {
				// Unsigned count byte, 0 to 255 records.
				count = buffer.get() & 0xFF;
				if (count > 0) {
					if (responseMsg == null) {
						// 502T devices send 7-byte records with two extra bytes; other device
						// types send 5-byte HistoryDetail records.
						if( this.deviceType == DeviceType.DEVICE_TYPE_SLEEPDOT_502T) {
							responseMsg = new Dot502THistoryDetail[count & 0xFFFF];
						} else {
							responseMsg = new HistoryDetail[count & 0xFFFF];
						}
						for (int i = 0; i < responseMsg.length; i++) {
							if( this.deviceType == DeviceType.DEVICE_TYPE_SLEEPDOT_502T) {
								responseMsg[i] = new Dot502THistoryDetail();
							} else {
								responseMsg[i] = new HistoryDetail();
							}
							
							responseMsg[i].parseBuffer(buffer);
						}
					} else {
						// A reused instance parses into its existing array, reading one record per
						// non-null slot and ignoring the count just read.
						for (int i = 0; i < responseMsg.length; i++) {
							if (responseMsg[i] != null) {
								responseMsg[i].parseBuffer(buffer);
							}
						}
					}
				} else {
					responseMsg = null;
				}

			}
			return buffer;
		}
	}
	
	/**
	 * Five-byte record; getChar reads each feature as an unsigned 16-bit value.
	 */
	public static class HistoryDetail extends BasePacket {
		public char feature1;
		public char feature2;
		public byte statusFlag;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			this.feature1 = buffer.getChar();
			this.feature2 = buffer.getChar();
			this.statusFlag = buffer.get();
			return buffer;
		}
	}

	/**
	 * Adds two signed bytes read after the base five, giving seven bytes per record.
	 */
	public static class Dot502THistoryDetail extends HistoryDetail {
		public byte eTem;
		public byte eHumidity;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			this.eTem = buffer.get();
			this.eHumidity = buffer.get();
			return buffer;
		}
	}
	
	/////// update ///////
	public static class UpdateSummary extends BaseUpdateSummary {

		public short usVerCode;

		public UpdateSummary() {

		}

		public UpdateSummary(short usVerCode, int length, int desCrc32, int binCrc32) {
			super(length, desCrc32, binCrc32);
			this.usVerCode = usVerCode;
		}

		/**
		 * Fourteen bytes: 16-bit version code, then three 32-bit values for length and the two
		 * CRCs.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			usVerCode = buffer.getShort();
			length = buffer.getInt();
			desCrc32 = buffer.getInt();
			binCrc32 = buffer.getInt();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putShort(usVerCode);
			buffer.putInt(length);
			buffer.putInt(desCrc32);
			buffer.putInt(binCrc32);
			return buffer;
		}
	}

	// 设置采集状态
	public static class CollectStatusReq extends BasePacket {
		/**
		 * SIZE matches the single status byte both methods read and write.
		 */
		public static final int SIZE = 1;
		byte status;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			status = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(status);
			return buffer;
		}
	}
}
