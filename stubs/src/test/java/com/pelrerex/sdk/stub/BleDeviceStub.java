package com.pelrerex.sdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a BLE device, played on Robolectric's Bluetooth shadows: it offers the receive and
 * send services, completes the app's GATT connection, hands each chunk the app writes to
 * {@link #onWrite(byte[])}, and sends bytes to the app as notifications with {@link #notifyApp}.
 * A subclass decodes its family's frames and answers them.
 */
public abstract class BleDeviceStub {
	public static final String RECV_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String NOTIFY_CHAR = "0000ffe4-0000-1000-8000-00805f9b34fb";
	public static final String SEND_SERVICE = "0000ffe5-0000-1000-8000-00805f9b34fb";
	public static final String WRITE_CHAR = "0000ffe9-0000-1000-8000-00805f9b34fb";
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final String address;
	private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final BluetoothGattCharacteristic notifyChar;
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback appCallback;
	/** When false the device takes no connection, so the app's connect times out. */
	public volatile boolean reachable = true;

	protected BleDeviceStub(String address) {
		this(address, RECV_SERVICE, NOTIFY_CHAR, SEND_SERVICE, WRITE_CHAR);
	}

	protected BleDeviceStub(String address, String recvService, String notifyCharUuid, String sendService,
			String writeCharUuid) {
		this.address = address;
		BluetoothGattService recv = new BluetoothGattService(UUID.fromString(recvService),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyChar = new BluetoothGattCharacteristic(UUID.fromString(notifyCharUuid),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		recv.addCharacteristic(notifyChar);
		services.add(recv);
		BluetoothGattService send = recv;
		if (!sendService.equalsIgnoreCase(recvService)) {
			send = new BluetoothGattService(UUID.fromString(sendService), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			services.add(send);
		}
		send.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(writeCharUuid),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		enableBluetooth(true);
		shadowOf(device()).setGattConnectionInterceptor(this::onNewGattConnection);
	}

	/** Turns the phone's Bluetooth on or off, with the permissions the SDK needs. */
	public static void enableBluetooth(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(adapter()).setEnabled(on);
	}

	public static BluetoothAdapter adapter() {
		BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager.getAdapter();
	}

	public BluetoothDevice device() {
		return adapter().getRemoteDevice(address);
	}

	private void onNewGattConnection(BluetoothGatt newGatt) {
		if (!reachable) {
			return;
		}
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		for (BluetoothGattService service : services) {
			shadow.addDiscoverableService(service);
		}
		shadow.allowCharacteristicNotification(notifyChar);
		appCallback = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				appCallback.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCallback.onServicesDiscovered(g, status);
			}

			@Override
			public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
				appCallback.onMtuChanged(g, mtu, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				appCallback.onCharacteristicWrite(g, c, status);
				onWrite(c.getValue());
			}
		});
		gatt = newGatt;
		// The app stores its gatt only when connectGatt returns, so the link comes up just after.
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			shadow.notifyConnection(address);
		});
		t.start();
	}

	/** Makes the device seen by the scans the app starts from now on. */
	public void advertise() {
		ShadowBluetoothLeScanner scanner = Shadow.extract(adapter().getBluetoothLeScanner());
		scanner.addScanResult(new ScanResult(device(), null, -50, 0));
	}

	/** Drops the link as a device going out of range does. */
	public void dropLink() {
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(address);
		}
	}

	/** Sends bytes to the app, in chunks of at most 20 as a notifying characteristic does. */
	@SuppressWarnings("deprecation")
	public void notifyApp(byte[] data) {
		// Chunks are always at most 20 bytes, the payload of the default 23-byte ATT MTU, even
		// after the app negotiates a larger MTU. A real link with a larger MTU can send longer
		// notifications.
		for (int off = 0; off < data.length; off += 20) {
			byte[] chunk = java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + 20));
			notifyChar.setValue(chunk);
			appCallback.onCharacteristicChanged(gatt, notifyChar, chunk);
		}
	}

	/** One chunk the app wrote. */
	protected abstract void onWrite(byte[] chunk);
}
