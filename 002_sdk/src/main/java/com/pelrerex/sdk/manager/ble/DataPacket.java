package com.pelrerex.sdk.manager.ble;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One frame of a BLE device protocol: a head, a body (message type and content) and a CRC32.
 * Each family's packet class gives the wire layout; the base classes here hold what the frames
 * share.
 */
public abstract class DataPacket {

	/**
	 * Ends the frames of the formats that delimit them.
	 */
	public static final byte[] DIVIDER = "$_@-".getBytes();

	/**
	 * Named after the runtime class, so each family's logs carry its own packet class name.
	 */
	protected String TAG = getClass().getSimpleName();

	public BasePacketHead head;
	public BasePacketBody msg;
	public ByteBuffer buffer;
	public int crc32;

	public abstract boolean check(ByteBuffer buffer);

	public abstract boolean parse(ByteBuffer buffer);

	public abstract ByteBuffer parseBuffer(ByteBuffer buffer);

	public abstract ByteBuffer fillBuffer(ByteBuffer buffer);

	/**
	 * The key a reply is matched to its request by: the head's sequence byte in the older heads,
	 * message type and frame sequence in the 13-byte head. Families with their own key override it.
	 */
	public Object buildCallbackKey() {
		// Older heads key by the boxed sequence byte, the 13-byte head by a String, e.g. msgType 5
		// and frameSeq 3 give "5_3". A Byte key never equals a String key. frameSeq 0 selects the
		// older key, and getFrameSeq never hands out 0.
		return head.frameSeq == 0 ? (Object) head.senquence : msg.msgType + "_" + head.frameSeq;
	}

	public Object callKey() {
		// Lookups go through buildCallbackKey, so overriding that method changes this key too.
		return buildCallbackKey();
	}

	/**
	 * Builds the frame into buffer with the given frame type and frame sequence.
	 */
	public boolean fill(byte type, byte senquence) {
		// Type and sequence must be set before fillBuffer, which writes the head from them.
		head.type = type;
		head.senquence = senquence;
		fillBuffer(buffer);
		// Same as flip(): the limit moves to the end of what was written and the position goes
		// back to 0, ready to send from the first byte.
		buffer.limit(buffer.position());
		buffer.position(0);
		return true;
	}

	/**
	 * Message content: parseBuffer reads it from a received frame, fillBuffer writes it into an
	 * outgoing one. The base content is empty.
	 */
	public static class BasePacket {
		private Object obj;

		/**
		 * The value a reply's content parsed for its caller.
		 */
		public Object getObj() {
			return obj;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return buffer;
		}

		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			return buffer;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}

	public static class BasePacketHead extends BasePacket {
		/**
		 * Static, so every packet of every family in the process draws from the same two counters.
		 */
		private static byte sSenquence = 0;
		private static short sFrameSeq = 0;

		public byte version;
		public byte type;
		public byte senquence;
		// the 13-byte head: version, source, channelID, frameType, frameCount, frameNum, frameSeq
		public byte source;
		public int channelID;
		public byte frameType;
		public short frameCount;
		public short frameNum;
		public short frameSeq;
		// the 7-byte head: version, type, btCount, btIndex, senquence, deviceType
		public byte btCount;
		public byte btIndex;
		public short deviceType;
		// the sequence byte as a newer form of the 7-byte head names it
		public byte msgSeq;

		/**
		 * The frame sequence shared by all outgoing frames; 0 is skipped on wrap-around.
		 */
		public static synchronized byte getSenquence() {
			sSenquence++;
			// A byte wraps from 127 to -128 and from -1 to 0. Since 0 is replaced by 1, values run
			// 1..127, then -128..-1, then 1 again.
			if (sSenquence == 0) {
				sSenquence = 1;
			}
			return sSenquence;
		}

		/**
		 * The frame sequence of the 13-byte head, shared by all outgoing frames; 0 is skipped.
		 */
		public static synchronized short getFrameSeq() {
			sFrameSeq++;
			// The same wrap on a short: 1..32767, then -32768..-1, then 1. 0 stays free to mean an
			// older head in buildCallbackKey.
			if (sFrameSeq == 0) {
				sFrameSeq = 1;
			}
			return sFrameSeq;
		}
	}

	public static class BasePacketBody {
		public byte type;
		/** The message type of the 13-byte head formats. */
		public short msgType;
		public BasePacket content;
		/**
		 * Stored as short so each value keeps 0..255 without sign.
		 */
		private short[] packetBody;

		public BasePacketBody() {
		}

		public BasePacketBody(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		public BasePacketBody(short msgType, BasePacket content) {
			this.msgType = msgType;
			this.content = content;
		}

		/**
		 * The raw body of a received frame, one value 0..255 per byte.
		 */
		public void setPacketBody(short[] packetBody) {
			this.packetBody = packetBody;
		}

		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			// No content means an empty body: the buffer is returned unread.
			return content == null ? buffer : content.parseBuffer(buffer);
		}

