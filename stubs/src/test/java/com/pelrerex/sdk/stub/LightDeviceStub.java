package com.pelrerex.sdk.stub;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a BLE sleep-aid light, on the 7-byte-head frame format of {@link Frame7DeviceStub}.
 * It keeps the state a light keeps (light, music, alarms, sleep-aid scene, album, clock) and
 * changes it by the light's control messages; queries (device info, alarms, gestures, night
 * light, log, work status) are answered from that state and from the values the caller sets.
 * Every request is answered with response code 0; a caller's {@link #answer} replaces that.
 */
public class LightDeviceStub extends Frame7DeviceStub {
	// identity, as device info reports it
	public String deviceName = "";
	public String deviceId = "";
	public short versionCode;
	/** The Bluetooth address bytes, least significant first as the device sends them. */
	public byte[] mac = new byte[6];

	// clock (0x10) and factory reset (0x13)
	public int timestamp, timezone, offset;
	public byte season;
	public byte recoveryMode = -1;

	// light (0x30): status 0 off, 1 on; opt mode from the command's high nibble
	public byte lightStatus, lightOptMode, brightness, lightMode;
	public byte[] rgbw = new byte[4];

	// music (0x31): status 0 stopped, 1 playing, 2 paused
	public byte musicStatus, musicOptMode, volume, musicFrom, playMode;
	public int musicId;

	// album (0x27)
	public byte albumFrom;
	public int albumId;
	public final List<Integer> albumMusic = new ArrayList<Integer>();

	// sleep-aid scene (0x21) and sleep-aid operation (0x33)
	public byte sceneVolume, sceneBrightness, sceneSmartFlag;
	public byte[] sceneRgbw = new byte[4];
	public short sceneDuration;
	public byte sleepAidOperation = -1, sleepAidLight, sleepAidMusic;

	// alarms (0x23, 0x34): each kept as its 27-byte record; status 0 idle, 1 running
	public final Map<Long, byte[]> alarms = new LinkedHashMap<Long, byte[]>();
	public byte alarmStatus;
	public long alarmId;
	/** Preview (0x34 action 3/4): on, volume, brightness, music id. */
	public boolean previewOn;
	public byte previewVolume, previewBrightness;
	public short previewMusicId;

	// read-only settings the caller gives: gestures as {gesture, operation} pairs (0x24), night
	// light as enable, brightness, r, g, b, w, start hour, start minute, duration (0x26), log lines
	// (0x5f, handed out one per request, then "04")
	public final List<byte[]> gestures = new ArrayList<byte[]>();
	public byte[] nightLight = new byte[9];
	public short nightLightDuration;
	public final List<String> log = new ArrayList<String>();
	private int logIndex;

	public LightDeviceStub(String address) {
		super(address, (short) 0);
		answer(0x10, r -> {
			ByteBuffer b = r.bodyBuffer();
			timestamp = b.getInt();
			timezone = b.getInt();
			season = b.get();
			offset = b.getInt();
			return ok();
		});
		answer(0x11, r -> body((byte) 0, field(deviceName, 14), field(deviceId, 14), (short) 0, versionCode,
				(short) 0, 0, (short) 0, (short) 0, (short) 0, mac));
		answer(0x13, r -> {
			recoveryMode = r.body[0];
			alarms.clear();
			return ok();
		});
		answer(0x21, r -> scene(r.bodyBuffer()));
		answer(0x23, r -> alarm(r.bodyBuffer(), 27));
		answer(0x24, r -> {
			ByteBuffer b = ByteBuffer.allocate(4 + 4 * gestures.size());
			b.put((byte) 0).put((byte) 0).put((byte) gestures.size());
			for (byte[] g : gestures) {
				b.put(g[0]).put(g[1]).putShort((short) 0);
			}
			return Arrays.copyOf(b.array(), b.position());
		});
		answer(0x26, r -> body((byte) 0, (byte) 0, nightLight, nightLightDuration));
		answer(0x27, r -> {
			ByteBuffer b = r.bodyBuffer();
			b.get();
			albumFrom = b.get();
			albumId = b.getInt();
			albumMusic.clear();
			for (int i = b.getShort(); i > 0; i--) {
				albumMusic.add(b.getInt());
			}
			return ok();
		});
		answer(0x30, r -> light(r.bodyBuffer()));
		answer(0x31, r -> music(r.bodyBuffer()));
		answer(0x33, r -> sleepAid(r.body));
		answer(0x34, r -> alarmCtrl(r.bodyBuffer()));
		answer(0x41, r -> workStatus(true));
		answer(0x5f, r -> {
			String line = logIndex < log.size() ? log.get(logIndex++) : "04";
			byte[] text = line.getBytes(java.nio.charset.Charset.forName("GBK"));
			return body((byte) 0, (short) text.length, text);
		});
	}

