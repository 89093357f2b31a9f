package com.pelrerex.sdk.stub;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the binatone sleep monitor, on the 8-byte-head frame format of
 * {@link HeadFrameDeviceStub}. It answers login, product info, version and battery from the values
 * the caller sets; keeps the breath-pause and out-of-bed alarms and the birthday the app writes and
 * clears them on a factory reset (answered with a bare ack); answers history summaries and per-minute
 * day data from the sessions the caller stores; takes a firmware image; and pushes realtime samples,
 * status items and exception states to the app.
 */
public class BinatoneDeviceStub extends HeadFrameDeviceStub {
	public static final int LOGIN = 0, STATUS = 5, NOTICE = 6, REALTIME = 7, HISTORY_QUERY = 9, DAY_DATA = 0x0c,
			VERSION = 20, UPGRADE = 21, PRODUCT_INFO = 27, POWER = 28, BP_ALARM_SET = 0x23, BP_ALARM_GET = 0x24,
			BIRTHDAY_SET = 0x26, BIRTHDAY_GET = 0x27, RESTORE = 0x29, OUT_OF_BED_ALARM_SET = 0x30,
			OUT_OF_BED_ALARM_GET = 0x31, EXCEPTION = 50;

	/** Columns of realtime and day-data rows: breath rate, heart rate, status (1 byte each), status value (2). */
	private static final byte[][] COLUMNS = { { 0, 1 }, { 1, 1 }, { 2, 1 }, { 3, 2 } };

	/** What the device reports; the device id takes 13 bytes. */
	public volatile String deviceId = "";
	public volatile int hwMajor, hwMinor, swMajor, swMinor, productTime, charging, battery;
	/** What the last login carried. */
	public volatile String loginDeviceId;
	public volatile int loginUserId, loginTimestamp, loginTimezone;
	/** Settings the app writes: {enable, hour, minute, duration} and {year, month, day}. */
	public final int[] bpAlarm = new int[4], outOfBedAlarm = new int[4], birthday = new int[3];
	/** Realtime switched on (notice 0) or off (notice 1) by the app. */
	public volatile boolean realtimeOn;
	/** Stored sessions: start time in seconds -> one row a minute {breath, heart, status, statusValue}. */
	public final Map<Integer, int[][]> sessions = new TreeMap<Integer, int[][]>();
	/** The upgrade summary {hw major, hw minor, sw major, sw minor, length, description CRC, binary CRC}. */
	public volatile int[] upgradeSummary;
	/** The firmware image as the app sent it. */
	public volatile byte[] image;

