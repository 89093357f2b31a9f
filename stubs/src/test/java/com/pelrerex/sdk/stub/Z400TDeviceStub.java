package com.pelrerex.sdk.stub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the Z400T sleep monitor on the 8-byte-head frame format: answers login (0),
 * version (20), upgrade (21), collection stop (25) and status (26), product info (27), battery
 * (28), environment (34), history summaries with a 12-byte algorithm version (36) and detail
 * records (37) from the values the caller sets; acks notices (6) and, on the realtime start
 * notice, pushes the caller's realtime samples (7); {@link #postStatus} pushes a status post (5)
 * that the app acks.
 */
public class Z400TDeviceStub extends HeadFrameDeviceStub {
	/** Product info. */
	public String deviceId = "";
	public int productTime;
	public byte hardwareMain, hardwareMinor, softwareMain, softwareMinor;
	public byte charging, battery, temperature, humidity;
	/** 1 while collecting, and since when. */
	public byte collecting;
	public int collectStart;
	/** What the last login carried. */
	public volatile String loginDeviceId;
	public volatile int loginMemberId;
	/** Realtime samples: breath, heart, status, status value, sleep flag, wake flag. */
	private static final byte[] REALTIME_FIELDS = { 0, 1, 2, 3, 5, 6 };
	public final List<int[]> realtime = new ArrayList<int[]>();
	/** Stored sessions, and at most this many records per detail reply. */
	public final List<Session> sessions = new ArrayList<Session>();
	public int recordsPerReply = 50;
	/** The firmware image as received, and whether it passed its CRC. */
	public byte[] image;
	public volatile boolean imageOk;
	private int imageCrc;

	/** One stored session: records of breath, heart, status, status value, temperature, humidity. */
	public static class Session {
		public final int startTime;
		public final String algorithmVer;
		public final int[][] records;

		public Session(int startTime, String algorithmVer, int[][] records) {
			this.startTime = startTime;
			this.algorithmVer = algorithmVer;
			this.records = records;
		}
	}

	public Z400TDeviceStub(String address) {
		super(address);
		answer(0, f -> {
			ByteBuffer b = f.content();
			byte[] id = new byte[13];
			b.get(id);
			loginDeviceId = new String(id).trim();
			b.getInt();
			b.position(b.position() + 1 + 2 * (b.get(b.position()) & 0xFF));
			loginMemberId = b.getInt();
			return content(o -> o.put((byte) 0).putInt((int) (System.currentTimeMillis() / 1000)));
		});
		answer(27, f -> content(o -> o.put((byte) 0).put(hardwareMain).put(hardwareMinor).put(softwareMain)
				.put(softwareMinor).putInt(productTime).put(Arrays.copyOf(deviceId.getBytes(), 13))));
		answer(20, f -> content(o -> o.put((byte) 0).put(hardwareMain).put(hardwareMinor).put(softwareMain)
				.put(softwareMinor)));
		answer(28, f -> new byte[] { 0, charging, battery });
		answer(26, f -> content(o -> o.put((byte) 0).put(collecting).putInt(collectStart)));
		answer(25, f -> {
			ByteBuffer b = f.content();
			collectStart = b.getInt();
			collecting = b.get();
			return new byte[] { 0 };
		});
		answer(34, f -> new byte[] { 0, temperature, humidity });
		answer(36, this::summaries);
		answer(37, this::records);
		answer(21, this::upgrade);
		answer(6, f -> {
			// the ack goes first, then the samples when the notice starts realtime data
			send(encode(ACK, f.frameSeq, 6, f.msgSeq, new byte[] { 0, 0 }));
			if (f.content[1] == 0) {
				for (int[] v : realtime) {
					post(7, content(o -> {
						o.putInt(0).putShort((short) 0).putShort((short) 1).put((byte) v.length);
						for (int t = 0; t < v.length; t++) {
							o.put(REALTIME_FIELDS[t]).put((byte) 2);
						}
						for (int x : v) {
							o.putShort((short) x);
						}
					}));
				}
			}
			return null;
		});
	}

	/** Pushes a device status post (5) with one item. */
	public void postStatus(byte type, byte value) {
		post(5, new byte[] { 1, type, value });
	}

	private byte[] summaries(Frame f) {
		ByteBuffer b = f.content();
		b.get();
		int start = b.getInt(), end = b.getInt();
		List<Session> found = new ArrayList<Session>();
		for (Session s : sessions) {
			if (s.startTime >= start && s.startTime <= end) {
				found.add(s);
			}
		}
		return content(o -> {
			o.put((byte) 0).put((byte) 0).putShort((short) found.size());
			for (Session s : found) {
				o.putInt(s.startTime).putShort((short) 60).putInt(s.records.length).put((byte) 0);
				o.put(Arrays.copyOf(s.algorithmVer.getBytes(), 12));
			}
		});
	}

	private byte[] records(Frame f) {
		ByteBuffer b = f.content();
		int start = b.getInt(), index = b.getInt(), count = b.getShort() & 0xFFFF;
		for (Session s : sessions) {
			if (s.startTime == start) {
				int n = Math.max(0, Math.min(Math.min(count, recordsPerReply), s.records.length - index));
				return content(o -> {
					o.put((byte) 0).putInt(start).putInt(index).putShort((short) n);
					o.order(ByteOrder.LITTLE_ENDIAN);
					for (int i = index; i < index + n; i++) {
						int[] r = s.records[i];
						o.putInt(r[0]).putInt(r[1]).putInt(r[2]).putInt(r[3]).put((byte) r[4]).put((byte) r[5]);
					}
				});
			}
		}
		return new byte[] { 0x0B };
	}

	private byte[] upgrade(Frame f) {
		ByteBuffer b = f.content();
		if (b.get() == 0) {
			b.getInt();
			image = new byte[b.getInt()];
			b.getInt();
			imageCrc = b.getInt();
			imageOk = false;
			return new byte[] { 0, 0, 1 };
		}
		int offset = b.getInt(), len = b.getShort() & 0xFFFF;
		if (image == null || offset + len > image.length) {
			return new byte[] { 0x0E };
		}
		b.get(image, offset, len);
		if (offset + len == image.length) {
			CRC32 crc = new CRC32();
			crc.update(image);
			imageOk = (int) crc.getValue() == imageCrc;
			if (!imageOk) {
				return new byte[] { 0x0D };
			}
		}
		return new byte[] { 0, 0, 1 };
	}
}
