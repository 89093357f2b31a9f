/*
 * Exercises Z400THelper against HeartBreathMonitorStub, a simulated Bluetooth heart and breath
 * monitor, by setting stub fields and checking what the helper parses out of the replies. Every
 * test starts with loggedIn, which sets the stub's identity before calling login so that the login
 * reply carries it. Requests take a timeout and report through a Got; ok reads the next
 * CallbackData and requires status 0. Later steps run on the logged-in link, and the helper is
 * disconnected after every test. The last two tests also check that the link ends cleanly and that
 * failures map to distinct statuses.
 */
package com.pelrerex.sdk.z400t;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.HeadFrameDeviceStub;
import com.pelrerex.sdk.stub.HeartBreathMonitorStub;
import com.pelrerex.sdk.z400t.domain.Analysis;
import com.pelrerex.sdk.z400t.domain.BatteryBean;
import com.pelrerex.sdk.z400t.domain.CollectStatus;
import com.pelrerex.sdk.z400t.domain.HistoryData;
import com.pelrerex.sdk.z400t.domain.LoginBean;
import com.pelrerex.sdk.z400t.domain.RealTimeData;
import com.pelrerex.sdk.z400t.domain.TempData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class Z400THelperTest {
	private static final String ID = "Z4T1234567890";

	/** The result's value after checking it succeeded. */
	private static <T> T ok(Got<T> got) throws InterruptedException {
		CallbackData<T> cd = got.next();
		// cd.toString() is the failure message, so a nonzero status shows the whole callback data.
		assertEquals(cd.toString(), 0, cd.getStatus());
		return cd.getResult();
	}

	private final Z400THelper helper = Z400THelper.getInstance(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		helper.disconnect();
	}

	private HeartBreathMonitorStub loggedIn(String address) throws InterruptedException {
		HeartBreathMonitorStub device = new HeartBreathMonitorStub(address);
		// Set before login so the login reply carries them: hwMain 'A' and hwMinor 3 must read
		// back as hardware version "A3".
		device.deviceId = ID;
		device.hwMain = 'A';
		device.hwMinor = 3;
		Got<LoginBean> login = new Got<LoginBean>();
		// The 7 must reach the stub as loginUserId, which the first test checks.
		helper.login(ID, address, "22-4", 7, 3000, login);
		LoginBean bean = ok(login);
		assertEquals(ID, bean.getDeviceId());
		assertEquals("A3", bean.getHardwareVersion());
		return device;
	}

	@Test
	public void loginSendsIdAndMemberAndReturnsProductInfo() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:01");
		assertTrue(helper.isConnected());
		assertEquals(7, device.loginUserId);
	}

	@Test
	public void batteryAndVersion() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:02");
		device.charging = 1;
		device.battery = 87;
		// swMain 2 and swMinor 5 must read back as "2.05", with the minor part in two digits.
		device.swMain = 2;
		device.swMinor = 5;
		Got<BatteryBean> battery = new Got<BatteryBean>();
		helper.getBattery(3000, battery);
		BatteryBean bean = ok(battery);
		assertEquals(1, bean.getChargingState());
		assertEquals(87, bean.getQuantity());
		Got<String> version = new Got<String>();
		helper.getDeviceVersion(3000, version);
		assertEquals("2.05", ok(version));
	}

	@Test
	public void collectStatusAndStop() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:03");
		device.collecting = 1;
		// The collect time must come back unchanged as the status timestamp.
		device.collectTime = 1700000123;
		Got<CollectStatus> status = new Got<CollectStatus>();
		helper.getCollectStatus(3000, status);
		CollectStatus cs = ok(status);
		assertEquals(1, cs.getStatus());
		assertEquals(1700000123, cs.getTimestamp());
		Got<Void> stop = new Got<Void>();
		helper.stopCollection(3000, stop);
		ok(stop);
		// stopCollection has to reach the stub and clear its collecting flag, not just report
		// success.
		assertEquals(0, device.collecting);
	}

	@Test
	public void temperatureAndHumidity() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:04");
		device.temperature = 23;
		device.humidity = 45;
		Got<TempData> temp = new Got<TempData>();
		helper.getTempData(3000, temp);
		TempData data = ok(temp);
		assertEquals(23, data.getTemp());
		assertEquals(45, data.getHumidity());
	}

	@Test
	public void realtimeSamplesReachTheCallback() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:05");
		Got<RealTimeData> samples = new Got<RealTimeData>();
		// Added before the start so no sample is missed, and removed in finally so the callback
		// does not stay on the helper after a failed assertion.
		helper.addRealtimeDataCallback(samples);
		try {
			Got<Void> start = new Got<Void>();
			helper.startRealTimeData(3000, start);
			ok(start);
			// From the second argument on, as the assertions read them: breath rate, heart rate,
			// status, status value, sleep flag.
			device.pushRealtime(0, 14, 62, 0, 0, 1, 0);
			device.pushRealtime(0, 15, 64, 6, 3, 0, 0);
			// Samples must arrive in push order.
			RealTimeData first = ok(samples);
			assertEquals(14, first.getBreathRate());
			assertEquals(62, first.getHeartRate());
			assertEquals(1, first.getSleepFlag());
			RealTimeData second = ok(samples);
			assertEquals(64, second.getHeartRate());
			assertEquals(6, second.getStatus());
			assertEquals(3, second.getStatusValue());
			Got<Void> stop = new Got<Void>();
			helper.stopRealTimeData(3000, stop);
			ok(stop);
		} finally {
			helper.removeRealtimeDataCallback(samples);
		}
	}

	@Test
	public void historyCarriesRecordsAndAnalysisOfThem() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:06");
		// 200 minutes: out of bed for the first 5 and the last, two breath stops (20 s, 30 s)
		HeartBreathMonitorStub.Session night = new HeartBreathMonitorStub.Session();
		night.startTime = 1700000000;
		night.algorithmVer = "1.2.3";
		// Six rows of 200 points, one per entry of types; out-of-bed minutes have zero breath and
		// heart rate and state 5, while minutes 50 and 120 have state 2 with pause lengths 20 and
		// 30.
		int[][] f = new int[6][200];
		long hrSum = 0;
		for (int i = 0; i < 200; i++) {
			boolean out = i < 5 || i == 199;
			f[0][i] = out ? 0 : 14 + i % 3;
			f[1][i] = out ? 0 : 60 + 2 * (i % 5);
			f[2][i] = out ? 5 : (i == 50 || i == 120 ? 2 : 0);
			f[3][i] = i == 50 ? 20 : i == 120 ? 30 : 0;
			f[4][i] = 22;
			f[5][i] = 40;
			// The out-of-bed minutes add zeros, so hrSum equals the sum over the 194 in-bed
			// minutes that the average divides by.
			hrSum += f[1][i];
		}
		int[] types = { 0, 1, 2, 3, 16, 17 };
		for (int t = 0; t < 6; t++) {
			night.fields.put(types[t], f[t]);
		}
		device.sessions.add(night);
		// With 50 as the stub's page size and 200 points per field, the full-length arrays below
		// depend on the helper collecting more than one page.
		device.pageSize = 50;
		Got<List<HistoryData>> history = new Got<List<HistoryData>>();
		// The window reaches ten past the session start 1700000000 on each side.
		helper.historyDownload(1699999990, 1700000010, 1, history);
		List<HistoryData> list = ok(history);
		assertEquals(1, list.size());
		HistoryData data = list.get(0);
		assertEquals(1700000000, data.getSummary().getStartTime());
		assertEquals(200, data.getDetail().getData1().length);
		assertEquals(22, data.getDetail().getTemp()[100]);

		Analysis a = data.getAnalysis();
		assertEquals("1.2.3", a.getAlgorithmVer());
		// Minutes 0 to 4 are out of bed, so the trimmed span starts at 5 and runs through minute
		// 198: 194 points, with minute 199 dropped.
		assertEquals(5, a.getOffset());
		assertEquals(194, a.getFinalLen());
		assertEquals(1, a.getReportFlag());
		assertEquals(Math.round(hrSum / 194.0), a.getAvgHeartRate());
		// In-bed heart rates are 60 + 2 * (i % 5), which spans 60 to 68, and breath rates are 14 +
		// i % 3, which peaks at 16.
		assertEquals(68, a.getMaxHeartBeatRate());
		assertEquals(60, a.getMinHeartBeatRate());
		assertEquals(16, a.getMaxBreathRate());
		assertEquals(2, a.getBreathPauseTimes());
		// 20 + 30 seconds over the two pauses.
		assertEquals(50, a.getBreathPauseAllTime());
		// Index 45 is minute 50 after the offset of 5, so it holds the 20-second pause.
		assertEquals(20, a.getBreathRateStatusAry()[45]);
		assertEquals(194, data.getDetail().getHeartRate().length);
		// The detail heart rate is trimmed as well: its first value is minute 5's.
		assertEquals(f[1][5], data.getDetail().getHeartRate()[0]);
		// Duration is in minutes and the timestamps are in seconds, so their span is duration ×
		// 60.
		assertEquals(a.getDuration() * 60, a.getWakeupTimeStamp() - a.getFallsleepTimeStamp());
		// The four stage percentages must add to exactly 100, so rounding may not lose or gain a
		// point.
		assertEquals(100, a.getDeepSleepPerc() + a.getLightSleepPerc() + a.getInSleepPerc() + a.getWakeSleepPerc());
	}

	@Test
	public void firmwareUpgradeReportsProgress() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:07");
		byte[] image = new byte[1300];
		// Seed 5 makes the image the same on every run.
		new Random(5).nextBytes(image);
		CRC32 crc = new CRC32();
		crc.update(image);
		Got<Integer> progress = new Got<Integer>();
		helper.upgradeDevice(0, crc.getValue(), new ByteArrayInputStream(image), progress);
		// 39 and 78 are 512 and 1024 of the 1300 bytes as truncated percents (39.4 and 78.8),
		// followed by 100 at the end.
		assertEquals(39, (int) ok(progress));
		assertEquals(78, (int) ok(progress));
		assertEquals(100, (int) ok(progress));
		// The stub's received bytes must equal the image, so no piece is lost, reordered or
		// repeated.
		assertArrayEquals(image, device.image.toByteArray());
	}

	@Test
	public void statusPostIsAckedAndDisconnectEndsTheLink() throws Exception {
		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:08");
		device.post(5, new byte[] { 1, 1, 1 });
		HeadFrameDeviceStub.Frame ack = device.await(HeadFrameDeviceStub.ACK, -1, 2000);
		assertNotNull(ack);
		// The ACK echoes the post: frame sequence 1, the post's type 5 in content[0] and a 1 in
		// content[2].
		assertEquals(1, ack.frameSeq);
		assertEquals(5, ack.content[0]);
		assertEquals(1, ack.content[2]);

		BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
		// The listener is added after login, so the first state it receives comes from the
		// disconnect below.
		helper.addConnectionStateCallback((m, s) -> states.add(s));
		helper.disconnect();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertFalse(helper.isConnected());
		Got<BatteryBean> battery = new Got<BatteryBean>();
		helper.getBattery(3000, battery);
		// Once disconnected, a request ends with -1.
		assertEquals(-1, battery.next().getStatus());
	}

	@Test
	public void badArgumentBluetoothOffTimeoutAndStrayFrames() throws Exception {
		Got<LoginBean> login = new Got<LoginBean>();
		// No stub exists at this address when this login runs, and it must end with -5.
		helper.login(ID, "C0:00:00:00:05:09", "22-9", 7, 3000, login);
		assertEquals(-5, login.next().getStatus());

		HeartBreathMonitorStub device = loggedIn("C0:00:00:00:05:0A");
		device.temperature = 19;
		// A reply to another sequence and one with a broken CRC come first; only the right one counts.
		device.answer(34, f -> {
			device.send(HeadFrameDeviceStub.encode(3, f.frameSeq + 1, 34, f.msgSeq, new byte[] { 0, 30, 0 }));
			byte[] broken = HeadFrameDeviceStub.encode(3, f.frameSeq, 34, f.msgSeq, new byte[] { 0, 31, 0 });
			broken[broken.length - 1] ^= 1;
			device.send(broken);
			return new byte[] { 0, device.temperature, 0 };
		});
		Got<TempData> temp = new Got<TempData>();
		helper.getTempData(3000, temp);
		assertEquals(19, ok(temp).getTemp());

		// Without the stub's answer for message 28, the battery request gets no reply and must end
		// with -2 after its short 300 timeout.
		device.answers.remove(28);
		Got<BatteryBean> battery = new Got<BatteryBean>();
		helper.getBattery(300, battery);
		assertEquals(-2, battery.next().getStatus());

		// With Bluetooth off the same request must end with -4; Bluetooth is switched back on
		// afterwards so it does not stay off for later tests.
		BleDeviceStub.enableBluetooth(false);
		helper.getBattery(300, battery);
		assertEquals(-4, battery.next().getStatus());
		BleDeviceStub.enableBluetooth(true);
	}
}
