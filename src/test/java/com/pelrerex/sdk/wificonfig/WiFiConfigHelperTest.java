/*
 * Drives WiFiConfigHelper through its device setup flows against local stubs, and checks both the
 * result handed to the callback and the bytes each stub received. The access point flow reaches a
 * SocketServerStub through the DHCP gateway that joinAccessPoint plants in Robolectric's shadows.
 * The two Bluetooth flows reach a socket-framed stub and a Frame7DeviceStub by their advertised
 * addresses. Each test first queues the stub's replies by message type, then starts the helper
 * call, then reads the shared Got for the CallbackData. The helper is taken from getInstance
 * before every test and released after it.
 */
package com.pelrerex.sdk.wificonfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.stub.BleDeviceStub;
import com.pelrerex.sdk.stub.Frame7DeviceStub;
import com.pelrerex.sdk.stub.SocketFrameBleDeviceStub;
import com.pelrerex.sdk.stub.SocketServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static com.pelrerex.sdk.manager.socket.SocketTestKit.bytes;

@RunWith(RobolectricTestRunner.class)
public class WiFiConfigHelperTest {
	/**
	 * Seven bytes, well under the 32-byte SSID limit that errorStatuses probes with a 33-byte
	 * array.
	 */
	private static final byte[] SSID = "HomeNet".getBytes();
	private static final String PWD = "secret12";

	private final Context context = RuntimeEnvironment.getApplication();
	private WiFiConfigHelper helper;
	/**
	 * Shared by every test as the callback; each helper call here is paired with one got.next()
	 * that reads that call's CallbackData.
	 */
	private final Got<Object> got = new Got<Object>();

	@Before
	public void setUp() {
		helper = WiFiConfigHelper.getInstance(context);
	}

	@After
	public void tearDown() {
		// The helper comes from getInstance, so release runs after every test, whether it passed
		// or not.
		helper.release();
	}

