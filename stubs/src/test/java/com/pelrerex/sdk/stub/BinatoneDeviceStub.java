package com.pelrerex.sdk.stub;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the binatone sleep monitor: the heart/breath monitor of {@link HeartBreathMonitorStub}
 * (login, product info, version, battery, history summaries, upgrade, realtime posts) plus the
 * binatone's own messages. It keeps the breath-pause and out-of-bed alarms (0x23/0x24, 0x30/0x31)
 * and the birthday (0x26/0x27) the app writes and clears them on a factory reset (0x29, answered
 * with a bare ack); answers per-minute day data (0x0c) from the stored sessions; notes realtime
 * switched on and off (notice 6); pushes status items (5) and exception states (50).
 */
public class BinatoneDeviceStub extends HeartBreathMonitorStub {
	public static final int STATUS = 5, NOTICE = 6, VERSION = 20, DAY_DATA = 0x0c, BP_ALARM_SET = 0x23,
			BP_ALARM_GET = 0x24, BIRTHDAY_SET = 0x26, BIRTHDAY_GET = 0x27, RESTORE = 0x29,
			OUT_OF_BED_ALARM_SET = 0x30, OUT_OF_BED_ALARM_GET = 0x31, EXCEPTION = 50;

	/** Day-data columns: breath rate, heart rate, status (1 byte each), status value (2 bytes). */
	private static final byte[][] COLUMNS = { { 0, 1 }, { 1, 1 }, { 2, 1 }, { 3, 2 } };

	/** Settings the app writes: {enable, hour, minute, duration} and {year, month, day}. */
	public final int[] bpAlarm = new int[4], outOfBedAlarm = new int[4], birthday = new int[3];
	/** Realtime switched on (notice 0) or off (notice 1) by the app. */
	public volatile boolean realtimeOn;

	public BinatoneDeviceStub(String address) {
		super(address);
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
				realtimeOn = type == 0 || type == 1 ? type == 0 : realtimeOn;
			}
			return new byte[] { 0, 0 };
		});
		answer(DAY_DATA, f -> {
			ByteBuffer b = f.content();
			int start = b.getInt(), index = b.getInt(), count = b.getShort();
			return content(o -> {
				o.put((byte) 0).putInt(start).putInt(index).putShort((short) count).put((byte) COLUMNS.length);
				for (byte[] c : COLUMNS) {
					o.put(c);
				}
				for (int i = 0; i < count; i++) {
					int[] row = row(start + (index + i) * 60);
					o.put((byte) row[0]).put((byte) row[1]).put((byte) row[2]).putShort((short) row[3]);
				}
			});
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

	/** The stored {breath, heart, status, statusValue} of the record at time; zeros when none. */
	private int[] row(int time) {
		int[] row = new int[4];
		for (Session s : sessions) {
			int i = (time - s.startTime) / s.timeStep;
			if (time >= s.startTime && (time - s.startTime) % s.timeStep == 0 && i < s.records()) {
				for (int type = 0; type < row.length; type++) {
					int[] values = s.fields.get(type);
					row[type] = values == null ? 0 : values[i];
				}
			}
		}
		return row;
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
