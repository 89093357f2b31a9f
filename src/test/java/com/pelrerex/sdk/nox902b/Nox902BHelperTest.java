/*
 * Drives Nox902BHelper against NoxDeviceStub, an emulated device that answers request frames over
 * BLE and stores what it was told in fields, and against an RFCOMM OBEX peer for firmware uploads.
 * Every test logs in to a fresh device and calls the helper through call or ok. It then checks the
 * returned domain object or the stub's recorded fields, so each setter is verified on the device
 * side and each getter by a round trip. The helper is one shared instance, so tearDown disconnects
 * and waits before the next login, and a listener added in a test is removed in that test. The
 * last tests cover sequence and CRC filtering and the failure statuses: -3 refused, -2 no answer,
 * -1 no link, -4 Bluetooth off.
 */
package com.pelrerex.sdk.nox902b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxGestureInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxTimeMission;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.WaveCustomColor;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.Frame7DeviceStub;
import com.pelrerex.sdk.stub.Frame7DeviceStub.Frame;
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
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The RFCOMM socket is shadowed, so the OBEX upgrade talks to ObexPeerStub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObexPeerStub.ShadowRfcommSocket.class)
public class Nox902BHelperTest {
	/**
	 * Incremented on each login, so each test's device gets its own address, starting at
	 * 90:2B:00:00:00:10.
	 */
	private static int sAddress = 0x10;
	/**
	 * Static, so states from the callbacks added by every setUp land in one queue; tearDown clears
	 * it.
	 */
	private static final BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();

	private Nox902BHelper helper;
	private NoxDeviceStub device;

	@Before
	public void setUp() {
		// Turned on each time because the last test switches Bluetooth off, and the stub's switch
		// is static.
		BleDeviceStub.enableBluetooth(true);
		helper = Nox902BHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.addConnectionStateCallback((manager, state) -> states.add(state));
	}

	@After
	public void tearDown() throws InterruptedException {
		helper.disconnect();
		// Waits up to 100 × 10 ms = 1 s for the link to drop, so the next login starts from a
		// disconnected helper.
		for (int i = 0; i < 100 && helper.isConnected(); i++) {
			Thread.sleep(10);
		}
		states.clear();
	}

	/**
	 * Runs the request with a callback that queues its answers, then waits up to 5 s for the first
	 * one. Later answers, such as further upgrade progress, stay unread.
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

	/**
	 * Asserts success status 0 and unwraps the result for getter round trips.
	 */
	private static <T> T ok(Consumer<IResultCallback<T>> request) throws InterruptedException {
		CallbackData<T> cd = call(request);
		assertEquals(0, cd.getStatus());
		return cd.getResult();
	}

	private BleNoxDeviceInfo login() throws InterruptedException {
		device = new NoxDeviceStub(String.format("90:2B:00:00:00:%02X", sAddress++), NoxDeviceStub.TYPE_NOX_2B);
		device.deviceId = "N902B0000017";
		// Read during login and reported as the string "2.15".
		device.versionCode = 215;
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
	public void loginPushesTheLocalAlbumAndReadsDeviceInfo() throws Exception {
		BleNoxDeviceInfo info = login();
		assertEquals("N902B0000017", info.getDeviceID());
		assertEquals("2.15", info.getFirmwareVersion());
		assertEquals(device.address, info.getBtAddress());
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(1, TimeUnit.SECONDS));
		// Login also pushes an album to the device, and the stub records its source 7, album id
		// 230000001 and eight track ids.
		assertEquals(7, device.albumFrom);
		assertEquals(230000001, device.albumId);
		assertEquals(Arrays.asList(30001, 30002, 30003, 30004, 30005, 30006, 30007, 30008), device.albumMusic);

		device.versionCode = 216;
		// The code was changed to 216 after login, so getting "2.16" back shows getDeviceInfo asks
		// the device again.
		BleNoxDeviceInfo again = ok(cb -> helper.getDeviceInfo(3000, cb));
		assertEquals("2.16", again.getFirmwareVersion());
	}

