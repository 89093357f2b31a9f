package com.pelrerex.sdk.core.heartbreath;

import com.pelrerex.sdk.manager.CRC;
import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/**
 * One frame of the heart/breath monitor protocol: an 8-byte head (12 EF, length, version, frame
 * type, frame sequence, CRC8 of the first 7 bytes), the body (message type, message sequence,
 * content; an ack carries only content) and a CRC32 of all bytes before it. Big-endian.
 */
public class HeartBreathDevicePacket extends DataPacket {

	public HeartBreathDevicePacket() {
		buffer = ByteBuffer.allocate(2048);
		buffer.order(ByteOrder.BIG_ENDIAN);
		head = new PacketHead();
	}

	public boolean check(ByteBuffer buffer) {
		if (buffer != null) {
			CRC32 crc32 = new CRC32();
			crc32.update(buffer.array(), 0, buffer.limit() - 4);
			return (int) crc32.getValue() == buffer.getInt(buffer.limit() - 4);
		}
		return false;
	}

	/**
	 * False when the body does not parse as its message type.
	 */
	public boolean parse(ByteBuffer buffer) {
		return buffer != null && parseBuffer(buffer) != null;
	}

	public ByteBuffer parseBuffer(ByteBuffer buffer) {
		head = new PacketHead();
		msg = new PacketBody();
		head.parseBuffer(buffer);
		if (msg.parseBuffer(head, buffer) == null) {
			return null;
		}
		crc32 = buffer.getInt(buffer.limit() - 4);
		return buffer;
	}

