package com.pelrerex.sdk.core.heartbreath;

import com.pelrerex.sdk.z400t.Z400TDataPacket;

import java.nio.ByteBuffer;

/**
 * One frame of the heart/breath monitor protocol, the frame format of Z400TDataPacket: an 8-byte
 * head (12 EF, length, version, frame type, frame sequence, CRC8 of the first 7 bytes), the body
 * (message type, message sequence, content; an ack carries only content) and a CRC32 of all bytes
 * before it. Big-endian. Head, requests and the replies read the same way come from
 * Z400TDataPacket; below stands only what this monitor reads or writes otherwise.
 */
public class HeartBreathDevicePacket extends Z400TDataPacket {

	/**
	 * False when the body does not parse as its message type.
	 */
	public boolean parse(ByteBuffer buffer) {
		// A null buffer gives false before head or body are touched.
		return buffer != null && parseBuffer(buffer) != null;
	}

	public ByteBuffer parseBuffer(ByteBuffer buffer) {
		// A new head and body on every parse, so nothing from an earlier frame carries over.
		head = new PacketHead();
		msg = new PacketBody();
		// The head must be read first, because the body's layout depends on head.type.
		head.parseBuffer(buffer);
		if (msg.parseBuffer(head, buffer) == null) {
			return null;
		}
		// An absolute read of the last 4 bytes, whatever the content consumed. The position does
		// not move, and the CRC is not checked here.
		crc32 = buffer.getInt(buffer.limit() - 4);
		return buffer;
	}

	public static class PacketBody extends BasePacketBody {
		private static short msgSenquence = 0;

		public short senquence;

		/**
		 * Counts from 1 to 32767 and starts again at 1.
		 */
		public synchronized static short getPackSenquence() {
			msgSenquence++;
			// "<= 0" also catches the wrap from 32767 to -32768.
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
		 * The content class follows the message type whatever the frame type; an ack (frame type
		 * 0) is a bare response code.
		 */
		@Override
		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			// An ack body has no message type or sequence on the wire.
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
					// Unknown message types: frame type 3 is read as a bare response code, others
					// as content that reads nothing.
					content = head.type == 3 ? new BaseRspPack() : new BasePacket();
					break;
				}
			}
			// The body bytes before the 4-byte CRC are kept for getPacketBody; the content then
			// parses the same bytes.
			int position = buffer.position();
			// Excludes the 4-byte CRC. When there is no body byte, packetBody is not set.
			int len = buffer.limit() - 4 - position;
			if (len > 0) {
				short[] data = new short[len];
				for (int i = 0; i < data.length; i++) {
					data[i] = (short) (buffer.get() & 0xFF);
				}
				setPacketBody(data);
				// Rewinds so the content parses the same bytes that were just copied.
				buffer.position(position);
			}
			return content.parseBuffer(buffer);
		}

		/**
		 * An ack (frame type 0) leaves out message type and sequence.
		 */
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

	/**
	 * count rows of one value per field, each field len bytes: 1 and 2 unsigned, 4 signed.
	 */
	static int[][] parseValues(StructureDesc desc, ByteBuffer buffer, int count) {
		// A field whose len is not 1, 2 or 4 stays 0 and consumes no bytes; count 0 gives no rows.
		int[][] values = new int[count][desc.descs.length];
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < desc.descs.length; j++) {
				switch (desc.descs[j].len) {
				case 1:
					values[i][j] = buffer.get() & 0xFF;
					break;
				case 2:
					// Masked so 0xFFFF reads as 65535, not -1.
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

	/**
	 * The request for product information has no content.
	 */
	public static class ProductInfoRsp extends Z400TDataPacket.ProductInfoRsp {
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Sends no content, whatever the inherited class would write.
			return buffer;
		}
	}

	/**
	 * Realtime values: time, offset, row count, field descriptions, then the rows (1- and 2-byte
	 * values unsigned).
	 */
	public static class RealtimeDataRsp extends BasePacket {
		public StructureDesc desc = new StructureDesc();
		public int values[][];

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Skips the 4-byte time and the 2-byte offset.
			buffer.position(buffer.position() + 4 + 2);
			// Unsigned, so up to 65535 rows.
			int count = buffer.getShort() & 0xFFFF;
			desc.parseBuffer(buffer);
			values = parseValues(desc, buffer, count);
			return buffer;
		}
	}

	/**
	 * Raw samples: index, offset, count, then count unsigned 16-bit values (none: an empty array).
	 */
	public static class RawDataRsp extends BasePacket {
		public int values[];

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Skips the 4-byte index and the 2-byte offset.
			buffer.position(buffer.position() + 4 + 2);
			values = new int[buffer.getShort() & 0xFFFF];
			for (int i = 0; i < values.length; i++) {
				values[i] = buffer.getShort() & 0xFFFF;
			}
			return buffer;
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
			// Any other code ends the read: count stays 0 and responseMsg stays null.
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
					// The range count, first time and last time are read and dropped; only the
					// record count is kept.
					buffer.getShort();
					count = buffer.getInt();
					buffer.getInt();
					buffer.getInt();
				} else {
					// An unknown query type makes the whole frame fail: parse returns false.
					return null;
				}
			}
			return buffer;
		}
	}

	/**
	 * Start time, time step, record count, stop mode; no algorithm version follows here.
	 */
	public static class HistorySummary extends BasePacket {
		public int startTime;
		public int recordCount;
		public byte stopMode;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			// The 2-byte time step is read and dropped.
			buffer.getShort();
			recordCount = buffer.getInt();
			stopMode = buffer.get();
			return buffer;
		}
	}

	/**
	 * Records: start time, start index, row count, field descriptions, then the rows (1- and
	 * 2-byte values unsigned).
	 */
	public static class HistoryDataRsp extends BaseRspPack {
		public short count;
		public StructureDesc desc = new StructureDesc();
		public int values[][];

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == 0) {
				// Skips the 4-byte start time and the 4-byte start index.
				buffer.position(buffer.position() + 4 + 4);
				// Kept signed here; the mask below makes 0xFFFF mean 65535 rows.
				count = buffer.getShort();
				desc.parseBuffer(buffer);
				values = parseValues(desc, buffer, count & 0xFFFF);
			}
			return buffer;
		}
	}
}
