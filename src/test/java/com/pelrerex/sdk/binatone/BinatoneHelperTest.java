/*
 * Exercises the Binatone helper against a simulated device, covering login, requests, pushed data,
 * history download and firmware upgrade, with each test speaking to its own stub. The helper comes
 * from getInstance and is shared by every test, so setUp gives each test a fresh address and
 * registers the state callback, and tearDown unregisters it and releases that address. Requests
 * report through Result, which queues each CallbackData so the test can block on it. Most tests
 * call login first, because requests made before the link is up answer -1. Tests then check both
 * what the helper returns and the request bytes the stub recorded.
 */
package com.pelrerex.sdk.binatone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.binatone.domain.AlarmConfig;
import com.pelrerex.sdk.binatone.domain.BatteryBean;
import com.pelrerex.sdk.binatone.domain.Birthday;
import com.pelrerex.sdk.binatone.domain.DeviceInfo;
import com.pelrerex.sdk.binatone.domain.HistoryData;
import com.pelrerex.sdk.binatone.domain.RealTimeData;
import com.pelrerex.sdk.binatone.interfs.DeviceStatusListener;
import com.pelrerex.sdk.binatone.interfs.RealtimeDataListener;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.BinatoneDeviceStub;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.HeadFrameDeviceStub;
import com.pelrerex.sdk.stub.HeartBreathMonitorStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class BinatoneHelperTest {
	/**
	 * Static so it keeps counting across tests; each setUp takes the next value, giving the
	 * address suffix 10, 11, 12 and so on in hex, so the shared helper never sees an address from
	 * an earlier test.
	 */
	private static int nextAddress = 0x10;

	private BinatoneHelper helper;
	private BinatoneDeviceStub device;
	private String address;
	private final BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
	/**
	 * Feeds every connection-state change the helper reports into states, in arrival order, for
	 * tests to poll.
	 */
	private final IConnectionStateCallback stateCallback = (manager, state) -> states.add(state);

	/** Collects what one request hands the app. */
	private static class Result<T> implements IResultCallback<T> {
		final BlockingQueue<CallbackData<T>> results = new LinkedBlockingQueue<CallbackData<T>>();
		/**
		 * Volatile because the callback runs on a helper thread while the test thread reads the
		 * manager after take returns.
		 */
		volatile IDeviceManager manager;

		@Override
		public void onResultCallback(IDeviceManager deviceManager, CallbackData<T> result) {
			manager = deviceManager;
			results.add(result);
		}

		CallbackData<T> take() throws InterruptedException {
			// Waits up to 20 seconds so a missing callback fails the test instead of hanging it.
			CallbackData<T> cd = results.poll(20, TimeUnit.SECONDS);
			assertNotNull("no result", cd);
			return cd;
		}

		T ok() throws InterruptedException {
			CallbackData<T> cd = take();
			// Status 0 is success; the CallbackData text is the failure message so a wrong status
			// shows the whole result.
			assertEquals(cd.toString(), 0, cd.getStatus());
			return cd.getResult();
		}
	}

	@Before
	public void setUp() {
		address = String.format("5B:1A:00:00:00:%02X", nextAddress++);
		device = new BinatoneDeviceStub(address);
		device.deviceId = "BN20260312001";
		device.hwMain = 3;
		device.hwMinor = 1;
		device.swMain = 2;
		device.swMinor = 7;
		// getInstance returns the same helper in every test, which is why the address changes per
		// test and tearDown releases it.
		helper = BinatoneHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.addConnectionStateCallback(stateCallback);
	}

	@After
	public void tearDown() {
		helper.removeConnectionStateCallback(stateCallback);
		helper.release(address);
	}

	private IDeviceManager login() throws InterruptedException {
		Result<DeviceInfo> r = new Result<DeviceInfo>();
		// The two offsets 28800 and 3600 reach the device as one timezone value, 32400, as
		// loginConnectsAndLogsInThenDisconnects checks.
		helper.login("BT-MONITOR", address, 42, 1773300000, 28800, 3600, 3000, r);
		DeviceInfo info = r.ok();
		assertEquals("BN20260312001", info.getDeviceId());
		// login hands back the version as "01.02.07", while getDeviceInfo reports "2.07" for the
		// same stub; both formats are pinned by tests.
		assertEquals("01.02.07", info.getHardwareVersion());
		assertEquals(address, r.manager.getAddress());
		return r.manager;
	}

	@Test
	public void loginConnectsAndLogsInThenDisconnects() throws Exception {
		login();
		// Polled without a timeout, so CONNECTED must already be queued by the time login delivers
		// its result.
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll());
		assertTrue(helper.isConnected(address));
		ByteBuffer request = device.await(HeadFrameDeviceStub.REQUEST, 0, 0).content();
		// The login request starts with the name in a 13-byte field padded past its end, hence the
		// trim, followed by the 4-byte time.
		byte[] name = new byte[13];
		request.get(name);
		assertEquals("BT-MONITOR", new String(name).trim());
		assertEquals(1773300000, request.getInt());
		assertEquals(42, device.loginUserId);
		assertEquals(28800 + 3600, device.loginTimezone);

		helper.disconnect(address);
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertFalse(helper.isConnected(address));
		// Not connected: -1.
		Result<BatteryBean> battery = new Result<BatteryBean>();
		helper.getBattery(address, 1000, battery);
		assertEquals(-1, battery.take().getStatus());
	}

	@Test
	public void setMtuIsAskedForWhenTheLinkComesUp() throws Exception {
		Result<Integer> mtu = new Result<Integer>();
		// Asked before any link exists; the result is held and arrives only once login brings the
		// link up.
		helper.setMtu(address, 185, mtu);
		login();
		assertEquals(Integer.valueOf(185), mtu.ok());
	}

	@Test
	public void setMtuAnswersAgainAfterABadValue() throws Exception {
		Result<Integer> mtu = new Result<Integer>();
		helper.setMtu(address, 5, mtu);
		// A value of 5 is refused at once with -5, and the same callback is reused to show a later
		// valid request is still answered.
		assertEquals(-5, mtu.take().getStatus());
		helper.setMtu(address, 247, mtu);
		login();
		assertEquals(Integer.valueOf(247), mtu.ok());
	}

	@Test
	public void requestBeforeLoginAnswersNotConnectedAndWorksAfterLogin() throws Exception {
		Result<BatteryBean> battery = new Result<BatteryBean>();
		helper.getBattery(address, 1000, battery);
		assertEquals(-1, battery.take().getStatus());
		login();
		helper.getBattery(address, 3000, battery);
		battery.ok();
	}

	@Test
	public void loginRejectsBluetoothOffAndBadArguments() throws Exception {
		Result<DeviceInfo> r = new Result<DeviceInfo>();
		// The Bluetooth switch is static stub state shared by all tests, so it is turned back on
		// before the next call.
		BleDeviceStub.enableBluetooth(false);
		helper.login("BT-MONITOR", address, 42, 1773300000, 0, 0, 3000, r);
		assertEquals(-4, r.take().getStatus());
		BleDeviceStub.enableBluetooth(true);
		helper.login("BT-MONITOR", "not an address", 42, 1773300000, 0, 0, 3000, r);
		assertEquals(-5, r.take().getStatus());
	}

	@Test
	public void deviceInfoVersionAndBattery() throws Exception {
		device.charging = 1;
		device.battery = 87;
		login();
		Result<DeviceInfo> info = new Result<DeviceInfo>();
		helper.getDeviceInfo(address, 3000, info);
		DeviceInfo deviceInfo = info.ok();
		assertEquals("BN20260312001", deviceInfo.getDeviceId());
		assertEquals("2.07", deviceInfo.getHardwareVersion());

		Result<String> version = new Result<String>();
		helper.getDeviceVersion(address, 3000, version);
		assertEquals("01.02.07", version.ok());

		Result<BatteryBean> battery = new Result<BatteryBean>();
		helper.getBattery(address, 3000, battery);
		BatteryBean bean = battery.ok();
		assertEquals(1, bean.getChargingState());
		assertEquals(87, bean.getQuantity());
	}

	@Test
	public void requestWithoutAnswerTimesOut() throws Exception {
		login();
		// Removing the stub's answer means the request is sent but never replied to, so the 300 ms
		// wait ends with -2.
		device.answers.remove(BinatoneDeviceStub.VERSION);
		Result<String> version = new Result<String>();
		helper.getDeviceVersion(address, 300, version);
		assertEquals(-2, version.take().getStatus());
	}

	@Test
	public void breathPauseAndOutOfBedAlarms() throws Exception {
		login();
		Result<Void> set = new Result<Void>();
		helper.setBreathPauseAlarm(address, true, 22, 30, 15, 3000, set);
		set.ok();
		helper.setOutOfBedAlarm(address, false, 6, 5, 300, 3000, set);
		set.ok();
		// Only the breath pause alarm is compared here, with enable true recorded as 1.
		assertArrayEquals(new int[] { 1, 22, 30, 15 }, device.bpAlarm);

		Result<AlarmConfig> get = new Result<AlarmConfig>();
		helper.getBreathPauseAlarm(address, 3000, get);
		AlarmConfig bp = get.ok();
		assertTrue(bp.isEnable());
		assertEquals(22, bp.getHour());
		assertEquals(30, bp.getMinute());
		assertEquals(15, bp.getDuration());
		helper.getOutOfBedAlarm(address, 3000, get);
		AlarmConfig outOfBed = get.ok();
		assertFalse(outOfBed.isEnable());
		assertEquals(6, outOfBed.getHour());
		assertEquals(5, outOfBed.getMinute());
		assertEquals(300, outOfBed.getDuration());
	}

	@Test
	public void birthdaySetAndGet() throws Exception {
		login();
		Result<Void> set = new Result<Void>();
		helper.setBirthday(address, 1985, 7, 21, 3000, set);
		set.ok();
		Result<Birthday> get = new Result<Birthday>();
		helper.getBirthday(address, 3000, get);
		Birthday birthday = get.ok();
		assertEquals(1985, birthday.getYear());
		assertEquals(7, birthday.getMonth());
		assertEquals(21, birthday.getDay());
	}

	@Test
	public void restoreFactorySettingsIsAnsweredWithABareAck() throws Exception {
		login();
		Result<Void> r = new Result<Void>();
		helper.restoreFactorySettings(address, 3000, r);
		r.ok();
		// Confirms the request reached the stub even though the reply carried no payload.
		assertNotNull(device.await(HeadFrameDeviceStub.REQUEST, BinatoneDeviceStub.RESTORE, 0));
	}

	@Test
	public void releaseDropsTheLink() throws Exception {
		login();
		assertTrue(helper.isConnected(address));
		helper.release(address);
		// Calling release without disconnect drops the link; tearDown releases the same address
		// again, so a repeated release must be tolerated.
		assertFalse(helper.isConnected(address));
	}

	@Test
	public void realtimeSamplesReachTheListenerAndTurnOverMasksTheNext() throws Exception {
		IDeviceManager manager = login();
		BlockingQueue<RealTimeData> samples = new LinkedBlockingQueue<RealTimeData>();
		RealtimeDataListener listener = (m, data) -> {
			// The listener is registered on the shared helper, so samples are kept only for this
			// test's manager.
			if (m == manager) {
				samples.add(data);
			}
		};
		helper.addRealtimeDataListener(listener);
		try {
			Result<RealTimeData> start = new Result<RealTimeData>();
			helper.startRealTimeData(address, 3000, start);
			start.ok();
			assertTrue(device.realtimeOn);

			// A sample (breath rate 99) in a frame with a broken CRC32 is dropped; the next one is read.
			byte[] broken = HeadFrameDeviceStub.encode(HeadFrameDeviceStub.POST, 99, 7, 99,
					HeadFrameDeviceStub.content(o -> o.putInt(0).putShort((short) 0).putShort((short) 1)
							.put(new byte[] { 1, 0, 1, 99 })));
			// Changing the last byte breaks the frame's CRC32 check, so the helper drops this
			// sample and the breath rate 99 never reaches the listener.
			broken[broken.length - 1]++;
			device.send(broken);
			device.pushRealtime(1773300060, 15, 60, 0, 300, 0, 0);
			// Status 6 (turn over) masks the samples of the next 10 s.
			device.pushRealtime(1773300061, 16, 62, 6, 40, 0, 0);
			device.pushRealtime(1773300062, 17, 64, 0, 8, 0, 0);
			RealTimeData first = samples.poll(3, TimeUnit.SECONDS);
			assertEquals(15, first.getBreathRate());
			assertEquals(60, first.getHeartRate());
			assertEquals(0, first.getStatus());
			assertEquals(300, first.getStatusValue());
			RealTimeData turnOver = samples.poll(3, TimeUnit.SECONDS);
			assertEquals(6, turnOver.getStatus());
			assertEquals(62, turnOver.getHeartRate());
			// This sample comes 1 s after the turn-over, inside the 10 s window, so status becomes
			// 1 and both rates are zeroed while the status value 8 is kept.
			RealTimeData masked = samples.poll(3, TimeUnit.SECONDS);
			assertEquals(1, masked.getStatus());
			assertEquals(0, masked.getHeartRate());
			assertEquals(0, masked.getBreathRate());
			assertEquals(8, masked.getStatusValue());

			Result<RealTimeData> stop = new Result<RealTimeData>();
			helper.stopRealTimeData(address, 3000, stop);
			stop.ok();
			assertFalse(device.realtimeOn);
		} finally {
			helper.removeRealtimeDataListener(listener);
		}
	}

	@Test
	public void statusPushesAreAckedAndReachTheListenerExceptionPushesTheManager() throws Exception {
		IDeviceManager manager = login();
		BlockingQueue<String> statuses = new LinkedBlockingQueue<String>();
		// Each status push is flattened to "device type value"; the assertions show the device id
		// given here is the address, and the two status constants equal 4 and 5.
		DeviceStatusListener listener = (devId, type, value) -> statuses.add(devId + " " + type + " " + value);
		helper.addDeviceStatusListener(listener);
		BlockingQueue<CallbackData> pushed = new LinkedBlockingQueue<CallbackData>();
		manager.registCallBack(new IBaseCallback() {
			@Override
			public void onStateChanged(IDeviceManager m, CONNECTION_STATE state) {
			}

			@Override
			public void onResultCallback(IDeviceManager m, CallbackData cd) {
				// Exception pushes do not go to the status listener; they arrive only through the
				// manager's callback, tagged with this type.
				if (cd.getCallbackType() == IMonitorManager.METHOD_EXCEPTION_STATE) {
					pushed.add(cd);
				}
			}
		});
		try {
			device.pushStatus(DeviceStatusListener.STATUS_BREATH_PAUSE, 1, DeviceStatusListener.STATUS_OUT_OF_BED, 2);
			assertEquals(address + " 4 1", statuses.poll(3, TimeUnit.SECONDS));
			assertEquals(address + " 5 2", statuses.poll(3, TimeUnit.SECONDS));
			// The ack carries the frame sequence of the device's first post.
			HeadFrameDeviceStub.Frame ack = device.await(HeadFrameDeviceStub.ACK, -1, 3000);
			// The single ack answers the device's first post, so it carries frame sequence 1 and
			// two zero bytes.
			assertEquals(1, ack.frameSeq);
			assertArrayEquals(new byte[] { 0, 0 }, ack.content);

			device.pushException(3);
			CallbackData cd = pushed.poll(3, TimeUnit.SECONDS);
			assertEquals(0, cd.getStatus());
			// The exception code 3 pushed by the stub is handed over as a byte.
			assertEquals((byte) 3, cd.getResult());
		} finally {
			helper.removeDeviceStatusListener(listener);
		}
	}

	/** Local midnight of 10 March 2026, in seconds. */
	private static int day() {
		Calendar cal = Calendar.getInstance();
		// clear zeroes every time field first, so only the date set next counts and the result is
		// midnight; dividing by 1000 gives seconds.
		cal.clear();
		cal.set(2026, Calendar.MARCH, 10);
		return (int) (cal.getTimeInMillis() / 1000);
	}

	/** Three records: breath 15-17, heart 60-64, the second one moving (status 4, value 500). */
	private void addSession(int start) {
		HeartBreathMonitorStub.Session s = new HeartBreathMonitorStub.Session();
		s.startTime = start;
		// Fields 0 to 3 hold breath rate, heart rate, status and status value, in the order
		// assertDay reads them.
		s.fields.put(0, new int[] { 15, 16, 17 });
		s.fields.put(1, new int[] { 60, 62, 64 });
		s.fields.put(2, new int[] { 0, 4, 0 });
		s.fields.put(3, new int[] { 0, 500, 0 });
		device.sessions.add(s);
	}

	private void assertDay(HistoryData data, int start, int index) {
		assertEquals(start, data.getSummary().getStartTime());
		// A day holds 1440 one-minute records, 24 times 60, whatever part of it the session
		// covers.
		assertEquals(1440, data.getSummary().getRecordCount());
		short[] heart = data.getDetail().getHeartRate();
		assertEquals(1440, heart.length);
		assertEquals(60, heart[index]);
		assertEquals(64, heart[index + 2]);
		// The minute after the three-record session stays 0, showing that empty minutes are left
		// as zero.
		assertEquals(0, heart[index + 3]);
		assertEquals(16, data.getDetail().getBreathRate()[index + 1]);
		assertEquals(4, data.getDetail().getStatus()[index + 1]);
		assertEquals(500, data.getDetail().getStatusValue()[index + 1]);
		// The average 62 is (60+62+64)/3 and 16 is (15+16+17)/3, so the zero minutes of the day
		// are kept out of both averages.
		assertEquals(62, data.getAnalysis().getAvgHeartRate());
		assertEquals(16, data.getAnalysis().getAvgBreathRate());
	}

	@Test
	public void historyDownloadGetsTheTailOfTheDayFromShortChunks() throws Exception {
		int day = day();
		addSession(day + 1400 * 60);
		login();
		// The device hands over at most 80 of the records asked for.
		HeadFrameDeviceStub.Answer data = device.answers.get(BinatoneDeviceStub.DAY_DATA);
		device.answer(BinatoneDeviceStub.DAY_DATA, f -> {
			ByteBuffer b = f.content();
			// The record count at byte 8 of the request is cut to 80, so each reply is shorter
			// than asked and reaching minute 1400 needs many requests.
			b.putShort(8, (short) Math.min(b.getShort(8), 80));
			return data.answer(f);
		});
		Result<List<HistoryData>> r = new Result<List<HistoryData>>();
		helper.historyDownload(address, day, day + 1430 * 60, 1, r);
		// The session starts 1400 minutes into the day, so its first record is at index 1400.
		assertDay(r.ok().get(0), day, 1400);
	}

	@Test
	public void historyDownloadGivesOneAnalysedDayAndAborts() throws Exception {
		int day = day();
		addSession(day + 22 * 3600);
		login();
		Result<List<HistoryData>> r = new Result<List<HistoryData>>();
		helper.historyDownload(address, day, day + 23 * 3600, 1, r);
		List<HistoryData> days = r.ok();
		assertEquals(1, days.size());
		// The session starts 22 hours into the day, at index 22 × 60 = 1320.
		assertDay(days.get(0), day, 22 * 60);

		HeadFrameDeviceStub.Answer data = device.answers.get(BinatoneDeviceStub.DAY_DATA);
		device.answer(BinatoneDeviceStub.DAY_DATA, f -> {
			// The abort is issued while the first day-data request is being answered, so the
			// download ends with -3 and a null result.
			helper.abortHistoryDownload(address);
			return data.answer(f);
		});
		helper.historyDownload(address, day, day + 23 * 3600, 1, r);
		CallbackData<List<HistoryData>> aborted = r.take();
		assertEquals(-3, aborted.getStatus());
		assertNull(aborted.getResult());
	}

	@Test
	public void last24HourDataAndItsAbort() throws Exception {
		int day = day();
		addSession(day + 22 * 3600);
		login();
		int end = day + 23 * 3600;
		Result<HistoryData> r = new Result<HistoryData>();
		helper.getLast24HourData(address, end, 1, r);
		// The window runs from one hour before the day starts to 23 hours into it, so a session 22
		// hours into the day sits 23 hours into the window, at index 1380.
		assertDay(r.ok(), end - 24 * 3600, 23 * 60);

		HeadFrameDeviceStub.Answer data = device.answers.get(BinatoneDeviceStub.DAY_DATA);
		device.answer(BinatoneDeviceStub.DAY_DATA, f -> {
			helper.abortGetLast24HourData(address);
			return data.answer(f);
		});
		helper.getLast24HourData(address, end, 1, r);
		assertEquals(-3, r.take().getStatus());
	}

	@Test
	public void upgradeSendsTheImageWithProgress() throws Exception {
		login();
		byte[] firmware = new byte[1300];
		// A fixed seed gives the same 1300 bytes on every run, and their CRC32 is passed with the
		// image for the helper to send.
		new Random(7).nextBytes(firmware);
		Result<Integer> r = new Result<Integer>();
		CRC32 crc = new CRC32();
		crc.update(firmware);
		helper.upgradeDevice(address, 0x11223344L, crc.getValue(), new ByteArrayInputStream(firmware), r);
		// Three progress results are expected in order, 39, 78 and then 100, so changing the chunk
		// size or rounding changes these values.
		assertEquals(Integer.valueOf(39), r.ok());
		assertEquals(Integer.valueOf(78), r.ok());
		assertEquals(Integer.valueOf(100), r.ok());
		assertEquals(1300, device.imageLength);
		assertArrayEquals(firmware, device.image.toByteArray());
	}
}
