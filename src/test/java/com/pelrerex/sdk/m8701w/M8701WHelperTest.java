/*
 * Runs the same socket-server checks as the M800 tests against M8701WHelper, where the wire layout
 * differs in three ways. The sid login is its own 0x200 request, and a refusal of it fails the
 * login. Real-time pushes use type 0x500. A sleep-state push may leave out its last byte. The
 * tests share one static SocketServerStub and reuse any session an earlier test left open. setUp
 * registers a successful login answer each time because one test switches it to a refusal.
 */
package com.pelrerex.sdk.m8701w;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.notice;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.poll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.m8701w.domain.SleepState;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.stub.SocketServerStub;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class M8701WHelperTest {
	/**
	 * Twelve characters, padded to 14 by bytes().
	 */
	private static final String ID = "M8701WTEST03";
	private static final short TYPE = 0x21;
	/**
	 * Message type of the sid login request.
	 */
	private static final short LOGIN = 0x200;
	private static final short NOTICE = SocketServerStub.NOTICE;
	private static SocketServerStub server;

	private M8701WHelper helper;
	private M8701WManager manager;
	private final BlockingQueue<Object> pushed = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new SocketServerStub();
		}
		// Reset before any login, because loginSendsSidUnderItsLoginType leaves an answer with
		// refusing status 4 behind.
		server.answer(LOGIN, (short) 0, new byte[0]);
		helper = M8701WHelper.getInstance(RuntimeEnvironment.getApplication());
		manager = M8701WManager.getInstance(RuntimeEnvironment.getApplication());
		if (!manager.isConnected()) {
			assertEquals(0, login("sid-8701"));
		}
	}

	private int login(String sid) throws Exception {
		Got<Void> got = new Got<Void>();
		helper.login(server.getHost(), server.getPort(), sid, ID, got);
		// Returns the status instead of asserting it, so a test can expect a refused login.
		return got.next().getStatus();
	}

	@Test
	public void loginSendsSidUnderItsLoginType() throws Exception {
		assertEquals(0, login("sid-8701-b"));
		byte[] sent = server.last(LOGIN, 0).getMsgContent();
		// One byte comes before the sid text in the login body, so the sid is read from offset 1
		// to the end.
		assertEquals("sid-8701-b", new String(sent, 1, sent.length - 1));

		// a refused sid login fails the login task
		server.answer(LOGIN, (short) 4, new byte[0]);
		// A server status of 4 on the sid login comes out as -3, not as the server's own code.
		assertEquals(-3, login("sid-8701-c"));
	}

	@Test
	public void onlineStateQueriedAndPushed() throws Exception {
		server.answer((short) 0x401, (short) 0, bytes(ID, TYPE, (byte) 1));
		Got<Byte> online = new Got<Byte>();
		helper.queryDeviceOnlineState(TYPE, ID, online);
		assertEquals(Byte.valueOf((byte) 1), online.next().getResult());
		assertArrayEquals(bytes(ID, TYPE), server.last((short) 0x401, 0).getMsgContent());

		helper.registOnlineStateListener((t, id, s) -> pushed.add(t + "/" + id + "/" + s));
		server.post((short) 0x401, bytes(ID, TYPE, (byte) 0));
		assertEquals(TYPE + "/" + ID + "/0", poll(pushed));
	}

	@Test
	public void collectSleepAndEnvironmentStates() throws Exception {
		server.answer((short) 0x402, (short) 0, bytes(ID, TYPE, (byte) 2, (byte) 1, 1700000123));
		server.answer((short) 0x406, (short) 0, bytes(ID, TYPE, (byte) 2, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
		// Two signed bytes: temperature -3 and humidity 40.
		server.answer((short) 0x407, (short) 0, bytes((byte) -3, (byte) 40));
		Got<CollectState> collect = new Got<CollectState>();
		helper.queryCollectState(TYPE, ID, 2, collect);
		CollectState c = collect.next().getResult();
		assertEquals(1, c.getState());
		assertEquals(1700000123, c.getStartTime());
		// Offset 16 follows the padded id and the type and holds the third argument, 2.
		assertEquals(2, server.last((short) 0x402, 0).getMsgContent()[16]);

		Got<SleepState> sleep = new Got<SleepState>();
		helper.querySleepState(TYPE, ID, 2, sleep);
		SleepState s = sleep.next().getResult();
		assertEquals(1, s.getAsleepFlag());
		assertEquals(1, s.getSitupFlag());

		Got<EnvironmentData> env = new Got<EnvironmentData>();
		helper.queryEnvironmentData(ID, env);
		EnvironmentData e = env.next().getResult();
		assertEquals(-3, e.getTemperature());
		assertEquals(40, e.getHumidity());
	}

	@Test
	public void realtimeDataAndSleepStatePushed() throws Exception {
		server.answerNotice((short) 7, (short) 0);
		server.answerNotice((short) 8, (short) 0);
		helper.registRealtimeDataListener(pushed::add);
		helper.registRealtimeSleepStateListener(pushed::add);
		Got<RealTimeData> start = new Got<RealTimeData>();
		helper.startRealTimeData(TYPE, ID, 1, start);
		assertEquals(0, start.next().getStatus());
		// Byte 18 of the start notice holds the 1 passed as the third argument.
		assertEquals(1, notice(server, 7, ID).get(18));

		// This family's real-time push is 0x500, not 0x600.
		server.post((short) 0x500, bytes(ID, TYPE, (byte) 1, (byte) 1, 0, (byte) 200, (byte) 16, (byte) 3,
				(short) 512, (byte) 0, (byte) 1, (byte) 23, (byte) 38));
		RealTimeData d = (RealTimeData) poll(pushed);
		// (byte) 200 is -56 in Java, so getting 200 back means the byte is read unsigned.
		assertEquals(200, d.getHeartRate());
		assertEquals(16, d.getBreathRate());
		// 512 does not fit in one byte, so the status value is decoded from the full two-byte
		// short.
		assertEquals(512, d.getStatusValue());
		assertEquals(38, d.getHumidity());

		server.post((short) 0x406, bytes(ID, TYPE, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(1, ((SleepState) poll(pushed)).getWakeupFlag());
		// A push without the trailing sit-up byte still arrives.
		server.post((short) 0x406, bytes(ID, TYPE, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 0));
		assertEquals(1, ((SleepState) poll(pushed)).getOutOfBedFlag());

		Got<Void> stop = new Got<Void>();
		helper.stopRealTimeData(TYPE, ID, 1, stop);
		assertEquals(0, stop.next().getStatus());
		notice(server, 8, ID);
	}

	@Test
	public void stopCollectionAndReportUploadState() throws Exception {
		server.answerNotice((short) 10, (short) 0);
		Got<Void> got = new Got<Void>();
		// 1700000456 fits a signed int and goes out as four big-endian bytes at offset 23.
		helper.stopCollection(777, TYPE, ID, 1, 1700000456, got);
		assertEquals(0, got.next().getStatus());
		ByteBuffer sent = notice(server, 10, ID);
		assertEquals(777, sent.getInt(19));
		assertEquals(1700000456, sent.getInt(23));

		helper.registSleepReportUploadStateListener(pushed::add);
		server.post(NOTICE, bytes((short) 0x50, (byte) 3));
		assertEquals((byte) 3, poll(pushed));
	}

	@Test
	public void upgradeReportsPushedProgress() throws Exception {
		server.answerNotice((short) 0x20, (short) 0);
		Got<Integer> got = new Got<Integer>();
		helper.upgradeDevice(1.05f, TYPE, ID, got);
		assertEquals(Integer.valueOf(0), got.next().getResult());
		ByteBuffer sent = notice(server, 0x20, ID);
		assertEquals(3, sent.get(18));
		// Version 1.05 is sent as the short 105, scaled by 100.
		assertEquals(105, sent.getShort(19));

		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 1, (byte) 45));
		assertEquals(Integer.valueOf(45), got.next().getResult());
		// State 2 turns the next result into status -3, even though the percent byte is still 45.
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 2, (byte) 45));
		assertEquals(-3, got.next().getStatus());
	}

	@Test
	public void errorStatuses() throws Exception {
		Got<Void> bad = new Got<Void>();
		helper.stopRealTimeData(TYPE, "", 1, bad);
		// An empty id gives -5 for commands too, not only for queries.
		assertEquals(-5, bad.next().getStatus());

		// Drops the session, so the next setUp finds no connection and logs in again; that is why
		// setUp restores the login answer first.
		manager.disconnect();
		Got<CollectState> offline = new Got<CollectState>();
		helper.queryCollectState(TYPE, ID, 1, offline);
		assertEquals(-1, offline.next().getStatus());
	}
}
