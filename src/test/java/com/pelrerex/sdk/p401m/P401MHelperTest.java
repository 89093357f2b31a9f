/*
 * Drives the pillow helper against a simulated device and checks both the parsed results and what
 * the simulated device received. Each test calls login() to create a fresh SleepAidPillowStub and
 * connect to it, then issues asynchronous requests. Each request hands its result to a Got
 * collector, which ok() drains and checks for status 0. Pushed data comes through listeners that
 * feed blocking queues, which are polled with time limits. Tests remove their listeners in finally
 * blocks, and tearDown disconnects, so nothing a test sets up stays on the helper after it ends.
 */
package com.pelrerex.sdk.p401m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.p401m.domain.AlarmInfo;
import com.pelrerex.sdk.p401m.domain.Analysis;
import com.pelrerex.sdk.p401m.domain.BatteryBean;
import com.pelrerex.sdk.p401m.domain.CollectStatus;
import com.pelrerex.sdk.p401m.domain.DeviceState;
import com.pelrerex.sdk.p401m.domain.HistoryData;
import com.pelrerex.sdk.p401m.domain.LoginBean;
import com.pelrerex.sdk.p401m.domain.MusicConfig;
import com.pelrerex.sdk.p401m.domain.OffPillowAlarmConfig;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.p401m.domain.RealTimeData;
import com.pelrerex.sdk.p401m.domain.SleepAidConfig;
import com.pelrerex.sdk.p401m.domain.WorkStatus;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.HeadFrameDeviceStub;
import com.pelrerex.sdk.stub.HeartBreathMonitorStub;
import com.pelrerex.sdk.stub.SleepAidPillowStub;
import com.pelrerex.sdk.util.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class P401MHelperTest {
	/**
	 * Static and incremented by every login(), so each stub in a run gets an address not used
	 * before: AA:BB:CC:DD:E6:10, then :11, and so on.
	 */
	private static int sAddress = 0x10;

	private final P401MHelper helper = P401MHelper.getInstance(RuntimeEnvironment.getApplication());
	/**
	 * Assigned only by login(), so tests must log in before touching it.
	 */
	private SleepAidPillowStub device;

	/**
	 * Takes exactly one result from the collector per call, so one collector can be reused for
	 * several requests in turn. A non-zero status fails the test before the payload is returned.
	 */
	private static <T> T ok(Got<T> got) throws InterruptedException {
		CallbackData<T> result = got.next();
		assertEquals(0, result.getStatus());
		return result.getResult();
	}

	/**
	 * hwMain 'P' and hwMinor 4 are what the first test expects back as hardware version "P4". The
	 * user id 77 passed here is checked against the stub's loginUserId.
	 */
	private LoginBean login() throws InterruptedException {
		device = new SleepAidPillowStub(String.format("AA:BB:CC:DD:E6:%02X", sAddress++));
		device.deviceId = "P4M0000012345";
		device.hwMain = 'P';
		device.hwMinor = 4;
		Got<LoginBean> login = new Got<LoginBean>();
		helper.login("P4M", device.address, DeviceType.DEVICE_TYPE_PILLOW, 77, 3000, login);
		return ok(login);
	}

	@After
	public void tearDown() {
		helper.disconnect();
	}

	@Test
	public void setsMtuLogsInAndDisconnects() throws Exception {
		// States arrive asynchronously, so they are queued and polled with a 3 s limit. The
		// listener is added before login so the CONNECTED event is not missed.
		BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
		IConnectionStateCallback listener = (manager, state) -> states.add(state);
		helper.addConnectionStateCallback(listener);
		Got<Integer> mtu = new Got<Integer>();
		// The MTU is requested before any connection exists, and its result is read only after
		// login has succeeded.
		helper.setMTU(185, mtu);
		try {
			LoginBean bean = login();
			assertEquals("P4M0000012345", bean.getDeviceId());
			assertEquals("P4", bean.getHardwareVersion());
			assertEquals(Integer.valueOf(185), ok(mtu));
			assertEquals(77, device.loginUserId);
			// The login must carry the phone's time zone offset in seconds, computed with the same
			// utility.
			assertEquals(TimeUtil.getTimeZoneSecond(), device.loginTimezone);
			assertEquals(CONNECTION_STATE.CONNECTED, states.poll(3, TimeUnit.SECONDS));
			assertTrue(helper.isConnected());

			helper.disconnect();
			assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
			assertFalse(helper.isConnected());
		} finally {
			// Setting 0 with no callback means later logins in this run do not carry the 185
			// request.
			helper.setMTU(0, null);
			helper.removeConnectionStateCallback(listener);
		}
	}

	@Test
	public void readsBatteryVersionAndCollection() throws Exception {
		login();
		// Stub fields are changed after login and are read when each query is answered. swMain 3
		// and swMinor 9 come back as "3.09", with the minor part padded to two digits.
		device.swMain = 3;
		device.swMinor = 9;
		device.charging = 1;
		device.battery = 85;
		device.collecting = 1;
		device.collectTime = 1700001234;
		Got<BatteryBean> battery = new Got<BatteryBean>();
		helper.getBattery(3000, battery);
		BatteryBean bean = ok(battery);
		assertEquals(1, bean.getChargingState());
		assertEquals(85, bean.getQuantity());
		Got<String> version = new Got<String>();
		helper.getDeviceVersion(3000, version);
		assertEquals("3.09", ok(version));

		Got<CollectStatus> status = new Got<CollectStatus>();
		helper.queryCollectStatus(3000, status);
		CollectStatus collect = ok(status);
		assertEquals(1, collect.getCollectState());
		assertEquals(1700001234, collect.getTimestamp());
		Got<Void> stop = new Got<Void>();
		helper.stopCollection(3000, stop);
		ok(stop);
		assertEquals(0, device.collecting);
		// The same collector is reused. After stopCollection the stub reports collect state 0.
		helper.queryCollectStatus(3000, status);
		assertEquals(0, ok(status).getCollectState());
	}

	@Test
	public void streamsRealtimeAndRawData() throws Exception {
		login();
		BlockingQueue<RealTimeData> samples = new LinkedBlockingQueue<RealTimeData>();
		P401MManager.RealtimeDataListener realtime = samples::add;
		BlockingQueue<OriginalData> raws = new LinkedBlockingQueue<OriginalData>();
		P401MManager.OriginalDataListener original = raws::add;
		helper.addRealtimeDataListener(realtime);
		helper.addOriginalDataListener(original);
		try {
			Got<Void> start = new Got<Void>();
			helper.startRealTimeData(3000, start);
			ok(start);
			// Only the arguments checked below are asserted: breath 14, heart 63, status 2,
			// temperature 2350 and humidity 48. The byte array and the remaining values are not
			// inspected.
			device.pushRealtime(1000, new byte[] { 0, 1, 2, 3, 5, 6, 16, 17 }, 14, 63, 0, 2, 0, 0, 2350, 48);
			RealTimeData sample = samples.poll(3, TimeUnit.SECONDS);
			assertEquals(14, sample.getBreathRate());
			assertEquals(63, sample.getHeartRate());
			assertEquals(2, sample.getStatusValue());
			assertEquals(2350, sample.getTemp());
			assertEquals(48, sample.getHumidity());
			Got<Void> stop = new Got<Void>();
			helper.stopRealTimeData(3000, stop);
			ok(stop);

			Got<OriginalData> rawStart = new Got<OriginalData>();
			helper.startOriginalData(3000, rawStart);
			ok(rawStart);
			// 20 s at 50 samples/s: breathing every 4 s, a heartbeat every second.
			int[] values = new int[1000];
			for (int i = 0; i < values.length; i++) {
				// A period of 200 samples at 50 samples/s is 4 s, or 15 breaths a minute. A period
				// of 50 samples is 1 s, or 60 beats a minute. The offset 30000 keeps every value
				// above zero, since the lowest possible value is 30000 - 2000 - 300 = 27700.
				values[i] = (int) (30000 + 2000 * Math.sin(2 * Math.PI * i / 200) + 300 * Math.sin(2 * Math.PI * i / 50));
			}
			device.pushRaw(0, values);
			OriginalData raw = raws.poll(3, TimeUnit.SECONDS);
			// Raw samples must arrive unchanged. The rate estimates derived from them are allowed
			// ±3 breaths and ±6 beats.
			assertArrayEquals(values, raw.getRawData());
			assertEquals(15, raw.getBreathRate()[0], 3);
			assertEquals(60, raw.getHeartRate()[0], 6);
			helper.stopOriginalData(3000, stop);
			ok(stop);
			// The four expected notices match the four start/stop requests in the order they were
			// made: realtime start, realtime stop, raw start, raw stop.
			assertArrayEquals(new byte[][] { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 } }, device.notices.toArray());
		} finally {
			helper.removeRealtimeDataListener(realtime);
			helper.removeOriginalDataListener(original);
		}
	}

	@Test
	public void deliversStatePushesWithAckAndWorkStatusPushes() throws Exception {
		login();
		BlockingQueue<DeviceState> states = new LinkedBlockingQueue<DeviceState>();
		P401MManager.DeviceStateListener stateListener = states::add;
		BlockingQueue<WorkStatus> works = new LinkedBlockingQueue<WorkStatus>();
		P401MHelper.WorkStatusListener workListener = works::add;
		helper.addDeviceStateListener(stateListener);
		helper.addWorkStatusListener(workListener);
		try {
			device.pushStates((byte) 1, (byte) 1, (byte) 3, (byte) 0);
			DeviceState first = states.poll(3, TimeUnit.SECONDS);
			assertEquals(1, first.getType());
			assertEquals(1, first.getValue());
			assertEquals(3, states.poll(3, TimeUnit.SECONDS).getType());
			// After the two states are delivered, the helper must answer with an ACK frame whose
			// content is the single byte 0. The test waits up to 2000 ms for it.
			HeadFrameDeviceStub.Frame ack = device.await(HeadFrameDeviceStub.ACK, -1, 2000);
			assertArrayEquals(new byte[] { 0 }, ack.content);

			// A push with a wrong CRC32 is dropped; the next one is delivered.
			device.musicId = 12;
			byte[] bad = HeadFrameDeviceStub.encode(HeadFrameDeviceStub.POST, 40, 68, 40, device.workStatus());
			// Incrementing the last byte changes the trailing checksum, so this frame fails
			// verification.
			bad[bad.length - 1]++;
			device.send(bad);
			// New values are set after the bad frame, so a delivered musicId of 345 can only come
			// from the second push; if the bad frame had got through, 12 would arrive first.
			device.musicId = 345;
			device.musicDuration = 240;
			device.currentPosition = 31;
			device.pushWorkStatus();
			WorkStatus status = works.poll(3, TimeUnit.SECONDS);
			assertEquals(345, status.getMusicId());
			assertEquals(240, status.getMusicDuration());
			assertEquals(31, status.getCurrentPostion());
			// No further status within 200 ms shows the corrupt frame was dropped rather than
			// delayed.
			assertNull(works.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			helper.removeDeviceStateListener(stateListener);
			helper.removeWorkStatusListener(workListener);
		}
	}

	@Test
	public void downloadsHistoryWithAnalysis() throws Exception {
		login();
		HeartBreathMonitorStub.Session night = new HeartBreathMonitorStub.Session();
		night.startTime = 1700000000;
		night.stopMode = 1;
		// One record per minute, as the expected start time below shows: trimming 10 records moves
		// the start by 600 s.
		int n = 200;
		int[] breath = new int[n], heart = new int[n], status = new int[n], value = new int[n];
		for (int i = 0; i < n; i++) {
			breath[i] = 15;
			heart[i] = 60;
			// off the pillow for the first 10 minutes, a breath pause at minute 100
			status[i] = i < 10 ? 5 : i == 100 ? 2 : 0;
			value[i] = i == 100 ? 12 : 0;
		}
		night.fields.put(0, breath);
		night.fields.put(1, heart);
		night.fields.put(2, status);
		night.fields.put(3, value);
		device.sessions.add(night);
		device.algorithmVer = "v2.1.7";

		Got<List<HistoryData>> history = new Got<List<HistoryData>>();
		// The requested window, 1699999000 to 1700001000, contains the session start 1700000000.
		helper.historyDownload(1699999000, 1700001000, 1, history);
		List<HistoryData> list = ok(history);
		assertEquals(1, list.size());
		HistoryData data = list.get(0);
		// Breath rate goes in the low byte and heart rate in the next byte: 15 | 60 << 8 = 15375.
		assertEquals(15 | 60 << 8, data.getDetail().getData1()[0]);
		assertEquals(-1, data.getDetail().getData2()[0]);
		assertEquals(5, data.getDetail().getData3()[0]);
		// The status value goes in bits 16 and up: 12 << 16 | 15375 = 801807.
		assertEquals(12 << 16 | 15 | 60 << 8, data.getDetail().getData1()[100]);
		Analysis analysis = data.getAnalysis();
		// The 10 leading off-pillow records are trimmed. That leaves 200 - 10 = 190 records
		// starting at 1700000000 + 10 × 60 = 1700000600.
		assertEquals(10, analysis.getOffset());
		assertEquals(190, analysis.getFinalLen());
		assertEquals(1700000600, analysis.getStartTime());
		assertEquals(1700000600, data.getSummary().getStartTime());
		assertEquals(190, data.getSummary().getRecordCount());
		// The leading "v" of the device's algorithm version is removed.
		assertEquals("2.1.7", analysis.getAlgorithmVer());
		assertEquals(60, analysis.getAvgHeartRate());
		assertEquals(15, analysis.getAvgBreathRate());
		assertEquals(1, analysis.getBreathPauseTimes());
		assertEquals(1, analysis.getReportFlag());
		assertEquals(190, data.getDetail().getHeartRate().length);
		// Record 100 of the raw session becomes index 90 after the 10-record trim.
		assertEquals(2, data.getDetail().getStatus()[90]);
		assertEquals(12, analysis.getBreathRateStatusAry()[90]);
	}

	@Test
	public void setsAndGetsMusicAndSleepAid() throws Exception {
		login();
		Got<Object> set = new Got<Object>();
		helper.musicConfigSet((byte) 1, (short) 1800, set);
		ok(set);
		Got<MusicConfig> music = new Got<MusicConfig>();
		helper.musicConfigGet(music);
		MusicConfig config = ok(music);
		assertEquals(1, config.getOnoff());
		assertEquals(1800, config.getDuration());

		// The arguments are expected back in getter order: music flag 101, music id 513, volume
		// 35, circle mode 2, smart flag 1, duration 45.
		helper.sleepAidConfigSet((byte) 101, (short) 513, (byte) 35, (byte) 2, (byte) 1, (short) 45, set);
		ok(set);
		Got<SleepAidConfig> aid = new Got<SleepAidConfig>();
		helper.sleepAidConfigGet(aid);
		SleepAidConfig got = ok(aid);
		assertEquals(101, got.getMusicFlag());
		assertEquals(513, got.getMusicId());
		assertEquals(35, got.getVolume());
		assertEquals(2, got.getCircleMode());
		assertEquals(1, got.getSmartFlag());
		assertEquals(45, got.getSleepAidDuration());
	}

	@Test
	public void setsGetsAndPreviewsAlarms() throws Exception {
		login();
		Got<Object> set = new Got<Object>();
		// Alarm id 2 is set first and alarm id 1 second.
		helper.alarmSet((byte) 2, (byte) 1, (byte) 1, (byte) 20, (byte) 6, (byte) 45, (byte) 0x1F, (byte) 3, (byte) 9,
				(byte) 70, (short) 1002, 1700003000, (byte) 1, set);
		ok(set);
		helper.alarmSet((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 7, (byte) 30, (byte) 0x60, (byte) 0, (byte) 5,
				(byte) 40, (short) 7, 1700004000, (byte) 1, set);
		ok(set);
		Got<List<AlarmInfo>> alarms = new Got<List<AlarmInfo>>();
		helper.alarmGet((byte) 0xFF, alarms);
		List<AlarmInfo> list = ok(alarms);
		// The list comes back ordered by alarm id, not by the order of setting: alarm 1 (hour 7)
		// is at index 0.
		assertEquals(2, list.size());
		AlarmInfo second = list.get(1);
		assertEquals(2, second.getAlarmId());
		assertEquals(20, second.getSmartOffset());
		assertEquals(6, second.getHour());
		assertEquals(45, second.getMinute());
		assertEquals(0x1F, second.getRepeat());
		assertEquals(9, second.getSnoozeDuration());
		assertEquals(70, second.getVolume());
		assertEquals(1002, second.getMusicId());
		assertEquals(1700003000, second.getTimestamp());
		assertEquals(7, list.get(0).getHour());

		helper.alarmPreview((byte) 1, (short) 1002, (byte) 55, set);
		ok(set);
		// Music id 1002 is 0x03EA, sent as big-endian bytes 0x03, 0xEA between the alarm byte 1
		// and the volume 55.
		assertArrayEquals(new byte[] { 1, 0x03, (byte) 0xEA, 55 }, device.preview);

		helper.offPillowAlarmSet((byte) 1, (byte) 2, set);
		ok(set);
		Got<OffPillowAlarmConfig> off = new Got<OffPillowAlarmConfig>();
		helper.offPillowAlarmGet(off);
		OffPillowAlarmConfig config = ok(off);
		assertEquals(1, config.getEnable());
		assertEquals(2, config.getAction());
	}

	@Test
	public void getsWorkStatusAndWaitsForConfirm() throws Exception {
		login();
		device.alarmStatus = 1;
		device.sleepAidStatus = 2;
		device.volume = 33;
		device.musicId = 77;
		device.circleMode = 1;
		device.btVolume = 9;
		device.musicDuration = 600;
		Got<WorkStatus> work = new Got<WorkStatus>();
		helper.workStatusGet(work);
		WorkStatus status = ok(work);
		assertEquals(1, status.getAlarmStatus());
		assertEquals(2, status.getSleepAidStatus());
		assertEquals(33, status.getVolume());
		assertEquals(77, status.getMusicId());
		assertEquals(1, status.getCircleMode());
		assertEquals(9, status.getBtVolume());
		assertEquals(600, status.getMusicDuration());

		Got<Object> confirm = new Got<Object>();
		helper.waitConfirm(confirm);
		ok(confirm);
		// The stub is new at each login, so this is the first notice of the session.
		assertArrayEquals(new byte[] { (byte) 0xF0, 0 }, device.notices.get(0));
	}

	@Test
	public void upgradesFirmwareWithProgress() throws Exception {
		login();
		byte[] image = new byte[2500];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 13);
		}
		File file = File.createTempFile("pillow", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), image);
		Got<Integer> upgrade = new Got<Integer>();
		// A nonexistent path fails with status -3. The same collector then serves the real
		// upgrade.
		helper.upgradeDevice("key-17", "hash-9f", new File(file.getPath() + ".none"), upgrade);
		assertEquals(-3, upgrade.next().getStatus());
		helper.upgradeDevice("key-17", "hash-9f", file, upgrade);
		// Each progress step arrives as its own status-0 callback: 40, 81, then 100. After that
		// the stub must hold the whole image, the key and the hash.
		assertEquals(Integer.valueOf(40), ok(upgrade));
		assertEquals(Integer.valueOf(81), ok(upgrade));
		assertEquals(Integer.valueOf(100), ok(upgrade));
		assertArrayEquals(image, device.image.toByteArray());
		assertEquals("key-17", device.imageKey);
		assertEquals("hash-9f", device.imageHash);
	}

	@Test
	public void reportsBadArgumentNotConnectedBluetoothOffTimeoutAndErrorCode() throws Exception {
		Got<LoginBean> login = new Got<LoginBean>();
		// A null device type is rejected with -5 before any connection is attempted.
		helper.login("P4M", "AA:BB:CC:DD:E6:FF", null, 77, 3000, login);
		assertEquals(-5, login.next().getStatus());
		// With Bluetooth on but no login, the request fails with -1; with Bluetooth off it fails
		// with -4. Bluetooth is turned back on so the later login works.
		BleDeviceStub.enableBluetooth(true);
		Got<BatteryBean> battery = new Got<BatteryBean>();
		helper.getBattery(3000, battery);
		assertEquals(-1, battery.next().getStatus());
		BleDeviceStub.enableBluetooth(false);
		helper.getBattery(3000, battery);
		assertEquals(-4, battery.next().getStatus());
		BleDeviceStub.enableBluetooth(true);

		login();
		// A reply under another message sequence is not the answer: the request times out.
		device.answer(28, f -> {
			// The stub's own reply carries msgSeq + 1, so the helper does not match it to the
			// request.
			device.send(HeadFrameDeviceStub.encode(HeadFrameDeviceStub.RESPONSE, f.frameSeq, 28, f.msgSeq + 1,
					new byte[] { 0, 0, 50 }));
			return null;
		});
		// A 300 ms timeout keeps the wait short before the expected -2.
		helper.getBattery(300, battery);
		assertEquals(-2, battery.next().getStatus());
		// Answering message 67 with content byte 0x02 makes musicConfigGet report -3.
		device.answer(67, f -> new byte[] { 0x02 });
		Got<MusicConfig> music = new Got<MusicConfig>();
		helper.musicConfigGet(music);
		assertEquals(-3, music.next().getStatus());
	}
}
