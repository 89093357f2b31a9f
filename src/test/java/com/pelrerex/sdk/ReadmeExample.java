/*
 * Drives HeartBreathDeviceHelper against a HeartBreathMonitorStub device in a Robolectric test.
 * Each helper call gets a callback from collect(), which drops its result into one shared queue,
 * and next() takes results back out in arrival order. The test must therefore call next() once for
 * each result, in the same order, or a cast picks up the wrong object.
 */
package com.pelrerex.sdk;

import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.LoginBean;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.stub.HeartBreathMonitorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The README example: an app logs in to a heart/breath monitor, reads the battery and realtime data. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
	final LinkedBlockingQueue<CallbackData<?>> results = new LinkedBlockingQueue<CallbackData<?>>();

	<T> IResultCallback<T> collect() {
		return new IResultCallback<T>() {
			@Override
			public void onResultCallback(CallbackData<T> result) {
				results.add(result);
			}
		};
	}

	Object next() throws InterruptedException {
		// poll returns null if no result arrives within 10 seconds, so a missing callback ends the
		// test with a NullPointerException.
		return results.poll(10, TimeUnit.SECONDS).getResult();
	}

	@Test
	public void run() throws Exception {
		// The stand-in monitor plays the device.
		HeartBreathMonitorStub device = new HeartBreathMonitorStub("AA:BB:CC:00:00:01");
		device.deviceId = "Z4A0000000001";
		device.battery = 87;

		HeartBreathDeviceHelper helper = HeartBreathDeviceHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.login("HU1", device.address, DeviceType.DEVICE_TYPE_PILLOW, 42, 3000, collect());
		System.out.println("logged in to " + ((LoginBean) next()).getDeviceId());

		helper.getBattery(3000, collect());
		System.out.println("battery " + ((BatteryBean) next()).getQuantity() + "%");

		helper.startRealTimeData(3000, collect());
		// Consumes the start acknowledgement so that the loop's first next() gets a sample
		// instead.
		next(); // the device accepted
		for (int i = 0; i < 3; i++) {
			// The second and third arguments step by one each pass: 14/60, then 15/59, then 16/58.
			device.pushRealtime(i, 14 + i, 60 - i, 0, 0, 0, 0);
			RealTimeData data = (RealTimeData) next();
			System.out.println("breath " + data.getBreathRate() + "/min, heart " + data.getHeartRate() + "/min");
		}
		helper.disconnect();
	}
}