	public BinatoneDeviceStub(String address) {
		super(address);
		answer(LOGIN, f -> {
			ByteBuffer b = f.content();
			byte[] id = new byte[13];
			b.get(id);
			loginDeviceId = new String(id).trim();
			loginTimestamp = b.getInt();
			byte[] desc = new byte[(b.get() & 0xFF) * 2];
			b.get(desc);
			for (int i = 0; i < desc.length; i += 2) {
				int value = b.getInt();
				if (desc[i] == 2) {
					loginUserId = value;
				} else if (desc[i] == 3) {
					loginTimezone = value;
				}
			}
			return content(o -> o.put((byte) 0).putInt(loginTimestamp));
		});
		answer(PRODUCT_INFO, f -> content(o -> o.put((byte) 0).put((byte) hwMajor).put((byte) hwMinor)
				.put((byte) swMajor).put((byte) swMinor).putInt(productTime).put(Arrays.copyOf(deviceId.getBytes(), 13))));
		answer(VERSION, f -> content(o -> o.put((byte) 0).put((byte) hwMajor).put((byte) hwMinor).put((byte) swMajor)
				.put((byte) swMinor)));
		answer(POWER, f -> content(o -> o.put((byte) 0).put((byte) charging).put((byte) battery)));
		answer(BP_ALARM_SET, f -> setAlarm(f, bpAlarm));
		answer(BP_ALARM_GET, f -> getAlarm(bpAlarm));
		answer(OUT_OF_BED_ALARM_SET, f -> setAlarm(f, outOfBedAlarm));
		answer(OUT_OF_BED_ALARM_GET, f -> getAlarm(outOfBedAlarm));
		answer(BIRTHDAY_SET, f -> {
			ByteBuffer b = f.content();
			birthday[0] = b.getShort();
			birthday[1] = b.get();
			birthday[2] = b.get();
			return new byte[] { 0 };
		});
		answer(BIRTHDAY_GET, f -> content(o -> o.put((byte) 0).putShort((short) birthday[0]).put((byte) birthday[1])
				.put((byte) birthday[2])));
		answer(RESTORE, f -> {
			Arrays.fill(bpAlarm, 0);
			Arrays.fill(outOfBedAlarm, 0);
			Arrays.fill(birthday, 0);
			send(encode(ACK, f.frameSeq, 0, 0, new byte[] { 0 }));
			return null;
		});
		answer(NOTICE, f -> {
			ByteBuffer b = f.content();
			for (int n = b.get() & 0xFF; n > 0; n--) {
				int type = b.get();
				b.get();
				if (type == 0 || type == 1) {
					realtimeOn = type == 0;
				}
			}
			return new byte[] { 0, 0 };
		});
		answer(HISTORY_QUERY, f -> {
			ByteBuffer b = f.content();
			if (b.get() != 0) {
				return new byte[] { 2 };
			}
			int start = b.getInt(), end = b.getInt();
			return content(o -> {
				o.put((byte) 0).put((byte) 0);
				int countAt = o.position();
				o.putShort((short) 0);
				short count = 0;
				synchronized (sessions) {
					for (Map.Entry<Integer, int[][]> s : sessions.entrySet()) {
						if (s.getKey() >= start && s.getKey() <= end) {
							o.putInt(s.getKey()).putShort((short) 60).putInt(s.getValue().length).put((byte) 0);
							count++;
						}
					}
				}
				o.putShort(countAt, count);
			});
		});
		answer(DAY_DATA, f -> {
			ByteBuffer b = f.content();
			int start = b.getInt(), index = b.getInt(), count = b.getShort();
			int[][] rows = new int[count][];
			for (int i = 0; i < count; i++) {
				rows[i] = row(start + (index + i) * 60);
			}
			return content(o -> putRows(o.put((byte) 0).putInt(start).putInt(index).putShort((short) count), rows));
		});
		answer(UPGRADE, f -> {
			ByteBuffer b = f.content();
			if (b.get() == 0) {
				upgradeSummary = new int[] { b.get(), b.get(), b.get(), b.get(), b.getInt(), b.getInt(), b.getInt() };
				image = new byte[upgradeSummary[4]];
			} else {
				int offset = b.getInt();
				b.get(image, offset, b.getShort() & 0xFFFF);
			}
			return new byte[] { 0, 0, 1 };
		});
	}

	private static byte[] setAlarm(Frame f, int[] alarm) {
		ByteBuffer b = f.content();
		alarm[0] = b.get();
		alarm[1] = b.get();
		alarm[2] = b.get();
		alarm[3] = b.getShort();
		return new byte[] { 0 };
	}

	private static byte[] getAlarm(int[] alarm) {
		return content(o -> o.put((byte) 0).put((byte) alarm[0]).put((byte) alarm[1]).put((byte) alarm[2])
				.putShort((short) alarm[3]));
	}

	/** The stored row of the minute at time, zeros when no session holds it. */
	private int[] row(int time) {
		synchronized (sessions) {
			for (Map.Entry<Integer, int[][]> s : sessions.entrySet()) {
				int i = (time - s.getKey()) / 60;
				if (time >= s.getKey() && (time - s.getKey()) % 60 == 0 && i < s.getValue().length) {
					return s.getValue()[i];
				}
			}
		}
		return new int[4];
	}

	/** Writes the column description and the rows. */
	private static ByteBuffer putRows(ByteBuffer o, int[][] rows) {
		o.put((byte) COLUMNS.length);
		for (byte[] c : COLUMNS) {
			o.put(c);
		}
		for (int[] r : rows) {
			o.put((byte) r[0]).put((byte) r[1]).put((byte) r[2]).putShort((short) r[3]);
		}
		return o;
	}

	/** Stores a session of one row a minute {breath, heart, status, statusValue} from start. */
	public void addSession(int start, int[]... rows) {
		synchronized (sessions) {
			sessions.put(start, rows);
		}
	}

	/** Pushes realtime rows {breath, heart, status, statusValue} taken at time. */
	public void pushRealtime(int time, int[]... rows) {
		post(REALTIME, content(o -> putRows(o.putInt(time).putShort((short) 0).putShort((short) rows.length), rows)));
	}

	/** Pushes status items given as type, value, type, value... */
	public void pushStatus(int... typeValues) {
		post(STATUS, content(o -> {
			o.put((byte) (typeValues.length / 2));
			for (int v : typeValues) {
				o.put((byte) v);
			}
		}));
	}

	public void pushException(int state) {
		post(EXCEPTION, new byte[] { 0, (byte) state });
	}
}
