/*
 * Tests the WiFi helper against local stubs: a TCP device stub, a UDP scan stub and Robolectric's
 * Bluetooth. The static fields hold a single login for the whole class. The first setUp points the
 * code's static constants at loopback and at the stubs' ports, then logs in twice: the first call
 * only brings up BLE, and the second runs the WiFi set-up. The call, to and ok helpers turn each
 * callback into a blocking queue, so a test thread can wait for the answer with a time limit. Most
 * tests then send one command and read back the field the device stub recorded.
 */
package com.pelrerex.sdk.sa10012;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.light.util.Constants;
import com.pelrerex.sdk.core.nox.Nox2Packet;
import com.pelrerex.sdk.core.nox.NoxSAWManager;
import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.CenterKey;
import com.pelrerex.sdk.core.nox.domain.SAWDeviceInfo;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.NoxWiFiDeviceStub;
import com.pelrerex.sdk.stub.UdpScanDeviceStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The WiFi aroma nox: set up over BLE, then reached over TCP at the IP it told (or found by the UDP
 * scan where that IP is not known). The set-up
 * holds the code's own 20 s pause, so the class logs in once and its tests share the link.
 */
@RunWith(RobolectricTestRunner.class)
public class SAW10012HelperTest {
	/**
	 * Given both to the TCP stub and the scan stub; getDeviceInfo is expected to report it back as
	 * the BT address.
	 */
	private static final String ADDRESS = "5A:B2:00:00:00:01";
	private static NoxWiFiDeviceStub device;
	private static UdpScanDeviceStub scan;
	/**
	 * Stays null until the first setUp finishes logging in. JUnit makes a new instance for each
	 * test, but this static survives, so the login runs only once.
	 */
	private static CallbackData<?> loginResult;
	/**
	 * Taken right after login, because the UDP-scan test adds its own requests to scan.scans later
	 * on.
	 */
	private static int loginScans;

	/**
	 * Set again from getInstance in every setUp. login uses it, so it has to be assigned before
	 * login is called.
	 */
	private SAW10012Helper helper;

	@Before
	public void setUp() throws Exception {
		BleDeviceStub.enableBluetooth(true);
		helper = SAW10012Helper.getInstance(RuntimeEnvironment.getApplication());
		if (loginResult == null) {
			login();
		}
	}

	@AfterClass
	public static void closeDevice() throws Exception {
		device.close();
		scan.close();
	}

