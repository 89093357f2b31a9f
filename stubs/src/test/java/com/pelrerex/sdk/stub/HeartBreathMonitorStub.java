package com.pelrerex.sdk.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for a heart/breath monitor (mattress sensor or pillow) on the 8-byte-head frame format:
 * answers login (0), product info (27), version (20), power (28), collection set/get (25/26),
 * automatic collection (30), history query (9) and records (11), environment (34), firmware
 * upgrade (21), and the Z400T's history summaries with a 12-byte algorithm version (36) and detail
 * records (37) from the fields below, which the caller sets; pushes realtime (7), raw (29) and
 * status (5) posts. What the app set (user id, collection, schedule, image) is kept in fields.
 */
public class HeartBreathMonitorStub extends HeadFrameDeviceStub {
	public String deviceId = "";
	public byte hwMain, hwMinor, swMain, swMinor;
	public int productTime;
	public byte charging, battery;
	public byte temperature, humidity;
	/** Records per answer to a history-records request. */
	public int pageSize = 100;
	public final List<Session> sessions = new ArrayList<Session>();

	// Set by the app.
	public volatile int loginUserId, loginTimezone;
	public volatile byte collecting;
	public volatile int collectTime;
	public volatile byte[] schedule;
	public volatile int imageLength, imageBinCrc;
	public final ByteArrayOutputStream image = new ByteArrayOutputStream();

	/** One stored night: start time (s), one value per record per field type. */
	public static class Session {
		public int startTime;
		public short timeStep = 60;
		public byte stopMode;
		/** Sent after each summary of 36, in 12 bytes. */
		public String algorithmVer = "";
		/** Field type (0 breath, 1 heart, 2 status, 3 status value, 16 temperature, 17 humidity) → values. */
		public final java.util.Map<Integer, int[]> fields = new java.util.HashMap<Integer, int[]>();

		public int records() {
			return fields.isEmpty() ? 0 : fields.values().iterator().next().length;
		}
	}

	public HeartBreathMonitorStub(String address) {
		super(address);
		answer(0, f -> {
			ByteBuffer b = f.content();
			b.position(13 + 4);
			byte[] types = new byte[b.get()];
			for (int i = 0; i < types.length; i++) {
				types[i] = b.get();
				b.get();
			}
			for (byte t : types) {
				int v = b.getInt();
				loginUserId = t == 2 ? v : loginUserId;
				loginTimezone = t == 3 ? v : loginTimezone;
			}
			return content(c -> c.put((byte) 0).putInt(f.content().getInt(13)));
		});
		answer(27, f -> content(c -> {
			c.put((byte) 0).put(hwMain).put(hwMinor).put(swMain).put(swMinor).putInt(productTime);
			c.put(java.util.Arrays.copyOf(deviceId.getBytes(), 13));
		}));
		answer(20, f -> new byte[] { 0, hwMain, hwMinor, swMain, swMinor });
		answer(28, f -> new byte[] { 0, charging, battery });
		answer(25, f -> {
			collectTime = f.content().getInt(0);
			collecting = f.content().get(4);
			return new byte[] { 0 };
		});
		answer(26, f -> content(c -> c.put((byte) 0).put(collecting).putInt(collectTime)));
		answer(30, f -> {
			schedule = f.content;
			return new byte[] { 0 };
		});
		answer(34, f -> new byte[] { 0, temperature, humidity });
		answer(9, this::historyQuery);
		answer(11, this::historyRecords);
		answer(21, this::upgrade);
		answer(36, this::historyQuery);
		answer(37, this::detailRecords);
	}

	private byte[] historyQuery(Frame f) {
		ByteBuffer b = f.content();
		byte type = b.get();
		List<Session> found = sessions(b.getInt(), b.getInt());
		return content(c -> {
			c.put((byte) 0).put(type);
			if (type == 0) {
				c.putShort((short) found.size());
				for (Session s : found) {
					c.putInt(s.startTime).putShort(s.timeStep).putInt(s.records()).put(s.stopMode);
					if (f.msgType == 36) {
						c.put(java.util.Arrays.copyOf(s.algorithmVer.getBytes(), 12));
					}
				}
			} else {
				int records = 0;
				for (Session s : found) {
					records += s.records();
				}
				c.putShort((short) found.size()).putInt(records);
				c.putInt(found.isEmpty() ? 0 : found.get(0).startTime);
				c.putInt(found.isEmpty() ? 0 : found.get(found.size() - 1).startTime);
			}
		});
	}

