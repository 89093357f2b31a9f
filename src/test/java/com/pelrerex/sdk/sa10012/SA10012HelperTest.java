/*
 * Drives the SA10012 helper against a simulated Nox device and checks both the decoded results and
 * the state the stub records. call() turns each callback-style request into a blocking wait for
 * one CallbackData, and ok() additionally requires status 0. Each test but the upgrade-argument
 * and Bluetooth-off cases first calls login() to create a fresh stub at a new address. Firmware
 * upgrades go to an ObexPeerStub, reached through the RFCOMM socket shadow configured on the
 * class. setUp and tearDown reset the Bluetooth state and the connection between tests.
 */
package com.pelrerex.sdk.sa10012;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.CenterKey;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.NoxDeviceStub;
import com.pelrerex.sdk.stub.ObexPeerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObexPeerStub.ShadowRfcommSocket.class)
public class SA10012HelperTest {
	/**
	 * Incremented by each login(), giving addresses 5A:B0:00:00:00:10, :11, and so on.
	 */
	private static int sAddress = 0x10;

	private SA10012Helper helper;
	private NoxDeviceStub device;

	@Before
	public void setUp() {
		// Re-enabled before every test because loginFailsWithBluetoothOff turns Bluetooth off.
		BleDeviceStub.enableBluetooth(true);
		helper = SA10012Helper.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws InterruptedException {
		helper.disconnect();
		// Disconnecting completes asynchronously. The loop waits at most 100 × 10 ms = 1 s and
		// stops as soon as isConnected is false, so the next test starts without a connection.
		for (int i = 0; i < 100 && helper.isConnected(); i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * Returns the first result within 5 s whatever its status, so error tests can check the code.
	 * If nothing arrives, it fails with "no answer".
	 */
	private static <T> CallbackData<T> call(Consumer<IResultCallback<T>> request) throws InterruptedException {
		BlockingQueue<CallbackData<T>> results = new LinkedBlockingQueue<CallbackData<T>>();
		request.accept(new IResultCallback<T>() {
			@Override
			public void onResultCallback(CallbackData<T> cd) {
				results.add(cd);
			}
		});
		CallbackData<T> cd = results.poll(5, TimeUnit.SECONDS);
		assertNotNull("no answer", cd);
		return cd;
	}

	private static <T> T ok(Consumer<IResultCallback<T>> request) throws InterruptedException {
		CallbackData<T> cd = call(request);
		assertEquals(0, cd.getStatus());
		return cd.getResult();
	}

	private BleNoxDeviceInfo login() throws InterruptedException {
		device = new NoxDeviceStub(String.format("5A:B0:00:00:00:%02X", sAddress++), NoxDeviceStub.TYPE_NOX_SAB);
		device.deviceId = "SAB000000123";
		// Version code 344 is expected back as firmware version "3.44".
		device.versionCode = 344;
		return ok(cb -> helper.login(device.address, cb));
	}

	private static SPLight light(int r, int g, int b, int w) {
		SPLight light = new SPLight();
		light.setR((byte) r);
		light.setG((byte) g);
		light.setB((byte) b);
		light.setW((byte) w);
		return light;
	}

	@Test
	public void logsInReadsInfoSyncsTimeAndResets() throws Exception {
		BleNoxDeviceInfo info = login();
		assertEquals("SAB000000123", info.getDeviceID());
		assertEquals("3.44", info.getFirmwareVersion());
		assertEquals(device.address, info.getBtAddress());
		assertEquals(8, device.albumMusic.size());

		// Changing the id after login and reading the new one shows getDeviceInfo asks the device
		// instead of reusing the login result.
		device.deviceId = "SAB000000124";
		// The explicit type argument is needed because T cannot be inferred from the lambda when
		// the result is chained into getDeviceID.
		assertEquals("SAB000000124", SA10012HelperTest.<BleNoxDeviceInfo>ok(cb -> helper.getDeviceInfo(3000, cb)).getDeviceID());
		SPTimeInfo time = new SPTimeInfo();
		time.setTimestamp(1765400000);
		// Timestamp and a negative time zone of -300 must reach the stub unchanged.
		time.setTimezone(-300);
		ok(cb -> helper.syncTime(time, 3000, cb));
		assertEquals(1765400000, device.timestamp);
		assertEquals(-300, device.timezone);
		ok(cb -> helper.deviceInit(3000, cb));
		assertEquals(0, device.recoveryMode);
	}

	@Test
	public void readsLogAndWorkStatusWithTheAromaRate() throws Exception {
		login();
		device.log.add("aroma fan ok");
		LogInfo log = ok(cb -> helper.downloadLog(3000, cb));
		// The stored log line comes back followed by a newline.
		assertEquals("aroma fan ok\n", log.getLog());

		// setAroma with speed 3 sets aroma mode 1 and stores speed 3. setAssistAroma then switches
		// the mode to 2.
		ok(cb -> helper.setAroma((byte) 3, 3000, cb));
		assertEquals(1, device.aromaMode);
		assertEquals(3, device.aromaSpeed);
		ok(cb -> helper.setAssistAroma((byte) 1, 3000, cb));
		assertEquals(2, device.aromaMode);
		BleNoxWorkStatus status = ok(cb -> helper.getWorkStatus(3000, cb));
		assertEquals(1, status.getAromaRate());

		BlockingQueue<BleNoxWorkStatus> pushed = new LinkedBlockingQueue<BleNoxWorkStatus>();
		SA10012Helper.WorkStatusListener listener = pushed::add;
		helper.addWorkStatusListener(listener);
		device.musicFrom = 0;
		device.musicId = 30004;
		device.musicStatus = 1;
		device.postWorkStatus();
		BleNoxWorkStatus report = pushed.poll(3, TimeUnit.SECONDS);
		// The listener is removed right after the poll, before the assertions, so a failing
		// assertion cannot leave it registered.
		helper.removeWorkStatusListener(listener);
		assertEquals(1, report.getAromaRate());
		assertEquals(30004, report.getMusicID());
	}

	@Test
	public void switchesLightsAndMusic() throws Exception {
		login();
		// White, colour and stream lights set light modes 0, 1 and 2 in turn. The white light's
		// RGBW bytes are stored as given.
		ok(cb -> helper.turnOnWhiteLight(light(0, 0, 0, 90), (byte) 50, 3000, cb));
		assertEquals(0, device.lightMode);
		assertArrayEquals(new byte[] { 0, 0, 0, 90 }, device.rgbw);
		ok(cb -> helper.turnOnColorLight(light(3, 4, 5, 0), (byte) 20, 3000, cb));
		assertEquals(1, device.lightMode);
		ok(cb -> helper.turnOnStreamLight((byte) 33, 3000, cb));
		assertEquals(2, device.lightMode);
		ok(cb -> helper.lightBrightness((byte) 66, 3000, cb));
		assertEquals(66, device.brightness);
		ok(cb -> helper.turnOffLight(3000, cb));
		assertEquals(0, device.lightStatus);

		ok(cb -> helper.turnOnMusic(31005, (byte) 8, (byte) 0, 3000, cb));
		assertEquals(0, device.musicOptMode);
		assertEquals(31005, device.musicId);
		// The second argument, 2, is what ends up as the stub's volume.
		ok(cb -> helper.setMusicVolume((byte) 0, (byte) 2, 3000, cb));
		assertEquals(2, device.volume);
		ok(cb -> helper.setPlayMode((byte) 1, 31006, (byte) 2, 3000, cb));
		assertEquals(1, device.playMode);
		// Pausing leaves music status 2, and turning music off leaves 0.
		ok(cb -> helper.pauseMusic((byte) 0, 3000, cb));
		assertEquals(2, device.musicStatus);
		ok(cb -> helper.turnOffMusic(3000, cb));
		assertEquals(0, device.musicStatus);
	}

	@Test
	public void setsGesturesNightLightAndCentreKey() throws Exception {
		login();
		ok(cb -> helper.gestureConfig((byte) 1, (byte) 4, 3000, cb));
		ok(cb -> helper.gestureConfig((byte) 2, (byte) 3, 3000, cb));
		// Of the two configured gestures, deleting gesture 1 leaves only the record {2, 3}.
		ok(cb -> helper.delGesture((byte) 1, 3000, cb));
		assertEquals(1, device.gestures.size());
		assertArrayEquals(new byte[] { 2, 3 }, device.gestures.get(0));

		BleNoxNightLightInfo night = new BleNoxNightLightInfo();
		night.setBrightness((byte) 5);
		night.setLight(light(1, 0, 0, 0));
		night.setStartHour((byte) 23);
		night.setDuration((short) 60);
		ok(cb -> helper.nigthLightConfig(night, 3000, cb));
		// Only the first 8 bytes are compared: brightness 5 at index 1, RGBW 1, 0, 0, 0 at indexes
		// 2 to 5, and start hour 23 at index 6. The duration of 60 is stored separately.
		assertArrayEquals(new byte[] { 0, 5, 1, 0, 0, 0, 23, 0 }, Arrays.copyOf(device.nightLight, 8));
		assertEquals(60, device.nightLightDuration);

		ok(cb -> helper.setCenterKey(true, false, true, 3000, cb));
		CenterKey key = ok(cb -> helper.getCenterKey(3000, cb));
		assertTrue(key.isLightEnable());
		assertFalse(key.isAudioEnable());
		assertTrue(key.isAromaEnable());
	}

	@Test
	public void runsTheSleepAid() throws Exception {
		login();
		// Volume 9 and brightness 44, then light bytes 8, 7, 6, 5; the getters below confirm blue
		// is the third, 6. The stop duration is 30.
		ok(cb -> helper.sleepAidConfig((byte) 9, (byte) 44, (byte) 8, (byte) 7, (byte) 6, (byte) 5, (short) 30, 3000, cb));
		BleNoxAidInfo config = ok(cb -> helper.getSleepAidConfig(3000, cb));
		assertEquals(9, config.getVolume());
		assertEquals(44, config.getBrightness());
		assertEquals(6, config.getLight().getB());
		assertEquals(30, config.getAidStopDuration());

		ok(cb -> helper.turnOnSleepAidLight(light(2, 2, 2, 2), (byte) 14, 3000, cb));
		assertEquals(2, device.lightOptMode);
		ok(cb -> helper.setSleepAidLightBrightness((byte) 16, 3000, cb));
		assertEquals(16, device.brightness);
		ok(cb -> helper.turnOnSleepAidMusic(30002, (byte) 6, (byte) 2, 3000, cb));
		assertEquals(30002, device.musicId);
		ok(cb -> helper.setSleepAidMusicVolume((byte) 1, 3000, cb));
		assertEquals(1, device.volume);
		ok(cb -> helper.turnOffSleepAidMusic(3000, cb));
		assertEquals(0, device.musicStatus);

		// Starting the sleep aid leaves operation 0 and aroma 2. Stopping with true leaves
		// operation 5.
		ok(cb -> helper.sleepAidStart((byte) 1, (byte) 1, (byte) 2, 3000, cb));
		assertEquals(0, device.sleepAidOperation);
		assertEquals(2, device.sleepAidAroma);
		ok(cb -> helper.sleepAidStop(true, 3000, cb));
		assertEquals(5, device.sleepAidOperation);
	}

	@Test
	public void editsAlarmsAndPreviewsWithAroma() throws Exception {
		login();
		BleNoxAlarmInfo alarm = new BleNoxAlarmInfo();
		alarm.setAlarmID(21);
		alarm.setHour((byte) 7);
		alarm.setMusicID(31007);
		ok(cb -> helper.alarmConfig(alarm, 3000, cb));
		ok(cb -> helper.enableAlarm(21, 3000, cb));
		List<BleNoxAlarmInfo> list = ok(cb -> helper.getAlarmList(3000, cb));
		assertEquals(21, list.get(0).getAlarmID());
		assertEquals(7, list.get(0).getHour());
		assertTrue(list.get(0).isOpen());
		ok(cb -> helper.disableAlarm(21, 3000, cb));
		// Disabling clears byte 8 of the stored record for alarm 21, while the alarm itself stays
		// in the map.
		assertEquals(0, device.alarms.get(21L)[8]);
		ok(cb -> helper.turnOnAlarm(21, 3000, cb));
		assertEquals(1, device.alarmStatus);
		ok(cb -> helper.turnOffAlarm(21, 3000, cb));
		assertEquals(0, device.alarmStatus);
		ok(cb -> helper.delAlarm(21, 3000, cb));
		assertTrue(device.alarms.isEmpty());

		// The preview passes volume 10, brightness 70, aroma 3 and music 31008 through to the
		// stub.
		ok(cb -> helper.startAlarmPreview((byte) 10, (byte) 70, (byte) 3, 31008, 3000, cb));
		assertEquals(10, device.previewVolume);
		assertEquals(70, device.previewBrightness);
		assertEquals(3, device.previewAroma);
		assertEquals(31008, device.previewMusicId);
		ok(cb -> helper.stopAlarmPreview(3000, cb));
		assertFalse(device.previewOn);
	}

	@Test
	public void editsTimedAromaAndRunsOneKey() throws Exception {
		login();
		List<AromaTimer> timers = new ArrayList<AromaTimer>();
		for (int i = 1; i <= 3; i++) {
			AromaTimer timer = new AromaTimer();
			// Three timers with ids 1001 to 1003 and start hours 21 to 23.
			timer.setSeqId(1000 + i);
			timer.setStartHour((byte) (20 + i));
			timer.setAromaSpeed(INoxManager.AromaSpeed.FAST);
			timers.add(timer);
		}
		ok(cb -> helper.editeTimeAromaList(timers, 3000, cb));
		ok(cb -> helper.deleteTimeAroma(1002, 3000, cb));
		List<AromaTimer> read = ok(cb -> helper.getTimeAroma(3000, cb));
		// List equality compares the elements in order using equals. Deleting 1002 must leave 1001
		// followed by 1003.
		assertEquals(Arrays.asList(timers.get(0), timers.get(2)), read);
		assertEquals(1003, read.get(1).getSeqId());
		ok(cb -> helper.removeAllTimeAroma(3000, cb));
		assertTrue(device.aromaTimers.isEmpty());

		// Starting one-key mode sets aroma speed 2, turns the light on and stores RGBW 4, 3, 2, 1.
		// Stopping returns both light status and aroma speed to 0.
		ok(cb -> helper.oneKeyStart((byte) 2, (byte) 80, (byte) 1, light(4, 3, 2, 1), 3000, cb));
		assertEquals(2, device.aromaSpeed);
		assertEquals(1, device.lightStatus);
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, device.rgbw);
		ok(cb -> helper.oneKeyStop(3000, cb));
		assertEquals(0, device.lightStatus);
		assertEquals(0, device.aromaSpeed);
	}

	@Test
	public void upgradesFirmwareOnItsOwnThread() throws Exception {
		login();
		// The peer stub is created for the logged-in device's address. The test then checks it
		// received the whole file under its file name.
		ObexPeerStub peer = new ObexPeerStub(device.address);
		byte[] firmware = new byte[4000];
		Arrays.fill(firmware, (byte) 0x5a);
		File file = File.createTempFile("sa10012-", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), firmware);

		BlockingQueue<CallbackData<Integer>> progress = new LinkedBlockingQueue<CallbackData<Integer>>();
		// Progress arrives through the callback and is polled for up to 5 s. The first result
		// taken must already be 100.
		helper.deviceUpgrade(file, new IResultCallback<Integer>() {
			@Override
			public void onResultCallback(CallbackData<Integer> cd) {
				progress.add(cd);
			}
		});
		assertEquals(100, (int) progress.poll(5, TimeUnit.SECONDS).getResult());
		assertArrayEquals(firmware, peer.file.toByteArray());
		assertEquals(file.getName(), peer.fileName);

		// A null file is rejected with -5.
		assertEquals(-5, SA10012HelperTest.<Integer>call(cb -> helper.deviceUpgrade(null, cb)).getStatus());
	}

	@Test
	public void answersAFolderAsABadUpgradeFile() throws Exception {
		File folder = new File(System.getProperty("java.io.tmpdir"));
		// The temporary directory exists but is a folder, so the upgrade is rejected with -5
		// without any login.
		assertEquals(-5, SA10012HelperTest.<Integer>call(cb -> helper.deviceUpgrade(folder, cb)).getStatus());
	}

	@Test
	public void reportsARefusedUpgradeOnceAsFailed() throws Exception {
		login();
		// The peer is set to refuse the transfer, and the upgrade's first result must be -3.
		new ObexPeerStub(device.address).refuse = true;
		File file = File.createTempFile("sa10012-", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[4000]);
		assertEquals(-3, SA10012HelperTest.<Integer>call(cb -> helper.deviceUpgrade(file, cb)).getStatus());
	}

	@Test
	public void loginFailsWithBluetoothOff() throws Exception {
		BleDeviceStub.enableBluetooth(false);
		// With Bluetooth off, login fails with -4. setUp turns Bluetooth on again for the next
		// test.
		assertEquals(-4, SA10012HelperTest.<BleNoxDeviceInfo>call(cb -> helper.login("5A:B0:00:00:01:00", cb)).getStatus());
	}
}