		public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
			return content == null ? buffer : content.fillBuffer(buffer);
		}

		/**
		 * The raw body set by the parser, else the content as bytes as fillBuffer writes it; null
		 * when there is none.
		 */
		public byte[] getPacketBody() {
			if (packetBody != null) {
				byte[] body = new byte[packetBody.length];
				for (int i = 0; i < body.length; i++) {
					// The cast keeps the low 8 bits: 200 becomes -56, the same byte on the wire.
					body[i] = (byte) packetBody[i];
				}
				return body;
			}
			if (content == null) {
				return null;
			}
			// Content longer than 2048 bytes overflows; the overflow exception is caught and
			// yields null. Content that writes nothing gives an empty array, not null.
			ByteBuffer body = ByteBuffer.allocate(2048);
			try {
				content.fillBuffer(body);
			} catch (RuntimeException e) {
				return null;
			}
			// Only the bytes up to position are copied.
			return Arrays.copyOf(body.array(), body.position());
		}

		@Override
		public String toString() {
			return "type:" + type + ",content:" + content;
		}
	}

	/**
	 * A reply: its first byte is the response code, 0 for success.
	 */
	public static class BaseRspPack extends BasePacket {
		public byte rspCode;
		public byte errCode;

		public BaseRspPack() {
		}

		public BaseRspPack(byte rspCode, byte errCode) {
			this.rspCode = rspCode;
			this.errCode = errCode;
		}

		/**
		 * The frame type of the frame holding this content; a pushed frame (type 1) may carry no
		 * response code.
		 */
		public byte type;

		/**
		 * For pushed content; rspCode and errCode stay 0.
		 */
		public BaseRspPack(byte type) {
			this.type = type;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Only the code byte is read; errCode is left as constructed.
			rspCode = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(rspCode);
			buffer.put(errCode);
			return buffer;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "[rspCode:" + rspCode + "]";
		}
	}

	/**
	 * The newer name of a reply: one response code byte, 0 for success. withCode false: the body
	 * has no code.
	 */
	public static class BaseRspPacket extends BaseRspPack {
		/**
		 * True by default, so the no-argument form reads and writes its code byte.
		 */
		public boolean withCode = true;

		public BaseRspPacket() {
		}

		public BaseRspPacket(boolean withCode) {
			this.withCode = withCode;
		}

		public BaseRspPacket(int rspCode, boolean withCode) {
			// Codes above 127 wrap: 200 is kept as -56, the same byte on the wire.
			this.rspCode = (byte) rspCode;
			this.withCode = withCode;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return withCode ? super.parseBuffer(buffer) : buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Writes only the code byte, unlike BaseRspPack, which also writes errCode.
			return withCode ? buffer.put(rspCode) : buffer;
		}
	}

	/**
	 * A notice: its type (a short) and the content that goes with it.
	 */
	public static class NoticePacket extends BasePacket {
		public short type;
		public BasePacket content;

		public NoticePacket(short type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Two bytes, big-endian unless the buffer's byte order was changed.
			buffer.putShort(type);
			return content == null ? buffer : content.fillBuffer(buffer);
		}
	}

	/**
	 * Temperature and humidity reply.
	 */
	public static class BaseEnvironmentPacket extends BaseRspPack {
		public byte eTemperature;
		public byte eHumidity;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			eTemperature = buffer.get();
			eHumidity = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(rspCode);
			buffer.put(eTemperature);
			buffer.put(eHumidity);
			return buffer;
		}
	}

	/**
	 * The summary that opens a firmware upgrade: image length and the CRC32s of its description
	 * and binary. Each family adds its version fields and layout.
	 */
	public static class BaseUpdateSummary extends BasePacket {
		public int length;
		public int desCrc32;
		public int binCrc32;

		public BaseUpdateSummary() {
		}

		public BaseUpdateSummary(int length, int desCrc32, int binCrc32) {
			this.length = length;
			this.desCrc32 = desCrc32;
			this.binCrc32 = binCrc32;
		}
	}

	/**
	 * One piece of a firmware image: its offset in the image, its length and its bytes.
	 */
	public static class UpdateDetail extends BasePacket {
		public int offset;
		public short length;
		public byte[] data;

		public UpdateDetail(int offset, short length, byte[] data) {
			this.offset = offset;
			this.length = length;
			this.data = data;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(offset);
			buffer.putShort(length);
			// Masked so the length counts as unsigned: a short of -1 writes 65535 bytes. data must
			// hold at least that many or put throws IndexOutOfBoundsException.
			buffer.put(data, 0, length & 0xFFFF);
			return buffer;
		}
	}

	/**
	 * Content given as raw bytes by the app (deviceOper).
	 */
	public static class CommonReq extends BasePacket {
		public byte[] payload;

		public CommonReq(byte[] payload) {
			this.payload = payload;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// A null payload gives an empty body.
			if (payload != null) {
				buffer.put(payload);
			}
			return buffer;
		}
	}
}
