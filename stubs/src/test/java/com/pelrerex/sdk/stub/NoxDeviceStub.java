package com.pelrerex.sdk.stub;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a nox sleep-aid device over BLE (the Nox2B, or with device type 24 the aroma
 * model SAB), on the light's stand-in: the same 7-byte-head frames and most of the same messages.
 * It adds the nox layouts (30-byte alarm records, the scene record, the aroma rate in work status
 * and alarm preview of the aroma model, gestures and night light changed by their SET forms) and
 * the nox-only messages: centre key, aroma and its timers, PIN, one-key start/stop, time missions,
 * delayed close and wave colours. Each is kept as state, changed by the app's requests and
 * reported back from that state.
 */
public class NoxDeviceStub extends LightDeviceStub {
	public static final short TYPE_NOX_2B = 11, TYPE_NOX_SAB = 24;

	public byte sleepAidAroma = -1;
	public byte previewAroma;
	// centre key: light, music, aroma (0x2c); PIN status (0x2e)
	public byte[] centerKey = new byte[3];
	public byte pin;
	// aroma (0x37): control mode and speed; timers (0x2d) as 15-byte records by id
	public byte aromaMode = -1, aromaSpeed;
	public final Map<Long, byte[]> aromaTimers = new LinkedHashMap<Long, byte[]>();
	// time missions (0x60) as 22-byte records by id; delayed close (0x62)
	public final Map<Byte, byte[]> timeMissions = new LinkedHashMap<Byte, byte[]>();
	public short delayClose;
	// wave colours (0x64) as 6-byte records by id; preview (0x66): action and RGBW
	public final Map<Byte, byte[]> waveColors = new LinkedHashMap<Byte, byte[]>();
	public byte[] colorPreview = new byte[5];

	public NoxDeviceStub(String address, short deviceType) {
		super(address);
		this.deviceType = deviceType;
		// the device reports its own address, least significant byte first
		String[] parts = address.split(":");
		for (int i = 0; i < 6; i++) {
			mac[i] = (byte) Integer.parseInt(parts[5 - i], 16);
		}
		answer(0x21, r -> scene(r.bodyBuffer()));
		answer(0x23, r -> alarm(r.bodyBuffer(), 30));
		Answer gestureList = answers.get((byte) 0x24);
		answer(0x24, r -> r.body[0] == 0 ? gestureList.body(r) : gesture(r.bodyBuffer()));
		// night light: enable, brightness, RGBW, start hour and minute, then the duration
		answer(0x26, r -> {
			if (r.body[0] == 0) {
				return body((byte) 0, (byte) 0, Arrays.copyOf(nightLight, 8), nightLightDuration);
			}
			ByteBuffer b = r.bodyBuffer();
			b.get();
			b.get(nightLight, 0, 8);
			nightLightDuration = b.getShort();
			return ok();
		});
		answer(0x2c, r -> {
			if (r.body[0] == 0) {
				return body((byte) 0, (byte) 0, centerKey);
			}
			centerKey = Arrays.copyOfRange(r.body, 1, 4);
			return ok();
		});
		answer(0x2d, r -> aromaTimer(r.bodyBuffer()));
		answer(0x2e, r -> {
			if (r.body[0] == 0) {
				return body((byte) 0, (byte) 0, pin);
			}
			pin = r.body[1];
			return ok();
		});
		Answer sleepAid = answers.get((byte) 0x33);
		answer(0x33, r -> {
			sleepAidAroma = r.body.length > 3 ? r.body[3] : -1;
			return sleepAid.body(r);
		});
		Answer alarmCtrl = answers.get((byte) 0x34);
		answer(0x34, r -> r.body[0] == 3 && deviceType == TYPE_NOX_SAB ? preview(r.bodyBuffer()) : alarmCtrl.body(r));
		answer(0x37, r -> {
			aromaMode = r.body[0];
			aromaSpeed = r.body[1];
			return ok();
		});
		answer(0x38, r -> oneKey(r.bodyBuffer()));
		answer(0x41, r -> workStatus(true));
		answer(0x60, r -> {
			timeMissions.put(r.body[0], r.body);
			return ok();
		});
		answer(0x61, r -> records(timeMissions.values()));
		answer(0x62, r -> {
			delayClose = r.bodyBuffer().getShort();
			return ok();
		});
		answer(0x63, r -> body((byte) 0, delayClose));
		answer(0x64, r -> {
			ByteBuffer b = r.bodyBuffer();
			for (int n = b.get(); n > 0; n--) {
				byte[] color = new byte[6];
				b.get(color);
				waveColors.put(color[0], color);
			}
			return ok();
		});
		answer(0x65, r -> records(waveColors.values()));
		answer(0x66, r -> {
			colorPreview = r.body;
			return ok();
		});
	}