	@Test
	public void syncsTimeAndRestoresDefaults() throws Exception {
		login();
		SPTimeInfo time = new SPTimeInfo();
		time.setTimestamp(1765500000);
		time.setTimezone(480);
		time.setSeason((byte) 3);
		// A negative offset must survive the round trip, so it travels as a signed value.
		time.setOffset(-120);
		ok(cb -> helper.syncTime(time, 3000, cb));
		assertEquals(1765500000, device.timestamp);
		assertEquals(480, device.timezone);
		assertEquals(3, device.season);
		assertEquals(-120, device.offset);

		ok(cb -> helper.deviceInit(3000, cb));
		assertEquals(0, device.recoveryMode);
	}

	@Test
	public void downloadsTheLogLineByLine() throws Exception {
		login();
		// The second line holds non-ASCII text, so the download must keep multi-byte characters
		// whole.
		device.log.addAll(Arrays.asList("boot ok", "温度 21"));
		LogInfo log = ok(cb -> helper.downloadLog(3000, cb));
		assertTrue(log.isFinished());
		// Every line ends with a newline, the last one included.
		assertEquals("boot ok\n温度 21\n", log.getLog());
		// Three 0x5f requests for two lines: one per line, plus one more before the log counts as
		// finished.
		assertEquals(3, device.received(0x5f).size());
	}

	@Test
	public void reportsWorkStatusAskedAndPushed() throws Exception {
		login();
		ok(cb -> helper.turnOnColorLight(light(1, 2, 3, 4), (byte) 55, 3000, cb));
		// Music id 71234 is above 65535, so it only round-trips if the id field is wider than 16
		// bits.
		ok(cb -> helper.turnOnMusic((byte) 0, 71234, (byte) 9, (byte) 1, 3000, cb));
		BleNoxWorkStatus status = ok(cb -> helper.getWorkStatus(3000, cb));
		assertEquals(1, status.getLightStatus());
		assertEquals(55, status.getBrightness());
		assertEquals(3, status.getLight().getB());
		assertEquals(1, status.getMusicStatus());
		assertEquals(71234, status.getMusicID());

		BlockingQueue<BleNoxWorkStatus> pushed = new LinkedBlockingQueue<BleNoxWorkStatus>();
		Nox902BHelper.WorkStatusListener listener = pushed::add;
		helper.addWorkStatusListener(listener);
		device.alarmStatus = 1;
		device.alarmId = 77;
		// A push from the device rather than a reply; it reaches listeners added with
		// addWorkStatusListener.
		device.postWorkStatus();
		BleNoxWorkStatus report = pushed.poll(3, TimeUnit.SECONDS);
		// Removed before the assertions, so a failing assertion cannot leave the listener on the
		// shared helper.
		helper.removeWorkStatusListener(listener);
		assertEquals(1, report.getAlarmStatus());
		assertEquals(77, report.getAlarmID());
		// Volume 9 comes from the earlier turnOnMusic, so the push carries the whole status, not
		// just the alarm change.
		assertEquals(9, report.getVolume());
	}

	@Test
	public void switchesTheLights() throws Exception {
		login();
		ok(cb -> helper.turnOnWhiteLight((byte) 40, 3000, cb));
		assertEquals(1, device.lightStatus);
		assertEquals(0, device.lightOptMode);
		// White light sets R, G and B to 0xFF (-1 as a byte) and W to 100, even though brightness
		// 40 was passed.
		assertArrayEquals(new byte[] { -1, -1, -1, 100 }, device.rgbw);
		ok(cb -> helper.turnOnColorLight(light(200, 10, 0, 0), (byte) 70, 3000, cb));
		assertEquals(1, device.lightOptMode);
		assertArrayEquals(new byte[] { (byte) 200, 10, 0, 0 }, device.rgbw);
		ok(cb -> helper.turnOnStreamLight((byte) 30, 3000, cb));
		assertEquals(2, device.lightMode);
		ok(cb -> helper.lightBrightness((byte) 12, 3000, cb));
		assertEquals(12, device.brightness);
		ok(cb -> helper.turnOffLight(3000, cb));
		assertEquals(0, device.lightStatus);
	}