	/** Pushes the work status unrequested, as the light does when it changes. */
	public void postWorkStatus() {
		post(0x41, workStatus(false));
	}

	private static byte[] ok() {
		return new byte[] { 0 };
	}

	private static byte[] field(String s, int n) {
		return Arrays.copyOf(s.getBytes(), n);
	}

	private byte[] light(ByteBuffer b) {
		byte cmd = b.get();
		byte action = (byte) (cmd & 0x0f);
		lightOptMode = (byte) ((cmd >> 4) & 0x0f);
		if (action == 0) {
			lightStatus = 0;
		} else if (action == 2) {
			brightness = b.get();
		} else {
			lightStatus = 1;
			brightness = b.get();
			lightMode = b.get();
			if (lightMode == 0 || lightMode == 1) {
				b.get(rgbw);
			}
		}
		return ok();
	}

	private byte[] music(ByteBuffer b) {
		byte cmd = b.get();
		byte action = (byte) (cmd & 0x0f);
		musicOptMode = (byte) ((cmd >> 4) & 0x0f);
		if (action == 0) {
			musicStatus = 0;
		} else if (action == 2) {
			musicStatus = 2;
		} else {
			volume = b.get();
			byte from = b.get();
			int id;
			byte mode;
			if (from == 7) {
				b.getInt(); // album
				id = b.getInt();
				b.getShort(); // position
				mode = b.get();
			} else {
				mode = b.get();
				id = b.getInt();
			}
			if (action != 3) {
				musicFrom = from;
				musicId = id;
				playMode = mode;
			}
			if (action == 1) {
				musicStatus = 1;
			}
		}
		return ok();
	}

	private byte[] scene(ByteBuffer b) {
		b.position(29 + 3);
		sceneVolume = b.get();
		sceneBrightness = b.get();
		b.get(sceneRgbw);
		sceneSmartFlag = b.get();
		sceneDuration = b.getShort();
		return ok();
	}

	private byte[] sleepAid(byte[] body) {
		sleepAidOperation = body[0];
		sleepAidLight = body[1];
		sleepAidMusic = body[2];
		if (body[0] == 2 || body[0] == 5) {
			lightStatus = 0;
			musicStatus = 0;
		} else if (body[0] == 3) {
			musicStatus = 2;
		} else if (body[0] == 4) {
			musicStatus = 1;
		}
		return ok();
	}

	/** Alarms as records of size bytes; a SET adds or replaces them by id. */
	protected byte[] alarm(ByteBuffer b, int size) {
		if (b.get() == 0) {
			ByteBuffer out = ByteBuffer.allocate(3 + size * alarms.size());
			out.put((byte) 0).put((byte) 0).put((byte) alarms.size());
			for (byte[] record : alarms.values()) {
				out.put(record);
			}
			return out.array();
		}
		for (int n = b.get(); n > 0; n--) {
			byte[] record = new byte[size];
			b.get(record);
			alarms.put(ByteBuffer.wrap(record).getLong(), record);
		}
		return ok();
	}

	private byte[] alarmCtrl(ByteBuffer b) {
		byte action = b.get();
		long id = b.getLong();
		if (action == 3) {
			previewOn = true;
			previewVolume = b.get();
			previewBrightness = b.get();
			b.get(); // source
			previewMusicId = b.getShort();
			return ok();
		} else if (action == 4) {
			previewOn = false;
			return ok();
		}
		byte[] record = alarms.get(id);
		if (record == null) {
			return new byte[] { 4 };
		}
		if (action == -27) {
			alarms.remove(id);
		} else if (action == -25 || action == -26) {
			record[8] = (byte) (action == -25 ? 1 : 0);
		} else {
			alarmStatus = action;
			alarmId = id;
		}
		return ok();
	}

	/** The work status from the current state; a pushed one carries no response code. */
	private byte[] workStatus(boolean reply) {
		ByteBuffer b = ByteBuffer.allocate(64);
		if (reply) {
			b.put((byte) 0);
		}
		b.put((byte) 0).put((byte) 0); // current light id, no scenes
		b.put((byte) 0).put((byte) 0).put(alarmStatus).putLong(alarmId);
		b.put(lightStatus).put(brightness).put(lightMode);
		if (lightMode == 2) {
			b.put((byte) 0);
		} else {
			b.put(rgbw);
		}
		b.put(musicStatus).put(volume).put(musicFrom);
		if (musicFrom == 0) {
			b.putShort((short) musicId).put(playMode);
		} else if (musicFrom == 5) {
			b.put((byte) 0).putInt(musicId).put(playMode);
		}
		return Arrays.copyOf(b.array(), b.position());
	}
}
