/*
 * Runs SDC100Helper against a Head13FrameDeviceStub under Robolectric and checks both the decoded
 * results and the bytes the stub received. Each test starts from a new helper singleton, connects
 * a stub at its own address and registers canned replies per message type. It then issues one or
 * more helper requests and reads each result from a Got with next(). The status codes checked are
 * 0 for success, -1 before any connection, -2 for no reply, -3 for a device refusal and -4 with
 * Bluetooth switched off.
 */
package com.pelrerex.sdk.sdc100;

import static com.pelrerex.sdk.stub.Head13FrameDeviceStub.body;
import static com.pelrerex.sdk.stub.Head13FrameDeviceStub.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.sdc100.domain.DeviceInfo;
import com.pelrerex.sdk.sdc100.domain.ServerConfig;
import com.pelrerex.sdk.sdc100.domain.WiFiConfig;
import com.pelrerex.sdk.sdc100.domain.WorkStatus;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.Head13FrameDeviceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** SDC100 over BLE: SDC100Helper → SDC100BleManager → BleHelper → the 13-byte-head device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDC100BleTest {
	/**
	 * JUnit builds a new test instance for every test method, so this initializer resets both
	 * singletons and creates a helper bound to that test's application each time.
	 */
	private final SDC100Helper helper = freshHelper();

	/** The helper and its BLE manager keep the first Context; each test has its own application. */
	private static SDC100Helper freshHelper() {
		try {
			for (Class<?> c : new Class<?>[] { SDC100Helper.class, SDC100BleManager.class }) {
				// Clearing the static instance field of both classes makes the next getInstance
				// call build new objects instead of returning ones tied to an earlier test's
				// Context.
				java.lang.reflect.Field instance = c.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// Wrapping the reflective failure in an AssertionError fails the test at once, without
			// a checked exception on the field initializer.
			throw new AssertionError(e);
		}
		return SDC100Helper.getInstance(RuntimeEnvironment.getApplication());
	}

	private Head13FrameDeviceStub connect(String address) throws Exception {
		// The stub is created before connectDevice is called, so a device exists at that address
		// when the helper connects.
		Head13FrameDeviceStub device = new Head13FrameDeviceStub(address);
		Got<Void> got = new Got<Void>();
		helper.connectDevice(address, 3000, got);
		assertEquals(0, got.next().getStatus());
		return device;
	}

	@Test
	public void connectsReportsStatesAndDisconnects() throws Exception {
		BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
		// The lambda appends each reported state to the queue, and poll below waits up to 5 s for
		// the next one, so the states are checked in order.
		IConnectionStateCallback cb = (m, s) -> states.add(s);
		helper.addBleStateCallback(cb);
		assertFalse(helper.isBleConntected());
		connect("5D:C1:00:00:00:01");
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(5, TimeUnit.SECONDS));
		assertTrue(helper.isBleConntected());
		helper.disconnectBle();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(5, TimeUnit.SECONDS));
		assertFalse(helper.isBleConntected());
		helper.removeBleStateCallback(cb);
	}

	@Test
	public void readsDeviceInfo() throws Exception {
		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:02");
		// The reply is a status byte 0, a 14-byte id, then shorts and an int; the short 215 comes
		// back as the firmware text "2.15" (215 / 100 → 2, remainder 15).
		device.answer(0x0202, 3, body((byte) 0, text("SDC-0007", 14), (short) 53, (short) 215, (short) 100,
				1690000000, (short) 1, (short) 2, (short) 3));
		Got<DeviceInfo> got = new Got<DeviceInfo>();
		helper.getDeviceInfo(got);
		DeviceInfo info = got.next().getResult();
		assertEquals("SDC-0007", info.getDeviceId());
		assertEquals(53, info.getDeviceType());
		assertEquals("2.15", info.getFirmwareVersion());
	}

	@Test
	public void setsAndReadsWiFiConfig() throws Exception {
		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:03");
		device.answer(0x03a0, 3, body((byte) 0));
		device.answer(0x03a1, 3, body((byte) 0, text("home-net", 33), (byte) 1, text("secret-9", 65)));
		Got<Object> set = new Got<Object>();
		helper.wifiConfigSet("home-net".getBytes(), "secret-9", set);
		assertEquals(0, set.next().getStatus());
		// The set body is read back in order: a 33-byte padded SSID, then one byte of 1, then the
		// password starting at offset 34 (33 + 1).
		ByteBuffer sent = device.received(0x03a0).get(0).body();
		byte[] ssid = new byte[33];
		sent.get(ssid);
		assertArrayEquals(text("home-net", 33), ssid);
		assertEquals(1, sent.get());
		assertEquals("secret-9", new String(sent.array(), 34, 8));

		Got<WiFiConfig> get = new Got<WiFiConfig>();
		helper.wifiConfigGet(get);
		WiFiConfig cfg = get.next().getResult();
		assertArrayEquals(text("home-net", 33), cfg.getSsidRaw());
		assertEquals("secret-9", cfg.getPassword());
	}

	@Test
	public void setsAndReadsServerConfig() throws Exception {
		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:04");
		device.answer(0x03a2, 3, body((byte) 0));
		device.answer(0x03a3, 3, body((byte) 0, text("127.0.0.1", 32), (short) 9010));
		Got<Object> set = new Got<Object>();
		helper.serverConfigSet("127.0.0.1", (short) 9010, set);
		assertEquals(0, set.next().getStatus());
		ByteBuffer sent = device.received(0x03a2).get(0).body();
		// The IP fills a 32-byte field and is trimmed for the comparison; the port short follows
		// at offset 32.
		assertEquals("127.0.0.1", new String(sent.array(), 0, 32).trim());
		assertEquals(9010, sent.getShort(32));

		Got<ServerConfig> get = new Got<ServerConfig>();
		helper.serverConfigGet(get);
		ServerConfig cfg = get.next().getResult();
		assertEquals("127.0.0.1", cfg.getIp());
		assertEquals(9010, cfg.getPort());
	}

	@Test
	public void controlsBedSnoringAndLight() throws Exception {
		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:05");
		device.answer(0x2500, 3, body((byte) 0));
		device.answer(0x2513, 3, body((byte) 0));
		device.answer(0x2514, 3, body((byte) 0, (byte) 1));
		device.answer(0x2502, 3, body((byte) 0));
		Got<Object> bed = new Got<Object>();
		helper.bedControl((byte) 3, (byte) 40, (byte) 2, bed);
		assertEquals(0, bed.next().getStatus());
		// The three bedControl arguments reach the device unchanged and in order.
		assertArrayEquals(new byte[] { 3, 40, 2 }, device.received(0x2500).get(0).body);

		Got<Object> snoreSet = new Got<Object>();
		helper.smartStopSnoringSet((byte) 1, snoreSet);
		assertEquals(0, snoreSet.next().getStatus());
		// smartStopSnoringSet sends two bytes: the given 1 followed by a 2 that the helper adds.
		assertArrayEquals(new byte[] { 1, 2 }, device.received(0x2513).get(0).body);
		Got<Byte> snoreGet = new Got<Byte>();
		helper.smartStopSnoringGet(snoreGet);
		assertEquals(Byte.valueOf((byte) 1), snoreGet.next().getResult());

		Got<Object> light = new Got<Object>();
		helper.bedBottomLightSet((byte) 1, light);
		assertEquals(0, light.next().getStatus());
		assertArrayEquals(new byte[] { 1 }, device.received(0x2502).get(0).body);
	}

	@Test
	public void readsWorkStatus() throws Exception {
		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:06");
		// After status 0 the reply holds the mode, push-rod state, an unchecked byte, the light
		// state, then four angle shorts in back, leg, head, waist order.
		device.answer(0x2505, 3, body((byte) 0, (byte) 2, (byte) 1, (byte) 0, (byte) 1, (short) 35, (short) 20,
				(short) 12, (short) 8));
		Got<WorkStatus> got = new Got<WorkStatus>();
		helper.workStatusGet(got);
		WorkStatus w = got.next().getResult();
		assertEquals(2, w.getMode());
		assertEquals(1, w.getPushRodState());
		assertEquals(1, w.getBedBottomLightState());
		assertEquals(35, w.getBackAngle());
		assertEquals(20, w.getLegAngle());
		assertEquals(12, w.getHeadAngle());
		assertEquals(8, w.getWaistAngle());
	}

	@Test
	public void answersPushedHistory() throws Exception {
		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:07");
		byte[] record = new byte[13];
		Arrays.fill(record, (byte) 7);
		// Frame type 2 with sequence 41 is an unsolicited push; the helper has to acknowledge it
		// without any request from the test.
		device.push(2, 41, 0x1107, body(text("SDC-0007", 14), (short) 53, (byte) 1, 12, text("ALG-1", 12),
				1700000000, (short) 60, 1, (byte) 0, 0, (short) 1, record));
		Head13FrameDeviceStub.Frame ack = waitFor(device, 0x1107);
		// The acknowledgement uses reply frame type 3, copies the push's sequence 41 and carries
		// the single status byte 0.
		assertEquals(3, ack.frameType);
		assertEquals(41, ack.frameSeq);
		assertArrayEquals(new byte[] { 0 }, ack.body);
	}

	/**
	 * Polls every 10 ms for up to 5 s until the stub holds a frame of msgType, and fails with
	 * "nothing sent" if none arrives.
	 */
	private static Head13FrameDeviceStub.Frame waitFor(Head13FrameDeviceStub device, int msgType) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (device.received(msgType).isEmpty()) {
			assertTrue("nothing sent", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		return device.received(msgType).get(0);
	}

	@Test
	public void errorStatuses() throws Exception {
		// Bluetooth is on but nothing is connected yet, so the request is expected to end with -1.
		BleDeviceStub.enableBluetooth(true);
		Got<WorkStatus> offline = new Got<WorkStatus>();
		helper.workStatusGet(offline);
		assertEquals(-1, offline.next().getStatus());

		Head13FrameDeviceStub device = connect("5D:C1:00:00:00:08");
		// the device refuses
		device.answer(0x2514, 3, body((byte) 2));
		Got<Byte> refused = new Got<Byte>();
		helper.smartStopSnoringGet(refused);
		assertEquals(-3, refused.next().getStatus());

		// no answer within 3 s
		Got<DeviceInfo> timeout = new Got<DeviceInfo>();
		// This stub has no reply registered for 0x0202, so the request runs out its wait and
		// reports -2.
		helper.getDeviceInfo(timeout);
		assertEquals(-2, timeout.next().getStatus());

		// With Bluetooth switched off the status becomes -4; it is switched back on afterwards
		// because the stub's Bluetooth switch is static and outlives this test.
		BleDeviceStub.enableBluetooth(false);
		Got<ServerConfig> off = new Got<ServerConfig>();
		helper.serverConfigGet(off);
		assertEquals(-4, off.next().getStatus());
		BleDeviceStub.enableBluetooth(true);
	}
}