	/**
	 * Writes head, body and CRC32 once to learn the length, then rewrites the head with it and
	 * puts the CRC32 of everything before the last four bytes there.
	 */
	public boolean fill(byte type, byte senquence) {
		PacketHead head = (PacketHead) this.head;
		head.set(0, type, senquence);
		head.set(fillBuffer(buffer).position(), type, senquence);
		buffer.limit(head.length);
		buffer.position(0);
		head.fillBuffer(buffer);
		CRC32 crc32 = new CRC32();
		crc32.update(buffer.array(), 0, head.length - 4);
		this.crc32 = (int) crc32.getValue();
		buffer.putInt(head.length - 4, this.crc32);
		buffer.position(0);
		return true;
	}

	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		buffer.limit(buffer.capacity());
		buffer.position(0);
		head.fillBuffer(buffer);
		msg.fillBuffer(head, buffer);
		buffer.putInt(crc32);
		return buffer;
	}

	public static class PacketHead extends BasePacketHead {
		public final static int SIZE = 8;

		public byte[] preCode = new byte[] { 0x12, (byte) 0xEF };
		public short length;
		public byte crc8;

		private ByteBuffer packetBuffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);

		public void set(int length, byte type, byte senquence) {
			this.length = (short) length;
			version = 0;
			this.type = type;
			this.senquence = senquence;
			fillBuffer(packetBuffer);
			crc8 = CRC.CRC8((byte) 0, packetBuffer.array(), SIZE - 1);
		}

		/**
		 * Reads exactly 8 bytes; true when their CRC8 matches.
		 */
		public boolean parse(byte[] buf) {
			if (buf != null && buf.length == SIZE) {
				parseBuffer(ByteBuffer.wrap(buf));
				return crc8 == CRC.CRC8((byte) 0, buf, SIZE - 1);
			}
			return false;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			preCode[0] = buffer.get();
			preCode[1] = buffer.get();
			length = buffer.getShort();
			version = buffer.get();
			type = buffer.get();
			senquence = buffer.get();
			crc8 = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.position(0);
			buffer.put(preCode);
			buffer.putShort(length);
			buffer.put(version);
			buffer.put(type);
			buffer.put(senquence);
			buffer.put(crc8);
			return buffer;
		}

		@Override
		public String toString() {
			return "len:" + length + ",ver:" + version + ",type:" + type + ",senquence:" + senquence;
		}
	}

	public static class PacketBody extends BasePacketBody {
		private static short msgSenquence = 0;

		public short senquence;

		/**
		 * Counts from 1 to 32767 and starts again at 1.
		 */
		public synchronized static short getPackSenquence() {
			msgSenquence++;
			if (msgSenquence <= 0) {
				msgSenquence = 1;
			}
			return msgSenquence;
		}

		public PacketBody() {
		}

		public PacketBody(byte type, short senquence, BasePacket content) {
			super(type, content);
			this.senquence = senquence;
		}

		/**
		 * The content class follows the message type; an ack (frame type 0) is a bare response
		 * code.
		 */
		@Override
		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			if (head.type == 0) {
				content = new BaseRspPack();
			} else {
				type = buffer.get();
				senquence = buffer.getShort();
				switch (type) {
				case 7:
					content = new RealtimeDataRsp();
					break;
				case 9:
					content = new HistoryQueryRsp();
					break;
				case 11:
					content = new HistoryDataRsp();
					break;
				case 20:
					content = new DeviceVersionRsp();
					break;
				case 21:
					content = new UpgradeRsp();
					break;
				case 26:
					content = new CollectStatusRsp();
					break;
				case 27:
					content = new ProductInfoRsp();
					break;
				case 28:
					content = new DevicePowerRsp();
					break;
				case 29:
					content = new RawDataRsp();
					break;
				case 34:
					content = new BaseEnvironmentPacket();
					break;
				default:
					content = head.type == 3 ? new BaseRspPack() : new BasePacket();
					break;
				}
			}
			return content.parseBuffer(buffer);
		}

		@Override
		public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
			if (head.type != 0) {
				buffer.put(type);
				buffer.putShort(senquence);
			}
			return content.fillBuffer(buffer);
		}

		@Override
		public String toString() {
			return "type:" + type + ",senquence:" + senquence;
		}
	}

	public static class StructureDesc extends BasePacket {
		public byte count;
		public FieldDesc descs[];

		public StructureDesc() {
		}

		public StructureDesc(FieldDesc[] descs) {
			this.count = (byte) descs.length;
			this.descs = descs;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			count = buffer.get();
			descs = new FieldDesc[count & 0xFF];
			for (int i = 0; i < descs.length; i++) {
				descs[i] = new FieldDesc(buffer.get(), buffer.get());
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(count);
			for (FieldDesc desc : descs) {
				buffer.put(desc.type);
				buffer.put(desc.len);
			}
			return buffer;
		}

		public static class FieldDesc {
			public byte type;
			public byte len;

			public FieldDesc(byte type, byte len) {
				this.type = type;
				this.len = len;
			}
		}

		/**
		 * count rows of one value per field, each field len bytes: 1 and 2 unsigned, 4 signed.
		 */
		int[][] parseValues(ByteBuffer buffer, int count) {
			int[][] values = new int[count][descs.length];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < descs.length; j++) {
					switch (descs[j].len) {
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
			return values;
		}
	}

	public static class LoginReq extends BasePacket {
		public byte[] deviceId;
		public int timestamp;
		public StructureDesc desc;
		public Object values[];

		/**
		 * values line up with desc: types 2 (user id) and 3 (time zone) are 4-byte ints.
		 */
		public LoginReq(byte[] deviceId, int timestamp, StructureDesc desc, Object values[]) {
			this.deviceId = deviceId;
			this.timestamp = timestamp;
			this.desc = desc;
			this.values = values;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(deviceId);
			buffer.putInt(timestamp);
			desc.fillBuffer(buffer);
			for (Object value : values) {
				buffer.putInt((Integer) value);
			}
			return buffer;
		}
	}

	public static class ProductInfoRsp extends BaseRspPack {
		public byte hardwareMainVer;
		public byte hardwareMinorVer;
		public String deviceId;

		/**
		 * Hardware version, software version, production time, then the 13-byte device id.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				hardwareMainVer = buffer.get();
				hardwareMinorVer = buffer.get();
				buffer.position(buffer.position() + 2 + 4);
				byte[] data = new byte[13];
				buffer.get(data);
				deviceId = new String(data);
			}
			return buffer;
		}

		/**
		 * A request for product information has no content.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			return buffer;
		}
	}

	public static class Version {
		public byte major;
		public byte minor;

		public Version(byte major, byte minor) {
			this.major = major;
			this.minor = minor;
		}
	}

	public static class DeviceVersionRsp extends BaseRspPack {
		public String version;

		/**
		 * Hardware then software version, each major and minor; the version text is the software
		 * one, minor in two digits, e.g. "1.05".
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				buffer.getShort();
				int major = buffer.get() & 0xFF;
				int minor = buffer.get() & 0xFF;
				version = major + "." + String.format("%02d", minor);
			}
			return buffer;
		}
	}

	public static class DevicePowerRsp extends BaseRspPack {
		public byte chargeStatus;
		public byte batteryPer;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				chargeStatus = buffer.get();
				batteryPer = buffer.get();
			}
			return buffer;
		}
	}

	public static class CollectStatusReq extends BasePacket {
		public int timestamp;
		public byte status;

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
	 * Collection status, then the time it was set.
	 */
	public static class CollectStatusRsp extends BaseRspPack {
		public byte status;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				status = buffer.get();
			}
			return buffer;
		}
	}

	/**
	 * Automatic collection: enable, hour, minute, repeat (week days).
	 */
	public static class SleepRemindPacket extends BasePacket {
		public byte enable;
		public byte hour;
		public byte minute;
		public byte repeat;

		public SleepRemindPacket(boolean enable, int hour, int minute, int repeat) {
			this.enable = (byte) (enable ? 1 : 0);
			this.hour = (byte) hour;
			this.minute = (byte) minute;
			this.repeat = (byte) repeat;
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
	 * Notices: a count, then type and value of each.
	 */
	public static class NoticeRsp extends BasePacket {
		public byte count;
		public NoticeItem[] items;

		public NoticeRsp(NoticeItem item) {
			count = 1;
			items = new NoticeItem[] { item };
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(count);
			for (NoticeItem item : items) {
				buffer.put(item.type);
				buffer.put(item.value);
			}
			return buffer;
		}

		public static class NoticeItem {
			public byte type;
			public byte value;

			public NoticeItem(byte type, byte value) {
				this.type = type;
				this.value = value;
			}
		}
	}

	/**
	 * Realtime values: time, offset, row count, field descriptions, then the rows.
	 */
	public static class RealtimeDataRsp extends BasePacket {
		public StructureDesc desc = new StructureDesc();
		public int values[][];

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			buffer.position(buffer.position() + 4 + 2);
			int count = buffer.getShort() & 0xFFFF;
			desc.parseBuffer(buffer);
			values = desc.parseValues(buffer, count);
			return buffer;
		}
	}

	/**
	 * Raw samples: index, offset, count, then count unsigned 16-bit values.
	 */
	public static class RawDataRsp extends BasePacket {
		public int values[];

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			buffer.position(buffer.position() + 4 + 2);
			values = new int[buffer.getShort() & 0xFFFF];
			for (int i = 0; i < values.length; i++) {
				values[i] = buffer.getShort() & 0xFFFF;
			}
			return buffer;
		}
	}

	public static class HistoryQuery extends BasePacket {
		public int startTime;
		public int endTime;

		public HistoryQuery(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(endTime);
			return buffer;
		}
	}

	/**
	 * Query type 0 asks for the summaries, 1 for the range.
	 */
	public static class HistoryQueryReq extends BasePacket {
		public byte type;
		public BasePacket queryMsg;

		public HistoryQueryReq(byte type, BasePacket queryMsg) {
			this.type = type;
			this.queryMsg = queryMsg;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(type);
			return queryMsg.fillBuffer(buffer);
		}
	}

	public static class HistoryQueryRsp extends BaseRspPack {
		public int count;
		public BasePacket responseMsg[];

		/**
		 * Summaries: a 2-byte count, then the summaries. Range: a 2-byte range count, the 4-byte
		 * record count, first and last time.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				byte type = buffer.get();
				if (type == 0) {
					count = buffer.getShort() & 0xFFFF;
					responseMsg = new HistorySummary[count];
					for (int i = 0; i < count; i++) {
						responseMsg[i] = new HistorySummary();
						responseMsg[i].parseBuffer(buffer);
					}
				} else if (type == 1) {
					buffer.getShort();
					count = buffer.getInt();
					buffer.getInt();
					buffer.getInt();
				} else {
					return null;
				}
			}
			return buffer;
		}
	}

	public static class HistorySummary extends BasePacket {
		public int startTime;
		public int recordCount;
		public byte stopMode;

		/**
		 * Start time, time step, record count, stop mode.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			buffer.getShort();
			recordCount = buffer.getInt();
			stopMode = buffer.get();
			return buffer;
		}
	}

	public static class HistoryDataReq extends BasePacket {
		public int startTime;
		public int startIndex;
		public short count;
		public StructureDesc desc;

		public HistoryDataReq(int startTime, int startIndex, short count, StructureDesc desc) {
			this.startTime = startTime;
			this.startIndex = startIndex;
			this.count = count;
			this.desc = desc;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(startIndex);
			buffer.putShort(count);
			return desc.fillBuffer(buffer);
		}
	}

	/**
	 * Records: start time, start index, row count, field descriptions, then the rows.
	 */
	public static class HistoryDataRsp extends BaseRspPack {
		public short count;
		public StructureDesc desc = new StructureDesc();
		public int values[][];

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				buffer.position(buffer.position() + 4 + 4);
				count = buffer.getShort();
				desc.parseBuffer(buffer);
				values = desc.parseValues(buffer, count & 0xFFFF);
			}
			return buffer;
		}
	}

	/**
	 * Upgrade message: type 0 summary, 1 one piece of the image.
	 */
	public static class UpgradeReq extends BasePacket {
		public byte type;
		public BasePacket content;

		public UpgradeReq(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(type);
			return content.fillBuffer(buffer);
		}
	}

	/**
	 * Hardware version, software version, image length, CRC32s of description and binary.
	 */
	public static class UpdateSummary extends BaseUpdateSummary {
		public Version HWVersion;
		public Version SWVersion;

		public UpdateSummary(Version HWVersion, Version SWVersion, int length, int desCrc32, int binCrc32) {
			super(length, desCrc32, binCrc32);
			this.HWVersion = HWVersion;
			this.SWVersion = SWVersion;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(HWVersion.major);
			buffer.put(HWVersion.minor);
			buffer.put(SWVersion.major);
			buffer.put(SWVersion.minor);
			buffer.putInt(length);
			buffer.putInt(desCrc32);
			buffer.putInt(binCrc32);
			return buffer;
		}
	}

	/**
	 * count: pieces the device accepted.
	 */
	public static class UpgradeRsp extends BaseRspPack {
		public short count;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				count = buffer.getShort();
			}
			return buffer;
		}
	}
}