	/** The phone on the device's access point: WiFi up, this machine as the gateway. */
	private void joinAccessPoint(boolean connected) {
		// The shadowed network info is what the helper sees as the WiFi state; passing false gives
		// the DISCONNECTED state that errorStatuses expects to end in -1.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
		// The AP flow connects to the gateway, so pointing it at loopback lets the
		// SocketServerStub on port 65532 act as the device.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1, first octet in the low byte
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	private static String text(byte[] b, int from, int len) {
		// trim also drops the zero padding of fixed-width fields, since String.trim removes every
		// char up to U+0020: "HomeNet" in a 33-byte field comes back as 7 chars.
		return new String(b, from, len).trim();
	}

	private DeviceInfo configured() throws InterruptedException {
		// Fails unless the status is 0, and only then casts the result to DeviceInfo.
		CallbackData<Object> cd = got.next();
		assertEquals(0, cd.getStatus());
		return (DeviceInfo) cd.getResult();
	}

	/** Checks the server address (host at 0, port at 32) and WiFi body (ssid, flag, password). */
	private static void assertSent(byte[] net, byte[] wifi, int wifiFrom) {
		assertEquals("cloud.example", text(net, 0, 32));
		// ByteBuffer reads big-endian by default, so port 9010 must be written high byte first at
		// offsets 32 and 33.
		assertEquals(9010, ByteBuffer.wrap(net).getShort(32));
		assertEquals("HomeNet", text(wifi, wifiFrom, 33));
		// The byte right after the 33-byte SSID field must be 1; the 65-byte password field
		// follows at wifiFrom + 34.
		assertEquals(1, wifi[wifiFrom + 33]);
		assertEquals(PWD, text(wifi, wifiFrom + 34, 65));
	}

	@Test
	public void apConfigTalksToTheDeviceAtTheGateway() throws Exception {
		joinAccessPoint(true);
		// try-with-resources closes the listening socket even when an assertion fails, freeing the
		// fixed port 65532.
		try (SocketServerStub device = new SocketServerStub(65532)) {
			// The replies are registered before the helper call; the trailing short 123 must come
			// back as version "1.23".
			device.answer((short) 0x0206, (short) 0, bytes("TWP3-PRODUCT", "Z43A000000042", (short) 5, (short) 123));
			device.answer((short) 0x03a2, (short) 0, new byte[0]);
			device.answer((short) 0x03a0, (short) 0, new byte[0]);
			helper.apWiFiConfig(DeviceType.DEVICE_TYPE_Z400TWP_3.getType(), "cloud.example", 9010, SSID, PWD, got);
			DeviceInfo info = configured();
			assertEquals("Z43A000000042", info.getDeviceId());
			assertEquals("1.23", info.getVersion());
			// As assertSent reads them, the 0x03a2 body holds the server address and the 0x03a0
			// body holds the WiFi settings.
			assertSent(device.last((short) 0x03a2, 0).getMsgContent(), device.last((short) 0x03a0, 0).getMsgContent(), 0);
			// The AP flow must get its answers without logging in to the stub.
			assertTrue(device.logins.isEmpty());
		}
	}

	@Test
	public void bleConfigOfASocketFrameDevice() throws Exception {
		// Built without a port; the BLE stub below carries its frames to this peer, so answers and
		// records work as in the AP test.
		SocketServerStub peer = new SocketServerStub();
		// M800's device info reply is 43 bytes: its tail comes in a notification of its own
		peer.answer((short) 0x0202, (short) 0, bytes("M80A000000007", (short) 2, (short) 1005));
		peer.answer((short) 0x03a2, (short) 0, new byte[0]);
		peer.answer((short) 0x03a0, (short) 0, new byte[0]);
		SocketFrameBleDeviceStub device = new SocketFrameBleDeviceStub("C0:FF:EE:13:00:01", peer);
		device.advertise();
		helper.bleWiFiConfig(DeviceType.DEVICE_TYPE_M800.getType(), device.address, "cloud.example", 9010, SSID, PWD, got);
		DeviceInfo info = configured();
		assertEquals("M80A000000007", info.getDeviceId());
		// The number 1005 from the device info reply reads as "10.05", with two digits after the
		// point.
		assertEquals("10.05", info.getVersion());
		byte[] net = peer.last((short) 0x03a2, 0).getMsgContent();
		// Pins the full length of the server address body, not just the fields assertSent reads.
		assertEquals(162, net.length);
		assertSent(net, peer.last((short) 0x03a0, 0).getMsgContent(), 0);
		peer.close();
	}

	@Test
	public void bleConfigOfA7ByteHeadDevice() throws Exception {
		Frame7DeviceStub device = new Frame7DeviceStub("C0:FF:EE:13:00:02", (short) 0,
				"0000AE00-0000-1000-8000-00805f9b34fb", "0000AE02-0000-1000-8000-00805f9b34fb",
				"0000AE00-0000-1000-8000-00805f9b34fb", "0000AE01-0000-1000-8000-00805f9b34fb");
		// copyOf pads the 13-char ID with one zero byte to fill the 14-byte field; the DeviceId
		// checked below must not keep it.
		byte[] id = Arrays.copyOf("EW1A000000009".getBytes(), 14);
		// The 49 and 207 in this body must give version "2.07" below.
		device.answer(0x11, Frame7DeviceStub.body((byte) 0, new byte[14], id, (short) 49, (short) 207, (short) 0, 0,
				(short) 0, (short) 0, (short) 0, new byte[6]));
		// The stub answers each of the two setup messages with a single 0 byte.
		device.answer(0x23, new byte[] { 0 });
		device.answer(0x21, new byte[] { 0 });
		device.advertise();
		helper.bleWiFiConfig(DeviceType.DEVICE_TYPE_EW201W.getType(), device.address, "cloud.example", 9010, SSID, PWD, got);
		DeviceInfo info = configured();
		assertEquals("EW1A000000009", info.getDeviceId());
		assertEquals("2.07", info.getVersion());
		// In this framing the server address travels as 0x23 and the WiFi settings as 0x21; each
		// is checked from the first frame the stub received.
		assertSent(device.received(0x23).get(0).body, device.received(0x21).get(0).body, 0);
	}

	@Test
	public void apnSetThenGet() throws Exception {
		SocketServerStub peer = new SocketServerStub();
		peer.answer((short) 0x1013, (short) 0, new byte[0]);
		SocketFrameBleDeviceStub device = new SocketFrameBleDeviceStub("C0:FF:EE:13:00:03", peer);
		short m901l = DeviceType.DEVICE_TYPE_M901L.getType();
		helper.apnSet(m901l, device.address, "iot.apn", got);
		assertEquals(0, got.next().getStatus());
		byte[] set = peer.last((short) 0x1013, 0).getMsgContent();
		// 320 bytes: the APN fills the first 64, and the set leaves the other 256 zero.
		assertEquals(320, set.length);
		assertEquals("iot.apn", text(set, 0, 64));
		assertArrayEquals(new byte[256], Arrays.copyOfRange(set, 64, 320));

		// The reply body is laid out as the get parses it: APN at 0, username at 64, password at
		// 192, each zero-padded, 320 bytes in total.
		byte[] apn = new byte[320];
		System.arraycopy("net.apn".getBytes(), 0, apn, 0, 7);
		System.arraycopy("user1".getBytes(), 0, apn, 64, 5);
		System.arraycopy("pw1".getBytes(), 0, apn, 192, 3);
		peer.answer((short) 0x1014, (short) 0, apn);
		helper.apnGet(m901l, device.address, got);
		CallbackData<Object> cd = got.next();
		assertEquals(0, cd.getStatus());
		APNBean bean = (APNBean) cd.getResult();
		assertEquals("net.apn", bean.getApn());
		assertEquals("user1", bean.getUsername());
		assertEquals("pw1", bean.getPassword());
		peer.close();
	}

	@Test
	public void errorStatuses() throws Exception {
		// -1: the phone is on no WiFi
		joinAccessPoint(false);
		// The phone is not on WiFi, so -1 comes back without any stub listening.
		helper.apWiFiConfig(DeviceType.DEVICE_TYPE_M800.getType(), "cloud.example", 9010, SSID, PWD, got);
		assertEquals(-1, got.next().getStatus());
		// -5: SSID over 32 bytes, unknown type, bad address, APN of a type without one
		joinAccessPoint(true);
		// 33 zero bytes, one over the 32-byte SSID limit.
		helper.apWiFiConfig(DeviceType.DEVICE_TYPE_M800.getType(), "cloud.example", 9010, new byte[33], PWD, got);
		assertEquals(-5, got.next().getStatus());
		helper.apWiFiConfig((short) 999, "cloud.example", 9010, SSID, PWD, got);
		assertEquals(-5, got.next().getStatus());
		// Bluetooth is switched on first, so the -5 for the short address "C0:FF:EE" comes from
		// the address check and not from the Bluetooth state.
		BleDeviceStub.enableBluetooth(true);
		helper.bleWiFiConfig(DeviceType.DEVICE_TYPE_M800.getType(), "C0:FF:EE", "cloud.example", 9010, SSID, PWD, got);
		assertEquals(-5, got.next().getStatus());
		helper.apnGet(DeviceType.DEVICE_TYPE_M800.getType(), "C0:FF:EE:13:00:04", got);
		assertEquals(-5, got.next().getStatus());
		// -3: the device refuses the server address
		SocketServerStub peer = new SocketServerStub();
		peer.answer((short) 0x0202, (short) 0, bytes("M80A000000008", (short) 2, (short) 100));
		// Status 1 on this reply is the refusal that must give -3.
		peer.answer((short) 0x03a2, (short) 1, new byte[0]);
		SocketFrameBleDeviceStub device = new SocketFrameBleDeviceStub("C0:FF:EE:13:00:05", peer);
		device.advertise();
		helper.bleWiFiConfig(DeviceType.DEVICE_TYPE_M800.getType(), device.address, "cloud.example", 9010, SSID, PWD, got);
		assertEquals(-3, got.next().getStatus());
		// After the refusal, no 0x03a0 WiFi message reaches the peer.
		assertEquals(null, peer.last((short) 0x03a0, 0));
		peer.close();
		// -4: Bluetooth off
		BleDeviceStub.enableBluetooth(false);
		// Same device and arguments as the -3 case, so only Bluetooth being off turns the result
		// into -4.
		helper.bleWiFiConfig(DeviceType.DEVICE_TYPE_M800.getType(), device.address, "cloud.example", 9010, SSID, PWD, got);
		assertEquals(-4, got.next().getStatus());
		helper.apnSet(DeviceType.DEVICE_TYPE_M901L.getType(), device.address, "iot.apn", got);
		assertEquals(-4, got.next().getStatus());
	}
}
