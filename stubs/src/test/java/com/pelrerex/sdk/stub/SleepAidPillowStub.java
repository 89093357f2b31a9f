package com.pelrerex.sdk.stub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for a sleep-aid pillow on the 8-byte-head frame format. On top of the heart/breath
 * monitor's messages it keeps the sleep-aid config (55 set, 56 get), alarms (57 set, 64 get, 65
 * preview), music config (66/67) and off-pillow alarm (69/70) as the app sets them; answers work
 * status (68) from the fields below, also as a push; records the notices (6) it acks; answers the
 * night summaries (36) and records (38) of {@link #sessions}, each record sent as breath rate, heart
 * rate and status value packed in a little-endian int plus the status byte; and takes a firmware
 * image (21) announced by length, key and hash.
 */
public class SleepAidPillowStub extends HeartBreathMonitorStub {
	// Set by the app.
	public volatile byte[] sleepAid = new byte[14];
	public final TreeMap<Integer, byte[]> alarms = new TreeMap<Integer, byte[]>();
	public volatile byte[] preview, music = new byte[3], offPillow = new byte[2];
	/** Notices as type and value. */
	public final List<byte[]> notices = new ArrayList<byte[]>();
	public volatile String imageKey, imageHash;

	// Work status, set by the caller.
	public byte alarmStatus, sleepAidStatus, musicStatus, volume, sleepAidLeftTime, circleMode, pinCodeSwitch,
			btState, btVolume;
	public short musicId;
	public int musicDuration, currentPosition;
	/** Algorithm version each night summary names. */
	public String algorithmVer = "";

	public SleepAidPillowStub(String address) {
		super(address);
		answer(55, f -> {
			sleepAid = f.content;
			return new byte[] { 0 };
		});
		answer(56, f -> withCode(sleepAid));
		answer(57, f -> {
			synchronized (alarms) {
				alarms.put(f.content[0] & 0xFF, f.content);
			}
			return new byte[] { 0 };
		});
		answer(64, this::alarmGet);
		answer(65, f -> {
			preview = f.content;
			return new byte[] { 0 };
		});
		answer(66, f -> {
			music = f.content;
			return new byte[] { 0 };
		});
		answer(67, f -> withCode(music));
		answer(68, f -> withCode(workStatus()));
		answer(69, f -> {
			offPillow = f.content;
			return new byte[] { 0 };
		});
		answer(70, f -> withCode(offPillow));
		answer(6, f -> {
			ByteBuffer b = f.content();
			synchronized (notices) {
				for (int i = b.get(); i > 0; i--) {
					notices.add(new byte[] { b.get(), b.get() });
				}
			}
			return new byte[] { 0 };
		});
		answer(36, this::summaries);
		answer(38, this::records);
		answer(21, this::upgrade);
	}

	private static byte[] withCode(byte[] content) {
		byte[] out = new byte[content.length + 1];
		System.arraycopy(content, 0, out, 1, content.length);
		return out;
	}

	/** Id 0xFF asks for every alarm, another id for that alarm alone. */
	private byte[] alarmGet(Frame f) {
		int id = f.content[0] & 0xFF;
		List<byte[]> found = new ArrayList<byte[]>();
		synchronized (alarms) {
			for (byte[] alarm : alarms.values()) {
				if (id == 0xFF || (alarm[0] & 0xFF) == id) {
					found.add(alarm);
				}
			}
		}
		return content(c -> {
			c.put((byte) 0).put((byte) found.size());
			for (byte[] alarm : found) {
				c.put(alarm);
			}
		});
	}

	public byte[] workStatus() {
		return content(c -> c.put(alarmStatus).put(sleepAidStatus).put(musicStatus).put(volume).putShort(musicId)
				.put(sleepAidLeftTime).put(circleMode).put(pinCodeSwitch).put(btState).put(btVolume)
				.putInt(musicDuration).putInt(currentPosition));
	}

	/** Pushes the work status as a post (68). */
	public void pushWorkStatus() {
		post(68, workStatus());
	}

	/** Pushes device states (5), as type and value pairs. */
	public void pushStates(byte... typeValues) {
		post(5, content(c -> c.put((byte) (typeValues.length / 2)).put(typeValues)));
	}

	private byte[] summaries(Frame f) {
		ByteBuffer b = f.content();
		byte type = b.get();
		List<Session> found = sessions(b.getInt(), b.getInt());
		return content(c -> {
			c.put((byte) 0).put(type).putShort((short) found.size());
			for (Session s : found) {
				c.putInt(s.startTime).putShort(s.timeStep).putInt(s.records()).put(s.stopMode);
				c.put(Arrays.copyOf(algorithmVer.getBytes(), 12));
			}
		});
	}

	private byte[] records(Frame f) {
		ByteBuffer b = f.content();
		int start = b.getInt(), index = b.getInt();
		Session s = session(start);
		if (s == null) {
			return new byte[] { 0x0B };
		}
		int rows = Math.max(0, Math.min(pageSize, s.records() - index));
		return content(c -> {
			c.put((byte) 0).put((byte) 0).putInt(start).putInt(index).putShort((short) rows);
			c.order(ByteOrder.LITTLE_ENDIAN);
			for (int r = index; r < index + rows; r++) {
				c.putInt((s.fields.get(0)[r] & 0xFF) | (s.fields.get(1)[r] & 0xFF) << 8 | s.fields.get(3)[r] << 16);
				c.put((byte) s.fields.get(2)[r]);
			}
		});
	}

	/** Summary (0): versions, length, 128-byte key, 64-byte hash; pieces (1) must follow in order. */
	private byte[] upgrade(Frame f) {
		ByteBuffer b = f.content();
		if (b.get() == 0) {
			b.position(1 + 4);
			imageLength = b.getInt();
			imageKey = new String(f.content, b.position(), 128).trim();
			imageHash = new String(f.content, b.position() + 128, 64).trim();
			image.reset();
			return new byte[] { 0, 0, 1 };
		}
		int offset = b.getInt();
		int len = b.getShort() & 0xFFFF;
		if (offset != image.size() || offset + len > imageLength) {
			return new byte[] { 0x02 };
		}
		image.write(f.content, b.position(), len);
		return new byte[] { 0, 0, 1 };
	}
}
