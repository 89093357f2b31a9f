/*
 * Drives the BM8701 helper through every command against a simulated device that answers frames by
 * command code and records each frame the app sends. The constructor resets the helper's static
 * instance so each test binds a new helper to its own application. Each test uses its own address
 * and calls connect before any command, since a call made with no link answers -1. Sink gathers
 * results, state changes and pushed data in a single queue, which lets a test wait on them in the
 * order they arrive. Assertions compare both the parsed result and the exact body the helper put
 * on the wire.
 */
package com.pelrerex.sdk.bm8701_2_ble;

import static com.pelrerex.sdk.stub.Head13FrameDeviceStub.body;
import static com.pelrerex.sdk.stub.Head13FrameDeviceStub.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelrerex.sdk.bm8701_2_ble.domain.CollectStatus;
import com.pelrerex.sdk.bm8701_2_ble.domain.DataUploadConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.DeviceInfo;
import com.pelrerex.sdk.bm8701_2_ble.domain.HBExceptionConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.HistoryData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeData;
import com.pelrerex.sdk.bm8701_2_ble.domain.RealtimeDataInterval;
import com.pelrerex.sdk.bm8701_2_ble.domain.SensorState;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepConfig;
import com.pelrerex.sdk.bm8701_2_ble.domain.SleepState;
import com.pelrerex.sdk.bm8701_2_ble.interfs.SensorStateListener;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.Head13FrameDeviceStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BM8701HelperTest {
	/**
	 * Device id text in a 14-byte field; every command body that names the device starts with
	 * these bytes and TYPE.
	 */
	private static final byte[] ID = text("BM01-0042", 14);
	private static final short TYPE = 0x71;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new test object for each test, so this initializer resets the singleton before
	 * every test.
	 */
	private final BM8701Helper helper = freshHelper();

	/** The helper keeps the first Context it gets; each test has its own application. */
	private static BM8701Helper freshHelper() {
		try {
			java.lang.reflect.Field instance = BM8701Helper.class.getDeclaredField("instance");
			instance.setAccessible(true);
			// Setting the static field to null makes the following getInstance build a new helper.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return BM8701Helper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Collects what reaches the app: results, states and pushed data. */
	@SuppressWarnings("rawtypes")
	private static class Sink<T> implements IResultCallback, IConnectionStateCallback {
		/**
		 * Results, states and pushed objects share this queue, so next returns them in arrival
		 * order whatever their kind.
		 */
		final BlockingQueue<Object> items = new LinkedBlockingQueue<Object>();

		@Override
		public void onResultCallback(CallbackData result) {
			items.add(result);
		}

		@Override
		public void onStateChanged(com.pelrerex.sdk.interfs.IDeviceManager m, CONNECTION_STATE state) {
			items.add(state);
		}

		@SuppressWarnings("unchecked")
		T next() throws InterruptedException {
			// Waits up to 5 seconds, then fails with "nothing arrived" instead of returning null.
			Object o = items.poll(5, TimeUnit.SECONDS);
			if (o == null) {
				throw new AssertionError("nothing arrived");
			}
			return (T) o;
		}

		CallbackData result(int status) throws InterruptedException {
			CallbackData cd = (CallbackData) next();
			assertEquals(cd.toString(), status, cd.getStatus());
			return cd;
		}
	}

	private Head13FrameDeviceStub connect(String address) throws Exception {
		// The stub is created before connectDevice so the address has a device to answer; it is
		// returned so the test can script replies.
		Head13FrameDeviceStub device = new Head13FrameDeviceStub(address);
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.connectDevice("BM8701", address, 3000, r);
		r.result(0);
		return device;
	}

	@Test
	public void connectsWithMtuAndReportsStates() throws Exception {
		String address = "C4:00:00:00:00:01";
		new Head13FrameDeviceStub(address);
		Sink<CallbackData> mtu = new Sink<CallbackData>();
		Sink<Object> states = new Sink<Object>();
		helper.addConnectionStateCallback(states);
		helper.setMtu(address, 185, mtu);
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.connectDevice("BM8701", address, 3000, r);
		r.result(0);
		assertEquals(CONNECTION_STATE.CONNECTED, states.next());
		// The MTU requested before connecting is answered only after the link comes up, with the
		// value that was asked for.
		assertEquals(185, mtu.result(0).getResult());
		helper.disconnect(address);
		assertEquals(CONNECTION_STATE.DISCONNECT, states.next());
		helper.removeConnectionStateCallback(states);
	}

	@Test
	public void syncsTimeAndReadsDeviceInfo() throws Exception {
		String address = "C4:00:00:00:00:02";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x0201, 0, body((byte) 0));
		// Replies start with a status byte of 0; the version short 123 is expected back as "1.23".
		device.answer(0x0202, 3, body((byte) 0, ID, TYPE, (short) 123, (short) 110, 1690000000, (short) 1, (short) 2, (short) 3));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.syncTime(address, 1700000123, 28800, (byte) 0, 0, r);
		r.result(0);
		ByteBuffer sent = device.received(0x0201).get(0).body();
		assertEquals(1700000123, sent.getInt());
		// The sent body holds the time and then the 28800 offset, each as a 4-byte int.
		assertEquals(28800, sent.getInt());

		helper.getDeviceInfo(address, r);
		DeviceInfo info = (DeviceInfo) r.result(0).getResult();
		assertEquals("BM01-0042", info.getDeviceId());
		assertEquals("1.23", info.getFirmwareVersion());
		// The reply body carries no name, so the device name comes from the one given to
		// connectDevice.
		assertEquals("BM8701", info.getDeviceName());
	}

	@Test
	public void setsAndGetsHeartBreathLimits() throws Exception {
		String address = "C4:00:00:00:00:03";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x03B0, 3, body((byte) 0));
		// The get reply carries limits that differ from those set (45 against 40), so the
		// assertions prove the helper parses the reply instead of echoing what it sent.
		device.answer(0x03B1, 3, body((byte) 0, ID, TYPE, (byte) 1, (byte) 45, (byte) 110, (byte) 8, (byte) 26));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.hBExceptionSet(address, "BM01-0042", TYPE, (byte) 1, (byte) 40, (byte) 120, (byte) 6, (byte) 30, r);
		r.result(0);
		assertArrayEquals(body(ID, TYPE, (byte) 1, (byte) 40, (byte) 120, (byte) 6, (byte) 30),
				device.received(0x03B0).get(0).body);

		helper.hBExceptionGet(address, r);
		HBExceptionConfig config = (HBExceptionConfig) r.result(0).getResult();
		assertEquals("BM01-0042", config.getDeviceId());
		assertEquals(TYPE, config.getDeviceType());
		assertEquals(45, config.getMinHeartRate());
		assertEquals(110, config.getMaxHeartRate());
		assertEquals(8, config.getMinBreathRate());
		assertEquals(26, config.getMaxBreathRate());
	}

	@Test
	public void setsAndGetsWiFiModeAndRealtimeInterval() throws Exception {
		String address = "C4:00:00:00:00:04";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x03C6, 3, body((byte) 0));
		device.answer(0x03C7, 3, body((byte) 0, (byte) 2));
		device.answer(0x1012, 3, body((byte) 0));
		device.answer(0x1011, 3, body((byte) 0, (byte) 1, (byte) 7));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.bleWiFiModeSet(address, (byte) 1, r);
		r.result(0);
		// The mode set sends a body of the single byte given, with no device id in front.
		assertArrayEquals(new byte[] { 1 }, device.received(0x03C6).get(0).body);
		helper.bleWiFiModeGet(address, r);
		assertEquals((byte) 2, r.result(0).getResult());

		helper.realtimeDataIntervalSet(address, (byte) 1, (byte) 5, r);
		r.result(0);
		assertArrayEquals(new byte[] { 1, 5 }, device.received(0x1012).get(0).body);
		helper.realtimeDataIntervalGet(address, r);
		RealtimeDataInterval interval = (RealtimeDataInterval) r.result(0).getResult();
		assertEquals(1, interval.getNum());
		assertEquals(7, interval.getInterval());
	}

	@Test
	public void setsAndGetsSleepAndUploadConfig() throws Exception {
		String address = "C4:00:00:00:00:05";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x03B2, 3, body((byte) 0));
		// As with the limits, these reply values differ from the ones set, so the getter is shown
		// to read the reply.
		device.answer(0x03B3, 3, body((byte) 0, ID, TYPE, (byte) 1, (byte) 72, (byte) 118, (byte) 20, (byte) 3));
		device.answer(0x03B4, 3, body((byte) 0));
		device.answer(0x03B5, 3, body((byte) 0, ID, TYPE, (byte) 4));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.sleepConfigSet(address, "BM01-0042", TYPE, (byte) 1, (byte) 65, (byte) 112, (byte) 15, (byte) 2, r);
		r.result(0);
		assertArrayEquals(body(ID, TYPE, (byte) 1, (byte) 65, (byte) 112, (byte) 15, (byte) 2),
				device.received(0x03B2).get(0).body);
		helper.sleepConfigGet(address, r);
		SleepConfig sleep = (SleepConfig) r.result(0).getResult();
		assertEquals("BM01-0042", sleep.getDeviceId());
		assertEquals(72, sleep.getWeight());
		assertEquals(118, sleep.getHeight());
		assertEquals(20, sleep.getMattressThickness());
		assertEquals(3, sleep.getMattressMaterial());

		helper.dataUploadConfigSet(address, "BM01-0042", TYPE, (byte) 2, r);
		r.result(0);
		assertArrayEquals(body(ID, TYPE, (byte) 2), device.received(0x03B4).get(0).body);
		helper.dataUploadConfigGet(address, r);
		DataUploadConfig upload = (DataUploadConfig) r.result(0).getResult();
		assertEquals(TYPE, upload.getDeviceType());
		assertEquals(4, upload.getHour());
	}

	@Test
	public void readsAndReceivesCollectSensorAndSleepStates() throws Exception {
		String address = "C4:00:00:00:00:06";
		Head13FrameDeviceStub device = connect(address);
		// The sleep body holds four (byte, int) pairs after the device header; it is sent with a
		// leading status byte as a reply and without one as a push.
		byte[] sleepBody = body(ID, TYPE, (byte) 1, (byte) 1, 1700000100, (byte) 0, 0, (byte) 1, 1700000200, (byte) 2,
				1700000300, (byte) 0, 0);
		device.answer(0x0402, 3, body((byte) 0, ID, TYPE, (byte) 1, (byte) 1, 1700000000));
		device.answer(0x04A3, 3, body((byte) 0, ID, TYPE, (byte) 1, (byte) 1));
		device.answer(0x04A6, 3, body((byte) 0, ID, TYPE, (byte) 1, (byte) 2));
		device.answer(0x1104, 3, body(new byte[] { 0 }, sleepBody));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.collectStatusGet(address, "BM01-0042", TYPE, (byte) 1, r);
		CollectStatus collect = (CollectStatus) r.result(0).getResult();
		assertEquals(1, collect.getStatus());
		assertEquals(1700000000, collect.getTimestamp());
		assertArrayEquals(body(ID, TYPE, (byte) 1), device.received(0x0402).get(0).body);
		helper.outOfBedSensorStatesGet(address, "BM01-0042", TYPE, (byte) 1, r);
		assertEquals(1, ((SensorState) r.result(0).getResult()).getState());
		helper.pressureSensorInitStateGet(address, "BM01-0042", TYPE, (byte) 1, r);
		assertEquals(2, ((SensorState) r.result(0).getResult()).getState());
		helper.sleepStateGet(address, "BM01-0042", TYPE, (byte) 1, r);
		SleepState state = (SleepState) r.result(0).getResult();
		assertEquals(1700000100, state.getAsleepTime());
		assertEquals(1700000200, state.getOutOfBedTime());
		assertEquals(2, state.getSleepState());

		Sink<Object> pushed = new Sink<Object>();
		helper.addCollectStatusListener((m, s) -> pushed.items.add(s));
		SensorStateListener outOfBed = (m, s) -> pushed.items.add("bed" + s.getState());
		SensorStateListener pressure = (m, s) -> pushed.items.add("pressure" + s.getState());
		helper.addOutOfBedSensorStateListener(outOfBed);
		helper.addPressureSensorStateListener(pressure);
		helper.addSleepStateListener((m, s) -> pushed.items.add(s));
		// Pushed frames have no status byte; each command code reaches its own listener.
		device.push(1, 0, 0x0402, body(ID, TYPE, (byte) 1, (byte) 0, 1700000500));
		assertEquals(1700000500, ((CollectStatus) pushed.next()).getTimestamp());
		device.push(1, 0, 0x04A3, body(ID, TYPE, (byte) 1, (byte) 0));
		assertEquals("bed0", pushed.next());
		device.push(1, 0, 0x04A6, body(ID, TYPE, (byte) 1, (byte) 3));
		assertEquals("pressure3", pushed.next());
		device.push(1, 0, 0x1104, sleepBody);
		assertEquals(1700000300, ((SleepState) pushed.next()).getSleepStateTime());
		helper.removeOutOfBedSensorStateListener(outOfBed);
		helper.removePressureSensorStateListener(pressure);
	}

	@Test
	public void startsRealtimeAndReceivesSamples() throws Exception {
		String address = "C4:00:00:00:00:07";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x0100, 0, body((byte) 0));
		Sink<Object> samples = new Sink<Object>();
		helper.addRealtimeDataListener((m, d) -> samples.items.add(d));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.realtimeDataStart(address, "BM01-0042", TYPE, (byte) 1, r);
		r.result(0);
		// Start, stop and reboot all use command 0x0100 and differ by the leading short: 0x0007
		// here, 0x0008 for stop, 0x0044 for reboot.
		assertArrayEquals(body((short) 0x0007, ID, TYPE, (byte) 1), device.received(0x0100).get(0).body);

		device.push(1, 0, 0x0600, body(ID, TYPE, (byte) 1, (byte) 1, 1700000600, (byte) 16, (byte) 200, (byte) 1, (byte) 2,
				(byte) 0, (byte) 3, 3600, 120));
		RealtimeData data = (RealtimeData) samples.next();
		assertEquals(1700000600, data.getTimestamp());
		assertEquals(16, data.getBreathRate());
		// The heart rate byte 200 is negative as a signed byte, so reading 200 back shows the
		// helper treats it as unsigned.
		assertEquals(200, data.getHeartRate());
		assertEquals(3, data.getBodymoveCount());
		assertEquals(3600, data.getOnbedTime());

		helper.realtimeDataStop(address, "BM01-0042", TYPE, (byte) 1, r);
		r.result(0);
		assertEquals(0x0008, device.received(0x0100).get(1).body().getShort());
	}

	private static byte[] historyPage(int offset, int count, int records) {
		// Each record is 13 bytes filled with its own index, offset + i, so any record shows where
		// it sat in the download.
		ByteBuffer buf = ByteBuffer.allocate(13 * count);
		for (int i = 0; i < count; i++) {
			byte[] record = new byte[13];
			java.util.Arrays.fill(record, (byte) (offset + i));
			buf.put(record);
		}
		return body(ID, TYPE, (byte) 1, 777, text("ALG-2.1", 12), 1700001000, (short) 60, records, (byte) 1, offset,
				(short) count, buf.array());
	}

	@Test
	public void downloadsHistoryAndReceivesPushedHistory() throws Exception {
		String address = "C4:00:00:00:00:08";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x1108, 3, body((byte) 0, ID, TYPE, (byte) 1, 777, (short) 1, (byte) 1, text("ALG-2.1", 12),
				1700001000, (short) 60, 95, (byte) 1));
		// The first page holds records 0 to 89 of 95, so the helper must ask again for the
		// remaining 5.
		device.answer(0x1109, 3, body(new byte[] { 0 }, historyPage(0, 90, 95)), body(new byte[] { 0 }, historyPage(90, 5, 95)));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.historyDownload(address, "BM01-0042", TYPE, (byte) 1, 1700000000, 1700009999, (byte) 0, r);
		@SuppressWarnings("unchecked")
		List<HistoryData> list = (List<HistoryData>) r.result(0).getResult();
		assertEquals(1, list.size());
		HistoryData history = list.get(0);
		assertEquals(777, history.getUserId());
		assertEquals("ALG-2.1", history.getAlgorithmVersion());
		assertEquals(95, history.getData().length);
		assertEquals(0, history.getData()[0][0]);
		// Record 89 ends the first page and 94 ends the second, which shows the pages are joined
		// in order with nothing lost.
		assertEquals(89, history.getData()[89][12]);
		assertEquals(94, history.getData()[94][0]);
		ByteBuffer second = device.received(0x1109).get(1).body();
		// The position skips the 17-byte device header (14-byte id, 2-byte type, 1 byte) and a
		// 4-byte int; the next int is the offset and the short after it is the count.
		second.position(17 + 4);
		assertEquals(90, second.getInt());
		assertEquals(5, second.getShort());

		Sink<Object> pushed = new Sink<Object>();
		helper.addHistoryDataListener((m, h) -> pushed.items.add(h));
		device.push(2, 77, 0x1107, historyPage(0, 2, 2));
		HistoryData post = (HistoryData) pushed.next();
		assertEquals(2, post.getData().length);
		assertEquals(1, post.getData()[1][0]);
		Head13FrameDeviceStub.Frame ack = device.received(0x1107).get(0);
		assertEquals(3, ack.frameType);
		// The ack for a pushed history page has frame type 3 and repeats the push's sequence 77.
		assertEquals(77, ack.frameSeq);
	}

	@Test
	public void upgradesFirmwareWithProgress() throws Exception {
		String address = "C4:00:00:00:00:09";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x0506, 3, body((byte) 0, 0));
		device.answer(0x0507, 3, body((byte) 0));
		byte[] image = new byte[2500];
		new Random(5).nextBytes(image);
		File file = tmp.newFile("fw.bin");
		Files.write(file.toPath(), image);
		Sink<CallbackData> r = new Sink<CallbackData>();
		// The 2500-byte image is read from a file; progress arrives as 40, 81 and then 100.
		helper.upgradeDevice(address, 0x1234L, 0x5678L, "1.05", file, r);
		assertEquals(40, r.result(0).getResult());
		assertEquals(81, r.result(0).getResult());
		CallbackData done = r.result(0);
		assertEquals("firmware_upgrade_progress", done.getCallbackTypeName());
		assertEquals(100, done.getResult());

		ByteBuffer summary = device.received(0x0506).get(0).body();
		assertEquals(35, summary.getShort());
		assertEquals(3, summary.get());
		// The version string "1.05" travels as the number 105, followed by the image length and
		// the first long given to upgradeDevice.
		assertEquals(105, summary.getShort());
		assertEquals(2500, summary.getInt());
		assertEquals(0x1234, summary.getInt());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (Head13FrameDeviceStub.Frame f : device.received(0x0507)) {
			ByteBuffer detail = f.body();
			// Each detail frame holds the offset where its chunk starts, then its length and
			// bytes; matching the offset against bytes received so far proves the chunks arrive in
			// order with no gaps.
			assertEquals(got.size(), detail.getInt());
			byte[] chunk = new byte[detail.getShort()];
			detail.get(chunk);
			got.write(chunk);
		}
		assertArrayEquals(image, got.toByteArray());
	}

	@Test
	public void rebootsDisconnectsAndReleases() throws Exception {
		String address = "C4:00:00:00:00:0A";
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x0100, 0, body((byte) 0));
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.reboot(address, "BM01-0042", TYPE, r);
		r.result(0);
		assertArrayEquals(body((short) 0x0044, ID, TYPE), device.received(0x0100).get(0).body);

		Sink<Object> states = new Sink<Object>();
		helper.addConnectionStateCallback(states);
		helper.disconnect(address);
		// disconnect reports DISCONNECT, after which commands answer -1 until the next connect.
		assertEquals(CONNECTION_STATE.DISCONNECT, states.next());
		assertFalse(helper.isConnected(address));
		helper.hBExceptionGet(address, r);
		r.result(-1);

		connect(address);
		assertEquals(CONNECTION_STATE.CONNECTED, states.next());
		helper.release(address);
		assertFalse(helper.isConnected(address));
		// release, unlike disconnect, sends no state change, so nothing arrives within 200 ms.
		assertNull(states.items.poll(200, TimeUnit.MILLISECONDS));
		helper.removeConnectionStateCallback(states);
	}

	@Test
	public void dropsBadFramesAndTimesOutOnAnUnmatchedReply() throws Exception {
		String address = "C4:00:00:00:00:0B";
		Head13FrameDeviceStub device = connect(address);
		Sink<Object> pushed = new Sink<Object>();
		helper.addCollectStatusListener((m, s) -> pushed.items.add(s));
		byte[] bad = Head13FrameDeviceStub.encode((byte) 1, (short) 0, (short) 0, (short) 0x0402,
				body(ID, TYPE, (byte) 1, (byte) 1, 1700000001));
		// XOR with 0x55 changes a byte inside the frame so it fails the helper's check and is
		// dropped; only the second, well-formed push reaches the listener.
		bad[20] ^= 0x55;
		device.notifyApp(bad);
		device.push(1, 0, 0x0402, body(ID, TYPE, (byte) 1, (byte) 1, 1700000002));
		assertEquals(1700000002, ((CollectStatus) pushed.next()).getTimestamp());

		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.hBExceptionGet(address, r);
		// Waits up to 3 seconds, 300 × 10 ms, for the request to reach the stub so its sequence
		// can be read.
		for (int i = 0; i < 300 && device.received(0x03B1).isEmpty(); i++) {
			Thread.sleep(10);
		}
		short seq = device.received(0x03B1).get(0).frameSeq;
		// The reply uses sequence seq + 1, so it matches no waiting request and the call ends with
		// -2.
		device.notifyApp(Head13FrameDeviceStub.encode((byte) 3, (short) 0, (short) (seq + 1), (short) 0x03B1,
				body((byte) 0, ID, TYPE, (byte) 1, (byte) 45, (byte) 110, (byte) 8, (byte) 26)));
		r.result(-2);
	}

	@Test
	public void reportsBluetoothOffAndBadArguments() throws Exception {
		String address = "C4:00:00:00:00:0C";
		new Head13FrameDeviceStub(address);
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.setMtu(address, 10, r);
		r.result(-5);
		// An empty name, an address that does not parse and an MTU of 10 are each refused with -5
		// before anything is sent.
		helper.connectDevice("", address, 3000, r);
		r.result(-5);
		helper.connectDevice("BM8701", "not-an-address", 3000, r);
		r.result(-5);
		// The Bluetooth switch is set through a static call, so it is turned back on before the
		// test ends.
		BleDeviceStub.enableBluetooth(false);
		helper.connectDevice("BM8701", address, 3000, r);
		r.result(-4);
		BleDeviceStub.enableBluetooth(true);
	}

	@Test
	public void answersCallsBeforeConnectingThenWorksAfter() throws Exception {
		String address = "C4:00:00:00:00:0D";
		Sink<CallbackData> r = new Sink<CallbackData>();
		helper.getDeviceInfo(address, r);
		// Even the -1 answer names the call it belongs to.
		assertEquals("device_info_get", r.result(-1).getCallbackTypeName());
		Head13FrameDeviceStub device = connect(address);
		device.answer(0x0202, 3, body((byte) 0, ID, TYPE, (short) 123, (short) 110, 1690000000, (short) 1, (short) 2, (short) 3));
		helper.getDeviceInfo(address, r);
		assertEquals("BM01-0042", ((DeviceInfo) r.result(0).getResult()).getDeviceId());
	}

	@Test
	public void takesAnMtuAfterARefusedOne() throws Exception {
		String address = "C4:00:00:00:00:0E";
		Sink<CallbackData> mtu = new Sink<CallbackData>();
		helper.setMtu(address, 600, mtu);
		// A refused MTU of 600 leaves nothing pending; the later 185 is held and answered once
		// connected.
		mtu.result(-5);
		helper.setMtu(address, 185, mtu);
		connect(address);
		assertEquals(185, mtu.result(0).getResult());
	}
}