	@Test
	public void setsReadsAndDeletesGestures() throws Exception {
		login();
		ok(cb -> helper.gestureConfigSet((byte) 2, (byte) 5, 3000, cb));
		ok(cb -> helper.gestureConfigSet((byte) 3, (byte) 6, 3000, cb));
		// Deleting gesture 2 must leave gesture 3 and its option intact.
		ok(cb -> helper.delGesture((byte) 2, 3000, cb));
		List<BleNoxGestureInfo> list = ok(cb -> helper.gestureConfigGet(3000, cb));
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).getGesture());
		assertEquals(6, list.get(0).getOpt());
	}

	@Test
	public void setsAndReadsTheNightLight() throws Exception {
		login();
		BleNoxNightLightInfo night = new BleNoxNightLightInfo();
		night.setEnable(true);
		night.setBrightness((byte) 15);
		night.setLight(light(9, 8, 7, 6));
		night.setStartHour((byte) 22);
		night.setStartMinute((byte) 30);
		// 480 fits in the short, and the read-back below checks all six fields.
		night.setDuration((short) 480);
		ok(cb -> helper.nigthLightConfigSet(night, 3000, cb));
		BleNoxNightLightInfo read = ok(cb -> helper.nigthLightConfigGet(3000, cb));
		assertTrue(read.isEnable());
		assertEquals(15, read.getBrightness());
		assertEquals(7, read.getLight().getB());
		assertEquals(22, read.getStartHour());
		assertEquals(30, read.getStartMinute());
		assertEquals(480, read.getDuration());
	}

	@Test
	public void playsPausesAndStopsMusic() throws Exception {
		login();
		ok(cb -> helper.turnOnMusic((byte) 0, 31002, (byte) 11, (byte) 0, 3000, cb));
		assertEquals(1, device.musicStatus);
		assertEquals(5, device.musicFrom);
		assertEquals(31002, device.musicId);
		ok(cb -> helper.setMusicVolume((byte) 0, (byte) 4, 3000, cb));
		assertEquals(4, device.volume);
		// setPlayMode also switches the track, so musicId and the recorded source change along
		// with the mode.
		ok(cb -> helper.setPlayMode((byte) 2, 31003, (byte) 4, 3000, cb));
		assertEquals(7, device.musicFrom);
		assertEquals(31003, device.musicId);
		assertEquals(2, device.playMode);
		ok(cb -> helper.pauseMusic((byte) 0, 3000, cb));
		assertEquals(2, device.musicStatus);
		ok(cb -> helper.turnOffMusic((byte) 0, 3000, cb));
		assertEquals(0, device.musicStatus);
	}

	@Test
	public void runsTheSleepAid() throws Exception {
		login();
		// The arguments map to volume, brightness, the four RGBW bytes and duration, checked one
		// by one on the stub.
		ok(cb -> helper.sleepAidConfig((byte) 6, (byte) 35, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 45, 3000, cb));
		assertEquals(6, device.sceneVolume);
		assertEquals(35, device.sceneBrightness);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, device.sceneRgbw);
		assertEquals(45, device.sceneDuration);

		ok(cb -> helper.turnOnSleepAidLight(light(5, 6, 7, 8), (byte) 25, 3000, cb));
		assertEquals(2, device.lightOptMode);
		assertEquals(25, device.brightness);
		ok(cb -> helper.setSleepAidLightBrightness((byte) 18, 3000, cb));
		assertEquals(18, device.brightness);
		ok(cb -> helper.turnOnSleepAidMusic(30005, (byte) 7, (byte) 1, 3000, cb));
		assertEquals(2, device.musicOptMode);
		assertEquals(30005, device.musicId);
		ok(cb -> helper.setSleepAidMusicVolume((byte) 3, 3000, cb));
		assertEquals(3, device.volume);
		ok(cb -> helper.turnOffSleepAidMusic(3000, cb));
		assertEquals(0, device.musicStatus);

		ok(cb -> helper.sleepAidControl((byte) 0, (byte) 1, (byte) 0, 3000, cb));
		assertEquals(0, device.sleepAidOperation);
		assertEquals(1, device.sleepAidLight);
		assertEquals(100, device.sleepAidAroma);
	}

	@Test
	public void editsAndPreviewsAlarms() throws Exception {
		login();
		BleNoxAlarmInfo alarm = new BleNoxAlarmInfo();
		alarm.setAlarmID(5);
		alarm.setOpen(true);
		alarm.setHour((byte) 6);
		alarm.setMinute((byte) 45);
		alarm.setRepeat((byte) 0x1f);
		alarm.setVolume((byte) 12);
		alarm.setMusicID(31001);
		alarm.setTimestamp(1765000000);
		// The same object is changed for alarm 6 below, so alarm 5's values must be sent by this
		// call.
		ok(cb -> helper.alarmConfig(alarm, 3000, cb));
		alarm.setAlarmID(6);
		alarm.setHour((byte) 8);
		ok(cb -> helper.alarmConfig(alarm, 3000, cb));

		ok(cb -> helper.disableAlarm(5, 3000, cb));
		ok(cb -> helper.delAlarm(6, 3000, cb));
		// Disabling keeps alarm 5 in the list but closed, while deleting removes alarm 6 entirely.
		List<BleNoxAlarmInfo> list = ok(cb -> helper.getAlarmList(3000, cb));
		assertEquals(1, list.size());
		BleNoxAlarmInfo read = list.get(0);
		assertEquals(5, read.getAlarmID());
		assertEquals(false, read.isOpen());
		assertEquals(45, read.getMinute());
		assertEquals(0x1f, read.getRepeat());
		assertEquals(31001, read.getMusicID());
		assertEquals(1765000000, read.getTimestamp());
		ok(cb -> helper.enableAlarm(5, 3000, cb));
		List<BleNoxAlarmInfo> enabled = ok(cb -> helper.getAlarmList(3000, cb));
		assertTrue(enabled.get(0).isOpen());

		ok(cb -> helper.turnOnAlarm(5, 3000, cb));
		assertEquals(1, device.alarmStatus);
		ok(cb -> helper.turnOffAlarm(5, 3000, cb));
		assertEquals(0, device.alarmStatus);

		ok(cb -> helper.startAlarmPreview((byte) 13, (byte) 60, 31004, 3000, cb));
		assertTrue(device.previewOn);
		assertEquals(13, device.previewVolume);
		assertEquals(60, device.previewBrightness);
		assertEquals(31004, device.previewMusicId);
		ok(cb -> helper.stopAlarmPreview(3000, cb));
		assertEquals(false, device.previewOn);
	}

	@Test
	public void setsAndReadsThePin() throws Exception {
		login();
		ok(cb -> helper.configurePIN(true, 3000, cb));
		assertEquals(1, device.pin);
		// The type witness fixes T as Byte. Without it, T would be inferred as Object and
		// byteValue() would not compile.
		assertEquals(1, Nox902BHelperTest.<Byte>ok(cb -> helper.getPINStatus(3000, cb)).byteValue());
	}

	@Test
	public void configuresReadsAndPreviewsWaveColours() throws Exception {
		login();
		List<WaveCustomColor> colors = new ArrayList<WaveCustomColor>();
		for (int i = 1; i <= 2; i++) {
			WaveCustomColor color = new WaveCustomColor();
			color.setColorId((byte) i);
			color.setLight(light(10 * i, 20 * i, 30 * i, 0));
			color.setValid((byte) 1);
			colors.add(color);
		}
		ok(cb -> helper.waveColorListConfig(colors, 3000, cb));
		List<WaveCustomColor> read = ok(cb -> helper.getWaveColorList(3000, cb));
		assertEquals(2, read.size());
		assertEquals(2, read.get(1).getColorId());
		// Colour 2 was built with G = 20 × 2 = 40.
		assertEquals(40, read.get(1).getLight().getG());
		assertEquals(1, read.get(1).getValid());

		ok(cb -> helper.previewCustomColor((byte) 1, light(7, 0, 9, 0), 3000, cb));
		// The preview is recorded as the colour id followed by its R, G, B and W bytes.
		assertArrayEquals(new byte[] { 1, 7, 0, 9, 0 }, device.colorPreview);
	}

	@Test
	public void configuresTimeMissionsAndDelayedClose() throws Exception {
		login();
		BleNoxTimeMission mission = new BleNoxTimeMission();
		mission.setTimeID((byte) 3);
		mission.setOpen(true);
		mission.setStartHour((byte) 21);
		mission.setEndHour((byte) 23);
		mission.setEndMinute((byte) 15);
		mission.setMode((byte) 2);
		mission.setLight(light(1, 1, 2, 3));
		// The music id is a short here, while turnOnMusic takes an int.
		mission.setMusicID((short) 30007);
		mission.setVolume((byte) 5);
		mission.setTimeStamp(1765111111);
		ok(cb -> helper.timeMissionConfig(mission, 3000, cb));
		List<BleNoxTimeMission> list = ok(cb -> helper.getTimeMissionList(3000, cb));
		BleNoxTimeMission read = list.get(0);
		assertEquals(3, read.getTimeID());
		assertTrue(read.isOpen());
		assertEquals(23, read.getEndHour());
		assertEquals(15, read.getEndMinute());
		assertEquals(3, read.getLight().getW());
		assertEquals(30007, read.getMusicID());
		assertEquals(1765111111, read.getTimeStamp());

		ok(cb -> helper.delayCloseTimeConfig((short) 900, 3000, cb));
		assertEquals((short) 900, Nox902BHelperTest.<Short>ok(cb -> helper.getDelayCloseInfo(3000, cb)).shortValue());
	}

	@Test
	public void upgradesFirmwareOverObexAfterBonding() throws Exception {
		login();
		ObexPeerStub peer = new ObexPeerStub(device.address);
		// 25 × 1024 = 25 600 bytes of a repeating pattern, so a misplaced or dropped chunk shows
		// up in the byte comparison.
		byte[] firmware = new byte[25 * 1024];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) (i * 31);
		}
		File file = File.createTempFile("nox902b-", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), firmware);

		List<Integer> progress = new ArrayList<Integer>();
		helper.deviceUpgrade(file, new IResultCallback<Integer>() {
			@Override
			public void onResultCallback(CallbackData<Integer> cd) {
				assertEquals(0, cd.getStatus());
				progress.add(cd.getResult());
			}
		});
		// Checked right after deviceUpgrade returns, so the upload and all its progress callbacks
		// finish inside the call. 40 and 80 percent of 25 600 bytes are 10 240 and 20 480.
		assertEquals(Arrays.asList(40, 80, 100), progress);
		assertEquals(file.getName(), peer.fileName);
		assertArrayEquals(firmware, peer.file.toByteArray());
		// In OBEX, 0x80 is connect, 0x02 is put, 0x82 is the final put and 0x81 is disconnect.
		assertEquals("80 82 02 02 82 81 ", peer.opcodes.toString());
	}

	@Test
	public void answersAMissingUpgradeFileAndTakesALaterOne() throws Exception {
		login();
		// A missing file is answered with -5, and the helper must stay usable for the next upload.
		assertEquals(-5, Nox902BHelperTest.<Integer>call(cb -> helper.deviceUpgrade(new File("missing-fw.bin"), cb)).getStatus());
		ObexPeerStub peer = new ObexPeerStub(device.address);
		File file = File.createTempFile("nox902b-", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// With a 3-byte file, the first report is already 100.
		assertEquals(100, (int) Nox902BHelperTest.<Integer>ok(cb -> helper.deviceUpgrade(file, cb)));
		assertArrayEquals(new byte[] { 1, 2, 3 }, peer.file.toByteArray());
	}

	@Test
	public void reportsARefusedUpgradeOnceAsFailed() throws Exception {
		login();
		new ObexPeerStub(device.address).refuse = true;
		File file = File.createTempFile("nox902b-", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[25 * 1024]);
		List<String> answers = new ArrayList<String>();
		helper.deviceUpgrade(file, new IResultCallback<Integer>() {
			@Override
			public void onResultCallback(CallbackData<Integer> cd) {
				answers.add(cd.getStatus() + ":" + cd.getResult());
			}
		});
		// Progress up to 80 arrives before the refusal, which is reported exactly once as -3 with
		// a null result.
		assertEquals(Arrays.asList("0:40", "0:80", "-3:null"), answers);
	}

	@Test
	public void takesOnlyTheAnswerWithItsSequenceAndAGoodCrc() throws Exception {
		login();
		device.answer(0x63, r -> {
			// A frame with the right sequence number but one bit flipped near its end, so it must
			// fail the CRC check.
			byte[] bad = new Frame((byte) 3, r.senquence, device.deviceType, r.msgType, Frame7DeviceStub.body((byte) 0, (short) 99)).encode();
			bad[bad.length - 6] ^= 1;
			device.notifyApp(bad);
			// A well-formed frame carrying the next sequence number, which matches no pending
			// request.
			device.notifyApp(new Frame((byte) 3, (byte) (r.senquence + 1), device.deviceType, r.msgType,
					Frame7DeviceStub.body((byte) 0, (short) 55)).encode());
			// Only this returned body goes back as the real answer, so 7 is the only acceptable
			// result; 99 or 55 would mean a bad frame was taken.
			return Frame7DeviceStub.body((byte) 0, (short) 7);
		});
		assertEquals(7, Nox902BHelperTest.<Short>ok(cb -> helper.getDelayCloseInfo(3000, cb)).shortValue());
	}

	@Test
	public void reportsRefusalTimeoutLinkDownAndBluetoothOff() throws Exception {
		login();
		// A one-byte body of 2 makes the device refuse lightBrightness, which uses type 0x30, and
		// the helper reports -3.
		device.answer(0x30, ByteBuffer.allocate(1).put((byte) 2).array());
		assertEquals(-3, call(cb -> helper.lightBrightness((byte) 1, 3000, cb)).getStatus());
		// Cast to byte to match the map's Byte keys; an int would box to Integer and remove
		// nothing.
		device.answers.remove((byte) 0x62);
		// With no answer for 0x62, the 300 ms timeout gives -2.
		assertEquals(-2, call(cb -> helper.delayCloseTimeConfig((short) 1, 300, cb)).getStatus());

		states.clear();
		helper.disconnect();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertEquals(-1, call(cb -> helper.turnOffLight(3000, cb)).getStatus());
		BleDeviceStub.enableBluetooth(false);
		// Bluetooth off is reported as -4 even though the link is already down, not as the -1 seen
		// above.
		assertEquals(-4, Nox902BHelperTest.<BleNoxWorkStatus>call(cb -> helper.getWorkStatus(3000, cb)).getStatus());
		// Upload requests also get -4 while Bluetooth is off.
		assertEquals(-4, Nox902BHelperTest.<Integer>call(cb -> helper.deviceUpgrade(new File("fw.bin"), cb)).getStatus());
	}
}
