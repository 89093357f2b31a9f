/*
 * Runs SDC100Helper's cloud requests against a SocketServerStub and checks decoded replies, pushed
 * events and the bytes of each request or notice sent. One server is created once and shared by
 * every test, and setUp logs in only when the TCP manager singleton is not connected, so a session
 * usually carries over between tests. server.answer registers a reply by message type and status,
 * and server.post sends an unsolicited frame. Pushed objects from the registered listeners collect
 * in the pushed queue and are read with poll.
 */
package com.pelrerex.sdk.sdc100;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.notice;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.poll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.sdc100.domain.MICState;
import com.pelrerex.sdk.sdc100.domain.RealTimeData;
import com.pelrerex.sdk.sdc100.domain.SleepState;
import com.pelrerex.sdk.sdc100.domain.WorkStatus;
import com.pelrerex.sdk.stub.SocketServerStub;
import com.pelrerex.sdk.z400twp.domain.CollectState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** SDC100 over the cloud: SDC100Helper → SDC100TcpManager → SocketHelper → SocketServerStub. */
@RunWith(RobolectricTestRunner.class)
public class SDC100TcpTest {
	private static final String ID = "SDC100TCP0001";
	private static final short TYPE = 53;
	private static final short NOTICE = SocketServerStub.NOTICE;
	/**
	 * Static so that every test in the class talks to the same listening server instead of opening
	 * a new one.
	 */
	private static SocketServerStub server;

