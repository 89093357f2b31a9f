package com.pelrerex.sdk.core.nox.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Classic Bluetooth helpers for the firmware upgrade: adapter state and bonding.
 */
public class BluetoothUtil {

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter and counts as disabled.
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Starts bonding with the device; true when the request was accepted.
	 */
	public static boolean createBond(BluetoothDevice device) {
		// Needs a non-null device. Bonding runs on asynchronously, so true only means it started.
		return device.createBond();
	}
}
