/*
 * Tests the same device protocol through Z400TWP2Manager, which sends every result to one
 * registered IBaseCallback rather than a callback per call. Each CallbackData carries a callback
 * type, which next(type) checks: 1014 online state, 1015 sleep state, 1016 environment, 2005 stop
 * collection, 2006 and 2007 realtime start and stop, and 1004 upgrade. Connection states arrive
 * through onStateChanged, and connect waits on them. The manager is a singleton shared by all test
 * instances, so setUp registers this instance's callback and tearDown removes it.
 */
package com.pelrerex.sdk.z400twp_2;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.notice;
import static com.pelrerex.sdk.manager.socket.SocketTestKit.poll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.SocketServerStub;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;

import org.junit.After;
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
public class Z400TWP2ManagerTest {
	private static final String ID = "Z4TWP2TEST5";
	private static final short TYPE = 0x17;
	private static final short NOTICE = SocketServerStub.NOTICE;
	private static SocketServerStub server;

	private Z400TWP2Manager manager;
	private final BlockingQueue<Object> pushed = new LinkedBlockingQueue<Object>();
	/**
	 * Every CallbackData from onResultCallback, read in order by next.
	 */
	private final BlockingQueue<CallbackData> results = new LinkedBlockingQueue<CallbackData>();
	/**
	 * Connection states reported to the callback; connect drains them.
	 */
	private final BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();

	/** The app's callback: connection states and results. */
	private final IBaseCallback app = new IBaseCallback() {
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			states.add(state);
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			results.add(cd);
		}
	};

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new SocketServerStub();
		}
		manager = Z400TWP2Manager.getInstance(RuntimeEnvironment.getApplication());
		manager.registCallBack(app);
		if (!manager.isConnected()) {
			connect();
		}
	}

	@After
	public void tearDown() {
		// Without this, callbacks of finished test instances would stay registered on the shared
		// manager and keep filling their own queues.
		manager.unRegistCallBack(app);
	}

	private void connect() throws Exception {
		manager.connectDevice(server.getHost(), server.getPort());
		// The empty body is deliberate: each pass takes one state, so states before CONNECTED are
		// dropped.
		while (poll(states) != CONNECTION_STATE.CONNECTED) {
		}
	}

	/** The next result, checked to be of this callback type. */
	private CallbackData next(int type) throws Exception {
		CallbackData cd = poll(results);
		assertEquals(type, cd.getCallbackType());
		return cd;
	}

	@Test
	public void connectLogsIn() throws Exception {
		// Disconnecting first forces a fresh login; the expected list holds only the empty-sid
		// entry, with no second sid login.
		manager.disconnect();
		server.logins.clear();
		connect();
		assertEquals(Arrays.asList(""), server.logins);
	}

	@Test
	public void onlineStateQueriedAndPushed() throws Exception {
		server.answer((short) 0x401, (short) 0, bytes(ID, TYPE, (byte) 1));
		manager.queryDeviceOnlineState(TYPE, ID);
		assertEquals((byte) 1, next(1014).getResult());
		// The query body is ID and TYPE only.
		assertArrayEquals(bytes(ID, TYPE), server.last((short) 0x401, 0).getMsgContent());

		manager.registOnlineStateListener(pushed::add);
		server.post((short) 0x401, bytes(ID, TYPE, (byte) 0));
		// This listener receives the state byte alone, not the type and id.
		assertEquals((byte) 0, poll(pushed));
	}

	@Test
	public void sleepStateAndEnvironment() throws Exception {
		// The only nonzero bytes are the fourth and sixth, and the assertions read the out-of-bed
		// and sit-up flags as 1.
		server.answer((short) 0x406, (short) 0, bytes(ID, TYPE, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1));
		server.answer((short) 0x407, (short) 0, bytes((byte) 26, (byte) 61));
		manager.querySleepState(TYPE, ID);
		SleepState s = (SleepState) next(1015).getResult();
		assertEquals(1, s.getOutOfBedFlag());
		assertEquals(1, s.getSitupFlag());

		manager.queryEnvironmentData(ID);
		EnvironmentData e = (EnvironmentData) next(1016).getResult();
		assertEquals(26, e.getTemperature());
		assertEquals(61, e.getHumidity());
	}

	@Test
	public void realtimeDataAndSleepStatePushed() throws Exception {
		server.answerNotice((short) 7, (short) 0);
		server.answerNotice((short) 8, (short) 0);
		manager.registRealtimeDataListener(pushed::add);
		manager.registRealtimeSleepStateListener(pushed::add);
		manager.startRealTimeData(TYPE, ID);
		assertEquals(0, next(2006).getStatus());
		// The start notice carries TYPE as a short at byte 16.
		assertEquals(TYPE, notice(server, 7, ID).getShort(16));

		// Same 0x600 layout as the helper test: heart 66, breath 14, status value 90, temperature
		// 24.
		server.post((short) 0x600, bytes(ID, TYPE, (byte) 0, (byte) 1, 0, (byte) 66, (byte) 14, (byte) 1,
				(short) 90, (byte) 0, (byte) 0, (byte) 24, (byte) 50));
		RealTimeData d = (RealTimeData) poll(pushed);
		assertEquals(66, d.getHeartRate());
		assertEquals(14, d.getBreathRate());
		assertEquals(90, d.getStatusValue());
		assertEquals(24, d.getTemp());

		// Third flag byte set, read back as the wakeup flag.
		server.post((short) 0x406, bytes(ID, TYPE, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(1, ((SleepState) poll(pushed)).getWakeupFlag());

		manager.stopRealTimeData(TYPE, ID);
		assertEquals(0, next(2007).getStatus());
		notice(server, 8, ID);
	}

	@Test
	public void stopCollectionAndReportUploadState() throws Exception {
		server.answerNotice((short) 10, (short) 0);
		// Value 5150 appears as an int at byte 19 of notice 10.
		manager.stopCollection(5150, TYPE, ID);
		assertEquals(0, next(2005).getStatus());
		assertEquals(5150, notice(server, 10, ID).getInt(19));

		manager.registSleepReportUploadStateListener(pushed::add);
		// 80 is the same subcommand as 0x50 in the helper test.
		server.post(NOTICE, bytes((short) 80, (byte) 1));
		assertEquals((byte) 1, poll(pushed));
	}

	@Test
	public void upgradeReportsPushedProgress() throws Exception {
		// Upgrade uses notice 32 (0x20), and its progress comes as 33 (0x21).
		server.answerNotice((short) 32, (short) 0);
		manager.upgradeDevice(1.05f, TYPE, ID);
		assertEquals(0, next(1004).getResult());
		ByteBuffer sent = notice(server, 32, ID);
		assertEquals(3, sent.get(18));
		// Version 1.05 is sent as 105 right after that byte.
		assertEquals(105, sent.getShort(19));

		server.post(NOTICE, bytes((short) 33, ID, TYPE, (byte) 1, (byte) 80));
		// Each progress notice produces another 1004 result: state 1 passes the percent, state 2
		// gives status -3.
		assertEquals(80, next(1004).getResult());
		server.post(NOTICE, bytes((short) 33, ID, TYPE, (byte) 2, (byte) 80));
		assertEquals(-3, next(1004).getStatus());
	}

	@Test
	public void errorStatuses() throws Exception {
		// A negative version is rejected with -5.
		manager.upgradeDevice(-1f, TYPE, ID);
		assertEquals(-5, next(1004).getStatus());

		manager.disconnect();
		// Even when offline, the result keeps its callback type 1016, so next can match it.
		manager.queryEnvironmentData(ID);
		assertEquals(-1, next(1016).getStatus());
	}
}