	@Override
	public void postWorkStatus() {
		post(0x41, workStatus(false));
	}

	private static byte[] ok() {
		return new byte[] { 0 };
	}

	/** Response code, count and the records. */
	private static byte[] records(Iterable<byte[]> records) {
		ByteBuffer b = ByteBuffer.allocate(1024);
		b.put((byte) 0).put((byte) 0);
		int n = 0;
		for (byte[] record : records) {
			b.put(record);
			n++;
		}
		b.put(1, (byte) n);
		return Arrays.copyOf(b.array(), b.position());
	}

	/** The scene record: id, enable, reserved, two blocks, count, item, play mode, then values. */
	private byte[] scene(ByteBuffer b) {
		int values = 8 + 1 + 4 + 2 * 14 + 3;
		if (b.get() == 0) {
			ByteBuffer out = ByteBuffer.allocate(3 + values + 9);
			out.put((byte) 0).put((byte) 0).put((byte) 1).position(3 + values);
			out.put(sceneVolume).put(sceneBrightness).put(sceneRgbw).put(sceneSmartFlag).put((byte) sceneDuration);
			return out.array();
		}
		b.position(2 + values);
		sceneVolume = b.get();
		sceneBrightness = b.get();
		b.get(sceneRgbw);
		sceneSmartFlag = b.get();
		sceneDuration = (short) (b.get() & 0xff);
		return ok();
	}

	/** SET with action 3 adds or replaces one gesture, action 2 deletes one. */
	private byte[] gesture(ByteBuffer b) {
		b.get();
		byte action = b.get();
		if (action == 3) {
			b.get();
		}
		byte gesture = b.get();
		gestures.removeIf(g -> g[0] == gesture);
		if (action == 3) {
			gestures.add(new byte[] { gesture, b.get() });
		}
		return ok();
	}

	/** The aroma model's preview start: volume, brightness, aroma rate, source, music id. */
	private byte[] preview(ByteBuffer b) {
		b.position(9);
		previewOn = true;
		previewVolume = b.get();
		previewBrightness = b.get();
		previewAroma = b.get();
		b.get();
		previewMusicId = b.getShort();
		return ok();
	}

	/** SET, edit mode (1 delete all, 2 delete one, 3 update), count, 15-byte timers. */
	private byte[] aromaTimer(ByteBuffer b) {
		if (b.get() == 0) {
			// response code, GET, then the count and records
			return body((byte) 0, records(aromaTimers.values()));
		}
		byte mode = b.get();
		if (mode == 1) {
			aromaTimers.clear();
		}
		for (int n = b.get(); n > 0; n--) {
			byte[] timer = new byte[15];
			b.get(timer);
			long id = ByteBuffer.wrap(timer).getLong();
			if (mode == 2) {
				aromaTimers.remove(id);
			} else {
				aromaTimers.put(id, timer);
			}
		}
		return ok();
	}

	/** Action 1 starts light and aroma together, action 0 stops both. */
	private byte[] oneKey(ByteBuffer b) {
		if ((b.get() & 0x0f) == 0) {
			lightStatus = 0;
			aromaSpeed = 0;
			return ok();
		}
		aromaSpeed = b.get();
		lightStatus = 1;
		brightness = b.get();
		lightMode = b.get();
		if (lightMode == 0 || lightMode == 1) {
			b.get(rgbw);
		}
		return ok();
	}

	/** The work status from the current state; the aroma model adds its aroma rate. */
	private byte[] workStatus(boolean reply) {
		ByteBuffer b = ByteBuffer.allocate(64);
		if (reply) {
			b.put((byte) 0);
		}
		b.put((byte) 0).put((byte) 0);
		b.put((byte) 0).put((byte) 0).put(alarmStatus).putLong(alarmId);
		b.put(lightStatus).put(brightness).put(lightMode);
		if (lightMode == 2) {
			b.put((byte) 0);
		} else {
			b.put(rgbw);
		}
		if (deviceType == TYPE_NOX_SAB) {
			b.put(aromaSpeed);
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