	private byte[] historyRecords(Frame f) {
		ByteBuffer b = f.content();
		int start = b.getInt(), index = b.getInt();
		b.getShort();
		int n = b.get();
		byte[][] desc = new byte[n][];
		for (int i = 0; i < n; i++) {
			desc[i] = new byte[] { b.get(), b.get() };
		}
		Session s = session(start);
		if (s == null) {
			return new byte[] { 0x0B };
		}
		int rows = Math.max(0, Math.min(pageSize, s.records() - index));
		return content(c -> {
			c.put((byte) 0).putInt(start).putInt(index).putShort((short) rows).put((byte) n);
			for (byte[] d : desc) {
				c.put(d);
			}
			for (int r = index; r < index + rows; r++) {
				for (byte[] d : desc) {
					int[] values = s.fields.get((int) d[0]);
					int v = values == null ? 0 : values[r];
					if (d[1] == 1) {
						c.put((byte) v);
					} else if (d[1] == 2) {
						c.putShort((short) v);
					} else {
						c.putInt(v);
					}
				}
			}
		});
	}

	/**
	 * Detail records (37): per record breath, heart, status and status value as ints, then
	 * temperature and humidity as bytes, little-endian after the head.
	 */
	private byte[] detailRecords(Frame f) {
		ByteBuffer b = f.content();
		int start = b.getInt(), index = b.getInt();
		Session s = session(start);
		if (s == null) {
			return new byte[] { 0x0B };
		}
		int rows = Math.max(0, Math.min(pageSize, s.records() - index));
		return content(c -> {
			c.put((byte) 0).putInt(start).putInt(index).putShort((short) rows).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			for (int r = index; r < index + rows; r++) {
				for (int type : new int[] { 0, 1, 2, 3, 16, 17 }) {
					int[] values = s.fields.get(type);
					int v = values == null ? 0 : values[r];
					if (type < 16) {
						c.putInt(v);
					} else {
						c.put((byte) v);
					}
				}
			}
		});
	}

	/** The nights that start from start to end (s). */
	protected List<Session> sessions(int start, int end) {
		List<Session> found = new ArrayList<Session>();
		for (Session s : sessions) {
			if (s.startTime >= start && s.startTime <= end) {
				found.add(s);
			}
		}
		return found;
	}

	/** The night that starts at start, or null. */
	protected Session session(int start) {
		Session found = null;
		for (Session s : sessions) {
			found = s.startTime == start ? s : found;
		}
		return found;
	}

	/** Summary (0) starts an image; pieces (1) fill it; the last piece is checked with the CRC32. */
	private byte[] upgrade(Frame f) {
		ByteBuffer b = f.content();
		if (b.get() == 0) {
			b.position(1 + 4);
			imageLength = b.getInt();
			b.getInt();
			imageBinCrc = b.getInt();
			image.reset();
			return new byte[] { 0, 0, 1 };
		}
		int offset = b.getInt();
		int len = b.getShort() & 0xFFFF;
		if (offset != image.size()) {
			return new byte[] { 0x02 };
		}
		image.write(f.content, b.position(), len);
		if (image.size() == imageLength) {
			CRC32 crc = new CRC32();
			crc.update(image.toByteArray());
			if ((int) crc.getValue() != imageBinCrc) {
				return new byte[] { 0x0D };
			}
		}
		return new byte[] { 0, 0, 1 };
	}

	/** Pushes one realtime sample: breath, heart, status, status value, sleep flag, wake flag. */
	public void pushRealtime(int time, int... values) {
		pushRealtime(time, new byte[] { 0, 1, 2, 3, 5, 6 }, values);
	}

	/** Pushes one realtime sample of these field types, two bytes each. */
	public void pushRealtime(int time, byte[] types, int... values) {
		post(7, content(c -> {
			c.putInt(time).putShort((short) 0).putShort((short) 1).put((byte) types.length);
			for (byte t : types) {
				c.put(t).put((byte) 2);
			}
			for (int v : values) {
				c.putShort((short) v);
			}
		}));
	}

	/** Pushes one block of raw samples. */
	public void pushRaw(int index, int[] samples) {
		post(29, content(c -> {
			c.putInt(index).putShort((short) 0).putShort((short) samples.length);
			for (int v : samples) {
				c.putShort((short) v);
			}
		}));
	}
}