	private void login() throws Exception {
		// The code under test reads these static constants, so they must be set before login. Port
		// 0 lets each stub pick a free port, and getPort then reads back the real one.
		Constants.NOX2_WIFI_UDP_IP = "127.0.0.1";
		device = new NoxWiFiDeviceStub(ADDRESS, 0);
		Constants.NOX2_WIFI_TCP_PORT = device.getPort();
		device.deviceName = "SAW-0001";
		device.deviceId = "SAW000000042";
		device.versionCode = 215;
		scan = new UdpScanDeviceStub(0, "SAW0001", "SAW000000042", "127.0.0.1", ADDRESS, "2.15");
		Constants.NOX2_WIFI_UDP_PORT = scan.getPort();
		// Connection states arrive on the helper's threads, so they go into a queue the test
		// thread can poll with a timeout.
		BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
		IConnectionStateCallback stateCallback = new IConnectionStateCallback() {
			@Override
			public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
				states.add(state);
			}
		};
		// Registered before login so that CONNECTED cannot be missed. It is never removed, so
		// later states keep going into this queue unread.
		helper.addConnectionStateCallback(stateCallback);
		// without a BLE link, login connects it; the WiFi set-up runs on the next login
		helper.login("SAW-0001", ADDRESS, "home-net", "pass-1234", to(cd -> {
		}));
		// Only the first state is checked: a null after 5 s, or any other state arriving first,
		// fails the set-up.
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(5, TimeUnit.SECONDS));
		// The 90 s limit leaves room for the set-up's 20 s pause. The same SSID and password are
		// later expected on the device stub.
		loginResult = call(cb -> helper.login("SAW-0001", ADDRESS, "home-net", "pass-1234", cb), 90);
		loginScans = scan.scans.size();
	}

	/**
	 * Returns only the first answer to the request; any later answers stay in the local queue and
	 * are dropped. If nothing arrives within the given seconds, the test fails with "no answer".
	 */
	private static <T> CallbackData<T> call(Consumer<IResultCallback<T>> request, int seconds)
			throws InterruptedException {
		BlockingQueue<CallbackData<T>> results = new LinkedBlockingQueue<CallbackData<T>>();
		request.accept(to(results::add));
		CallbackData<T> cd = results.poll(seconds, TimeUnit.SECONDS);
		assertNotNull("no answer", cd);
		return cd;
	}

	/**
	 * Wraps a lambda as the SDK's callback interface. The lambda runs on whatever thread the
	 * helper answers from.
	 */
	private static <T> IResultCallback<T> to(Consumer<CallbackData<T>> consumer) {
		return new IResultCallback<T>() {
			@Override
			public void onResultCallback(CallbackData<T> cd) {
				consumer.accept(cd);
			}
		};
	}

	/**
	 * Gives each command 5 s and status 0, then returns its result. The 3000 the tests pass to
	 * helper methods is the helper's own argument and is separate from this wait.
	 */
	private static <T> T ok(Consumer<IResultCallback<T>> request) throws InterruptedException {
		CallbackData<T> cd = call(request, 5);
		assertEquals(0, cd.getStatus());
		return cd.getResult();
	}

	/**
	 * The ints are cast to byte, so a value above 127 wraps: for example, 200 is stored as -56.
	 */
	private static SPLight light(int r, int g, int b, int w) {
		SPLight light = new SPLight();
		light.setR((byte) r);
		light.setG((byte) g);
		light.setB((byte) b);
		light.setW((byte) w);
		return light;
	}

	@Test
	public void logsInOverBleSetUpAndTcp() throws Exception {
		assertEquals(0, loginResult.getStatus());
		assertEquals("home-net", device.ssid);
		assertEquals("pass-1234", device.password);
		// the TCP step goes to the IP the device told over BLE, without a scan
		assertEquals(0, loginScans);
		assertTrue(helper.isConnected());

		// The stub's versionCode 215 is expected to come back as the firmware string "2.15".
		SAWDeviceInfo info = ok(cb -> helper.getDeviceInfo(3000, cb));
		assertEquals("SAW000000042", info.getDeviceId());
		assertEquals("SAW-0001", info.getDeviceName());
		assertEquals("2.15", info.getFirmwareVersion());
		assertEquals(ADDRESS, info.getBtAddress());
		SPTimeInfo time = new SPTimeInfo();
		time.setTimestamp(1765500000);
		time.setTimezone(3600);
		ok(cb -> helper.syncTime(time, 3000, cb));
		assertEquals(1765500000, device.timestamp);
		assertEquals(3600, device.timezone);
		ok(cb -> helper.deviceInit(3000, cb));
		assertEquals(0, device.recoveryMode);
	}

	@Test
	public void findsTheDeviceByTheUdpScanWhenItsIpIsNotKnown() throws Exception {
		// The shared link is dropped first. The callback is added afterwards, so a state from that
		// disconnect may or may not be queued, and the loop below skips every state until
		// CONNECTED.
		BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
		IConnectionStateCallback stateCallback = (manager, state) -> states.add(state);
		helper.disconnect();
		helper.addConnectionStateCallback(stateCallback);
		// no IP is stored for this address yet
		NoxSAWManager.getInstance(RuntimeEnvironment.getApplication()).connectDevice("5A:B2:00:00:00:02",
				DeviceType.DEVICE_TYPE_NOX_SAW, 3000);
		CONNECTION_STATE state;
		do {
			// Ends on CONNECTED, or on null once 15 s pass without any new state; the null case
			// fails the assert below.
			state = states.poll(15, TimeUnit.SECONDS);
		} while (state != null && state != CONNECTION_STATE.CONNECTED);
		// Removed before the asserts, so a failing assert does not leave this callback registered
		// on the shared helper.
		helper.removeConnectionStateCallback(stateCallback);
		assertEquals(CONNECTION_STATE.CONNECTED, state);
		// The scan stub records each request it gets. The name it was built with has to appear
		// among them.
		assertTrue(scan.scans.contains("SAW0001"));
	}

	@Test
	public void answersEachWiFiChangeAfterLogin() throws Exception {
		ok(cb -> helper.wifiConfigSet("office-net", "pass-5678", cb));
		assertEquals("office-net", device.ssid);
		// Puts back the login's network values, because later tests share the same device stub.
		ok(cb -> helper.wifiConfigSet("home-net", "pass-1234", cb));
		assertEquals("home-net", device.ssid);
	}

	@Test
	public void switchesLightsAndMusic() throws Exception {
		// The mode byte passed in ends up as the stub's lightMode: 0 here, then 1 and 2 below. The
		// white light's RGBW is stored just as it was sent.
		ok(cb -> helper.turnOnWhiteLight(light(0, 0, 0, 80), (byte) 0, 3000, cb));
		assertEquals(0, device.lightMode);
		assertArrayEquals(new byte[] { 0, 0, 0, 80 }, device.rgbw);
		ok(cb -> helper.turnOnColorLight(light(9, 8, 7, 0), (byte) 1, 3000, cb));
		assertEquals(1, device.lightMode);
		ok(cb -> helper.turnOnStreamLight((byte) 2, 3000, cb));
		assertEquals(2, device.lightMode);
		ok(cb -> helper.lightBrightness((byte) 45, 3000, cb));
		assertEquals(45, device.brightness);
		ok(cb -> helper.turnOffLight(3000, cb));
		assertEquals(0, device.lightStatus);

		// Arguments are music id 31011, then 7 and 0; the stub records the last of these as
		// musicOptMode 0.
		ok(cb -> helper.turnOnMusic(31011, (byte) 7, (byte) 0, 3000, cb));
		assertEquals(0, device.musicOptMode);
		assertEquals(31011, device.musicId);
		ok(cb -> helper.setMusicVolume((byte) 3, 3000, cb));
		assertEquals(3, device.volume);
		ok(cb -> helper.setPlayMode((byte) 1, 31012, (byte) 3, 3000, cb));
		assertEquals(1, device.playMode);
		// The stub's musicStatus reads 2 after a pause and 0 after a stop.
		ok(cb -> helper.pauseMusic(3000, cb));
		assertEquals(2, device.musicStatus);
		ok(cb -> helper.turnOffMusic(3000, cb));
		assertEquals(0, device.musicStatus);
	}

	@Test
	public void setsGesturesCentreKeyAndReadsWorkStatus() throws Exception {
		// Two gestures are set and gesture 3 is deleted, so only the pair {4, 2} should remain on
		// the stub.
		ok(cb -> helper.gestureConfig((byte) 3, (byte) 1, 3000, cb));
		ok(cb -> helper.gestureConfig((byte) 4, (byte) 2, 3000, cb));
		ok(cb -> helper.delGesture((byte) 3, 3000, cb));
		assertEquals(1, device.gestures.size());
		assertArrayEquals(new byte[] { 4, 2 }, device.gestures.get(0));

		// Reading the key back as light off, audio on and aroma on shows the argument order is
		// light, audio, aroma.
		ok(cb -> helper.setCenterKey(false, true, true, 3000, cb));
		CenterKey key = ok(cb -> helper.getCenterKey(3000, cb));
		assertFalse(key.isLightEnable());
		assertTrue(key.isAudioEnable());
		assertTrue(key.isAromaEnable());

		ok(cb -> helper.setAroma((byte) 2, 3000, cb));
		assertEquals(2, device.aromaSpeed);
		BleNoxWorkStatus status = ok(cb -> helper.getWorkStatus(3000, cb));
		// The work status read from the device should reflect the speed of 2 set just above.
		assertEquals(2, status.getAromaRate());
	}

	@Test
	public void runsTheSleepAid() throws Exception {
		BleNoxAidInfo aid = new BleNoxAidInfo();
		aid.setVolume((byte) 11);
		aid.setBrightness((byte) 33);
		aid.setLight(light(5, 6, 7, 8));
		aid.setAidStopDuration((short) 45);
		ok(cb -> helper.sleepAidConfig(aid, 3000, cb));
		assertEquals(11, device.sceneVolume);
		assertEquals(33, device.sceneBrightness);
		assertArrayEquals(new byte[] { 5, 6, 7, 8 }, device.sceneRgbw);
		assertEquals(45, device.sceneDuration);

		ok(cb -> helper.turnOnSleepAidLight(light(1, 1, 1, 1), (byte) 0, 3000, cb));
		// The stub records lightOptMode 2 for a sleep-aid light, even though the mode argument
		// here is 0.
		assertEquals(2, device.lightOptMode);
		ok(cb -> helper.setSleepAidLightBrightness((byte) 12, 3000, cb));
		assertEquals(12, device.brightness);
		ok(cb -> helper.turnOnSleepAidMusic(30005, (byte) 4, (byte) 1, 3000, cb));
		assertEquals(30005, device.musicId);
		ok(cb -> helper.setSleepAidMusicVolume((byte) 2, 3000, cb));
		assertEquals(2, device.volume);
		ok(cb -> helper.turnOffSleepAidMusic(3000, cb));
		assertEquals(0, device.musicStatus);
		ok(cb -> helper.setAssistAroma((byte) 1, 3000, cb));
		// The stub is expected to store aromaMode 2 for setAssistAroma(1).
		assertEquals(2, device.aromaMode);
	}

	@Test
	public void editsAlarmsAndPreviewsWithAroma() throws Exception {
		BleNoxAlarmInfo alarm = new BleNoxAlarmInfo();
		alarm.setAlarmID(31);
		alarm.setHour((byte) 6);
		alarm.setMusicID(31021);
		ok(cb -> helper.alarmConfig(alarm, 3000, cb));
		// The alarm must be enabled before the list is read; the assert on isOpen depends on it.
		ok(cb -> helper.enableAlarm(31, 3000, cb));
		List<BleNoxAlarmInfo> list = ok(cb -> helper.getAlarmList(3000, cb));
		assertEquals(31, list.get(0).getAlarmID());
		assertEquals(6, list.get(0).getHour());
		assertTrue(list.get(0).isOpen());
		ok(cb -> helper.disableAlarm(31, 3000, cb));
		// The stub keeps each alarm as a byte array keyed by its long id; after disableAlarm, byte
		// 8 of alarm 31 is expected to be 0.
		assertEquals(0, device.alarms.get(31L)[8]);
		ok(cb -> helper.turnOnAlarm(31, 3000, cb));
		assertEquals(1, device.alarmStatus);
		ok(cb -> helper.turnOffAlarm(31, 3000, cb));
		assertEquals(0, device.alarmStatus);
		ok(cb -> helper.delAlarm(31, 3000, cb));
		assertTrue(device.alarms.isEmpty());

		// The stub fields show the argument order: volume 9, brightness 60, aroma 2, music 31022.
		ok(cb -> helper.startAlarmPreview((byte) 9, (byte) 60, (byte) 2, 31022, 3000, cb));
		assertEquals(9, device.previewVolume);
		assertEquals(60, device.previewBrightness);
		assertEquals(2, device.previewAroma);
		assertEquals(31022, device.previewMusicId);
		ok(cb -> helper.stopAlarmPreview(3000, cb));
		assertFalse(device.previewOn);
	}

	@Test
	public void editsTimedAromaAndRunsOneKey() throws Exception {
		List<AromaTimer> timers = new ArrayList<AromaTimer>();
		// Builds timers 2001 and 2002, starting at hours 22 and 23.
		for (int i = 1; i <= 2; i++) {
			AromaTimer timer = new AromaTimer();
			timer.setSeqId(2000 + i);
			timer.setStartHour((byte) (21 + i));
			timer.setAromaSpeed(INoxManager.AromaSpeed.SLOW);
			timers.add(timer);
		}
		ok(cb -> helper.editeTimeAromaList(timers, 3000, cb));
		ok(cb -> helper.deleteTimeAroma(2001, 3000, cb));
		List<AromaTimer> read = ok(cb -> helper.getTimeAroma(3000, cb));
		// Deleting 2001 should leave only the second timer, read back equal to the object that was
		// sent.
		assertEquals(Arrays.asList(timers.get(1)), read);
		ok(cb -> helper.removeAllTimeAroma(3000, cb));
		assertTrue(device.aromaTimers.isEmpty());

		// Arguments are aroma speed 3, then 70 and 1, then the light; the stub should show aroma
		// 3, the light on and the RGBW sent.
		ok(cb -> helper.oneKeyStart((byte) 3, (byte) 70, (byte) 1, light(6, 5, 4, 3), 3000, cb));
		assertEquals(3, device.aromaSpeed);
		assertEquals(1, device.lightStatus);
		assertArrayEquals(new byte[] { 6, 5, 4, 3 }, device.rgbw);
		ok(cb -> helper.oneKeyStop(3000, cb));
		assertEquals(0, device.lightStatus);
	}

	@Test
	public void ordersTheUpgradeAndFollowsItsProgress() throws Exception {
		// idle until the order arrives, whatever an earlier test left
		device.upgradeStatus = 0;
		// The answer to this order is ignored; the loop below follows the order through
		// getUpdateStatus instead.
		helper.updateFireware(2.15f, 2.2f, (byte) 3, "http://127.0.0.1/saw-220.bin", to(cd -> {
		}));
		// Set after the order, so the stub reports version 220 and progress 12 once its status
		// becomes 1.
		device.upgradeVer = 220;
		device.upgradeProgress = 12;
		Nox2Packet.UpdateStatusRsp status = null;
		// Up to 100 queries, stopping as soon as a status of 1 is read.
		for (int i = 0; i < 100 && (status == null || status.status != 1); i++) {
			status = ok(cb -> helper.getUpdateStatus(3000, cb));
		}
		assertEquals(1, status.status);
		assertEquals(220, status.ver);
		assertEquals(12, status.progress);
		// The float versions reach the device as their value times 100: 2.15f becomes 215 and 2.2f
		// becomes 220.
		assertEquals(215, device.upgradeCurVer);
		assertEquals(220, device.upgradeNewVer);
		assertEquals("http://127.0.0.1/saw-220.bin", device.upgradeUrl);

		// a device whose progress stops is given up after 21 equal readings
		device.upgradeStatus = 0;
		device.upgradeProgress = 45;
		BlockingQueue<CallbackData<Integer>> progress = new LinkedBlockingQueue<CallbackData<Integer>>();
		// Status-0 answers carry progress values; the first non-zero status ends the query and the
		// loop.
		helper.deviceUpgradeQuery(2.15f, 2.3f, (byte) 3, "http://127.0.0.1/saw-230.bin", to(progress::add));
		List<Integer> shown = new ArrayList<Integer>();
		CallbackData<Integer> cd = progress.poll(10, TimeUnit.SECONDS);
		while (cd.getStatus() == 0) {
			shown.add(cd.getResult());
			cd = progress.poll(10, TimeUnit.SECONDS);
		}
		// Only the last progress value shown is checked.
		assertEquals(-3, cd.getStatus());
		assertEquals(15, (int) shown.get(shown.size() - 1));
		assertEquals(230, device.upgradeNewVer);
	}

	@Test
	public void answersEachFirmwareOrder() throws Exception {
		ok(cb -> helper.updateFireware(2.15f, 2.4f, (byte) 1, "http://127.0.0.1/saw-240.bin", cb));
		assertEquals(240, device.upgradeNewVer);
		ok(cb -> helper.updateFireware(2.15f, 2.5f, (byte) 2, "http://127.0.0.1/saw-250.bin", cb));
		assertEquals(250, device.upgradeNewVer);
	}

	@Test
	public void endsUpgradeQueries() throws Exception {
		// An empty URL ends the query with -5 before any progress value is shown.
		assertTrue(upgradeQuery((byte) 1, "", -5).isEmpty());
		// types 1 and 2 count up to 30, then show 99; each query starts again from 0
		device.upgradeStatus = 1;
		List<Integer> expected = new ArrayList<Integer>();
		for (int i = 0; i <= 30; i++) {
			expected.add(i);
		}
		expected.add(99);
		// The expected list holds 32 values: 0 to 30, then 99. Both types give the same list,
		// because each query counts from 0 again.
		assertEquals(expected, upgradeQuery((byte) 1, "http://127.0.0.1/saw-230.bin", -3));
		assertEquals(expected, upgradeQuery((byte) 2, "http://127.0.0.1/saw-230.bin", -3));
	}

	/**
	 * The progress shown until the query's end status. The app's callback stops at 99 by throwing,
	 * which the code reports as -3, instead of waiting out the code's fixed 2.5 minutes after it.
	 */
	private List<Integer> upgradeQuery(byte type, String url, int end) throws InterruptedException {
		// Filled on the callback thread and read only after ends.poll. The queue hand-off makes
		// those additions visible to the test thread.
		List<Integer> shown = new ArrayList<Integer>();
		BlockingQueue<Integer> ends = new LinkedBlockingQueue<Integer>();
		helper.deviceUpgradeQuery(2.15f, 2.3f, type, url, to(cd -> {
			if (cd.getStatus() != 0) {
				ends.add((int) cd.getStatus());
			} else if (shown.add(cd.getResult()) && cd.getResult() == 99) {
				throw new IllegalStateException("followed to 99");
			}
		}));
		// The end status has to arrive within 5 s; the method fails otherwise.
		assertEquals(Integer.valueOf(end), ends.poll(5, TimeUnit.SECONDS));
		return shown;
	}
}
