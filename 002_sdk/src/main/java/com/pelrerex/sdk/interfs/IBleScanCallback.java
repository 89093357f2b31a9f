/*
 * Listener for a Bluetooth LE scan: start, each device found with its RSSI and scan record, then
 * stop.
 */
package com.pelrerex.sdk.interfs;

import android.bluetooth.BluetoothDevice;

public interface IBleScanCallback {

	public void onStartScan();

	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord);

	public void onStopScan();

}
