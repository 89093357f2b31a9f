/*
 * Robolectric tests that drive BleLightManager against a LightDeviceStub and check both the
 * results the manager reports and the fields the stub was given. Each test first calls connect(),
 * which builds a stub at a new address, registers the one shared callback and waits for CONNECTED.
 * Manager calls are asynchronous: the callback queues each result, and ok()/await() take them in
 * arrival order, so one stray result would shift every later check. The stub's public fields show
 * what the device received, and setting them beforehand decides what the device answers. @After
 * releases the manager after every test.
 */
package com.pelrerex.sdk.core.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.light.domain.AlarmInfo;
import com.pelrerex.sdk.core.light.domain.GestureInfo;
import com.pelrerex.sdk.core.light.domain.LightWorkStatus;
import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.light.domain.NightLightConfig;
import com.pelrerex.sdk.core.light.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPMusic;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.light.domain.SleepAidInfo;
import com.pelrerex.sdk.core.light.interfs.ILightManager;
import com.pelrerex.sdk.core.light.interfs.IMusicManager;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.Frame7DeviceStub;
import com.pelrerex.sdk.stub.LightDeviceStub;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
public class BleLightManagerTest {
	/**
	 * Incremented on every connect() so each test gets its own address; %02X prints 1 as "01",
	 * giving C0:FF:EE:00:14:01 for the first test.
	 */
	private static int sAddress;

	/**
	 * Filled by the callback on whatever thread the manager reports from; tests poll them with
	 * timeouts instead of blocking.
	 */
	private final BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
	private final BlockingQueue<CallbackData> results = new LinkedBlockingQueue<CallbackData>();
	/**
	 * The only listener registered, so every state and result the manager reports lands in the two
	 * queues.
	 */
	private final IBaseCallback callback = new IBaseCallback() {
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			states.add(state);
		}

