/*
 * Robolectric tests drive Z400TWPHelper against a local socket server stub. Each test scripts the
 * server's replies with answer or answerNotice, calls a helper method with a Got callback, then
 * checks the CallbackData it gets and the request the server recorded. Frames sent by server.post
 * reach the listeners a test registered, which drop values into the shared pushed queue. The
 * server field is static and the login in setUp runs only while the manager is disconnected, so
 * tests share one connection until errorStatuses disconnects it.
 */
package com.pelrerex.sdk.z400twp;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.notice;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.poll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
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

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class Z400TWPHelperTest {
	private static final String ID = "Z4TWPTEST07";
	private static final short TYPE = 0x16;
	private static final short NOTICE = SocketServerStub.NOTICE;
	private static SocketServerStub server;

	private Z400TWPHelper helper;
	private Z400TWPManager manager;
	/**
	 * Listener pushes land here; poll takes them in arrival order.
	 */
	private final BlockingQueue<Object> pushed = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		// Built only while null, so later tests reuse the same server and port.
		if (server == null) {
			server = new SocketServerStub();
		}
		helper = Z400TWPHelper.getInstance(RuntimeEnvironment.getApplication());
		manager = Z400TWPManager.getInstance(RuntimeEnvironment.getApplication());
		// Log in only when needed; after errorStatuses disconnects, the next test's setUp logs in
		// again here.
		if (!manager.isConnected()) {
			login("sid-z4");
		}
	}

	private void login(String sid) throws Exception {
		Got<Void> got = new Got<Void>();
		helper.login(server.getHost(), server.getPort(), sid, ID, got);
		assertEquals(0, got.next().getStatus());
	}


	@Test
	public void loginRunsCoreLoginThenSid() throws Exception {
		// Clearing first leaves only this login's entries, one per login the server saw: an empty
		// sid before the one carrying sid-z4-2.
		server.logins.clear();
		login("sid-z4-2");
		assertEquals(Arrays.asList("", "sid-z4-2"), server.logins);
	}

	@Test
	public void onlineStateAndWiFiSignal() throws Exception {
		// Primes the reply to command 0x401 with status 0 and a body of ID, TYPE and state byte 1.
		server.answer((short) 0x401, (short) 0, bytes(ID, TYPE, (byte) 1));
		// The signal reply is a signed byte, and -61 comes back unchanged as the result.
		server.answer((short) 0x4A4, (short) 0, bytes(ID, TYPE, (byte) -61));
		Got<Byte> online = new Got<Byte>();
		helper.queryDeviceOnlineState(TYPE, ID, online);
		assertEquals(Byte.valueOf((byte) 1), online.next().getResult());
		assertEquals(ID.hashCode(), server.last((short) 0x401, 0).getGallery());

		Got<Byte> wifi = new Got<Byte>();
		helper.getWiFiSignalInfo(TYPE, ID, wifi);
		CallbackData<Byte> cd = wifi.next();
		assertEquals(0, cd.getStatus());
		assertEquals(Byte.valueOf((byte) -61), cd.getResult());
		// The 0x4A4 request body holds just ID and TYPE.
		assertArrayEquals(bytes(ID, TYPE), server.last((short) 0x4A4, 0).getMsgContent());

		// The text joins type, id and state so one assertion checks all three pushed values.
		helper.registOnlineStateListener((t, id, s) -> pushed.add(t + "/" + id + "/" + s));
		// An unsolicited frame with the same 0x401 command as the query is routed to the
		// online-state listener.
		server.post((short) 0x401, bytes(ID, TYPE, (byte) 0));
		assertEquals(TYPE + "/" + ID + "/0", poll(pushed));
	}

	@Test
	public void collectSleepAndEnvironmentStates() throws Exception {
		// After ID and TYPE come two bytes and an int; the assertions read state 0 and start time
		// 1699999999 from them.
		server.answer((short) 0x402, (short) 0, bytes(ID, TYPE, (byte) 0, (byte) 0, 1699999999));
		server.answer((short) 0x406, (short) 0, bytes(ID, TYPE, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0));
		// The 0x407 reply carries no ID or TYPE, only temperature 19 and humidity 55.
		server.answer((short) 0x407, (short) 0, bytes((byte) 19, (byte) 55));
		Got<CollectState> collect = new Got<CollectState>();
		helper.queryCollectState(TYPE, ID, collect);
		CollectState c = collect.next().getResult();
		assertEquals(0, c.getState());
		assertEquals(1699999999, c.getStartTime());

		Got<SleepState> sleep = new Got<SleepState>();
		helper.querySleepState(TYPE, ID, sleep);
		SleepState s = sleep.next().getResult();
		assertEquals(0, s.getAsleepFlag());
		assertEquals(1, s.getWakeupFlag());

		Got<EnvironmentData> env = new Got<EnvironmentData>();
		helper.queryEnvironmentData(ID, env);
		EnvironmentData e = env.next().getResult();
		assertEquals(19, e.getTemperature());
		assertEquals(55, e.getHumidity());
	}

	@Test
	public void realtimeDataAndSleepStatePushed() throws Exception {
		// Replies to the start (7) and stop (8) notices must be primed before the calls that send
		// them.
		server.answerNotice((short) 7, (short) 0);
		server.answerNotice((short) 8, (short) 0);
		helper.registRealtimeDataListener(pushed::add);
		helper.registRealtimeSleepStateListener(pushed::add);
		Got<RealTimeData> start = new Got<RealTimeData>();
		helper.startRealTimeData(TYPE, ID, start);
		assertEquals(0, start.next().getStatus());
		// Reads back the notice 7 frame the server received for ID.
		notice(server, 7, ID);

		// Realtime frame 0x600: the assertions take heart rate 58, breath rate 12, the short
		// status value 300 and temperature 21 from this layout.
		server.post((short) 0x600, bytes(ID, TYPE, (byte) 0, (byte) 1, 0, (byte) 58, (byte) 12, (byte) 2,
				(short) 300, (byte) 1, (byte) 0, (byte) 21, (byte) 47));
		// Both listeners share pushed, so each cast relies on the order the frames are posted.
		RealTimeData d = (RealTimeData) poll(pushed);
		assertEquals(58, d.getHeartRate());
		assertEquals(12, d.getBreathRate());
		assertEquals(300, d.getStatusValue());
		assertEquals(21, d.getTemp());

		// Second flag byte set to 1, read back as the asleep flag.
		server.post((short) 0x406, bytes(ID, TYPE, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(1, ((SleepState) poll(pushed)).getAsleepFlag());

		Got<Void> stop = new Got<Void>();
		helper.stopRealTimeData(TYPE, ID, stop);
		assertEquals(0, stop.next().getStatus());
		notice(server, 8, ID);
	}

	@Test
	public void stopCollectionAndReportUploadState() throws Exception {
		server.answerNotice((short) 10, (short) 0);
		Got<Void> got = new Got<Void>();
		helper.stopCollection(4242, TYPE, ID, got);
		assertEquals(0, got.next().getStatus());
		// The stop-collection value 4242 is sent as an int at byte 19 of the notice.
		assertEquals(4242, notice(server, 10, ID).getInt(19));

		helper.registSleepReportUploadStateListener(pushed::add);
		// A NOTICE frame with subcommand 0x50 and state 1 goes to the upload-state listener.
		server.post(NOTICE, bytes((short) 0x50, (byte) 1));
		assertEquals((byte) 1, poll(pushed));
	}

	@Test
	public void upgradeReportsPushedProgress() throws Exception {
		server.answerNotice((short) 0x20, (short) 0);
		Got<Integer> got = new Got<Integer>();
		helper.upgradeDevice(1.05f, TYPE, ID, got);
		// The first result, 0, answers the notice; later progress arrives on the same callback.
		assertEquals(Integer.valueOf(0), got.next().getResult());
		assertEquals(105, notice(server, 0x20, ID).getShort(19));

		// Progress notice 0x21: state 1 passes percent 30 as the result, while state 2 ends with
		// status -3.
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 1, (byte) 30));
		assertEquals(Integer.valueOf(30), got.next().getResult());
		server.post(NOTICE, bytes((short) 0x21, ID, TYPE, (byte) 2, (byte) 30));
		assertEquals(-3, got.next().getStatus());
	}

	@Test
	public void errorStatuses() throws Exception {
		Got<Byte> bad = new Got<Byte>();
		// A null device id yields status -5.
		helper.getWiFiSignalInfo(TYPE, null, bad);
		assertEquals(-5, bad.next().getStatus());

		// After disconnecting, requests report -1.
		manager.disconnect();
		Got<Void> offline = new Got<Void>();
		helper.stopRealTimeData(TYPE, ID, offline);
		assertEquals(-1, offline.next().getStatus());
	}
}
