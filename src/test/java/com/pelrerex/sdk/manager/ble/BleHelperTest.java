/*
 * Exercises BleHelper against an emulated BleDeviceStub peripheral: connect, write, receive a
 * notification and lose the link, plus the Bluetooth-off and unreachable-device cases. Connection
 * states reach the anonymous listener and are queued in states, and notification bytes are
 * appended to received. Each check on states waits up to 3 seconds for the asynchronous callback.
 */
package com.pelrerex.sdk.manager.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.stub.BleDeviceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

	private final BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/**
	 * Records what the helper reports, so the test thread can assert on it afterwards.
	 */
	private final IDeviceCallback listener = new IDeviceCallback() {
		@Override
		public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
			states.add(state);
		}

		@Override
		public void handleData(byte[] data) {
			// Appends, so several notifications join up in the order they arrive.
			received.write(data, 0, data.length);
		}

		@Override
		public IDeviceManager getMaster() {
			return null;
		}
	};

	/** Echoes each written chunk back with its bytes reversed. */
	private static class EchoDevice extends BleDeviceStub {
		final ByteArrayOutputStream written = new ByteArrayOutputStream();

		EchoDevice(String address) {
			super(address);
		}

		@Override
		protected void onWrite(byte[] chunk) {
			written.write(chunk, 0, chunk.length);
			byte[] answer = new byte[chunk.length];
			for (int i = 0; i < chunk.length; i++) {
				answer[i] = chunk[chunk.length - 1 - i];
			}
			// Answers from inside the write callback itself, reversing the chunk so the echo can
			// be told apart from the written bytes.
			notifyApp(answer);
		}
	}

	@Test
	public void connectsWritesAndReceivesNotifications() throws Exception {
		EchoDevice device = new EchoDevice("11:22:33:44:55:66");
		BleHelper helper = new BleHelper(RuntimeEnvironment.getApplication());
		helper.registListener(listener);

		// connectDevice only reports whether an attempt was started; the outcome arrives later as
		// a state.
		assertTrue(helper.connectDevice(device.address, 3000, null));
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(3, TimeUnit.SECONDS));
		assertTrue(helper.isConnected());
		assertEquals(device.address, helper.getBtAddress());

		assertTrue(helper.sendData(new byte[] { 1, 2, 3 }, null));
		assertArrayEquals(new byte[] { 1, 2, 3 }, device.written.toByteArray());
		// Checked with no wait, so the reversed echo must already have reached handleData when
		// sendData returned.
		assertArrayEquals(new byte[] { 3, 2, 1 }, received.toByteArray());

		// The stub drops the link on its own side, which must show up as DISCONNECT and make later
		// sends return false.
		device.dropLink();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertFalse(helper.isConnected());
		assertFalse(helper.sendData(new byte[] { 4 }, null));
	}

	@Test
	public void connectFailsWithBluetoothOffAndTimesOutWithoutDevice() throws Exception {
		EchoDevice device = new EchoDevice("11:22:33:44:55:77");
		BleHelper helper = new BleHelper(RuntimeEnvironment.getApplication());
		helper.registListener(listener);

		// The Bluetooth switch is static on the stub, so it is turned back on below before the
		// next attempt.
		BleDeviceStub.enableBluetooth(false);
		assertFalse(helper.isBluetoothOpen());
		assertFalse(helper.connectDevice(device.address, 300, null));

		BleDeviceStub.enableBluetooth(true);
		device.reachable = false;
		// An unreachable device still gets an accepted attempt, and after the 300 ms timeout
		// DISCONNECT is reported in place of CONNECTED.
		assertTrue(helper.connectDevice(device.address, 300, null));
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(3, TimeUnit.SECONDS));
		assertFalse(helper.isConnected());
	}
}
