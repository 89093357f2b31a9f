package com.pelrerex.sdk.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stand-in for a BLE device speaking the frame format with a 7-byte head: version, frame type,
 * frame count, frame index, sequence, short device type; then a message type byte, the body, a
 * big-endian CRC32 over all bytes before it and the tail "$_@-". It decodes each frame the app
 * writes, records it, and answers by message type with a response frame (type 3, same sequence)
 * whose body the caller's {@link Answer} builds. {@link #post} sends an unrequested frame.
 */
public class Frame7DeviceStub extends BleDeviceStub {
	public static final byte[] TAIL = { '$', '_', '@', '-' };

	/** One decoded frame. */
	public static class Frame {
		public byte version;
		public byte type;
		public byte count = 1;
		public byte index;
		public byte senquence;
		public short deviceType;
		public byte msgType;
		public byte[] body = new byte[0];

		public Frame() {
		}

		public Frame(byte type, byte senquence, short deviceType, byte msgType, byte[] body) {
			this.type = type;
			this.senquence = senquence;
			this.deviceType = deviceType;
			this.msgType = msgType;
			this.body = body == null ? new byte[0] : body;
		}

		public byte[] encode() {
			ByteBuffer b = ByteBuffer.allocate(16 + body.length);
			b.put(version).put(type).put(count).put(index).put(senquence).putShort(deviceType);
			b.put(msgType).put(body);
			b.putInt(crc32(b.array(), b.position()));
			b.put(TAIL);
			return b.array();
		}

		/** Decodes a whole frame (tail included); null when it is too short or its CRC is wrong. */
		public static Frame decode(byte[] data) {
			int n = data.length;
			if (n < 16 || !Arrays.equals(Arrays.copyOfRange(data, n - 4, n), TAIL)) {
				return null;
			}
			ByteBuffer b = ByteBuffer.wrap(data);
			if (b.getInt(n - 8) != crc32(data, n - 8)) {
				return null;
			}
			Frame f = new Frame();
			f.version = b.get();
			f.type = b.get();
			f.count = b.get();
			f.index = b.get();
			f.senquence = b.get();
			f.deviceType = b.getShort();
			f.msgType = b.get();
			f.body = Arrays.copyOfRange(data, 8, n - 8);
			return f;
		}

		/** The body read as big-endian fields. */
		public ByteBuffer bodyBuffer() {
			return ByteBuffer.wrap(body);
		}
	}

	/** Builds the body of the answer to a request; null sends no answer. */
	public interface Answer {
		byte[] body(Frame request);
	}

	public static int crc32(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}

	/** Builds a body from big-endian fields: Byte, Short, Integer, byte[] or String (its bytes). */
	public static byte[] body(Object... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer b = ByteBuffer.allocate(4);
		for (Object f : fields) {
			b.clear();
			if (f instanceof Byte) {
				b.put((Byte) f);
			} else if (f instanceof Short) {
				b.putShort((Short) f);
			} else if (f instanceof Integer) {
				b.putInt((Integer) f);
			} else if (f instanceof byte[]) {
				out.write((byte[]) f, 0, ((byte[]) f).length);
			} else if (f instanceof String) {
				byte[] s = ((String) f).getBytes();
				out.write(s, 0, s.length);
			} else {
				throw new IllegalArgumentException(String.valueOf(f));
			}
			out.write(b.array(), 0, b.position());
		}
		return out.toByteArray();
	}

	/** Answers by message type. */
	public final Map<Byte, Answer> answers = new ConcurrentHashMap<Byte, Answer>();
	/** Every frame received from the app, in order. */
	public final List<Frame> received = new CopyOnWriteArrayList<Frame>();
	/** The device type this device puts in its frames' heads. */
	public volatile short deviceType;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private byte postSenquence;

	public Frame7DeviceStub(String address, short deviceType) {
		super(address);
		this.deviceType = deviceType;
	}

	public Frame7DeviceStub(String address, short deviceType, String recvService, String notifyChar,
			String sendService, String writeChar) {
		super(address, recvService, notifyChar, sendService, writeChar);
		this.deviceType = deviceType;
	}

	public Frame7DeviceStub answer(int msgType, Answer answer) {
		answers.put((byte) msgType, answer);
		return this;
	}

	/** Answers msgType with the same body each time. */
	public Frame7DeviceStub answer(int msgType, final byte[] body) {
		return answer(msgType, request -> body);
	}

	/** The frames received with this message type. */
	public List<Frame> received(int msgType) {
		List<Frame> list = new CopyOnWriteArrayList<Frame>();
		for (Frame f : received) {
			if (f.msgType == (byte) msgType) {
				list.add(f);
			}
		}
		return list;
	}

	/** Sends the app an unrequested frame (frame type 1). */
	public synchronized void post(int msgType, byte[] body) {
		notifyApp(new Frame((byte) 1, ++postSenquence, deviceType, (byte) msgType, body).encode());
	}

	@Override
	protected void onWrite(byte[] chunk) {
		Frame request;
		synchronized (pending) {
			pending.write(chunk, 0, chunk.length);
			byte[] data = pending.toByteArray();
			// A tail inside a body leaves the CRC wrong; the frame then goes on.
			request = Frame.decode(data);
			if (request == null) {
				return;
			}
			pending.reset();
		}
		received.add(request);
		Answer answer = answers.get(request.msgType);
		byte[] body = answer == null ? null : answer.body(request);
		if (body != null) {
			notifyApp(new Frame((byte) 3, request.senquence, deviceType, request.msgType, body).encode());
		}
	}
}
