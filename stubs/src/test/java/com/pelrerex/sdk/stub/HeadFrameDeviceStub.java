package com.pelrerex.sdk.stub;

import com.pelrerex.sdk.manager.CRC;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.CRC32;

/**
 * Stand-in for the BLE devices that speak the 8-byte-head frame format (heart/breath monitors,
 * pillows, mattress sensors): head {@code 12 EF}, 2-byte frame length, version 0, frame type
 * (0 ack, 1 post, 2 request, 3 response), frame sequence, CRC8 of the first 7 bytes; then, except
 * in an ack, message type and 2-byte message sequence; then the content; then a CRC32 of all
 * bytes before it. Everything is big-endian.
 * <p>
 * The caller registers an {@link Answer} per message type. A request (2) is answered with a
 * response (3) carrying the request's sequences and the content the answer builds; a post (1)
 * from the app is acknowledged with an ack (0) whose content the answer builds (without an answer
 * the device acks with "ok"). An answer returning null leaves the frame unanswered. Every frame
 * the app sends, acks included, is kept in {@link #received}; {@link #post} pushes a frame to the
 * app. Frames to the app go out one at a time from the device's own thread.
 */
public class HeadFrameDeviceStub extends BleDeviceStub {
	public static final int ACK = 0, POST = 1, REQUEST = 2, RESPONSE = 3;

	/** One decoded frame. For an ack, msgType and msgSeq are -1 and content is all of the body. */
	public static class Frame {
		public int frameType;
		public int frameSeq;
		public int msgType = -1;
		public int msgSeq = -1;
		public byte[] content;

		public ByteBuffer content() {
			return ByteBuffer.wrap(content);
		}

		@Override
		public String toString() {
			return "Frame[type:" + frameType + ",seq:" + frameSeq + ",msgType:" + msgType + ",msgSeq:" + msgSeq
					+ ",content:" + Arrays.toString(content) + "]";
		}
	}

	/** Builds the content of the reply to one frame from the app; null sends nothing. */
	public interface Answer {
		byte[] answer(Frame frame);
	}

	public final Map<Integer, Answer> answers = new ConcurrentHashMap<Integer, Answer>();
	public final List<Frame> received = new ArrayList<Frame>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private int postSeq;

	public HeadFrameDeviceStub(String address) {
		super(address);
	}

	public HeadFrameDeviceStub(String address, String recvService, String notifyChar, String sendService,
			String writeChar) {
		super(address, recvService, notifyChar, sendService, writeChar);
	}

	public void answer(int msgType, Answer answer) {
		answers.put(msgType, answer);
	}

	/** Content bytes written by fill. */
	public static byte[] content(Consumer<ByteBuffer> fill) {
		ByteBuffer b = ByteBuffer.allocate(4096);
		fill.accept(b);
		return Arrays.copyOf(b.array(), b.position());
	}

	/** Pushes a post (frame type 1) of msgType to the app, with the device's own sequences. */
	public void post(int msgType, byte[] content) {
		int seq;
		synchronized (this) {
			seq = ++postSeq;
		}
		send(encode(POST, seq, msgType, seq, content));
	}

	/** Sends a whole frame to the app from the device's thread, after what was queued before. */
	public void send(final byte[] frame) {
		sender.execute(() -> notifyApp(frame));
	}

	/** Encodes one frame; for an ack (type 0) msgType and msgSeq are left out. */
	public static byte[] encode(int frameType, int frameSeq, int msgType, int msgSeq, byte[] content) {
		int len = 8 + (frameType == ACK ? 0 : 3) + content.length + 4;
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put((byte) 0x12).put((byte) 0xEF).putShort((short) len).put((byte) 0).put((byte) frameType)
				.put((byte) frameSeq);
		b.put(CRC.CRC8((byte) 0, b.array(), 7));
		if (frameType != ACK) {
			b.put((byte) msgType).putShort((short) msgSeq);
		}
		b.put(content);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 0, len - 4);
		b.putInt((int) crc.getValue());
		return b.array();
	}

	/** Decodes one whole frame; null when its head or CRCs are wrong. */
	public static Frame decode(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data);
		if (data.length < 12 || b.get(0) != 0x12 || b.get(1) != (byte) 0xEF
				|| b.get(7) != CRC.CRC8((byte) 0, data, 7) || (b.getShort(2) & 0xFFFF) != data.length) {
			return null;
		}
		CRC32 crc = new CRC32();
		crc.update(data, 0, data.length - 4);
		if ((int) crc.getValue() != b.getInt(data.length - 4)) {
			return null;
		}
		Frame f = new Frame();
		f.frameType = b.get(5);
		f.frameSeq = b.get(6) & 0xFF;
		b.position(8);
		if (f.frameType != ACK) {
			f.msgType = b.get() & 0xFF;
			f.msgSeq = b.getShort() & 0xFFFF;
		}
		f.content = Arrays.copyOfRange(data, b.position(), data.length - 4);
		return f;
	}

	@Override
	protected void onWrite(byte[] chunk) {
		List<byte[]> frames = new ArrayList<byte[]>();
		synchronized (this) {
			pending.write(chunk, 0, chunk.length);
			byte[] buf = pending.toByteArray();
			int start = 0;
			while (buf.length - start >= 8) {
				if (buf[start] != 0x12 || buf[start + 1] != (byte) 0xEF) {
					start++;
					continue;
				}
				int len = ((buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
				if (len < 12) {
					start++;
					continue;
				}
				if (buf.length - start < len) {
					break;
				}
				frames.add(Arrays.copyOfRange(buf, start, start + len));
				start += len;
			}
			pending.reset();
			pending.write(buf, start, buf.length - start);
		}
		for (byte[] data : frames) {
			Frame f = decode(data);
			if (f != null) {
				onFrame(f);
			}
		}
	}

	private void onFrame(Frame f) {
		synchronized (received) {
			received.add(f);
			received.notifyAll();
		}
		if (f.frameType != REQUEST && f.frameType != POST) {
			return;
		}
		Answer answer = answers.get(f.msgType);
		byte[] content = answer != null ? answer.answer(f) : f.frameType == POST ? new byte[] { 0, 0 } : null;
		if (content != null) {
			send(encode(f.frameType == POST ? ACK : RESPONSE, f.frameSeq, f.msgType, f.msgSeq, content));
		}
	}

	/** Waits up to ms for a received frame of this frame type (and message type, unless -1). */
	public Frame await(int frameType, int msgType, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (received) {
			while (true) {
				for (Frame f : received) {
					if (f.frameType == frameType && (msgType < 0 || f.msgType == msgType)) {
						return f;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}
}
