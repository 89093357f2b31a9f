/*
 * Runs SleepDotHelper against a Frame7DeviceStub under Robolectric, covering login, settings,
 * history download with sleep analysis, firmware upgrade and error codes. Each test creates a stub
 * at a new address with replies for the three login steps: user 0x20, time 0x10 and device info
 * 0x11. The login helper runs them and waits for CONNECTED. call wraps a single request in a
 * callback and waits up to 10 s for its CallbackData. Connection states go to a static queue
 * through a listener that setUp registers, and setUp also turns Bluetooth back on after tests that
 * switch it off.
 */
package com.pelrerex.sdk.sleepdot;

import static com.pelrerex.sdk.stub.Frame7DeviceStub.body;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.Frame7DeviceStub;
import com.pelrerex.sdk.stub.Frame7DeviceStub.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SleepDotHelperTest {
	/**
	 * Static and post-incremented, so every stub built in this class gets a new address
	 * (5D:00:00:00:00:10, …:11, …) even though each test runs on a new instance.
	 */
	private static int sAddress = 0x10;
	private static final BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
	private static final IConnectionStateCallback stateListener = (manager, state) -> states.add(state);

	private SleepDotHelper helper;
	private Frame7DeviceStub device;

	@Before
	public void setUp() {
		BleDeviceStub.enableBluetooth(true);
		helper = SleepDotHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.addConnectionStateCallback(stateListener);
	}

	/** A sleep dot of the given device type answering the three login steps. */
	private Frame7DeviceStub newDevice(int deviceType) {
		device = new Frame7DeviceStub(String.format("5D:00:00:00:00:%02X", sAddress++), (short) deviceType);
		// The user reply echoes the int read from body offset 1 of the request, the user id, after
		// two zero bytes.
		device.answer(0x20, r -> body((byte) 0, (byte) 0, r.bodyBuffer().getInt(1)));
		device.answer(0x10, body((byte) 0));
		// Device name and id are each zero-padded to 14 bytes; the short 231 is the one later read
		// back as hardware version "231".
		device.answer(0x11, body((byte) 0, Arrays.copyOf("Dot-A".getBytes(), 14), Arrays.copyOf("SD7K2".getBytes(), 14),
				(short) 10, (short) 231, (short) 3, 1700000000, (short) 9, (short) 4));
		return device;
	}

	private static <T> CallbackData<T> call(Consumer<IResultCallback<T>> request) throws InterruptedException {
		BlockingQueue<CallbackData<T>> results = new LinkedBlockingQueue<CallbackData<T>>();
		request.accept(new IResultCallback<T>() {
			@Override
			public void onResultCallback(CallbackData<T> cd) {
				results.add(cd);
			}
		});
		// Waits up to 10 s; a null from the empty queue fails the test with "no answer" rather
		// than surfacing later as a NullPointerException.
		CallbackData<T> cd = results.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer", cd);
		return cd;
	}

	private LoginBean login(int deviceType, int userId) throws InterruptedException {
		newDevice(deviceType);
		states.clear();
		// The third argument is built from the device type, e.g. "10-0"; the 3000 matches the
		// timeout argument passed to the other requests.
		CallbackData<LoginBean> cd = call(cb -> helper.login("Dot-A", device.address, deviceType + "-0", userId, 3000, cb));
		assertEquals(0, cd.getStatus());
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(3, TimeUnit.SECONDS));
		return cd.getResult();
	}

	@Test
	public void loginSetsUserSyncsTimeAndReadsDeviceInfo() throws Exception {
		long before = System.currentTimeMillis() / 1000;
		LoginBean bean = login(10, 4711);

		assertEquals("SD7K2", bean.getDeviceId());
		assertEquals("231", bean.getHardwareVersion());
		assertTrue(helper.isConnected());
		List<Frame> frames = device.received;
		assertEquals(Arrays.asList((byte) 0x20, (byte) 0x10, (byte) 0x11),
				Arrays.asList(frames.get(0).msgType, frames.get(1).msgType, frames.get(2).msgType));
		// The user frame body is a byte 1 followed by the user id as an int, sent as frame type 2
		// with the device's type 10.
		ByteBuffer user = frames.get(0).bodyBuffer();
		assertEquals(1, user.get());
		assertEquals(4711, user.getInt());
		assertEquals(2, frames.get(0).type);
		assertEquals(10, frames.get(0).deviceType);
		// The time frame carries the current Unix time in seconds, so it must fall within 5 s
		// after the value taken before login.
		int time = frames.get(1).bodyBuffer().getInt();
		assertTrue(time >= before && time <= before + 5);
	}

	@Test
	public void loginFailsForBadCodeAndRefusedUser() throws Exception {
		// "abc" does not follow the type-dash form and is rejected with -5.
		CallbackData<LoginBean> bad = call(cb -> helper.login("Dot-A", "5D:00:00:00:00:FF", "abc", 1, 3000, cb));
		assertEquals(-5, bad.getStatus());

		newDevice(10).answer(0x20, body((byte) 3));
		states.clear();
		CallbackData<LoginBean> refused = call(cb -> helper.login("Dot-A", device.address, "10-0", 5, 3000, cb));
		assertEquals(-3, refused.getStatus());
		// A user reply with status 3 ends the login with -3, after the user step has been sent six
		// times in all and with no device-info request sent.
		assertEquals(6, device.received(0x20).size());
		assertTrue(device.received(0x11).isEmpty());
		// the manager drops the link just after the answer
		for (int i = 0; i < 100 && helper.isConnected(); i++) {
			Thread.sleep(10);
		}
		assertFalse(helper.isConnected());
	}

	@Test
	public void batteryAndVersion() throws Exception {
		login(10, 1);
		device.answer(0x40, body((byte) 0, (byte) 67));
		device.answer(0x12, body((byte) 0, (short) 1012));

		assertEquals((byte) 67, call(cb -> helper.getBattery(3000, cb)).getResult());
		// The version short 1012 is shown as "10.12".
		assertEquals("10.12", SleepDotHelperTest.<String> call(cb -> helper.getDeviceVersion(3000, cb)).getResult());
	}

	@Test
	public void collectionScheduleStopAndStatus() throws Exception {
		login(16, 2);
		device.answer(0x21, body((byte) 0));
		device.answer(0x30, body((byte) 0));
		device.answer(0x42, body((byte) 0, (byte) 1, 1700000100, (short) 300));
		device.answer(0x41, body((byte) 0, (byte) 1, (byte) 0));

		assertEquals(0, call(cb -> helper.setAutoCollection(23, 10, 480, 3000, cb)).getStatus());
		// the device starts 90 minutes early and runs 90 minutes longer
		ByteBuffer cfg = device.received(0x21).get(0).bodyBuffer();
		// Worked through the code's numbers: 23:10 minus 90 minutes gives hour 21, minute 40, and
		// 480 + 90 = 570 minutes; a leading byte 1 and a trailing 0x7f frame these values.
		assertEquals(1, cfg.get());
		assertEquals(21, cfg.get());
		assertEquals(40, cfg.get());
		assertEquals(570, cfg.getShort());
		assertEquals(0x7f, cfg.get());

		assertEquals(0, SleepDotHelperTest.<Void> call(cb -> helper.stopCollection(3000, cb)).getStatus());
		assertEquals(1, device.received(0x30).size());
		// The 0x42 reply's byte after status, 1, is the collection status; the 0x41 bytes 1 and 0
		// become sleep 1 and wakeup 0.
		assertEquals(Byte.valueOf((byte) 1), SleepDotHelperTest.<Byte> call(cb -> helper.getCollectionStatus(3000, cb)).getResult());
		SleepStatus status = SleepDotHelperTest.<SleepStatus> call(cb -> helper.getSleepStatus(3000, cb)).getResult();
		assertEquals(1, status.getSleepStatus());
		assertEquals(0, status.getWakeupStatus());
	}

	@Test
	public void historyDownloadPagesDetailAndAnalyses() throws Exception {
		login(17, 3);
		// Nine hours back leaves room for 230 one-minute entries; awake minutes are 0–13, 100–102
		// and 224–229, and flag marks 0–3.
		final int start = (int) (System.currentTimeMillis() / 1000) - 9 * 3600;
		final int n = 230;
		final int[] f1 = new int[n];
		final int[] f2 = new int[n];
		final int[] flag = new int[n];
		for (int i = 0; i < n; i++) {
			// 4 minutes not worn, 10 awake, then quiet sleep with a restless spell, 6 awake at the end
			boolean awake = i < 14 || (i >= 100 && i < 103) || i >= n - 6;
			f1[i] = awake ? 900 + i : 20 + i % 7;
			f2[i] = awake ? 500 : 30 + i % 5;
			flag[i] = i < 4 ? 1 : 0;
		}
		// The summary reply lists one record starting at start with 60-second steps, n entries and
		// stop mode 2.
		device.answer(0x50, body((byte) 0, (byte) 1, start, (byte) 60, (short) n, (byte) 2));
		// Each detail request holds the start, an offset short and a count byte; the reply is
		// status 0, the count, then f1, f2, flag, temperature and humidity per entry.
		device.answer(0x51, r -> {
			ByteBuffer q = r.bodyBuffer();
			assertEquals(start, q.getInt());
			int offset = q.getShort();
			int count = q.get() & 0xff;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0);
			out.write(count);
			for (int i = offset; i < offset + count; i++) {
				byte[] e = body((short) f1[i], (short) f2[i], (byte) flag[i], (byte) (20 + i % 3), (byte) (40 + i % 4));
				out.write(e, 0, e.length);
			}
			return out.toByteArray();
		});

		CallbackData<List<HistoryData>> cd = call(cb -> helper.historyDownload(start - 60, start + 60, cb));
		assertEquals(0, cd.getStatus());
		assertEquals(1, cd.getResult().size());
		HistoryData data = cd.getResult().get(0);
		// The 230 entries are fetched in three detail requests.
		assertEquals(3, device.received(0x51).size());
		assertArrayEquals(f1, data.getDetail().getFeature1());
		assertArrayEquals(f2, data.getDetail().getFeature2());
		// Entry 5 gives temperature 20 + 5 % 3 = 22 and humidity 40 + 5 % 4 = 41.
		assertEquals(22, data.getDetail().geteTemp()[5]);
		assertEquals(41, data.getDetail().geteHumidity()[5]);

		// the 4 unworn minutes are cut from the start
		assertEquals(start + 4 * 60, data.getSummary().getStartTime());
		assertEquals(n - 4, data.getSummary().getRecordCount());
		assertEquals(2, data.getSummary().getStopMode());
		Analysis a = data.getAnaly();
		assertEquals(0, data.getDataStatus());
		// After the cut, minutes 4–13 are the 10 awake minutes before sleep, and 224–229 are the 6
		// at the end.
		assertEquals(10, a.getFallAlseepAllTime());
		assertEquals(6, a.getWakeAndLeaveBedBeforeAllTime());
		assertEquals(1, a.getWakeTimes());
		// Wake time 19 = 10 + 3 + 6, where the 3 is the one spell at minutes 100–102.
		assertEquals(19, a.getWakeAllTime());
		assertEquals(n - 4 - 19, a.getLightSleepAllTime() + a.getInSleepAllTime() + a.getDeepSleepAllTime());
		// Duration 226 − 16 = 210 leaves out the awake minutes at both ends but keeps the middle
		// spell.
		assertEquals(n - 4 - 16, a.getDuration());
		// Efficiency is (226 − 19) × 100 / 226 = 20700 / 226 = 91 in integer division.
		assertEquals((n - 4 - 19) * 100 / (n - 4), a.getSleepEfficient());
		assertEquals(start + 4 * 60 + 10 * 60, a.getFallsleepTimeStamp());
		assertEquals(n - 4, a.getSleepCurveArray().length);
		// Index 10 of the cut curve is original minute 14, the first asleep one; index 220 is
		// minute 224, the first of the final awake six.
		assertEquals(1, a.getSleepCurveStatusArray()[10]);
		assertEquals(2, a.getSleepCurveStatusArray()[n - 4 - 6]);
	}

	@Test
	public void upgradeSendsSummaryAndImageInPiecesWithProgress() throws Exception {
		login(10, 4);
		byte[] image = new byte[1300];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		device.answer(0x52, body((byte) 0));
		device.answer(0x53, body((byte) 0));
		BlockingQueue<CallbackData<Integer>> results = new LinkedBlockingQueue<CallbackData<Integer>>();
		helper.upgradeDevice(0x1234abcdL, 0xfedc0987L, new ByteArrayInputStream(image), new IResultCallback<Integer>() {
			@Override
			public void onResultCallback(CallbackData<Integer> cd) {
				results.add(cd);
			}
		});
		// 39 and 78 equal 512 × 100 / 1300 and 1024 × 100 / 1300 in integer division.
		for (int progress : new int[] { 39, 78, 100 }) {
			CallbackData<Integer> cd = results.poll(10, TimeUnit.SECONDS);
			assertEquals(0, cd.getStatus());
			assertEquals(Integer.valueOf(progress), cd.getResult());
		}
		ByteBuffer summary = device.received(0x52).get(0).bodyBuffer();
		// The summary is a short 0, the image length 1300 as an int, then the two long arguments
		// written as 32-bit ints.
		assertEquals(0, summary.getShort());
		assertEquals(1300, summary.getInt());
		assertEquals(0x1234abcd, summary.getInt());
		assertEquals(0xfedc0987, summary.getInt());
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (Frame f : device.received(0x53)) {
			ByteBuffer b = f.bodyBuffer();
			// Each piece starts with its offset, which must equal the bytes collected so far, then
			// a length short and the data, so gaps or overlaps fail here.
			assertEquals(sent.size(), b.getInt());
			byte[] piece = new byte[b.getShort()];
			b.get(piece);
			sent.write(piece, 0, piece.length);
		}
		assertArrayEquals(image, sent.toByteArray());
	}

	@Test
	public void disconnectAndErrorStatuses() throws Exception {
		login(10, 5);
		// replies with a broken CRC or another sequence are dropped, so the request times out
		device.answer(0x40, r -> {
			byte[] reply = new Frame((byte) 3, r.senquence, (short) 10, (byte) 0x40, body((byte) 0, (byte) 50)).encode();
			// Flips one bit five bytes from the end of the encoded reply; the second reply is
			// valid but carries the next sequence number.
			reply[reply.length - 5] ^= 1;
			device.notifyApp(reply);
			device.notifyApp(new Frame((byte) 3, (byte) (r.senquence + 1), (short) 10, (byte) 0x40, body((byte) 0, (byte) 50)).encode());
			// Returning null leaves the stub to send no reply of its own, so only the two frames
			// above reach the helper.
			return null;
		});
		// Both frames are dropped, so the 300 ms wait ends with -2.
		assertEquals(-2, call(cb -> helper.getBattery(300, cb)).getStatus());

		helper.disconnect();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertFalse(helper.isConnected());
		assertEquals(-1, call(cb -> helper.getBattery(300, cb)).getStatus());
		// Leaving Bluetooth off here is undone by setUp, which switches it on before each test.
		BleDeviceStub.enableBluetooth(false);
		assertEquals(-4, call(cb -> helper.getBattery(300, cb)).getStatus());
	}
}
