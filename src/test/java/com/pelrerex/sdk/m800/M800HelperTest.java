/*
 * Drives M800Helper against SocketServerStub, a local socket server that records each request and
 * replies with answers registered in advance or sends unasked posts, and checks both the bytes the
 * helper sends and the values it decodes. Each test registers answers with answer or answerNotice
 * before calling the helper. It then reads query results from a Got queue, and listener pushes
 * from the shared pushed queue. The server is static and shared by every test. setUp logs in only
 * while the manager reports no connection, so a test that disconnects makes the next setUp log in
 * again.
 */
package com.pelrerex.sdk.m800;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.notice;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.poll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.stub.SocketServerStub;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class M800HelperTest {
	/**
	 * Twelve characters, so bytes() pads it with two zero bytes to fill the 14-byte id field.
	 */
	private static final String ID = "M800TEST0001";
	private static final short TYPE = 0x1d;
	private static final short NOTICE = SocketServerStub.NOTICE;
	/**
	 * Static so that every test instance JUnit creates uses one server, which the first setUp
	 * creates.
	 */
	private static SocketServerStub server;

	private M800Helper helper;
	private M800Manager manager;
	private final BlockingQueue<Object> pushed = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new SocketServerStub();
		}
		helper = M800Helper.getInstance(RuntimeEnvironment.getApplication());
		manager = M800Manager.getInstance(RuntimeEnvironment.getApplication());
		// The getInstance objects can still hold a session left by an earlier test, so login runs
		// only when no connection is open.
		if (!manager.isConnected()) {
			login("sid-m800");
		}
	}

	private void login(String sid) throws Exception {
		Got<Void> got = new Got<Void>();
		helper.login(server.getHost(), server.getPort(), sid, ID, got);
		// Status 0 means success throughout these tests, so a failed login fails setUp here.
		assertEquals(0, got.next().getStatus());
	}


	@Test
	public void loginRunsCoreLoginThenSid() throws Exception {
		server.logins.clear();
		login("sid-42");
		// One login call leaves two records on the server: first one with an empty sid, then one
		// carrying the given sid.
		assertEquals(Arrays.asList("", "sid-42"), server.logins);
	}

	@Test
	public void onlineStateQueriedAndPushed() throws Exception {
		server.answer((short) 0x401, (short) 0, bytes(ID, TYPE, (byte) 1));
		Got<Byte> got = new Got<Byte>();
		helper.queryDeviceOnlineState(TYPE, ID, got);
		CallbackData<Byte> cd = got.next();
		assertEquals(0, cd.getStatus());
		assertEquals(Byte.valueOf((byte) 1), cd.getResult());
		SocketFrame req = server.last((short) 0x401, 0);
		// The gallery field of the request carries ID.hashCode().
		assertEquals(ID.hashCode(), req.getGallery());
		// The body is only the padded id and the type, 14 + 2 = 16 bytes, with no state byte.
		assertArrayEquals(bytes(ID, TYPE), req.getMsgContent());

		// An unasked post of the same 0x401 type reaches this listener, not a query callback.
		helper.registOnlineStateListener((t, id, s) -> pushed.add(t + "/" + id + "/" + s));
		server.post((short) 0x401, bytes(ID, TYPE, (byte) 0));
		assertEquals(TYPE + "/" + ID + "/0", poll(pushed));
	}

	@Test
	public void collectSleepAndEnvironmentStates() throws Exception {
		server.answer((short) 0x402, (short) 0, bytes(ID, TYPE, (byte) 2, (byte) 1, 1700000123));
		server.answer((short) 0x406, (short) 0, bytes(ID, TYPE, (byte) 2, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 1));
		// The 0x407 answer has no id or type, just two signed bytes: 23 and -4 come back
		// unchanged, so humidity is read signed.
		server.answer((short) 0x407, (short) 0, bytes((byte) 23, (byte) -4));
		Got<CollectState> collect = new Got<CollectState>();
		helper.queryCollectState(TYPE, ID, 2, collect);
		CollectState c = collect.next().getResult();
		assertEquals(1, c.getState());
		assertEquals(1700000123, c.getStartTime());
		// Byte 16 is the first byte after the 14-byte id and the 2-byte type, here the 2 passed as
		// the third argument.
		assertEquals(2, server.last((short) 0x402, 0).getMsgContent()[16]);

		Got<SleepState> sleep = new Got<SleepState>();
		helper.querySleepState(TYPE, ID, 2, sleep);
		SleepState s = sleep.next().getResult();
		assertEquals(1, s.getAsleepFlag());
		assertEquals(0, s.getWakeupFlag());
		assertEquals(1, s.getOutOfBedFlag());
		assertEquals(1, s.getSitupFlag());

		Got<EnvironmentData> env = new Got<EnvironmentData>();
		helper.queryEnvironmentData(ID, env);
		EnvironmentData e = env.next().getResult();
		assertEquals(23, e.getTemperature());
		assertEquals(-4, e.getHumidity());
	}

	@Test
	public void realtimeDataAndSleepStatePushed() throws Exception {
		// Starting and stopping real-time data go out as notices with codes 7 and 8, each answered
		// with status 0.
		server.answerNotice((short) 7, (short) 0);
		server.answerNotice((short) 8, (short) 0);
		helper.registRealtimeDataListener(pushed::add);
		helper.registRealtimeSleepStateListener(pushed::add);
		Got<RealTimeData> start = new Got<RealTimeData>();
		helper.startRealTimeData(TYPE, ID, 1, start);
		assertEquals(0, start.next().getStatus());
		// Bytes 2 to 15 of the start notice hold the padded id; trim drops the trailing zero
		// bytes.
		assertEquals(ID, new String(notice(server, 7, ID).array(), 2, 14).trim());

		server.post((short) 0x600, bytes(ID, TYPE, (byte) 1, (byte) 1, 0, (byte) 200, (byte) 15, (byte) 0,
				(short) 0, (byte) 0, (byte) 1, (byte) 24, (byte) 40));
		RealTimeData d = (RealTimeData) poll(pushed);
		// (byte) 200 is stored as -56, yet 200 comes back, so the helper reads the heart-rate byte
		// unsigned.
		assertEquals(200, d.getHeartRate());
		assertEquals(15, d.getBreathRate());
		assertEquals(1, d.getWakeFlag());
		assertEquals(40, d.getHumidity());

		server.post((short) 0x406, bytes(ID, TYPE, (byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) 1));
		SleepState s = (SleepState) poll(pushed);
		assertEquals(1, s.getOutOfBedFlag());
		assertEquals(1, s.getSitupFlag());

		Got<Void> stop = new Got<Void>();
		helper.stopRealTimeData(TYPE, ID, 1, stop);
		assertEquals(0, stop.next().getStatus());
		// The stop notice must also carry this device's id hash, or notice fails the test.
		notice(server, 8, ID);
	}

	@Test
	public void stopCollectionAndReportUploadState() throws Exception {
		server.answerNotice((short) 10, (short) 0);
		Got<Void> got = new Got<Void>();
		helper.stopCollection(77, TYPE, ID, 1, 3600, got);
		assertEquals(0, got.next().getStatus());
		// 77 and 3600 are read as big-endian ints at offsets 19 and 23, four bytes apart.
		ByteBuffer n = notice(server, 10, ID);
		assertEquals(77, n.getInt(19));
		assertEquals(3600, n.getInt(23));

		helper.registSleepReportUploadStateListener(pushed::add);
		// The upload state comes as a generic notice: the 2-byte code 0x50, then a state byte that
		// the listener receives as a Byte.
		server.post(NOTICE, bytes((short) 0x50, (byte) 2));
		assertEquals((byte) 2, poll(pushed));
	}

	@Test
	public void upgradeReportsPushedProgress() throws Exception {
		server.answerNotice((short) 0x20, (short) 0);
		Got<Integer> got = new Got<Integer>();
		// The first result, 0, only acknowledges the request, and progress arrives later on the
		// same callback. The version 1.05 goes out as the short 105, scaled by 100.
		helper.upgradeDevice(1.05f, TYPE, ID, got);
		assertEquals(Integer.valueOf(0), got.next().getResult());
		assertEquals(105, notice(server, 0x20, ID).getShort(19));

		// A 0x21 progress notice carries the id, the type, a state byte (1 while running) and the
		// percent.
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 1, (byte) 60));
		assertEquals(Integer.valueOf(60), got.next().getResult());
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 1, (byte) 100));
		assertEquals(Integer.valueOf(100), got.next().getResult());

		// after 100 a new upgrade may start; a failed one (state 2) reports -3
		Got<Integer> again = new Got<Integer>();
		helper.upgradeDevice(1.5f, TYPE, ID, again);
		// Discards the acknowledgement, so the next result is the one caused by the failure push.
		again.next();
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 2, (byte) 0));
		assertEquals(-3, again.next().getStatus());
	}

	@Test
	public void originalDataPushed() throws Exception {
		server.answerNotice((short) 15, (short) 0);
		server.answerNotice((short) 16, (short) 0);
		helper.registRawDataListener(pushed::add);
		Got<Void> start = new Got<Void>();
		helper.startOriginalData(TYPE, ID, 1, start);
		assertEquals(0, start.next().getStatus());
		notice(server, 15, ID);

		// 300 samples of 0..299: the count and the samples are unsigned shorts
		ByteBuffer raw = ByteBuffer.allocate(625).put(bytes(ID, TYPE, (byte) 1, 0, (short) 0, (short) 300));
		int[] want = new int[300];
		for (int i = 0; i < want.length; i++) {
			raw.putShort((short) (want[i] = i));
		}
		server.post((short) 0x506, raw.array());
		assertArrayEquals(want, ((OriginalData) poll(pushed)).getRawData());

		Got<Void> stop = new Got<Void>();
		helper.stopOriginalData(TYPE, ID, 1, stop);
		assertEquals(0, stop.next().getStatus());
	}

	@Test
	public void errorStatuses() throws Exception {
		// Expected statuses: -5 for an empty id, the server's own code when it refuses, -2 when no
		// answer comes, and -1 once disconnected.
		Got<Byte> bad = new Got<Byte>();
		helper.queryDeviceOnlineState(TYPE, "", bad);
		assertEquals(-5, bad.next().getStatus());

		// a refusing server's status reaches the app
		server.answer((short) 0x407, (short) 3, new byte[0]);
		Got<EnvironmentData> refused = new Got<EnvironmentData>();
		helper.queryEnvironmentData(ID, refused);
		assertEquals(3, refused.next().getStatus());

		// no answer within 3 s
		server.answer((short) 0x407, (short) 0, null);
		Got<EnvironmentData> timeout = new Got<EnvironmentData>();
		helper.queryEnvironmentData(ID, timeout);
		assertEquals(-2, timeout.next().getStatus());

		// Leaves the manager disconnected, so the next setUp sees no connection and logs in again.
		manager.disconnect();
		Got<SleepState> offline = new Got<SleepState>();
		helper.querySleepState(TYPE, ID, 1, offline);
		assertEquals(-1, offline.next().getStatus());
	}
}
