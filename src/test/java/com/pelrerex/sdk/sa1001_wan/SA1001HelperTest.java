/*
 * Tests the WAN helper against two local stubs: a socket server and a cloud HTTP service that
 * points at that server. The stubs are static and are built in the first setUp. The cloud stub
 * gets a user token, and the server is told to answer a set of notice codes with 0. Each setUp
 * authorizes again whenever the manager is not connected, which also repairs the link after the
 * tests that disconnect it. Most tests call one helper method and compare the bytes the server
 * captured with an expected layout. Others feed the server an answer or a push and check the
 * parsed result.
 */
package com.pelrerex.sdk.sa1001_wan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPMusic;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketTestKit;
import com.pelrerex.sdk.sa1001_wan.constants.AromaOptMode;
import com.pelrerex.sdk.sa1001_wan.constants.AromaSpeed;
import com.pelrerex.sdk.sa1001_wan.constants.CycleMode;
import com.pelrerex.sdk.sa1001_wan.constants.MusicFrom;
import com.pelrerex.sdk.sa1001_wan.constants.MusicOptMode;
import com.pelrerex.sdk.sa1001_wan.constants.PlayMode;
import com.pelrerex.sdk.sa1001_wan.domain.AromaAlarm;
import com.pelrerex.sdk.sa1001_wan.domain.AromaTimer;
import com.pelrerex.sdk.sa1001_wan.domain.CenterKey;
import com.pelrerex.sdk.sa1001_wan.domain.SPAlbum;
import com.pelrerex.sdk.sa1001_wan.domain.SPTimeInfo;
import com.pelrerex.sdk.sa1001_wan.domain.SleepAidConfig;
import com.pelrerex.sdk.sa1001_wan.domain.UpgradeStatus;
import com.pelrerex.sdk.sa1001_wan.domain.WorkStatus;
import com.pelrerex.sdk.stub.CloudHttpStub;
import com.pelrerex.sdk.stub.SocketServerStub;
import com.pelrerex.sdk.wifidevice.WiFiDeviceSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SA1001HelperTest {
	/**
	 * id14 pads this 13-character id to 14 bytes with one zero byte.
	 */
	private static final String DEV = "SA1001-000042";
	/**
	 * Passed as the device type and expected back in the frames' type fields.
	 */
	private static final short NOX_SAW = 23;
	private static SocketServerStub server;
	private static CloudHttpStub cloud;
	private static SA1001Helper helper;

	@Before
	public void setUp() throws Exception {
		// Null only before the first test; later tests reuse the same server and cloud stubs.
		if (server == null) {
			server = new SocketServerStub();
			cloud = new CloudHttpStub(server.getHost(), server.getPort());
			cloud.addUser("lamp-token", 7);
			// Lets every notice-based command get status 0. The notice tests read codes 82 to 85,
			// and the upgrade test reads code 4624.
			for (int code : new int[] { 82, 83, 84, 85, 4624 }) {
				server.answerNotice((short) code, (short) 0);
			}
		}
		// Set before each test so the helper sends its cloud requests to the stub.
		WiFiDeviceSdkHelper.initServerHost(cloud.host());
		helper = SA1001Helper.getInstance(RuntimeEnvironment.getApplication());
		// Re-authorizes after the tests that call disconnect, so every test starts connected.
		if (!SA1001Manager.getInstance(null).isConnected()) {
			assertEquals(0, call(cb -> helper.authorize("ch1", "lamp-token", cb)).getStatus());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static CallbackData call(Consumer<IResultCallback> job) throws InterruptedException {
		Got got = new Got();
		job.accept(got);
		return got.next();
	}

	/** Runs a job that answers with status 0 and returns the content of the notice it sent. */
	private static byte[] notice(int code, Consumer<IResultCallback> job) throws InterruptedException {
		assertEquals(0, call(job).getStatus());
		return SocketTestKit.notice(server, code, DEV).array();
	}

	/**
	 * Casting lets values such as 0x84 or 255 be written as ints; 255 becomes -1.
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	/**
	 * Arrays.copyOf pads with zero bytes or cuts to exactly 14, matching the fixed-width id field
	 * in the frames.
	 */
	private static byte[] id14(String id) {
		return Arrays.copyOf(id.getBytes(), 14);
	}

	@Test
	public void authorizeLogsInWithTheSessionTheCloudGave() throws Exception {
		// Every session the cloud handed out must have been used to log in to the server.
		assertTrue(server.logins.containsAll(cloud.sessions.keySet()));
		assertFalse(cloud.sessions.isEmpty());
		// a refused token fails the login with -3
		SA1001Manager.getInstance(null).disconnect();
		assertEquals(-3, call(cb -> helper.authorize("ch1", "stolen", cb)).getStatus());
	}

	@Test
	public void syncTimeSendsTheTime() throws Exception {
		server.answer((short) 513, (short) 0, new byte[0]);
		SPTimeInfo time = new SPTimeInfo();
		time.setTimestamp(1700000000);
		time.setTimezone(28800);
		time.setSeason((byte) 1);
		time.setOffset(3600);
		time.setTimeStyle((byte) 24);
		assertEquals(0, call(cb -> helper.syncTime(DEV, time, cb)).getStatus());
		// ByteBuffer reads big-endian by default. The expected layout is int, int, byte, int,
		// byte: 14 bytes in all.
		ByteBuffer sent = ByteBuffer.wrap(server.last((short) 513, 0).getMsgContent());
		assertEquals(1700000000, sent.getInt());
		assertEquals(28800, sent.getInt());
		assertEquals(1, sent.get());
		assertEquals(3600, sent.getInt());
		assertEquals(24, sent.get());
	}

	@Test
	public void onlineStateQueriedAndPushed() throws Exception {
		// 17 bytes in all: the 14-byte id, a 2-byte type and a 1-byte state.
		ByteBuffer body = ByteBuffer.allocate(17).put(id14(DEV)).putShort(NOX_SAW).put((byte) 1);
		server.answer((short) 1025, (short) 0, body.array());
		CallbackData cd = call(cb -> helper.queryDeviceOnlineState(NOX_SAW, DEV, cb));
		assertEquals((byte) 1, cd.getResult());
		SocketFrame f = server.last((short) 1025, 0);
		assertEquals(NOX_SAW, f.getDeviceType());
		assertArrayEquals(id14(DEV), Arrays.copyOf(f.getMsgContent(), 14));

		BlockingQueue<String> pushed = new LinkedBlockingQueue<String>();
		// A push on the same code, with state 0, should reach the listener as "id:state".
		helper.registOnlineStateListener((id, state) -> pushed.add(id + ":" + state));
		server.post((short) 1025, ByteBuffer.allocate(17).put(id14(DEV)).putShort(NOX_SAW).put((byte) 0).array());
		assertEquals(DEV + ":0", pushed.poll(3, TimeUnit.SECONDS));
	}

	/** Work status: scene 1, sleep aid on 25 min left, alarm 9, colour light, aroma 2, local music 301 vol 12. */
	private static byte[] workStatus(int brightness) {
		// Bytes 0 to 35 are written, and 36 to 39 are left as zero. The brightness sits at offset
		// 23, after 2 + 8 + 4 + 8 bytes plus one more byte. The colour follows at 25 to 28, so G
		// is 20, and the short 301 is at 33.
		return ByteBuffer.allocate(40).put(bytes(0x20, 1)).putLong(5L).put(bytes(1, 1, 25, 0)).putLong(9L)
				.put(bytes(1, brightness, 1, 10, 20, 30, 40, 2, 1, 12, 0)).putShort((short) 301).put((byte) 0)
				.array();
	}

	@Test
	public void workStatusQueriedAndPushed() throws Exception {
		server.answer((short) 1044, (short) 0, workStatus(60));
		WorkStatus ws = (WorkStatus) call(cb -> helper.queryWorkStatus(DEV, cb)).getResult();
		assertEquals(25, ws.getSleepAidLeftTime());
		assertEquals(9L, ws.getAlarmId());
		assertEquals(60, ws.getBrightness());
		assertEquals(20, ws.getLight().getG());
		assertEquals(2, ws.getAromaSpeed());
		assertEquals(12, ws.getVolume());
		assertEquals(301, ws.getMusicId());

		BlockingQueue<WorkStatus> pushed = new LinkedBlockingQueue<WorkStatus>();
		helper.registWorkStatusListener(pushed::add);
		// The same layout pushed with brightness 80 should reach the listener parsed.
		server.post((short) 1044, workStatus(80));
		assertEquals(80, pushed.poll(3, TimeUnit.SECONDS).getBrightness());
	}

	@Test
	public void lights() throws Exception {
		SPLight light = new SPLight();
		light.setR((byte) 10);
		light.setG((byte) 20);
		light.setB((byte) 30);
		light.setW((byte) 40);
		// Each light notice starts 0, 82, then an operation byte: 1 to turn on, 2 for brightness,
		// 0 to turn off. White light sends mode 0 with 255, 255, 255, 0. Colour light sends mode 1
		// with the light's RGBW, and stream light sends mode 2 with 0.
		assertArrayEquals(bytes(0, 82, 1, 50, 0, 255, 255, 255, 0), notice(82, cb -> helper.turnOnWhiteLight(DEV, (byte) 50, cb)));
		assertArrayEquals(bytes(0, 82, 1, 51, 1, 10, 20, 30, 40), notice(82, cb -> helper.turnOnColorLight(DEV, light, (byte) 51, cb)));
		assertArrayEquals(bytes(0, 82, 1, 52, 2, 0), notice(82, cb -> helper.turnOnStreamLight(DEV, (byte) 52, cb)));
		assertArrayEquals(bytes(0, 82, 2, 53), notice(82, cb -> helper.setLightBrightness(DEV, (byte) 53, cb)));
		assertArrayEquals(bytes(0, 82, 0), notice(82, cb -> helper.turnOffLight(DEV, cb)));
	}

	@Test
	public void music() throws Exception {
		// The album goes out as message 815. Its 17 bytes are 4, 1, 0x84, the int album id, a
		// short song count of 2, and the two int song ids (3 + 4 + 2 + 8).
		server.answer((short) 815, (short) 0, new byte[0]);
		SPMusic m1 = new SPMusic();
		m1.setMusicId(1001);
		SPMusic m2 = new SPMusic();
		m2.setMusicId(1002);
		SPAlbum album = new SPAlbum();
		album.setAlbumId(77);
		album.setSoundLightFlag((byte) 1);
		album.setMusicList(new ArrayList<SPMusic>(Arrays.asList(m1, m2)));
		assertEquals(0, call(cb -> helper.setAlbum(DEV, Arrays.asList(album), MusicFrom.PELREREX_ALBUM, cb)).getStatus());
		assertArrayEquals(ByteBuffer.allocate(17).put(bytes(4, 1, 0x84)).putInt(77).putShort((short) 2).putInt(1001)
				.putInt(1002).array(), server.last((short) 815, 0).getMsgContent());

		// Music notices start 0, 84, then an operation byte: 4 for play mode, 1 to turn on, 3 for
		// volume, 0 to turn off. The volume comes next.
		assertArrayEquals(bytes(0, 84, 4, 9, 0, 0, 101, 0),
				notice(84, cb -> helper.setPlayMode(DEV, MusicOptMode.COMMON, 101, (byte) 9, CycleMode.LOOP, cb)));
		assertArrayEquals(bytes(0, 84, 1, 10, 0, 0, 102, 1),
				notice(84, cb -> helper.turnOnMusic(DEV, 102, (byte) 10, CycleMode.ONCE, cb)));
		assertArrayEquals(bytes(0, 84, 3, 11, 0, 0, 0, 1), notice(84, cb -> helper.setMusicVolume(DEV, (byte) 11, cb)));
		assertArrayEquals(bytes(0, 84, 0), notice(84, cb -> helper.turnOffMusic(DEV, cb)));
		// an album song plays by its index in the album
		album.setMusicFrom(MusicFrom.PELREREX_ALBUM);
		album.setPlayMode(PlayMode.RANDOM);
		// 5 + 4 + 4 + 2 + 2 = 17 bytes. The short 1 is the zero-based position of song 1002 in the
		// list [1001, 1002].
		assertArrayEquals(ByteBuffer.allocate(17).put(bytes(0, 84, 1, 13, 4)).putInt(77).putInt(1002)
				.putShort((short) 1).put(bytes(1, 0)).array(),
				notice(84, cb -> helper.turnOnMusic(DEV, album, 1002, (byte) 13, CycleMode.LOOP, cb)));
	}

	@Test
	public void aromaAndSleepAid() throws Exception {
		// Aroma notices use code 85: FAST gives 0x11, 3 and CLOSE gives 0x10, 0.
		assertArrayEquals(bytes(0, 85, 0x11, 3), notice(85, cb -> helper.aromaControl(DEV, AromaOptMode.CONTROL, AromaSpeed.FAST, cb)));
		assertArrayEquals(bytes(0, 85, 0x10, 0), notice(85, cb -> helper.aromaControl(DEV, AromaOptMode.CONTROL, AromaSpeed.CLOSE, cb)));

		// The sleep-aid variants reuse codes 84 and 82, with operation bytes in the 0x20 range:
		// 0x21 to turn on, 0x22 or 0x23 for brightness or volume, and 0x20 to turn off.
		assertArrayEquals(bytes(0, 84, 0x21, 8, 0, 0, 201, 0),
				notice(84, cb -> helper.turnOnSleepAidMusic(DEV, 201, (byte) 8, CycleMode.LOOP, cb)));
		assertArrayEquals(bytes(0, 84, 0x23, 6, 0, 0, 0, 1), notice(84, cb -> helper.setSleepAidMusicVolume(DEV, (byte) 6, cb)));
		assertArrayEquals(bytes(0, 84, 0x20), notice(84, cb -> helper.turnOffSleepAidMusic(DEV, cb)));
		SPLight light = new SPLight();
		light.setR((byte) 1);
		light.setB((byte) 3);
		// The G and W values were never set on this light, so they are expected as 0.
		assertArrayEquals(bytes(0, 82, 0x21, 30, 1, 1, 0, 3, 0), notice(82, cb -> helper.turnOnSleepAidLight(DEV, light, (byte) 30, cb)));
		assertArrayEquals(bytes(0, 82, 0x22, 31), notice(82, cb -> helper.setSleepAidLightBrightness(DEV, (byte) 31, cb)));
		assertArrayEquals(bytes(0, 82, 0x20), notice(82, cb -> helper.turnOffSleepAidLight(DEV, cb)));
	}

	private static AromaTimer timer(long id, int hour) {
		AromaTimer t = new AromaTimer();
		// init() runs first; the list check below expects the edited timer to read back open, with
		// a continue time of 90.
		t.init();
		t.setSeqId(id);
		t.setStartHour((byte) hour);
		return t;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aromaTimersKeptByTheCloud() throws Exception {
		// Each cloud test uses its own device id, so the stored lists do not mix.
		String dev = "SA1001-timers";
		assertEquals(0, call(cb -> helper.editAromaTimer(dev, timer(1, 21), cb)).getStatus());
		assertEquals(0, call(cb -> helper.editAromaTimer(dev, timer(2, 22), cb)).getStatus());
		// Saving seqId 1 again replaces the stored timer rather than adding one. The list then
		// holds seqId 2 first and the edited timer, with hour 23, second.
		assertEquals(0, call(cb -> helper.editAromaTimer(dev, timer(1, 23), cb)).getStatus());
		List<AromaTimer> list = (List<AromaTimer>) call(cb -> helper.getAromaTimerList(dev, cb)).getResult();
		assertEquals(2, list.size());
		assertEquals(2L, list.get(0).getSeqId());
		assertEquals(23, list.get(1).getStartHour());
		assertTrue(list.get(1).isOpen());
		assertEquals(90, list.get(1).getContinueTime());

		assertEquals(0, call(cb -> helper.deleteAromaTimer(dev, 2, cb)).getStatus());
		list = (List<AromaTimer>) call(cb -> helper.getAromaTimerList(dev, cb)).getResult();
		assertEquals(1, list.size());
		assertEquals(1L, list.get(0).getSeqId());
		assertEquals(0, call(cb -> helper.removeAllAromaTimer(dev, cb)).getStatus());
		assertEquals(0, ((List<?>) call(cb -> helper.getAromaTimerList(dev, cb)).getResult()).size());
	}

	@Test
	public void sleepSceneAndCenterKeyKeptByTheCloud() throws Exception {
		String dev = "SA1001-scene";
		SleepAidConfig config = new SleepAidConfig();
		config.setMusicFlag((byte) 1);
		config.setLightFlag((byte) 0);
		config.setVolum((byte) 14);
		config.setBrightness((byte) 40);
		// (byte) 200 is stored as -56, which is why the assert below compares against (byte) 200.
		config.setColorR((byte) 200);
		config.setAromaSpeed(AromaSpeed.SLOW.getValue());
		config.setSleepAidDuration((byte) 45);
		assertEquals(0, call(cb -> helper.sleepSceneConfigSet(dev, (short) 1000, "M-1", config, cb)).getStatus());
		SleepAidConfig got = (SleepAidConfig) call(cb -> helper.sleepSceneConfigGet(dev, cb)).getResult();
		assertEquals(1, got.getMusicFlag());
		assertEquals(0, got.getLightFlag());
		assertEquals(14, got.getVolum());
		assertEquals(40, got.getBrightness());
		assertEquals((byte) 200, got.getColorR());
		assertEquals(AromaSpeed.SLOW.getValue(), got.getAromaSpeed());
		assertEquals(45, got.getSleepAidDuration());

		assertEquals(0, call(cb -> helper.setCenterKey(dev, true, false, true, cb)).getStatus());
		CenterKey key = (CenterKey) call(cb -> helper.getCenterKey(dev, cb)).getResult();
		assertTrue(key.isLightEnable());
		assertFalse(key.isMusicEnable());
		assertTrue(key.isAromaEnable());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void alarmsKeptByTheCloud() throws Exception {
		String dev = "SA1001-alarms";
		// Creates alarms 1 and 2, set for 7:30 and 8:30 with music ids 3001 and 3002.
		for (int id = 1; id <= 2; id++) {
			AromaAlarm alarm = new AromaAlarm();
			alarm.setAlarmId(id);
			alarm.setOpen(true);
			alarm.setHour((byte) (6 + id));
			alarm.setMinute((byte) 30);
			alarm.setRepeat((byte) 0x1f);
			alarm.setVolume((byte) 20);
			alarm.setMusicId(3000 + id);
			assertEquals(0, call(cb -> helper.alarmConfig(dev, alarm, cb)).getStatus());
		}
		List<AromaAlarm> list = (List<AromaAlarm>) call(cb -> helper.getAlarmList(dev, cb)).getResult();
		assertEquals(2, list.size());
		assertEquals(8, list.get(1).getHour());
		assertEquals(0x1f, list.get(1).getRepeat());
		assertEquals(3002, list.get(1).getMusicId());
		assertTrue(list.get(1).isOpen());

		assertEquals(0, call(cb -> helper.delAlarm(dev, 1, cb)).getStatus());
		list = (List<AromaAlarm>) call(cb -> helper.getAlarmList(dev, cb)).getResult();
		assertEquals(1, list.size());
		assertEquals(2L, list.get(0).getAlarmId());
	}

	@Test
	public void alarmControls() throws Exception {
		// The alarm id as an 8-byte big-endian long.
		byte[] id9 = ByteBuffer.allocate(8).putLong(9L).array();
		byte[] head = bytes(0, 83);
		// Alarm notices are 0, 83, an operation byte and the 8-byte id. The operation is 1 to turn
		// on, 0 to turn off, 0xE7 to enable and 0xE6 to disable.
		assertArrayEquals(concat(head, bytes(1), id9), notice(83, cb -> helper.turnOnAlarm(DEV, 9L, cb)));
		assertArrayEquals(concat(head, bytes(0), id9), notice(83, cb -> helper.turnOffAlarm(DEV, 9L, cb)));
		assertArrayEquals(concat(head, bytes(0xE7), id9), notice(83, cb -> helper.enableAlarm(DEV, 9L, cb)));
		assertArrayEquals(concat(head, bytes(0xE6), id9), notice(83, cb -> helper.disableAlarm(DEV, 9L, cb)));
		// A preview sends operation 3 and eight zero bytes where the id goes, then volume 15 and
		// brightness 45, three more bytes, the int music id and a final 0.
		assertArrayEquals(concat(head, bytes(3), new byte[8], bytes(15, 45, 2, 5, 0), ByteBuffer.allocate(4).putInt(3003).array(), bytes(0)),
				notice(83, cb -> helper.startAlarmPreview(DEV, (byte) 15, (byte) 45, AromaSpeed.COMMON, 3003, cb)));
		assertArrayEquals(concat(head, bytes(4), new byte[8]), notice(83, cb -> helper.stopAlarmPreview(DEV, cb)));
	}

	private static byte[] concat(byte[]... parts) {
		// Parts totalling more than 64 bytes would throw BufferOverflowException. The longest
		// layout here is 2 + 1 + 8 + 5 + 4 + 1 = 21 bytes.
		ByteBuffer b = ByteBuffer.allocate(64);
		for (byte[] p : parts) {
			b.put(p);
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	private static byte[] progress(int state, int progress) {
		// 20 bytes: a short 33, the 14-byte id, the 2-byte type, then state and progress.
		return ByteBuffer.allocate(20).putShort((short) 33).put(id14("LAMP-9")).putShort(NOX_SAW)
				.put(bytes(state, progress)).array();
	}

	@Test
	public void upgradeWithProgressFromTheServer() throws Exception {
		BlockingQueue<String> q = new LinkedBlockingQueue<String>();
		helper.upgradeDevice(DEV, "LAMP-9", NOX_SAW, (short) 10, (short) 12, (byte) 1, "http://127.0.0.1/fw12",
				new IResultCallback() {
					@Override
					public void onResultCallback(CallbackData cd) {
						UpgradeStatus us = (UpgradeStatus) cd.getResult();
						// An answer without an UpgradeStatus is the acceptance of the order; each
						// later answer is a progress report.
						q.add(us == null ? "accepted:" + cd.getStatus() : us.getDeviceId() + ":" + us.getProgress());
					}
				});
		SocketFrame sent = null;
		// Polls for up to 300 × 10 ms, about 3 s, for the upgrade notice to appear.
		for (int i = 0; i < 300 && sent == null; i++) {
			sent = server.last(SocketServerStub.NOTICE, 4624);
			Thread.sleep(10);
		}
		ByteBuffer b = ByteBuffer.wrap(sent.getMsgContent());
		assertEquals(4624, b.getShort());
		// Skips the 14 bytes after the 2-byte code. The URL then starts at 2 + 14 + 2 + 2 + 2 + 1
		// = 23 and runs to the end.
		b.position(16);
		assertEquals(NOX_SAW, b.getShort());
		assertEquals(10, b.getShort());
		assertEquals(12, b.getShort());
		assertEquals(1, b.get());
		assertEquals("http://127.0.0.1/fw12", new String(sent.getMsgContent(), 23, b.remaining()));
		assertEquals("accepted:0", q.poll(3, TimeUnit.SECONDS));

		// module progress is scaled to 0..80; at 100 the reboot phase counts on from 80
		server.post((short) 256, progress(1, 50));
		// 50 scaled to the 0..80 range is 50 × 80 / 100 = 40.
		assertEquals("LAMP-9:40", q.poll(3, TimeUnit.SECONDS));
		server.post((short) 256, progress(1, 100));
		String got = null;
		// Reads up to 21 reports, waiting up to 3 s for each, until one shows 80.
		for (int i = 0; i <= 20 && !"LAMP-9:80".equals(got); i++) {
			got = q.poll(3, TimeUnit.SECONDS);
		}
		assertEquals("LAMP-9:80", got);
	}

	@Test
	public void errorStatuses() throws Exception {
		// -5: no device id / an album without songs
		assertEquals(-5, call(cb -> helper.queryDeviceOnlineState(NOX_SAW, "", cb)).getStatus());
		assertEquals(-5, call(cb -> helper.turnOnMusic(DEV, new SPAlbum(), 1, (byte) 1, CycleMode.ONCE, cb)).getStatus());
		// -2: the server does not answer
		server.answer((short) 1044, (short) 0, null);
		assertEquals(-2, call(cb -> helper.queryWorkStatus(DEV, cb)).getStatus());
		// -1: not connected
		SA1001Manager.getInstance(null).disconnect();
		// The link stays down after this test until the next setUp authorizes again.
		assertEquals(-1, call(cb -> helper.queryWorkStatus(DEV, cb)).getStatus());
	}
}