	private SDC100Helper helper;
	/**
	 * Each listener registered below feeds this queue, so the pushed objects are read back in
	 * arrival order.
	 */
	private final BlockingQueue<Object> pushed = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new SocketServerStub();
		}
		helper = SDC100Helper.getInstance(RuntimeEnvironment.getApplication());
		// Login runs only when there is no live session; errorStatuses disconnects, which makes
		// the following test's setUp log in again.
		if (!SDC100TcpManager.getInstance(RuntimeEnvironment.getApplication()).isConnected()) {
			login("sid-sdc");
		}
	}

	private void login(String sid) throws Exception {
		Got<Void> got = new Got<Void>();
		helper.login(server.getHost(), server.getPort(), sid, ID, got);
		assertEquals(0, got.next().getStatus());
	}

	@Test
	public void loginSendsSid() throws Exception {
		server.logins.clear();
		login("sid-77");
		// After the list is cleared, a single login call leaves two entries at the server: an
		// empty sid first, then the given one.
		assertEquals(Arrays.asList("", "sid-77"), server.logins);
	}

	@Test
	public void onlineStateQueried() throws Exception {
		server.answer((short) 0x401, (short) 0, bytes(ID, TYPE, (byte) 1));
		Got<Byte> got = new Got<Byte>();
		helper.queryDeviceOnlineState(TYPE, ID, got);
		CallbackData<Byte> cd = got.next();
		assertEquals(0, cd.getStatus());
		assertEquals(Byte.valueOf((byte) 1), cd.getResult());
		SocketFrame req = server.last((short) 0x401, 0);
		// The request's gallery field is ID.hashCode(), and its content is just the ID followed by
		// the type.
		assertEquals(ID.hashCode(), req.getGallery());
		assertArrayEquals(bytes(ID, TYPE), req.getMsgContent());
	}

	@Test
	public void micStateQueriedAndPushed() throws Exception {
		// The six reply bytes map to left MIC state, right MIC state, two unchecked bytes, left
		// threshold and right threshold, so 30 and 40 become the thresholds.
		server.answer((short) 0x25F3, (short) 0, bytes((byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 30, (byte) 40));
		Got<MICState> got = new Got<MICState>();
		helper.micStateGet(got);
		MICState m = got.next().getResult();
		assertEquals(1, m.getLeftMICState());
		assertEquals(0, m.getRightMICState());
		assertEquals(30, m.getLeftThreshold());
		assertEquals(40, m.getRightThreshold());

		helper.registMICStateListener(pushed::add);
		// The same message type arrives here without any request and reaches the listener, so the
		// right state is 1 and the right threshold is 6.
		server.post((short) 0x25F3, bytes((byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 5, (byte) 6));
		m = (MICState) poll(pushed);
		assertEquals(1, m.getRightMICState());
		assertEquals(6, m.getRightThreshold());
	}

	@Test
	public void collectAndSleepStatesQueried() throws Exception {
		server.answer((short) 0x402, (short) 0, bytes(ID, TYPE, (byte) 2, (byte) 1, 1700000456));
		server.answer((short) 0x406, (short) 0, bytes(ID, TYPE, (byte) 2, (byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) 1));
		Got<CollectState> collect = new Got<CollectState>();
		helper.queryCollectState(TYPE, ID, 2, collect);
		CollectState c = collect.next().getResult();
		assertEquals(1, c.getState());
		assertEquals(1700000456, c.getStartTime());
		// The third query argument, 2, appears at offset 16 of the request, after the ID and type.
		assertEquals(2, server.last((short) 0x402, 0).getMsgContent()[16]);

		Got<SleepState> sleep = new Got<SleepState>();
		helper.querySleepState(TYPE, ID, 2, sleep);
		SleepState s = sleep.next().getResult();
		assertEquals(0, s.getAsleepFlag());
		assertEquals(1, s.getWakeupFlag());
		assertEquals(1, s.getOutOfBedFlag());
		assertEquals(1, s.getSitupFlag());
	}

	@Test
	public void realtimeDataPushedBetweenStartAndStop() throws Exception {
		server.answerNotice((short) 7, (short) 0);
		server.answerNotice((short) 8, (short) 0);
		helper.registRealtimeDataListener(pushed::add);
		Got<RealTimeData> start = new Got<RealTimeData>();
		helper.startRealTimeData(TYPE, ID, 1, start);
		assertEquals(0, start.next().getStatus());
		// Byte 18 of notice 7 carries the 1 passed to startRealTimeData.
		assertEquals(1, notice(server, 7, ID).get(18));

		// The pushed 0x500 frame holds ID, type, left/right 1, then values whose decoded heart
		// rate is 190, breath rate 17, status value 300 and sleep flag 1.
		server.post((short) 0x500, bytes(ID, TYPE, (byte) 1, (byte) 1, 0, (byte) 190, (byte) 17, (byte) 2,
				(short) 300, (byte) 1, (byte) 0));
		RealTimeData d = (RealTimeData) poll(pushed);
		assertEquals(ID, d.getDeviceId());
		assertEquals(1, d.getLeftRight());
		assertEquals(190, d.getHeartRate());
		assertEquals(17, d.getBreathRate());
		assertEquals(300, d.getStatusValue());
		assertEquals(1, d.getSleepFlag());

		Got<Void> stop = new Got<Void>();
		helper.stopRealTimeData(TYPE, ID, 1, stop);
		assertEquals(0, stop.next().getStatus());
		notice(server, 8, ID);
	}

	@Test
	public void stopCollectionSendsUserAndTime() throws Exception {
		server.answerNotice((short) 10, (short) 0);
		Got<Void> got = new Got<Void>();
		helper.stopCollection(91, TYPE, ID, 2, 7200, got);
		assertEquals(0, got.next().getStatus());
		// The notice body puts the 2 at offset 18, the user 91 as an int at 19 and the 7200 as an
		// int at 23 (19 + 4).
		ByteBuffer n = notice(server, 10, ID);
		assertEquals(2, n.get(18));
		assertEquals(91, n.getInt(19));
		assertEquals(7200, n.getInt(23));
	}

	@Test
	public void upgradeReportsProgressUntilDone() throws Exception {
		server.answerNotice((short) 0x20, (short) 0);
		Got<Integer> got = new Got<Integer>();
		helper.upgradeDevice(1.05f, TYPE, ID, got);
		assertEquals(Integer.valueOf(0), got.next().getResult());
		// The float version goes out as a short of hundredths: 1.05f → 105.
		assertEquals(105, notice(server, 0x20, ID).getShort(19));

		// Progress arrives as notice 0x21 frames with state byte 1 and a percentage, and each one
		// is reported as the next result of the original callback.
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 1, (byte) 45));
		assertEquals(Integer.valueOf(45), got.next().getResult());
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 1, (byte) 100));
		assertEquals(Integer.valueOf(100), got.next().getResult());

		// done at 100: a new upgrade is taken; a failed one (state 2) reports -3
		Got<Integer> again = new Got<Integer>();
		helper.upgradeDevice(2.25f, TYPE, ID, again);
		// Consumes the first result of the second upgrade before the failure is pushed.
		again.next();
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 2, (byte) 0));
		assertEquals(-3, again.next().getStatus());
	}

	@Test
	public void onlineSleepAndWorkStatesPushed() throws Exception {
		// The online listener gets type, id and state separately; joining them into one string
		// lets a single queue hold every kind of push.
		helper.registOnlineStateListener((t, id, s) -> pushed.add(t + "/" + id + "/" + s));
		helper.registRealtimeSleepStateListener(pushed::add);
		helper.registWorkStatusListener(pushed::add);

		server.post((short) 0x401, bytes(ID, TYPE, (byte) 0));
		assertEquals(TYPE + "/" + ID + "/0", poll(pushed));

		server.post((short) 0x406, bytes(ID, TYPE, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
		SleepState s = (SleepState) poll(pushed);
		assertEquals(1, s.getAsleepFlag());
		assertEquals(0, s.getWakeupFlag());
		assertEquals(1, s.getSitupFlag());

		server.post((short) 0x2505, bytes((byte) 2, (byte) 1, (byte) 0, (byte) 1, (short) 30, (short) 15, (short) 10, (short) 5));
		WorkStatus w = (WorkStatus) poll(pushed);
		assertEquals(2, w.getMode());
		assertEquals(1, w.getBedBottomLightState());
		assertEquals(30, w.getBackAngle());
		assertEquals(5, w.getWaistAngle());
	}

	@Test
	public void errorStatuses() throws Exception {
		Got<Byte> bad = new Got<Byte>();
		// An empty device id is rejected with -5.
		helper.queryDeviceOnlineState(TYPE, "", bad);
		assertEquals(-5, bad.next().getStatus());

		// the server's refusal reaches the app
		server.answer((short) 0x406, (short) 4, new byte[0]);
		Got<SleepState> refused = new Got<SleepState>();
		helper.querySleepState(TYPE, ID, 1, refused);
		assertEquals(4, refused.next().getStatus());

		// Disconnecting the manager makes the next query report -1.
		SDC100TcpManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
		Got<CollectState> offline = new Got<CollectState>();
		helper.queryCollectState(TYPE, ID, 1, offline);
		assertEquals(-1, offline.next().getStatus());
	}
}