		@Override
		public void onResultCallback(CallbackData result) {
			results.add(result);
		}
	};

	private LightDeviceStub device;
	private BleLightManager manager;

	/** A fresh light and the manager connected to it. */
	private void connect() throws Exception {
		device = new LightDeviceStub(String.format("C0:FF:EE:00:14:%02X", ++sAddress));
		// getInstance is called again on each connect(), and release() runs after each test.
		manager = BleLightManager.getInstance(RuntimeEnvironment.getApplication());
		manager.registCallBack(callback);
		manager.connectDevice(device.address, 3000);
		// Waits up to 3 s for the first state change, which must be CONNECTED before any command
		// is sent.
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(3, TimeUnit.SECONDS));
	}

	/**
	 * Runs even when a test fails; manager stays null only if connect() failed before assigning
	 * it.
	 */
	@After
	public void release() {
		if (manager != null) {
			manager.release();
		}
	}

	/** The next result, which must be of this callback type. */
	private CallbackData await(int callbackType) throws InterruptedException {
		// Waits up to 5 s; a timeout returns null.
		CallbackData data = results.poll(5, TimeUnit.SECONDS);
		assertEquals(callbackType, data.getCallbackType());
		return data;
	}

	/**
	 * Status 0 means success; reportsBluetoothOffNotConnectedRefusedAndTimeout shows the negative
	 * codes.
	 */
	private CallbackData ok(int callbackType) throws InterruptedException {
		CallbackData data = await(callbackType);
		assertEquals(0, data.getStatus());
		return data;
	}

	/**
	 * Casting int to byte wraps values above 127, so 255 becomes -1, as the asserts on rgbw
	 * expect.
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
	public void connectsReadsDeviceInfoAndSyncsTime() throws Exception {
		connect();
		// Fields are set after connecting but before getDeviceInfo, so the stub answers with these
		// values.
		device.deviceName = "SA-LIGHT";
		device.deviceId = "LT20A0000042";
		device.versionCode = 107;
		device.mac = new byte[] { 0x66, 0x55, 0x44, 0x33, 0x22, 0x11 };
		manager.getDeviceInfo(3000);
		Device info = (Device) ok(IDeviceManager.METHOD_DEVICE_INFO_GET).getResult();
		assertEquals("LT20A0000042", info.getDeviceId());
		// versionCode 107 is reported as "1.07".
		assertEquals("1.07", info.getVersionName());
		// The MAC bytes come back in reverse order: 66 55 44 33 22 11 is reported as
		// "11:22:33:44:55:66".
		assertEquals("11:22:33:44:55:66", info.getAddress());

		SPTimeInfo time = new SPTimeInfo();
		time.setTimestamp(1765550000);
		// Timezone and offset are in seconds here: 28800 is 8 hours and 3600 is one hour.
		time.setTimezone(28800);
		time.setSeason((byte) 1);
		time.setOffset(3600);
		manager.syncTime(time, 3000, null);
		ok(IDeviceManager.METHOD_SYNC_TIME);
		assertEquals(1765550000, device.timestamp);
		assertEquals(28800, device.timezone);
		assertEquals(1, device.season);
		assertEquals(3600, device.offset);

		manager.disconnect();
		// Disconnecting reports DISCONNECT through the same callback, and isConnected turns false.
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertFalse(manager.isConnected());
	}

	@Test
	public void opensClosesAndDimsTheLight() throws Exception {
		connect();
		manager.lightOpen(ILightManager.LightMode.LIGHT_COLOR, (byte) 60, light(10, 20, 30, 0), 3000);
		ok(ILightManager.METHOD_COLOR_LIGHT_OPEN);
		assertEquals(1, device.lightStatus);
		assertEquals(60, device.brightness);
		// LIGHT_COLOR is stored as light mode 1 and the RGBW values are passed through unchanged.
		assertEquals(1, device.lightMode);
		assertArrayEquals(new byte[] { 10, 20, 30, 0 }, device.rgbw);

		// A streamer mode takes no colour, so null is passed for the light and the mode becomes 2.
		manager.lightOpen(ILightManager.LightMode.FIXED_STREAMER, (byte) 40, null, 3000);
		ok(ILightManager.METHOD_STREAM_LIGHT_OPEN);
		assertEquals(2, device.lightMode);

		manager.whiteLightOpen(ILightManager.LightMode.LIGHT_WHITE, (byte) 70, 3000);
		ok(ILightManager.METHOD_WHITE_LIGHT_OPEN);
		assertEquals(ILightManager.LightOptMode.COMMON.getValue(), device.lightOptMode);
		// White light writes 0xFF (-1 as a byte) to R, G and B and 100 to W, no matter what colour
		// was set before.
		assertArrayEquals(new byte[] { -1, -1, -1, 100 }, device.rgbw);

		manager.lightBrightness((byte) 25, 3000);
		ok(ILightManager.METHOD_LIGHT_BRIGHTNESS_SET);
		assertEquals(25, device.brightness);

		manager.lightClose(3000);
		ok(ILightManager.METHOD_LIGHT_CLOSE);
		assertEquals(0, device.lightStatus);
	}

	@Test
	public void playsMusicAndSetsTheAlbum() throws Exception {
		connect();
		byte common = ILightManager.LightOptMode.COMMON.getValue();
		// Arguments are the operation mode, music id 31005, volume 12 and a trailing 0.
		manager.musicStart(common, 31005, (byte) 12, (byte) 0, 3000);
		ok(IMusicManager.METHOD_MUSIC_START);
		assertEquals(1, device.musicStatus);
		assertEquals(31005, device.musicId);
		// musicStart records the source as PELREREX_SINGLE without the test naming one.
		assertEquals(IMusicManager.MusicFrom.PELREREX_SINGLE.getValue(), device.musicFrom);

		manager.musicVolumeSet(common, (byte) 8, 3000);
		ok(IMusicManager.METHOD_MUSIC_VOLOUME_SET);
		assertEquals(8, device.volume);
		// Changing the volume leaves the playing music id as it was.
		assertEquals(31005, device.musicId);

		manager.musicPause(common, 3000);
		ok(IMusicManager.METHOD_MUSIC_PAUSE);
		// Per these asserts, music status 1 is playing, 2 paused and 0 stopped.
		assertEquals(2, device.musicStatus);

		// The play-mode command also carries a music id and a volume, and the device switches to
		// id 31006.
		manager.musicPlayModeSet(IMusicManager.PlayMode.RANDOM.getValue(), 31006, (byte) 9, 3000);
		ok(IMusicManager.METHOD_MUSIC_PLAYMODE_SET);
		assertEquals(IMusicManager.PlayMode.RANDOM.getValue(), device.playMode);
		assertEquals(31006, device.musicId);

		manager.musicStop(common, 3000);
		ok(IMusicManager.METHOD_MUSIC_STOP);
		assertEquals(0, device.musicStatus);

		SPAlbum album = new SPAlbum();
		album.setAlbumId(230000001);
		album.setMusicFrom(IMusicManager.MusicFrom.CUSTOM_LOCAL_ALBUM);
		ArrayList<SPMusic> list = new ArrayList<SPMusic>();
		for (int id : new int[] { 401, 402, 403 }) {
			SPMusic music = new SPMusic();
			music.setMusicId(id);
			list.add(music);
		}
		album.setMusicList(list);
		// musicListSet takes no timeout; the device keeps the album id, its source and the music
		// ids in list order.
		manager.musicListSet(album);
		ok(IMusicManager.METHOD_MUSIC_LIST_SET);
		assertEquals(230000001, device.albumId);
		assertEquals(IMusicManager.MusicFrom.CUSTOM_LOCAL_ALBUM.getValue(), device.albumFrom);
		assertEquals(Arrays.asList(401, 402, 403), device.albumMusic);
	}

	@Test
	public void runsTheSleepAid() throws Exception {
		connect();
		SleepAidInfo config = new SleepAidInfo();
		config.setVolum((byte) 6);
		config.setBrightness((byte) 30);
		config.setColorR((byte) 200);
		config.setColorG((byte) 100);
		config.setColorB((byte) 50);
		config.setColorW((byte) 0);
		config.setSmartFlag((byte) 1);
		config.setSleepAidDuration((byte) 45);
		manager.sleepAidConfig(config, 3000);
		ok(ILightManager.METHOD_SLEEPAID_CONFIG);
		assertEquals(6, device.sceneVolume);
		assertEquals(30, device.sceneBrightness);
		// The 200 red value is stored as (byte) 200, which is -56.
		assertArrayEquals(new byte[] { (byte) 200, 100, 50, 0 }, device.sceneRgbw);
		assertEquals(1, device.sceneSmartFlag);
		assertEquals(45, device.sceneDuration);

		manager.sleepAidLightOpen(light(255, 120, 0, 0), (byte) 35, 3000);
		ok(ILightManager.METHOD_SLEEPAID_LIGHT_ON);
		// Sleep-aid light commands mark the light with the SLEEPAID operation mode rather than
		// COMMON.
		assertEquals(ILightManager.LightOptMode.SLEEPAID.getValue(), device.lightOptMode);
		assertEquals(35, device.brightness);
		// 255 red arrives as -1, the same byte as (byte) 255.
		assertArrayEquals(new byte[] { -1, 120, 0, 0 }, device.rgbw);

		manager.sleepAidMusicStart(30002, (byte) 7, (byte) 2, 3000);
		ok(ILightManager.METHOD_SLEEPAID_MUSIC_START);
		assertEquals(1, device.musicStatus);
		assertEquals(30002, device.musicId);
		assertEquals(ILightManager.LightOptMode.SLEEPAID.getValue(), device.musicOptMode);

		manager.sleepAidBrightnessSet((byte) 15, 3000);
		ok(ILightManager.METHOD_SLEEPAID_BRIGHTNESS_SET);
		assertEquals(15, device.brightness);
		manager.sleepAidVolumeSet((byte) 4, 3000);
		ok(ILightManager.METHOD_SLEEPAID_VOLUME_SET);
		assertEquals(4, device.volume);

		// Pause and resume take no timeout, yet each still reports its own result type.
		manager.sleepAidPause();
		ok(ILightManager.METHOD_SLEEPAID_PAUSE);
		assertEquals(2, device.musicStatus);
		manager.sleepAidResume();
		ok(ILightManager.METHOD_SLEEPAID_RESUME);
		assertEquals(1, device.musicStatus);
		manager.sleepAidMusicStop(3000);
		ok(ILightManager.METHOD_SLEEPAID_MUSIC_STOP);
		assertEquals(0, device.musicStatus);
		// sleepAidControl reports under TYPE_METHOD_SLEEP_CONTROL, and the device records
		// operation 1.
		manager.sleepAidControl((byte) 1, (byte) 1, (byte) 0);
		ok(ILightManager.TYPE_METHOD_SLEEP_CONTROL);
		assertEquals(1, device.sleepAidOperation);
		// sleepAidStop(true) sets operation 5 and also switches the light off.
		manager.sleepAidStop(true);
		ok(ILightManager.METHOD_SLEEPAID_STOP);
		assertEquals(5, device.sleepAidOperation);
		assertEquals(0, device.lightStatus);
	}

	/**
	 * Repeat 0x1f, snooze, volume and brightness are fixed; only the id, time and music vary
	 * between alarms.
	 */
	private static AlarmInfo alarm(long id, int hour, int minute, int musicId) {
		AlarmInfo alarm = new AlarmInfo();
		alarm.setAlarmId(id);
		alarm.setOpen(true);
		alarm.setHour((byte) hour);
		alarm.setMinute((byte) minute);
		alarm.setRepeat((byte) 0x1f);
		alarm.setSnoozeCount((byte) 3);
		alarm.setSnoozeLength((byte) 5);
		alarm.setVolume((byte) 10);
		alarm.setBrightness((byte) 80);
		alarm.setMusicId(musicId);
		// Adding the hour makes each alarm's timestamp different: hour 6 gives 1765500006.
		alarm.setTimestamp(1765500000 + hour);
		return alarm;
	}

	@SuppressWarnings("unchecked")
	private List<AlarmInfo> alarms() throws InterruptedException {
		manager.alarmGet(3000);
		return (List<AlarmInfo>) ok(ILightManager.METHOD_ALARM_GET).getResult();
	}

	@Test
	public void keepsAlarms() throws Exception {
		connect();
		manager.alarmUpdate(alarm(7001, 6, 30, 31001), 3000);
		ok(ILightManager.METHOD_ALARM_UPDATE);
		// alarmAdd takes no timeout and reports under METHOD_ALARM_UPDATE, the same type as
		// alarmUpdate.
		manager.alarmAdd(alarm(7002, 7, 45, 31002));
		ok(ILightManager.METHOD_ALARM_UPDATE);
		// Alarms come back in the order they were stored: 7001 first, 7002 second.
		List<AlarmInfo> list = alarms();
		assertEquals(2, list.size());
		AlarmInfo first = list.get(0);
		assertEquals(7001, first.getAlarmId());
		assertTrue(first.isOpen());
		assertEquals(6, first.getHour());
		assertEquals(30, first.getMinute());
		assertEquals(0x1f, first.getRepeat());
		assertEquals(3, first.getSnoozeCount());
		assertEquals(5, first.getSnoozeLength());
		assertEquals(10, first.getVolume());
		assertEquals(80, first.getBrightness());
		assertEquals(31001, first.getMusicId());
		assertEquals(1765500006, first.getTimestamp());
		assertEquals(7002, list.get(1).getAlarmId());

		// Only the alarm with the given id changes; 7002 is still at index 1 when read back.
		manager.alarmDiable(7002, 3000);
		ok(ILightManager.METHOD_ALARM_DISABLE);
		assertFalse(alarms().get(1).isOpen());
		manager.alarmEnable(7002, 3000);
		ok(ILightManager.METHOD_ALARM_ENABLE);
		assertTrue(alarms().get(1).isOpen());

		manager.alarmStart(7001, 3000);
		ok(ILightManager.METHOD_ALARM_START);
		assertEquals(1, device.alarmStatus);
		assertEquals(7001, device.alarmId);
		manager.alarmStop(7001, 3000);
		ok(ILightManager.METHOD_ALARM_STOP);
		assertEquals(0, device.alarmStatus);

		manager.alarmPreviewStart((byte) 9, (byte) 50, 31003, 3000);
		ok(ILightManager.METHOD_ALARM_PREVIEW_START);
		assertTrue(device.previewOn);
		assertEquals(9, device.previewVolume);
		assertEquals(50, device.previewBrightness);
		assertEquals(31003, device.previewMusicId);
		manager.alarmPreviewStop(3000);
		ok(ILightManager.METHOD_ALARM_PREVIEW_STOP);
		assertFalse(device.previewOn);

		// After deleting 7001, the remaining alarm moves up to index 0.
		manager.alarmDelete(7001, 3000);
		ok(ILightManager.METHOD_ALARM_DELETE);
		list = alarms();
		assertEquals(1, list.size());
		assertEquals(7002, list.get(0).getAlarmId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readsSettingsLogAndWorkStatus() throws Exception {
		connect();
		// Each gesture is a pair of gesture and operation bytes, read back as GestureInfo entries
		// in order.
		device.gestures.add(new byte[] { 1, 4 });
		device.gestures.add(new byte[] { 3, 2 });
		manager.getstureGet(3000);
		List<GestureInfo> gestures = (List<GestureInfo>) ok(ILightManager.METHOD_GESTURE_GET).getResult();
		assertEquals(2, gestures.size());
		assertEquals(3, gestures.get(1).getGesture());
		assertEquals(2, gestures.get(1).getOpt());

		// Per the asserts, these bytes are enable, brightness, R, G, B, W, start hour and start
		// minute, so B is 3 and the start time is 22:15; the duration is held in a separate field.
		device.nightLight = new byte[] { 1, 20, 1, 2, 3, 4, 22, 15 };
		device.nightLightDuration = 480;
		manager.nightLightGet(3000);
		NightLightConfig night = (NightLightConfig) ok(ILightManager.METHOD_NIGHT_LIGHT_GET).getResult();
		assertTrue(night.isEnable());
		assertEquals(20, night.getBrightness());
		assertEquals(3, night.getLight().getB());
		assertEquals(22, night.getStartHour());
		assertEquals(15, night.getStartMinute());
		assertEquals(480, night.getDuration());

		device.log.add("boot ok");
		device.log.add("wifi up");
		manager.logGet(3000);
		LogInfo log = (LogInfo) ok(ILightManager.METHOD_LOG_GET).getResult();
		assertTrue(log.isFinished());
		// Each log line comes back followed by a newline, and the log is marked finished.
		assertEquals("boot ok\nwifi up\n", log.getLog());

		manager.restoreDefaultSetting(ILightManager.RecoveryMode.EXCEPT_WIFI, 3000);
		ok(ILightManager.METHOD_RESTORE_DEFAULT_SETTING);
		assertEquals(ILightManager.RecoveryMode.EXCEPT_WIFI.getValue(), device.recoveryMode);

		manager.lightOpen(ILightManager.LightMode.LIGHT_COLOR, (byte) 55, light(9, 8, 7, 6), 3000);
		ok(ILightManager.METHOD_COLOR_LIGHT_OPEN);
		manager.musicStart(ILightManager.LightOptMode.COMMON.getValue(), 31007, (byte) 11, (byte) 0, 3000);
		ok(IMusicManager.METHOD_MUSIC_START);
		manager.workStatusGet(3000);
		// The status reflects the light and music commands sent just before it: brightness 55, B
		// 7, volume 11.
		LightWorkStatus status = (LightWorkStatus) ok(ILightManager.METHOD_WORKSTATUS_GET).getResult();
		assertEquals(1, status.getLightStatus());
		assertEquals(55, status.getBrightness());
		assertEquals(7, status.getLight().getB());
		assertEquals(1, status.getMusicStatus());
		assertEquals(11, status.getVolume());
		assertEquals(31007, status.getMusicId());

		device.lightStatus = 0;
		// The device pushes its status unasked; the manager reports it under
		// METHOD_WORKSTATUS_POST with the light now off and the music id kept.
		device.postWorkStatus();
		status = (LightWorkStatus) ok(ILightManager.METHOD_WORKSTATUS_POST).getResult();
		assertEquals(0, status.getLightStatus());
		assertEquals(31007, status.getMusicId());
	}

	@Test
	public void reportsBluetoothOffNotConnectedRefusedAndTimeout() throws Exception {
		connect();
		// A canned answer for 0x30 with body byte 2 makes lightClose report -3.
		device.answer(0x30, Frame7DeviceStub.body((byte) 2));
		manager.lightClose(3000);
		assertEquals(-3, await(ILightManager.METHOD_LIGHT_CLOSE).getStatus());

		device.answers.remove((byte) 0x30);
		// With that answer removed and only 300 ms allowed, the brightness call reports -2.
		manager.lightBrightness((byte) 10, 300);
		assertEquals(-2, await(ILightManager.METHOD_LIGHT_BRIGHTNESS_SET).getStatus());

		manager.disconnect();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		manager.workStatusGet(3000);
		// Once disconnected, commands report -1 right away, including sleepAidControl, which takes
		// no timeout.
		assertEquals(-1, await(ILightManager.METHOD_WORKSTATUS_GET).getStatus());
		manager.sleepAidControl((byte) 1, (byte) 0, (byte) 0);
		assertEquals(-1, await(ILightManager.TYPE_METHOD_SLEEP_CONTROL).getStatus());

		// With Bluetooth switched off, the call reports -4; it is switched back on before the test
		// ends.
		BleDeviceStub.enableBluetooth(false);
		manager.alarmGet(3000);
		assertEquals(-4, await(ILightManager.METHOD_ALARM_GET).getStatus());
		BleDeviceStub.enableBluetooth(true);
	}

	@Test
	public void dropsFramesFailingTheCrcAndTakesTheNext() throws Exception {
		connect();
		device.rgbw = new byte[] { 1, 2, 3, 4 };
		// The asserts read brightness 50 and W 4 from this body.
		Frame7DeviceStub.Frame push = new Frame7DeviceStub.Frame((byte) 1, (byte) 9, (short) 0, (byte) 0x41,
				new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 50, 0, 1, 2, 3, 4, 0, 5, -1 });
		byte[] bad = push.encode();
		// Flipping one bit of the encoded copy makes its CRC check fail, so the manager must drop
		// this frame.
		bad[10] ^= 0x40;
		device.notifyApp(bad);
		// The intact frame sent right after is the one the manager reports.
		device.notifyApp(push.encode());
		LightWorkStatus status = (LightWorkStatus) ok(ILightManager.METHOD_WORKSTATUS_POST).getResult();
		assertEquals(50, status.getBrightness());
		assertEquals(4, status.getLight().getW());
		// Exactly one result arrives; the bad frame produced none.
		assertNull(results.poll(100, TimeUnit.MILLISECONDS));
	}
}
