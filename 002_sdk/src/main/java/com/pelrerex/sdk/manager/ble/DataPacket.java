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
	 * Builds the frame into buffer with the given frame type and frame sequence.
	 */
	public boolean fill(byte type, byte senquence) {
		head.type = type;
		head.senquence = senquence;
		fillBuffer(buffer);
		buffer.limit(buffer.position());
		buffer.position(0);
		return true;
	}

	/**
	 * Message content: parseBuffer reads it from a received frame, fillBuffer writes it into an
	 * outgoing one. The base content is empty.
	 */
	public static class BasePacket {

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
		private static byte sSenquence = 0;

		public byte version;
		public byte type;
		public byte senquence;

		/**
		 * The frame sequence shared by all outgoing frames; 0 is skipped on wrap-around.
		 */
		public static synchronized byte getSenquence() {
			sSenquence++;
			if (sSenquence == 0) {
				sSenquence = 1;
			}
			return sSenquence;
		}
	}

	public static class BasePacketBody {
		public byte type;
		public BasePacket content;
		/** The raw body bytes (0 to 255) of a received frame, as the packet classes copy them. */
		private short[] packetBody;

		public BasePacketBody() {
		}

		public BasePacketBody(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			return content == null ? buffer : content.parseBuffer(buffer);
		}

		public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
			return content == null ? buffer : content.fillBuffer(buffer);
		}

		public void setPacketBody(short[] packetBody) {
			this.packetBody = packetBody;
		}

		/**
		 * The raw body of a received frame when it was set, else the content as fillBuffer writes
		 * it; null when there is none.
		 */
		public byte[] getPacketBody() {
			if (packetBody != null) {
				byte[] raw = new byte[packetBody.length];
				for (int i = 0; i < raw.length; i++) {
					raw[i] = (byte) packetBody[i];
				}
				return raw;
			}
			if (content == null) {
				return null;
			}
			ByteBuffer body = ByteBuffer.allocate(2048);
			try {
				content.fillBuffer(body);
			} catch (RuntimeException e) {
				return null;
			}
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

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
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
			if (payload != null) {
				buffer.put(payload);
			}
			return buffer;
		}
	}
}
