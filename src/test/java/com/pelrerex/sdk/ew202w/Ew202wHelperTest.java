/*
 * Robolectric tests of Ew202wHelper over a TCP link to a local SocketServerStub, plus a
 * SocketFrameBleDeviceStub for WiFi set-up over BLE. A CloudHttpStub gives the token a session,
 * and the first setUp authenticates once, so the server, the cloud and that first result are
 * shared by every test. server.answer registers the reply the server gives to a message type,
 * sent() reads back the content of the last frame the server got for NODE, and call()/ok() turn
 * the callback API into blocking calls through Got. Later tests rely on the helper still being
 * connected, which the failure tests check or restore.
 */
package com.pelrerex.sdk.ew202w;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.EW202WManager;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.ClockDormancyBean;
import com.pelrerex.sdk.core.nox.domain.SystemSetting;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketTestKit;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.CloudHttpStub;
import com.pelrerex.sdk.stub.SocketFrameBleDeviceStub;
import com.pelrerex.sdk.stub.SocketServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class Ew202wHelperTest {
	/**
	 * Frames for this node carry NODE.hashCode() as their gallery, which sent() checks.
	 */
	private static final String NODE = "EW202W0000042";
	/**
	 * Static so the one server, cloud and login serve every test in the class.
	 */
	private static SocketServerStub server;
	private static CloudHttpStub cloud;
	private static CallbackData<?> authResult;
	private Ew202wHelper helper;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts with Bluetooth on.
		BleDeviceStub.enableBluetooth(true);
		helper = Ew202wHelper.getInstance(RuntimeEnvironment.getApplication());
		// Only the first test builds the stubs and authenticates; authResult keeps that outcome
		// for the authentication test, whichever test runs first.
		if (server == null) {
			server = new SocketServerStub();
			cloud = new CloudHttpStub(server.getHost(), server.getPort());
			cloud.addUser("clock-token", 31);
			authResult = call(cb -> helper.authentication("clock-token", "ch-7", cloud.host(), cb));
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static <T> CallbackData<T> call(Consumer<IResultCallback> job) throws InterruptedException {
		Got got = new Got();
		job.accept(got);
		return got.next();
	}

	@SuppressWarnings({ "rawtypes" })
	private static <T> T ok(Consumer<IResultCallback> job) throws InterruptedException {
		CallbackData<T> cd = call(job);
		assertEquals(0, cd.getStatus());
		return cd.getResult();
	}

	/** The content of the last frame of this message type the server got, for NODE. */
	private static byte[] sent(int msgType) {
		// Returns the last frame of this type; the gallery check makes sure it was addressed to
		// NODE.
		SocketFrame f = server.last((short) msgType, 0);
		assertEquals(NODE.hashCode(), f.getGallery());
		return f.getMsgContent();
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
	public void authenticatesWithTheTokenAndLogsInWithTheSession() throws Exception {
		assertEquals(0, authResult.getStatus());
		// Every session the cloud issued was used to log in to the socket server.
		assertTrue(server.logins.containsAll(cloud.sessions.keySet()));
		assertTrue(helper.isConnected());

		ok(cb -> helper.bindDevice(NODE, cb));
		ok(cb -> helper.unBindDevice(NODE, cb));
		// the device is no longer bound
		assertEquals(-3, call(cb -> helper.unBindDevice(NODE, cb)).getStatus());
	}

	@Test
	public void configuresWiFiOverBleThenFindsTheDeviceOnline() throws Exception {
		SocketFrameBleDeviceStub device = new SocketFrameBleDeviceStub("EC:20:00:00:00:42", server);
		device.advertise();
		// The device-info answer gives name, id and version 123, which is reported as firmware
		// "1.23".
		server.answer((short) 518, (short) 0, bytes("EW202W-Room01", NODE, (short) 80, (short) 123));
		server.answer((short) 5378, (short) 0, new byte[0]);
		server.answer((short) 5376, (short) 0, new byte[0]);
		server.answer((short) 5381, (short) 0, new byte[] { 2 });
		server.answer((short) 1028, (short) 0, bytes((byte) 127, (byte) 0, (byte) 0, (byte) 1, (short) server.getPort()));
		server.answerNotice((short) 66, (short) 0);

		// the set-up holds the code's own 5 s pause for the device to join the WiFi
		BlockingQueue<CallbackData<BleNoxDeviceInfo>> result = new LinkedBlockingQueue<CallbackData<BleNoxDeviceInfo>>();
		helper.configWifi(device.address, "127.0.0.1", 9100, "bedroom", "pw-0042", "clock-token", "ch-7",
				new IResultCallback<BleNoxDeviceInfo>() {
					@Override
					public void onResultCallback(CallbackData<BleNoxDeviceInfo> cd) {
						result.add(cd);
					}
				});
		CallbackData<BleNoxDeviceInfo> cd = result.poll(20, TimeUnit.SECONDS);
		assertEquals(0, cd.getStatus());
		BleNoxDeviceInfo info = cd.getResult();
		assertEquals(NODE, info.getDeviceID());
		assertEquals("EW202W-Room01", info.getDeviceName());
		assertEquals("1.23", info.getFirmwareVersion());
		byte[] net = server.last((short) 5378, 0).getMsgContent();
		// The server address is a 32-byte text field followed by the port as a short at offset 32.
		assertEquals("127.0.0.1", new String(net, 0, 32).trim());
		assertEquals(9100, ByteBuffer.wrap(net).getShort(32));
		byte[] wifi = server.last((short) 5376, 0).getMsgContent();
		assertEquals("bedroom", new String(wifi, 0, 33).trim());
		// SSID takes 33 bytes, then one byte that is 1 here with a password and 0 below with an
		// empty one, then the password from offset 34.
		assertEquals(1, wifi[33]);
		assertEquals("pw-0042", new String(wifi, 34, 65).trim());
		// the device was announced to the server once it was online
		ByteBuffer attend = SocketTestKit.notice(server, 66, "");
		// The node id is read from offset 2, 14 bytes long.
		assertEquals(NODE, new String(attend.array(), 2, 14).trim());

		// a later WiFi change goes over the TCP link
		ok(cb -> helper.wifiConfigSet("guest", "", cb));
		wifi = server.last((short) 5376, 0).getMsgContent();
		assertEquals("guest", new String(wifi, 0, 33).trim());
		assertEquals(0, wifi[33]);
	}

	@Test
	public void refusedOrFailedWiFiSetUpLeavesTheTcpLinkInUse() throws Exception {
		// An address that is not a MAC fails with -5 before the TCP link is touched.
		assertEquals(-5, call(cb -> helper.configWifi("bad-mac", "127.0.0.1", 9100, "bedroom", "pw", "clock-token",
				"ch-7", cb)).getStatus());
		assertTrue(helper.isConnected());
		server.answer((short) 5376, (short) 0, new byte[0]);
		ok(cb -> helper.wifiConfigSet("guest", "", cb));

		// the device does not give its info over BLE
		SocketFrameBleDeviceStub device = new SocketFrameBleDeviceStub("EC:20:00:00:00:43", server);
		device.advertise();
		// Answering the device-info request with status 1 makes set-up fail with -3, and the
		// helper stays connected.
		server.answer((short) 518, (short) 1, new byte[0]);
		assertEquals(-3, call(cb -> helper.configWifi(device.address, "127.0.0.1", 9100, "bedroom", "pw",
				"clock-token", "ch-7", cb)).getStatus());
		assertTrue(helper.isConnected());
	}

	@Test
	public void wiFiSetUpGivesUpWhenTheServerCannotBeReached() throws Exception {
		SocketFrameBleDeviceStub device = new SocketFrameBleDeviceStub("EC:20:00:00:00:44", server);
		device.advertise();
		server.answer((short) 518, (short) 0, bytes("EW202W-Room01", NODE, (short) 80, (short) 123));
		server.answer((short) 5378, (short) 0, new byte[0]);
		server.answer((short) 5376, (short) 0, new byte[0]);
		server.answer((short) 5381, (short) 0, new byte[] { 2 });
		int closedPort;
		// The port was bound and then released by try-with-resources, so nothing is listening on
		// it for set-up to reach.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// Disconnects first so set-up has to build the link itself, which fails against the closed
		// port.
		helper.disconnect();
		BlockingQueue<CallbackData<?>> result = new LinkedBlockingQueue<CallbackData<?>>();
		helper.configWifi(device.address, "127.0.0.1", closedPort, "bedroom", "pw", "clock-token", "ch-7",
				new IResultCallback<Object>() {
					@Override
					public void onResultCallback(CallbackData<Object> cd) {
						result.add(cd);
					}
				});
		CallbackData<?> cd = result.poll(20, TimeUnit.SECONDS);
		// Re-authenticates before the status check, so the link is back for later tests even if
		// the check fails.
		ok(cb -> helper.authentication("clock-token", "ch-7", cloud.host(), cb));
		assertEquals(-1, cd.getStatus());
		// the set-up no longer holds back a later WiFi change
		ok(cb -> helper.wifiConfigSet("guest", "", cb));
	}

	@Test
	public void syncsTimeAndResetsTheDevice() throws Exception {
		server.answer((short) 513, (short) 0, new byte[0]);
		server.answer((short) 5399, (short) 0, new byte[0]);
		SPTimeInfo time = new SPTimeInfo();
		time.setTimestamp(1765600000);
		time.setTimezone(-18000);
		ok(cb -> helper.syncTime(NODE, time, 3000, cb));
		// The content is the timestamp and then the timezone, each a big-endian int.
		ByteBuffer b = ByteBuffer.wrap(sent(513));
		assertEquals(1765600000, b.getInt());
		assertEquals(-18000, b.getInt());
		ok(cb -> helper.deviceInit(NODE, 3000, cb));
		sent(5399);
	}

	@Test
	public void readsAndIsPushedTheWorkStatus() throws Exception {
		// The asserts show brightness in byte 2, the light as an int packed R, G, B, W from high
		// byte to low, then music id 3105 and channel 7.
		byte[] status = bytes((byte) 1, (byte) 1, (byte) 40, (byte) 0, 0x0a0b0c0d, (byte) 0, (byte) 1, (byte) 1,
				(byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (short) 3105, (byte) 12, 7);
		server.answer((short) 5424, (short) 0, status);
		BleNoxWorkStatus work = ok(cb -> helper.getWorkStatus(NODE, 3000, cb));
		assertEquals(40, work.getBrightness());
		assertEquals(3105, work.getMusicID());
		assertEquals(7, work.getChannel());
		assertEquals(0x0a, work.getLight().getR());
		assertEquals(0x0d, work.getLight().getW());

		BlockingQueue<BleNoxWorkStatus> pushed = new LinkedBlockingQueue<BleNoxWorkStatus>();
		// The registered callback receives statuses the server pushes; it is cleared at the end so
		// later tests don't feed this queue.
		helper.registWorkeModeCb(pushed::add);
		status[2] = 55;
		server.post((short) 5424, status);
		assertEquals(55, SocketTestKit.poll(pushed).getBrightness());
		helper.registWorkeModeCb(null);
	}

	@Test
	public void upgradeIsAnnouncedAndReportsProgress() throws Exception {
		server.answerNotice((short) 0x0504, (short) 0);
		Got<Integer> progress = new Got<Integer>();
		helper.deviceUpgrade(NODE, (short) 124, (short) 51, 1, progress);
		// The first callback, with status 0, only confirms that the upgrade notice was sent.
		assertEquals(0, progress.next().getStatus());
		ByteBuffer notice = SocketTestKit.notice(server, 0x0504, NODE);
		// After the two bytes at the start, the notice holds 51 as a short, then the byte 1, then
		// 124 as a short.
		notice.position(2);
		assertEquals(51, notice.getShort());
		assertEquals(1, notice.get());
		assertEquals(124, notice.getShort());

		// A pushed notice for this node and version 124 reports progress 64 through the same
		// callback.
		server.post(SocketServerStub.NOTICE, bytes((short) 0x21, NODE, (short) 124, (byte) 1, (byte) 64));
		assertEquals(64, (int) progress.next().getResult());
	}

	@Test
	public void keepsAlarmsInTheCloudAndPreviewsOnTheDevice() throws Exception {
		BleNoxAlarmInfo alarm = new BleNoxAlarmInfo();
		alarm.setAlarmID(3);
		alarm.setOpen(true);
		alarm.setHour((byte) 6);
		alarm.setMinute((byte) 45);
		alarm.setMusicID(3107);
		alarm.setUserFul((byte) 1);
		ok(cb -> helper.alarmConfig(NODE, alarm, 3000, cb));
		// The spare slot has no userFul set, and getAlarmList below leaves it out, so the list
		// holds only alarm 3.
		BleNoxAlarmInfo spare = new BleNoxAlarmInfo();
		spare.setAlarmID(4);
		ok(cb -> helper.alarmConfig(NODE, spare, 3000, cb));
		List<BleNoxAlarmInfo> list = ok(cb -> helper.getAlarmList(NODE, 3000, cb));
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).getAlarmID());
		assertEquals(45, list.get(0).getMinute());
		assertTrue(list.get(0).isOpen());
		// a new alarm takes the slot not in use
		BleNoxAlarmInfo added = new BleNoxAlarmInfo();
		added.setHour((byte) 7);
		added.setUserFul((byte) 1);
		// The alarm is added without an id and takes slot 4, the one not in use.
		ok(cb -> helper.alarmAdd(NODE, added, 3000, cb));
		list = ok(cb -> helper.getAlarmList(NODE, 3000, cb));
		assertEquals(Arrays.asList(3L, 4L), Arrays.asList(list.get(0).getAlarmID(), list.get(1).getAlarmID()));

		server.answer((short) 5397, (short) 0, new byte[0]);
		ok(cb -> helper.startAlarmPreview(NODE, (byte) 30, (byte) 90, 3107, 3000, cb));
		// The flag 1 comes first, then the two byte arguments in reverse order around the music
		// id: 90, 3107, 30.
		assertArrayEquals(bytes((byte) 1, (byte) 90, (short) 3107, (byte) 30), sent(5397));
		ok(cb -> helper.stopAlarmPreview(NODE, 3000, cb));
		// Stopping the preview sends five zero bytes.
		assertArrayEquals(new byte[5], sent(5397));
	}

	@Test
	public void switchesLightAndMusic() throws Exception {
		server.answer((short) 5394, (short) 0, new byte[0]);
		server.answer((short) 5398, (short) 0, new byte[0]);
		ok(cb -> helper.turnOnSleepAidLight(NODE, (byte) 1, (byte) 70, light(9, 8, 7, 6), cb));
		// The leading byte is the operation (1 here); the light is packed R, G, B, W from high
		// byte to low, 0x09080706.
		assertArrayEquals(bytes((byte) 1, (byte) 70, (byte) 1, 0x09080706, (short) 0), sent(5394));
		ok(cb -> helper.lightBrightness(NODE, (byte) 1, (byte) 20, light(9, 8, 7, 6), cb));
		// A brightness change uses operation 2.
		assertEquals(2, sent(5394)[0]);
		assertEquals(20, sent(5394)[1]);
		ok(cb -> helper.turnOffLight(NODE, 3000, cb));
		// Turning off sends nine zero bytes, operation 0 included.
		assertArrayEquals(new byte[9], sent(5394));

		ok(cb -> helper.turnOnMusic(NODE, 3110, (byte) 15, 3000, cb));
		assertArrayEquals(bytes((byte) 1, (short) 3110, (byte) 15), sent(5398));
		ok(cb -> helper.setMusicVolume(NODE, (byte) 9, 3000, cb));
		// A volume change uses operation 2 with the music id left 0.
		assertArrayEquals(bytes((byte) 2, (short) 0, (byte) 9), sent(5398));
		ok(cb -> helper.turnOffMusic(NODE, 3000, cb));
		assertArrayEquals(new byte[4], sent(5398));
	}

	@Test
	public void setsAndReadsTheSleepAid() throws Exception {
		server.answer((short) 5392, (short) 0, new byte[0]);
		BleNoxAidInfo aid = new BleNoxAidInfo();
		aid.setMusicOpenFlag((byte) 1);
		aid.setMusicId((short) 3120);
		aid.setVolume((byte) 8);
		aid.setBrightness((byte) 33);
		aid.setLight(light(1, 2, 3, 4));
		aid.setAidStopDuration((short) 600);
		ok(cb -> helper.sleepAidConfig(NODE, aid, 3000, cb));
		byte[] config = sent(5392);
		// The config just sent is echoed back as the read answer, so this checks that write and
		// read use the same layout.
		server.answer((short) 5393, (short) 0, config);
		BleNoxAidInfo read = ok(cb -> helper.sleepAidConfigGet(NODE, 3000, cb));
		assertEquals(3120, read.getMusicId());
		assertEquals(33, read.getBrightness());
		assertEquals(3, read.getLight().getB());
		assertEquals(600, read.getAidStopDuration());
	}

	@Test
	public void setsClockDormancyAndSystemSettings() throws Exception {
		ClockDormancyBean dormancy = new ClockDormancyBean();
		dormancy.setFlag(1);
		dormancy.setStartHour(23);
		dormancy.setStartMin(30);
		dormancy.setEndHour(6);
		dormancy.setEndMin(15);
		// Set and get use no canned answers here, yet the values come back as set.
		ok(cb -> helper.clockDormancySet(NODE, dormancy, cb));
		ClockDormancyBean read = ok(cb -> helper.clockDormancyGet(NODE, 3000, cb));
		assertEquals(1, read.getFlag());
		assertEquals(23, read.getStartHour());
		assertEquals(15, read.getEndMin());

		server.answer((short) 5400, (short) 0, new byte[0]);
		ok(cb -> helper.timerSysSetting(NODE, (byte) 1, cb));
		// Only the first four setting bytes are checked; -1 marks the slots left unchanged, and
		// the timer switch sits in slot 0.
		assertArrayEquals(bytes((byte) 1, (byte) -1, (byte) -1, (byte) -1), Arrays.copyOf(sent(5400), 4));
		ok(cb -> helper.blePinCodeSwitch(NODE, (byte) 0, cb));
		// The BLE pin switch sits in slot 3.
		assertArrayEquals(bytes((byte) -1, (byte) -1, (byte) -1, (byte) 0), Arrays.copyOf(sent(5400), 4));
	}

	@Test
	public void setsThePinAndReadsItBack() throws Exception {
		server.answer((short) 5400, (short) 0, new byte[0]);
		ok(cb -> helper.pinCodeSet(NODE, "2468", cb));
		byte[] setting = sent(5400);
		// The pin is text padded within the 16 bytes from offset 4.
		assertEquals("2468", new String(setting, 4, 16).trim());

		// the app reads the settings through the manager; the device answers what it was sent
		server.answer((short) 5401, (short) 0, setting);
		BlockingQueue<CallbackData<?>> got = new LinkedBlockingQueue<CallbackData<?>>();
		IBaseCallback app = new IBaseCallback() {
			@Override
			public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			}

			@Override
			public void onResultCallback(CallbackData cd) {
				// Only result type 5041 is queued, so other results reported to the manager are
				// ignored.
				if (cd.getCallbackType() == 5041) {
					got.add(cd);
				}
			}
		};
		EW202WManager manager = EW202WManager.getInstance(RuntimeEnvironment.getApplication());
		manager.registCallBack(app);
		manager.systemSettingGet(NODE);
		SystemSetting read = (SystemSetting) SocketTestKit.poll(got).getResult();
		// Unregistered so this listener does not outlive the test on the shared manager.
		manager.unRegistCallBack(app);
		assertEquals("2468", read.getPinCode());
	}
}
