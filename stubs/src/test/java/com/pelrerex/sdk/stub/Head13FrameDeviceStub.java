package com.pelrerex.sdk.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stand-in for a BLE device that speaks the frame format with the 13-byte head: version(1),
 * source(1), channel id(4), frame type(1), frame count(2), frame number(2), frame sequence(2), then
 * the message type(2), the body, a CRC32 of everything before it and the divider "$_@-", all
 * big-endian. It joins the chunks the app writes into frames, drops frames whose CRC is wrong,
 * keeps the others in {@link #received}, and answers each by its message type with the frame type
 * and bodies set by {@link #answer}, echoing the request's frame number, sequence and message type.
 * {@link #push} sends a frame the device starts itself.
 */
public class Head13FrameDeviceStub extends BleDeviceStub {
	public static final byte[] DIVIDER = "$_@-".getBytes();

	/** One decoded frame. */
	public static class Frame {
		public byte frameType;
		public short frameNum;
		public short frameSeq;
		public short msgType;
		public byte[] body;

		public ByteBuffer body() {
			return ByteBuffer.wrap(body);
		}
	}

	private static class Answer {
		final byte frameType;
		final ArrayDeque<byte[]> bodies;

		Answer(byte frameType, byte[][] bodies) {
			this.frameType = frameType;
			this.bodies = new ArrayDeque<byte[]>(Arrays.asList(bodies));
		}
	}

	public final List<Frame> received = new CopyOnWriteArrayList<Frame>();
	private final Map<Short, Answer> answers = new ConcurrentHashMap<Short, Answer>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public Head13FrameDeviceStub(String address) {
		super(address);
	}

	/**
	 * Requests of msgType are answered with frameType and the bodies in turn; the last body is kept
	 * for every later request.
	 */
	public void answer(int msgType, int frameType, byte[]... bodies) {
		answers.put((short) msgType, new Answer((byte) frameType, bodies));
	}

	/** Sends a frame the device starts: a post (frame type 1) or a request (frame type 2). */
	public void push(int frameType, int frameSeq, int msgType, byte[] body) {
		notifyApp(encode((byte) frameType, (short) 0, (short) frameSeq, (short) msgType, body));
	}

	/** The frames received with msgType, in order. */
	public List<Frame> received(int msgType) {
		List<Frame> list = new CopyOnWriteArrayList<Frame>();
		for (Frame f : received) {
			if (f.msgType == (short) msgType) {
				list.add(f);
			}
		}
		return list;
	}

	public static byte[] encode(byte frameType, short frameNum, short frameSeq, short msgType, byte[] body) {
		ByteBuffer buf = ByteBuffer.allocate(13 + 2 + body.length + 4 + DIVIDER.length);
		buf.put((byte) 0).put((byte) 0).putInt(0).put(frameType).putShort((short) 1).putShort(frameNum)
				.putShort(frameSeq).putShort(msgType).put(body);
		CRC32 crc = new CRC32();
		crc.update(buf.array(), 0, buf.position());
		buf.putInt((int) crc.getValue()).put(DIVIDER);
		return buf.array();
	}

	/** The frame in bytes, or null when its CRC is wrong. */
	public static Frame decode(byte[] bytes) {
		int end = bytes.length - DIVIDER.length - 4;
		CRC32 crc = new CRC32();
		crc.update(bytes, 0, end);
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		if (end < 15 || buf.getInt(end) != (int) crc.getValue()) {
			return null;
		}
		Frame f = new Frame();
		f.frameType = buf.get(6);
		f.frameNum = buf.getShort(9);
		f.frameSeq = buf.getShort(11);
		f.msgType = buf.getShort(13);
		f.body = Arrays.copyOfRange(bytes, 15, end);
		return f;
	}

	@Override
	protected void onWrite(byte[] chunk) {
		byte[] frameBytes;
		synchronized (pending) {
			pending.write(chunk, 0, chunk.length);
			byte[] all = pending.toByteArray();
			if (all.length < DIVIDER.length
					|| !Arrays.equals(Arrays.copyOfRange(all, all.length - DIVIDER.length, all.length), DIVIDER)) {
				return;
			}
			pending.reset();
			frameBytes = all;
		}
		Frame f = decode(frameBytes);
		if (f == null) {
			return;
		}
		received.add(f);
		Answer answer = answers.get(f.msgType);
		if (answer != null) {
			byte[] body;
			synchronized (answer) {
				body = answer.bodies.size() > 1 ? answer.bodies.poll() : answer.bodies.peek();
			}
			notifyApp(encode(answer.frameType, f.frameNum, f.frameSeq, f.msgType, body));
		}
	}

	/** Builds a body: Byte, Short and Integer in their sizes, byte[] as given. */
	public static byte[] body(Object... values) {
		ByteBuffer buf = ByteBuffer.allocate(4096);
		for (Object v : values) {
			if (v instanceof Byte) {
				buf.put((Byte) v);
			} else if (v instanceof Short) {
				buf.putShort((Short) v);
			} else if (v instanceof Integer) {
				buf.putInt((Integer) v);
			} else {
				buf.put((byte[]) v);
			}
		}
		return Arrays.copyOf(buf.array(), buf.position());
	}

	/** Text in a fixed-size field, padded with zeros. */
	public static byte[] text(String s, int size) {
		return Arrays.copyOf(s.getBytes(), size);
	}
}
