package com.pelrerex.sdk.wifidevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.socket.SocketTestKit.Got;
import com.pelrerex.sdk.stub.CloudHttpStub;
import com.pelrerex.sdk.wifidevice.bean.DeviceInfo;
import com.pelrerex.sdk.wifidevice.bean.HistoryData;
import com.pelrerex.sdk.wifidevice.bean.IdentificationBean;
import com.pelrerex.sdk.wifidevice.bean.ReportScore;
import com.pelrerex.sdk.wifidevice.bean.UpgradeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WiFiDeviceSdkHelperTest {
	/**
	 * One record in the cloud's JSON shape; "87" occurs only in sleepScore, so the replace in
	 * reportScoreOfDevice changes that score alone.
	 */
	private static final String RECORD = "{\"summary\":{\"startTime\":1700000000,\"recordCount\":480},"
			+ "\"detail\":{\"heartRate\":[61,62]},\"analysis\":{\"sleepScore\":87,\"duration\":420}}";

	private CloudHttpStub cloud;
	private WiFiDeviceSdkHelper helper;

	@Before
	public void setUp() throws Exception {
		// A fresh stub is built before each test.
		cloud = new CloudHttpStub("127.0.0.1", 29011);
		WiFiDeviceSdkHelper.initServerHost(cloud.host());
		helper = WiFiDeviceSdkHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static CallbackData call(Consumer<IResultCallback> job) throws InterruptedException {
		Got got = new Got();
		job.accept(got);
		return got.next();
	}

	/**
	 * Takes alternating keys and values, and the keys must be Strings; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and args("deviceId", "SA-0001") gives a
	 * one-entry map.
	 */
	private static HashMap<String, Object> args(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void authorizeGivesSessionAndTcpServer() throws Exception {
		// The stub accepts token tok-42 as user 42, and the static getUserId must report that id
		// after authorize.
		cloud.addUser("tok-42", 42);
		CallbackData cd = call(cb -> helper.authorize(args("channelId", "ch7", "token", "tok-42"), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_CHECK_TOKEN, cd.getCallbackType());
		assertEquals(0, cd.getStatus());
		IdentificationBean bean = (IdentificationBean) cd.getResult();
		// Only this authorize has run on the new stub, so the sid must be the key of its single
		// session.
		assertEquals(cloud.sessions.keySet().iterator().next(), bean.getSid());
		// The IP and port must equal the stub's own address.
		assertEquals("127.0.0.1", bean.getIp());
		assertEquals(29011, bean.getPort());
		assertEquals(42, WiFiDeviceSdkHelper.getUserId());
		assertEquals("ch7", WiFiDeviceSdkHelper.getChannelId());
	}

	@Test
	public void bindListAndUnbindDevice() throws Exception {
		// deviceType 33 is passed as an Integer and must round-trip through getDeviceType.
		CallbackData cd = call(cb -> helper.bindDevice(args("deviceId", "SA-0001", "deviceType", 33), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_BIND_DEVICE, cd.getCallbackType());
		assertEquals(0, cd.getStatus());

		cd = call(cb -> helper.getBindedDevice(cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_DEVICE_LIST, cd.getCallbackType());
		List<DeviceInfo> list = (List<DeviceInfo>) cd.getResult();
		assertEquals(1, list.size());
		assertEquals("SA-0001", list.get(0).getDeviceId());
		assertEquals(33, list.get(0).getDeviceType());

		// Unbinding the only device must leave the next fetched list empty.
		cd = call(cb -> helper.unbindDevice(args("deviceId", "SA-0001"), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_UNBIND_DEVICE, cd.getCallbackType());
		assertEquals(0, cd.getStatus());
		assertEquals(0, ((List<?>) call(cb -> helper.getBindedDevice(cb)).getResult()).size());
	}

	@Test
	public void configSetThenGet() throws Exception {
		// configJson is a nested map under message type 830; the get below must return it
		// serialized as the JSON text {"volume":9}.
		CallbackData cd = call(cb -> helper.commonConfigSet(args("deviceId", "SA-0002", "deviceType", 33,
				"messageType", (short) 830, "configJson", args("volume", 9)), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_COMMON_CONFIG_SET, cd.getCallbackType());
		assertEquals(0, cd.getStatus());

		// The get also carries leftRight 0, a key the set never sent.
		cd = call(cb -> helper.commonConfigGet(args("deviceId", "SA-0002", "messageType", (short) 830, "leftRight", 0), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_COMMON_CONFIG_GET, cd.getCallbackType());
		assertEquals(0, cd.getStatus());
		assertEquals("{\"volume\":9}", cd.getResult());
		// nothing stored for another message type
		assertNull(call(cb -> helper.commonConfigGet(args("deviceId", "SA-0002", "messageType", (short) 831), cb)).getResult());
	}

	@Test
	public void lastFirmwareVersionIsNewestPerType() throws Exception {
		// Two versions of type 33 and one of type 34: the query for 33 still yields two entries,
		// first the newest 33 (version 7, not 5), then type 34's version 2.
		cloud.addFirmware(33, 5, "http://127.0.0.1/fw5");
		cloud.addFirmware(33, 7, "http://127.0.0.1/fw7");
		cloud.addFirmware(34, 2, "http://127.0.0.1/fw2");
		CallbackData cd = call(cb -> helper.getlastFirmwareVersion(args("deviceType", 33), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_LAST_FIRMWARE_VERSION, cd.getCallbackType());
		List<UpgradeInfo> list = (List<UpgradeInfo>) cd.getResult();
		assertEquals(2, list.size());
		assertEquals(33, list.get(0).getDeviceType());
		assertEquals(7, list.get(0).getVersionCode());
		assertEquals("http://127.0.0.1/fw7", list.get(0).getUrl());
		assertEquals(2, list.get(1).getVersionCode());
	}

	@Test
	public void reportScoreOfDevice() throws Exception {
		cloud.addRecord("SA-0003", RECORD);
		cloud.addRecord("SA-0004", RECORD.replace("87", "55"));
		// SA-0004's record scores 55, so a single result scoring 87 shows the query is filtered by
		// deviceId.
		CallbackData cd = call(cb -> helper.getReportScore(args("deviceId", "SA-0003"), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_REPORT_SCORE, cd.getCallbackType());
		List<ReportScore> list = (List<ReportScore>) cd.getResult();
		assertEquals(1, list.size());
		assertEquals(1700000000, list.get(0).getStartTime());
		assertEquals(87, list.get(0).getSleepScore());
	}

	@Test
	public void sleepReportOfDevice() throws Exception {
		cloud.addRecord("SA-0005", RECORD);
		CallbackData cd = call(cb -> helper.getSleepReport(args("deviceId", "SA-0005"), cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_SLEEP_REPORT, cd.getCallbackType());
		List<HistoryData> list = (List<HistoryData>) cd.getResult();
		assertEquals(1, list.size());
		assertEquals(480, list.get(0).getSummary().getRecordCount());
		// Index 1 of the heartRate array [61,62] in RECORD.
		assertEquals(62, list.get(0).getDetail().getHeartRate()[1]);
		assertEquals(420, list.get(0).getAnalysis().getDuration());
	}

	@Test
	public void errorStatuses() throws Exception {
		// -5: no arguments, or authorize without channelId
		assertEquals(-5, call(cb -> helper.bindDevice(null, cb)).getStatus());
		assertEquals(-5, call(cb -> helper.authorize(args("token", "tok-1"), cb)).getStatus());
		// -3: the server refuses, with its message
		CallbackData cd = call(cb -> helper.authorize(args("channelId", "ch7", "token", "unknown"), cb));
		assertEquals(-3, cd.getStatus());
		assertEquals("token invalid", cd.getResult());
		cd = call(cb -> helper.unbindDevice(args("deviceId", "SA-none"), cb));
		assertEquals(-3, cd.getStatus());
		assertEquals("device not bound", cd.getResult());
		// -2: no answer from the server
		cloud.stop();
		cd = call(cb -> helper.getBindedDevice(cb));
		assertEquals(WiFiDeviceSdkHelper.CALLBACK_DEVICE_LIST, cd.getCallbackType());
		assertEquals(-2, cd.getStatus());
	}
}
