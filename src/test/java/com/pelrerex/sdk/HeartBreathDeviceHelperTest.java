/*
 * Robolectric tests that drive the shared helper against a simulated monitor speaking a framed
 * request, response and post protocol. They cover login, reads, collection control, realtime and
 * raw streaming, paged history with analysis, firmware upgrade, error statuses and the raw
 * deviceOper path. Each test logs in through login(), which builds a fresh stub and keeps it in
 * the device field so the test can set its values and inspect the frames it received. Results
 * queues every callback so a test can read them in order. tearDown disconnects and restores Z4's
 * material because the helper and the device types are shared across tests.
 */
package com.pelrerex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.LoginBean;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.pillow.PillowHelper;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.HeadFrameDeviceStub;
import com.pelrerex.sdk.stub.HeartBreathMonitorStub;
import com.pelrerex.sdk.util.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class HeartBreathDeviceHelperTest {
	/**
	 * Each login formats this with %02X into the last address byte and then advances it, so
	 * successive stubs get AA:BB:CC:DD:EE:10, then ...:11, and so on. Past 0xFF the field widens
	 * to three hex digits.
	 */
	private static int sAddress = 0x10;

	/**
	 * Obtained through getInstance, so every test talks to the same helper, and a connection left
	 * open would leak into the next test.
	 */
	private final HeartBreathDeviceHelper helper = HeartBreathDeviceHelper.getInstance(RuntimeEnvironment.getApplication());
	private HeartBreathMonitorStub device;

	/**
	 * Callback sink that keeps every delivered CallbackData, whatever its status, in arrival
	 * order.
	 */
	static class Results<T> implements IResultCallback<T> {
		final BlockingQueue<CallbackData<T>> queue = new LinkedBlockingQueue<CallbackData<T>>();

		@Override
		public void onResultCallback(CallbackData<T> result) {
			// The queue is unbounded, so add never blocks the thread delivering the callback.
			queue.add(result);
		}

		CallbackData<T> next() throws InterruptedException {
			// Waits at most ten seconds. A missing callback comes back as null and fails the
			// assertNotNull instead of hanging the run.
			CallbackData<T> result = queue.poll(10, TimeUnit.SECONDS);
			assertNotNull(result);
			return result;
		}

		/**
		 * Accepts only status 0, so an error reply fails here rather than returning a null result
		 * to the caller.
		 */
		T ok() throws InterruptedException {
			CallbackData<T> result = next();
			assertEquals(0, result.getStatus());
			return result.getResult();
		}
	}

	/** Logs in to a new monitor; type is a DeviceType or a device code ("type-material"). */
	private LoginBean login(HeartBreathDeviceHelper helper, Object type) throws InterruptedException {
		device = new HeartBreathMonitorStub(String.format("AA:BB:CC:DD:EE:%02X", sAddress++));
		// These values come back through LoginBean: the id as is, and hwMain 'B' with hwMinor 3
		// joined as the hardware version "B3".
		device.deviceId = "Z4A0000012345";
		device.hwMain = 'B';
		device.hwMinor = 3;
		Results<LoginBean> login = new Results<LoginBean>();
		// A String is a device code such as "22-3" and uses the other login overload. Anything
		// else is cast to DeviceType.
		if (type instanceof String) {
			helper.login("HU1", device.address, (String) type, 42, 3000, login);
		} else {
			helper.login("HU1", device.address, (DeviceType) type, 42, 3000, login);
		}
		return login.ok();
	}

	@After
	public void tearDown() {
		helper.disconnect();
		DeviceType.DEVICE_TYPE_Z4.setMaterial(4);
	}

	@Test
	public void logsInReportsConnectionAndDisconnects() throws Exception {
		BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
		// Records every state change in order, so the test can check CONNECTED before DISCONNECT.
		IConnectionStateCallback listener = (manager, state) -> states.add(state);
		helper.addConnectionStateCallback(listener);
		try {
			LoginBean bean = login(helper, DeviceType.DEVICE_TYPE_PILLOW);
			assertEquals("Z4A0000012345", bean.getDeviceId());
			assertEquals("B3", bean.getHardwareVersion());
			assertEquals(42, device.loginUserId);
			assertEquals(TimeUtil.getTimeZoneSecond(), device.loginTimezone);
			assertEquals(CONNECTION_STATE.CONNECTED, states.poll(3, TimeUnit.SECONDS));
			assertTrue(helper.isConnected());

			helper.disconnect();
			assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
			assertFalse(helper.isConnected());
		} finally {
			// Removed in finally so a failed assertion cannot leave the listener attached to the
			// shared helper.
			helper.removeConnectionStateCallback(listener);
		}
	}

	@Test
	public void readsVersionAndBattery() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		device.swMain = 2;
		device.swMinor = 7;
		device.charging = 1;
		device.battery = 80;
		Results<String> version = new Results<String>();
		helper.getDeviceVersion(3000, version);
		// swMain 2 and swMinor 7 come back as "2.07", with the minor part written as two digits.
		assertEquals("2.07", version.ok());
		Results<BatteryBean> battery = new Results<BatteryBean>();
		helper.getBattery(3000, battery);
		BatteryBean bean = battery.ok();
		assertEquals(1, bean.getChargingState());
		assertEquals(80, bean.getQuantity());
	}

	@Test
	public void setsAutomaticCollection() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		Results<Void> set = new Results<Void>();
		helper.setAutoCollection(true, 22, 30, 0x7F, 3000, set);
		set.ok();
		// The boolean true arrives at the stub as the byte 1, followed by the three numbers
		// unchanged.
		assertArrayEquals(new byte[] { 1, 22, 30, 0x7F }, device.schedule);
	}

	@Test
	public void startsAndStopsCollection() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		Results<Void> start = new Results<Void>();
		helper.startCollection(3000, start);
		start.ok();
		assertEquals(1, device.collecting);
		Results<Byte> status = new Results<Byte>();
		helper.getCollectionStatus(3000, status);
		assertEquals(Byte.valueOf((byte) 1), status.ok());

		Results<Void> stop = new Results<Void>();
		helper.stopCollection(3000, stop);
		stop.ok();
		// Reuses the same Results. Its queue is already drained by the earlier ok(), so this reply
		// is the next one read.
		helper.getCollectionStatus(3000, status);
		assertEquals(Byte.valueOf((byte) 0), status.ok());
	}

	@Test
	public void streamsRealtimeData() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		Results<RealTimeData> realtime = new Results<RealTimeData>();
		helper.startRealTimeData(3000, realtime);
		// The first callback only confirms the open request. Data callbacks follow with a
		// different callback type.
		CallbackData<RealTimeData> open = realtime.next();
		assertEquals(IMonitorManager.METHOD_REALTIME_DATA_OPEN, open.getCallbackType());
		assertEquals(0, open.getStatus());
		// Waits up to one second for the POST frame of message type 6 that the helper sends to the
		// stub when realtime data is opened.
		HeadFrameDeviceStub.Frame notice = device.await(HeadFrameDeviceStub.POST, 6, 1000);
		assertArrayEquals(new byte[] { 1, 0, 0 }, notice.content);

		// From the assertions below, the second argument is the breath rate, the third the heart
		// rate, the fifth the status and the sixth the sleep flag. The second push therefore
		// yields two callbacks.
		device.pushRealtime(1000, 15, 62, 0, 3, 0, 0);
		device.pushRealtime(1001, 14, 58, 0, 0, 1, 0);
		CallbackData<RealTimeData> first = realtime.next();
		assertEquals(IMonitorManager.METHOD_REALTIME_DATA, first.getCallbackType());
		assertEquals(15, first.getResult().getBreathRate());
		assertEquals(62, first.getResult().getHeartRate());
		assertEquals(3, first.getResult().getStatusValue());
		// A sleep flag comes first as a sleep status.
		CallbackData<RealTimeData> asleep = realtime.next();
		assertEquals(IMonitorManager.METHOD_SLEEP_STATUS, asleep.getCallbackType());
		assertEquals(1, asleep.getResult().getSleepFlag());
		assertEquals(58, realtime.next().getResult().getHeartRate());

		Results<Void> stop = new Results<Void>();
		helper.stopRealTimeData(3000, stop);
		stop.ok();
		device.pushRealtime(1002, 14, 57, 0, 0, 0, 0);
		// Once stopped, a pushed frame must produce no callback within 300 ms.
		assertNull(realtime.queue.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void streamsRawDataWithFilteredRates() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		Results<OriginalData> raw = new Results<OriginalData>();
		helper.startOriginalData(3000, raw);
		assertEquals(IMonitorManager.METHOD_RAW_DATA_OPEN, raw.next().getCallbackType());
		// 20 s at 50 samples/s: breathing every 4 s, a heartbeat every second.
		int[] samples = new int[1000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (int) (30000 + 2000 * Math.sin(2 * Math.PI * i / 200) + 300 * Math.sin(2 * Math.PI * i / 50));
		}
		device.pushRaw(0, samples);
		CallbackData<OriginalData> data = raw.next();
		assertEquals(IMonitorManager.METHOD_RAW_DATA, data.getCallbackType());
		// Raw samples pass through unchanged. Only the rates are derived from them.
		assertArrayEquals(samples, data.getResult().getRawData());
		// The rates are estimates, so they are checked within a delta: 15 ± 3 and 60 ± 6.
		assertEquals(15, data.getResult().getBreathRate()[0], 3);
		assertEquals(60, data.getResult().getHeartRate()[0], 6);

		Results<Void> stop = new Results<Void>();
		helper.stopOriginalData(3000, stop);
		stop.ok();
		// Stopping must send the stub a type 6 frame with 3 as its second content byte. Opening
		// sent 0 there.
		assertTrue(device.received.stream().anyMatch(f -> f.msgType == 6 && f.content[1] == 3));
	}

	@Test
	public void downloadsHistoryWithAnalysis() throws Exception {
		// Changes the shared Z4 constant. tearDown puts material 4 back.
		DeviceType.DEVICE_TYPE_Z4.setMaterial(3);
		login(helper, DeviceType.DEVICE_TYPE_Z4);
		HeartBreathMonitorStub.Session night = new HeartBreathMonitorStub.Session();
		night.startTime = 1700000000;
		night.stopMode = 2;
		// The assertions read key 1 as heart rate, 2 as status, 16 as temperature and 17 as
		// humidity. Every array holds the same five records.
		night.fields.put(0, new int[] { 14, 15, 16, 0, 13 });
		night.fields.put(1, new int[] { 60, 58, 55, 0, 62 });
		night.fields.put(2, new int[] { 0, 0, 4, 5, 0 });
		night.fields.put(3, new int[] { 0, 0, 3, 1, 0 });
		night.fields.put(16, new int[] { 22, 22, 23, 23, 21 });
		night.fields.put(17, new int[] { 40, 41, 42, 43, 44 });
		device.sessions.add(night);
		// With three records per page, the five records take two pages (3 + 2), so the helper must
		// join pages.
		device.pageSize = 3;

		Results<List<HistoryData>> history = new Results<List<HistoryData>>();
		// The window 1699990000–1700010000 contains the session start 1700000000, so exactly one
		// session is expected.
		helper.historyDownload(1699990000, 1700010000, 1, history);
		List<HistoryData> list = history.ok();
		assertEquals(1, list.size());
		HistoryData data = list.get(0);
		assertEquals(1700000000, data.getSummary().getStartTime());
		assertEquals(5, data.getSummary().getRecordCount());
		assertEquals(2, data.getSummary().getStopMode());
		assertArrayEquals(new int[] { 60, 58, 55, 0, 62 }, data.getDetail().getHeartRate());
		assertArrayEquals(new int[] { 0, 0, 4, 5, 0 }, data.getDetail().getStatus());
		// Temperature is scaled by 100: 22 becomes 2200.
		assertArrayEquals(new int[] { 2200, 2200, 2300, 2300, 2100 }, data.getDetail().getTemp());
		assertArrayEquals(new int[] { 40, 41, 42, 43, 44 }, data.getDetail().getHumidity());
		Analysis analysis = data.getAnalysis();
		// The in-bed rates sum to 235, and 235 / 4 = 58.75, which is reported as 59.
		assertEquals(59, analysis.getAvgHeartRate()); // in bed: 60, 58, 55, 62
		assertEquals(1, analysis.getOutOfBedDuration());
		assertEquals(5, analysis.getSleepCurveStatusArray().length);
		assertEquals(2, analysis.getReportFlag());
	}

	@Test
	public void readsEnvironmentOfZ4WithMaterial3Only() throws Exception {
		// Code "22-3" means type 22 with material 3, and login accepts it.
		login(helper, "22-3");
		device.temperature = 24;
		device.humidity = 55;
		Results<EnvironmentData> env = new Results<EnvironmentData>();
		helper.getEnvironmentalData(3000, env);
		EnvironmentData data = env.ok();
		assertEquals(24, data.getTemperature());
		assertEquals(55, data.getHumidity());

		// the type code alone gives Z4 with its default material 4
		assertSame(DeviceType.DEVICE_TYPE_Z4, DeviceType.getDeviceType((short) 22));
		helper.getEnvironmentalData(3000, env);
		// With the type code alone resolving to default material 4, the same request now fails
		// with status -5 and carries no result.
		assertEquals(-5, env.next().getStatus());
	}

	/** A 1300-byte image: three chunks of 512, 512 and 276 bytes. */
	private static byte[] firmwareImage() {
		// Casting i * 7 to byte wraps modulo 256, so neighbouring bytes differ and any misplaced
		// or repeated chunk shows up in the comparison.
		byte[] image = new byte[1300];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		return image;
	}

	@Test
	public void upgradesFirmwareWithProgress() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		byte[] image = firmwareImage();
		File file = File.createTempFile("firmware", ".bin");
		// The temp file is removed when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), image);
		CRC32 crc = new CRC32();
		crc.update(image);
		Results<Integer> upgrade = new Results<Integer>();
		// The CRC-32 covers the whole 1300-byte image.
		helper.upgradeDevice(0x1234L, crc.getValue(), file, upgrade);
		// Progress is the share of bytes sent: 512/1300 = 39.4 becomes 39, and 1024/1300 = 78.8
		// becomes 78, so the fraction is dropped rather than rounded. The full 1300 bytes gives
		// 100.
		assertEquals(Integer.valueOf(39), upgrade.ok());
		assertEquals(Integer.valueOf(78), upgrade.ok());
		assertEquals(Integer.valueOf(100), upgrade.ok());
		assertArrayEquals(image, device.image.toByteArray());
		assertEquals(1300, device.imageLength);
	}

	@Test
	public void upgradeReadsEachChunkWholeAndReportsAStreamThatFails() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		byte[] image = firmwareImage();
		CRC32 crc = new CRC32();
		crc.update(image);
		// A stream that hands over at most 100 bytes per read, as a network stream may.
		Results<Integer> upgrade = new Results<Integer>();
		CountDownLatch closed = new CountDownLatch(1);
		// Caps each read at 100 bytes, so a 512-byte chunk takes six reads (5 × 100 + 12).
		// Treating one short read as a whole chunk would corrupt the image the stub collects.
		helper.upgradeDevice(0x1234L, crc.getValue(), new FilterInputStream(new ByteArrayInputStream(image)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 100));
			}

			@Override
			public void close() throws IOException {
				// Only counts down, leaving the wrapped stream open, so the latch shows whether
				// the helper closed the stream.
				closed.countDown();
			}
		}, upgrade);
		assertEquals(Integer.valueOf(39), upgrade.ok());
		assertEquals(Integer.valueOf(78), upgrade.ok());
		assertEquals(Integer.valueOf(100), upgrade.ok());
		assertArrayEquals(image, device.image.toByteArray());
		// the helper frees the upgrade after reporting 100 and before closing the stream
		assertTrue(closed.await(10, TimeUnit.SECONDS));

		// A stream that fails: the upgrade reports -3 and a new one is taken.
		Results<Integer> failed = new Results<Integer>();
		helper.upgradeDevice(0x1234L, crc.getValue(), new FilterInputStream(new ByteArrayInputStream(image)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Every read fails, so not even the first chunk can be sent.
				throw new IOException("read error");
			}
		}, failed);
		// A stream read failure is reported as status -3.
		assertEquals(-3, failed.next().getStatus());
		Results<Integer> again = new Results<Integer>();
		// This upgrade completing shows the failed one was released.
		helper.upgradeDevice(0x1234L, crc.getValue(), new ByteArrayInputStream(image), again);
		assertEquals(Integer.valueOf(39), again.ok());
		assertEquals(Integer.valueOf(78), again.ok());
		assertEquals(Integer.valueOf(100), again.ok());
	}

	@Test
	public void reportsNotConnectedBluetoothOffTimeoutAndUnmatchedReply() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		// A reply under another frame sequence is not the answer: the request times out.
		device.answer(28, f -> {
			device.send(HeadFrameDeviceStub.encode(HeadFrameDeviceStub.RESPONSE, f.frameSeq + 1, 28, f.msgSeq,
					new byte[] { 0, 0, 50 }));
			return null;
		});
		Results<BatteryBean> battery = new Results<BatteryBean>();
		// A 300 ms timeout keeps the test short. An unanswered request gives status -2.
		helper.getBattery(300, battery);
		assertEquals(-2, battery.next().getStatus());

		helper.disconnect();
		helper.getBattery(3000, battery);
		// After disconnect a request fails at once with -1.
		assertEquals(-1, battery.next().getStatus());

		// With Bluetooth off the status is -4, which is checked before the not-connected case.
		// Bluetooth is switched back on afterwards for later tests.
		BleDeviceStub.enableBluetooth(false);
		helper.getBattery(3000, battery);
		assertEquals(-4, battery.next().getStatus());
		BleDeviceStub.enableBluetooth(true);
	}

	@Test
	public void rejectsUnknownDeviceCodeToTheNewCallback() throws Exception {
		Results<LoginBean> login = new Results<LoginBean>();
		// No login comes first. "99x" does not resolve to a device type, so -5 goes to this login
		// callback.
		helper.login("HU1", "AA:BB:CC:DD:EE:FF", "99x", 42, 3000, login);
		assertEquals(-5, login.next().getStatus());
	}

	@Test
	public void deviceOperGivesTheDeviceReplyBytes() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		device.charging = 1;
		device.battery = 66;
		device.answer(40, f -> new byte[] { 0, 7, 9 });
		// The manager is also a singleton, so deviceOper uses the connection the helper opened.
		HeartBreathDeviceManager manager = HeartBreathDeviceManager.getInstance(RuntimeEnvironment.getApplication());
		Results<Object> oper = new Results<Object>();
		manager.deviceOper((byte) HeadFrameDeviceStub.REQUEST, (byte) 28, new byte[0], 3000, oper);
		CallbackData<Object> power = oper.next();
		assertEquals(0, power.getStatus());
		// The raw reply content for type 28 carries charging 1 and battery 66 from the stub after
		// a leading 0.
		assertArrayEquals(new byte[] { 0, 1, 66 }, power.getData());
		manager.deviceOper((byte) HeadFrameDeviceStub.REQUEST, (byte) 40, new byte[] { 5 }, 3000, oper);
		// The stub's registered answer for type 40 is handed back as the data byte for byte.
		assertArrayEquals(new byte[] { 0, 7, 9 }, oper.next().getData());
	}

	@Test
	public void acksStatusPostsAndDropsFramesWithBadCrc() throws Exception {
		login(helper, DeviceType.DEVICE_TYPE_PILLOW);
		Results<RealTimeData> realtime = new Results<RealTimeData>();
		helper.startRealTimeData(3000, realtime);
		realtime.next();

		// The helper must answer this type 5 post with an ACK whose content is {0, 0}.
		device.post(5, new byte[] { 1, 1, 1 });
		HeadFrameDeviceStub.Frame ack = device.await(HeadFrameDeviceStub.ACK, -1, 2000);
		assertNotNull(ack);
		assertArrayEquals(new byte[] { 0, 0 }, ack.content);

		byte[] bad = HeadFrameDeviceStub.encode(HeadFrameDeviceStub.POST, 9, 7, 9, HeadFrameDeviceStub.content(c -> c
				.putInt(1).putShort((short) 0).putShort((short) 1).put((byte) 1).put((byte) 1).put((byte) 2).putShort((short) 99)));
		// Bumping the last byte spoils the frame's CRC. The next valid push, heart rate 61, must
		// still arrive as the next callback, so the bad frame produced no callback and did not
		// stall parsing.
		bad[bad.length - 1]++;
		device.send(bad);
		device.pushRealtime(2000, 16, 61, 0, 0, 0, 0);
		assertEquals(61, realtime.next().getResult().getHeartRate());
	}

	@Test
	public void pillowHelperLogsInAndReadsBattery() throws Exception {
		// PillowHelper passes to login(), which takes a HeartBreathDeviceHelper, so it is one of
		// its subtypes with its own instance.
		PillowHelper pillow = PillowHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("B3", login(pillow, DeviceType.DEVICE_TYPE_PILLOW).getHardwareVersion());
		device.battery = 64;
		Results<BatteryBean> battery = new Results<BatteryBean>();
		pillow.getBattery(3000, battery);
		assertEquals(64, battery.ok().getQuantity());
		pillow.disconnect();
		// Both helpers listen on the one manager: keep the pillow helper from logging in on the
		// other tests' connections.
		pillow.setAutoLogin(false);
	}
}
