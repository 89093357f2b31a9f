/*
 * Keeps at most one GATT link at a time, held in mGatt and owned by the DeviceManager in mMaster;
 * a new connection closes the previous link first. Each GATT callback compares its gatt with mGatt
 * under the helper's lock, so events from a closed or replaced link are dropped. State changes go
 * out through notifyState. A connect timer turns a link that is not ready in time into DISCONNECT.
 * The link counts as connected only once both characteristics are found and notification is set.
 * Scanning is independent of the link and runs under its own timer.
 */
package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.SdkLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The one BLE link of the app: connects a GATT device for one manager (the master), enables
 * notification on the receive characteristic, writes to the write characteristic one write at a
 * time, and hands received bytes and state changes to the listeners of that master.
 */
public class BleHelper {
	private static final String TAG = BleHelper.class.getSimpleName();

	/**
	 * The RFCOMM service that firmware images are sent over.
	 */
	public static final UUID FILE_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");

	/**
	 * The standard Client Characteristic Configuration descriptor, written in enableNotification
	 * to switch notifications on at the device.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Scan length in ms; the scan timer calls stopScan when it runs out.
	 */
	private static final long SCAN_PERIOD = 10 * 1000;

	/**
	 * Longest wait for the acknowledgement of one write before the next goes out.
	 */
	private static final long WRITE_WAIT = 500;

	/**
	 * Replaced when getInstance sees a different application context; the previous object keeps
	 * its own state and link.
	 */
	private static BleHelper sInstance;

	private final Context mContext;
	private final List<IDeviceCallback> mListeners = new CopyOnWriteArrayList<IDeviceCallback>();

	/**
	 * Defaults used until initUUID; they are read only in onServicesDiscovered, so a change
	 * applies to the next connection.
	 */
	private UUID mRecvServiceUUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private UUID mNotifyCharUUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	private UUID mSendServiceUUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
	private UUID mWriteCharUUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");

	/**
	 * The current link, or null; each GATT callback compares its gatt with this to drop events
	 * from a closed link.
	 */
	private BluetoothGatt mGatt;
	/**
	 * Set only when services are found; sendData refuses to write while it is null.
	 */
	private BluetoothGattCharacteristic mWriteChar;
	private String mBtAddress = "";
	/**
	 * Owner of the current link; only listeners whose getMaster returns this object get its data
	 * and state.
	 */
	private DeviceManager mMaster;
	/**
	 * volatile so isConnected can read it without the lock; true only between a successful
	 * onServicesDiscovered and the next closeGatt.
	 */
	private volatile boolean isConnected;
	private Timer mConnectTimer;
	/**
	 * Starts with no permits; onCharacteristicWrite releases one and sendData waits for it.
	 */
	private final Semaphore mWriteDone = new Semaphore(0);

	/**
	 * Pending MTU callback; onMtuChanged takes and clears it, so each request is answered once,
	 * and a second request before the reply replaces the first.
	 */
	private IResultCallback<Integer> mMtuCallback;

	private IBleScanCallback mScanCallback;
	private Timer mScanTimer;

	/**
	 * One helper per application; a context of another application (each test run has its own)
	 * gets a new one.
	 */
	public static synchronized BleHelper getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity with the application context, so repeated calls from one app get
		// the same helper.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new BleHelper(context);
		}
		return sInstance;
	}

	public BleHelper(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// Null when the system has no Bluetooth service; callers treat that like Bluetooth being
		// off.
		return manager == null ? null : manager.getAdapter();
	}

	public boolean isSupportBle() {
		return getAdapter() != null
				&& mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothOpen() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Each argument must be a valid UUID string, else UUID.fromString throws and the fields
	 * assigned before it keep their new values.
	 */
	public void initUUID(String recvService, String notifyChar, String sendService, String writeChar) {
		mRecvServiceUUID = UUID.fromString(recvService);
		mNotifyCharUUID = UUID.fromString(notifyChar);
		mSendServiceUUID = UUID.fromString(sendService);
		mWriteCharUUID = UUID.fromString(writeChar);
	}

	public boolean registListener(IDeviceCallback listener) {
		if (listener != null && !mListeners.contains(listener)) {
			return mListeners.add(listener);
		}
		// A null or already registered listener gives false.
		return false;
	}

	public boolean unRegistListener(IDeviceCallback listener) {
		return mListeners.remove(listener);
	}

	public boolean isConnected() {
		return isConnected;
	}

	public String getBtAddress() {
		return mBtAddress;
	}

	public DeviceManager getMaster() {
		return mMaster;
	}

	/************** scan **************/

	/**
	 * Scans for BLE devices for up to ten seconds, or until stopScan.
	 */
	public synchronized boolean scanBleDevice(IBleScanCallback callback) {
		BluetoothAdapter adapter = getAdapter();
		// Returns false, without calling the callback, when Bluetooth is off or has no LE scanner.
		if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
			return false;
		}
		// Ends any earlier scan first; its callback gets onStopScan before the new one gets
		// onStartScan.
		stopScan();
		mScanCallback = callback;
		if (callback != null) {
			callback.onStartScan();
		}
		adapter.getBluetoothLeScanner().startScan(mLeScanCallback);
		// A daemon timer, so a pending scan stop does not keep the process alive.
		mScanTimer = new Timer(TAG + "-scan", true);
		mScanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				stopScan();
			}
		}, SCAN_PERIOD);
		return true;
	}

	public synchronized void stopScan() {
		stopScan(true);
	}

	/**
	 * needCallback false: the scan callback does not get onStopScan.
	 */
	public synchronized void stopScan(boolean needCallback) {
		if (mScanTimer != null) {
			// Cancelling first keeps the timer from calling stopScan again after a manual stop.
			mScanTimer.cancel();
			mScanTimer = null;
		}
		IBleScanCallback callback = mScanCallback;
		// Cleared before the scanner stops, so results still in flight are dropped by
		// onScanResult.
		mScanCallback = null;
		BluetoothAdapter adapter = getAdapter();
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		// The scanner is only stopped while the adapter is on; with Bluetooth off, just the fields
		// are reset.
		if (scanner != null && adapter.isEnabled()) {
			scanner.stopScan(mLeScanCallback);
		}
		if (needCallback && callback != null) {
			callback.onStopScan();
		}
	}

	private final ScanCallback mLeScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			IBleScanCallback callback = mScanCallback;
			if (callback != null) {
				// The raw advertising record, or null when the result has none.
				byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
				callback.onLeScan(result.getDevice(), result.getRssi(), record);
			}
		}
	};

	/************** connect **************/

	/**
	 * Starts connecting the device for the master; CONNECTED reaches the master's listeners once
	 * the services are found and notification is on, DISCONNECT when that takes longer than
	 * timeout ms or the link fails. Returns false when the connection could not be started.
	 */
	public synchronized boolean connectDevice(String address, int timeout, DeviceManager master) {
		BluetoothAdapter adapter = getAdapter();
		// An invalid address or Bluetooth being off returns false with no state reported.
		if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		// An earlier link is closed silently: its master gets no DISCONNECT from here.
		closeGatt();
		mMaster = master;
		mBtAddress = address;
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// autoConnect is false, so this is a direct connection attempt.
		mGatt = device.connectGatt(mContext, false, mGattCallback);
		if (mGatt == null) {
			return false;
		}
		// The timer holds this gatt, so if it fires after a reconnect it finds a different mGatt
		// and linkLost ignores it.
		final BluetoothGatt gatt = mGatt;
		mConnectTimer = new Timer(TAG + "-connect", true);
		mConnectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				linkLost(gatt);
			}
		}, timeout > 0 ? timeout : 10000);
		return true;
	}

	public boolean connectDevice(String address, DeviceManager master) {
		// Uses the 10-second default timeout.
		return connectDevice(address, 0, master);
	}

	public synchronized void disconnect(DeviceManager master, boolean needCallback) {
		// A request from another master is ignored; a null master closes whatever link is open.
		if (master != null && master != mMaster) {
			return;
		}
		DeviceManager oldMaster = mMaster;
		boolean wasOpen = mGatt != null;
		closeGatt();
		// DISCONNECT is reported only when a link was open and needCallback is set.
		if (needCallback && wasOpen && oldMaster != null) {
			notifyState(oldMaster, CONNECTION_STATE.DISCONNECT);
		}
	}

	private synchronized void closeGatt() {
		cancelConnectTimer();
		isConnected = false;
		mWriteChar = null;
		BluetoothGatt gatt = mGatt;
		// Cleared first: disconnect may report the state change before it returns.
		mGatt = null;
		// With mGatt already null, a state change from this disconnect fails linkLost's gatt check
		// and is not reported a second time.
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private void cancelConnectTimer() {
		if (mConnectTimer != null) {
			mConnectTimer.cancel();
			mConnectTimer = null;
		}
	}

	/**
	 * The link of gatt went down or never came up: reported once, to its master.
	 */
	private void linkLost(BluetoothGatt gatt) {
		DeviceManager master;
		// The check and the close happen under the lock, so of the timer and the GATT callbacks
		// only the first to arrive reports; the listeners are called outside the lock.
		synchronized (this) {
			if (gatt != mGatt) {
				return;
			}
			master = mMaster;
			closeGatt();
		}
		notifyState(master, CONNECTION_STATE.DISCONNECT);
	}

	private void notifyState(DeviceManager master, CONNECTION_STATE state) {
		SdkLog.log(TAG + " state:" + state + ",address:" + mBtAddress);
		for (IDeviceCallback listener : mListeners) {
			if (listener.getMaster() == master) {
				listener.onStateChanged(master, state);
			}
		}
	}

	/************** data **************/

	/**
	 * Writes one chunk (at most 20 bytes) to the write characteristic and waits for its
	 * acknowledgement, so chunks reach the device in order.
	 */
	@SuppressWarnings("deprecation")
	public synchronized boolean sendData(byte[] data, DeviceManager master) {
		BluetoothGatt gatt = mGatt;
		BluetoothGattCharacteristic characteristic = mWriteChar;
		// A null master may write on any link; a write from another master is refused.
		if (!isConnected || gatt == null || characteristic == null || (master != null && master != mMaster)) {
			return false;
		}
		characteristic.setValue(data);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		// Drops a permit left by an acknowledgement that arrived after an earlier write gave up
		// waiting, so it cannot end this wait early.
		mWriteDone.drainPermits();
		boolean res = gatt.writeCharacteristic(characteristic);
		if (res) {
			try {
				// Waits up to 500 ms; the result is writeCharacteristic's, whether the
				// acknowledgement came or not. The method holds the lock meanwhile, so the next
				// write, a connect or a disconnect waits behind it.
				mWriteDone.tryAcquire(WRITE_WAIT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
		return res;
	}

	/**
	 * Asks the device for a larger MTU; cb gets the agreed MTU (status 0) or -3.
	 */
	public synchronized boolean requestMtu(int mtu, IResultCallback<Integer> cb, DeviceManager master) {
		if (!isConnected || mGatt == null || (master != null && master != mMaster)) {
			return false;
		}
		mMtuCallback = cb;
		return mGatt.requestMtu(mtu);
	}

	private void handleData(BluetoothGatt gatt, byte[] data) {
		// Data goes only to listeners whose master is the owner of the link.
		DeviceManager master = mMaster;
		// Notifications from a closed or replaced link, and null values, are dropped.
		if (gatt != mGatt || data == null) {
			return;
		}
		for (IDeviceCallback listener : mListeners) {
			if (listener.getMaster() == master) {
				listener.handleData(data);
			}
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			SdkLog.log(TAG + " onConnectionStateChange status:" + status + ",newState:" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				boolean current;
				// The link may come up before connectGatt returns: wait for connectDevice to store it.
				synchronized (BleHelper.this) {
					// connectDevice holds this lock around connectGatt, so this blocks until mGatt
					// is set.
					current = gatt == mGatt;
				}
				// A link that is not current, or whose service discovery cannot start, is torn
				// down as lost.
				if (!current || !gatt.discoverServices()) {
					linkLost(gatt);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
				// Any disconnect or failed status, including a connect that reports an error,
				// counts as lost.
				linkLost(gatt);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			boolean ready;
			synchronized (BleHelper.this) {
				if (gatt != mGatt) {
					return;
				}
				BluetoothGattService recvService = gatt.getService(mRecvServiceUUID);
				BluetoothGattService sendService = gatt.getService(mSendServiceUUID);
				BluetoothGattCharacteristic notifyChar = recvService == null ? null
						: recvService.getCharacteristic(mNotifyCharUUID);
				// Assigned even on failure; linkLost then clears it through closeGatt.
				mWriteChar = sendService == null ? null : sendService.getCharacteristic(mWriteCharUUID);
				if (status != BluetoothGatt.GATT_SUCCESS || notifyChar == null || mWriteChar == null
						|| !enableNotification(gatt, notifyChar)) {
					ready = false;
				} else {
					// The link is ready: the connect timer must stop now, or it would report
					// DISCONNECT on a working link.
					cancelConnectTimer();
					isConnected = true;
					ready = true;
				}
			}
			if (ready) {
				// Reported outside the lock, reading mMaster again.
				notifyState(mMaster, CONNECTION_STATE.CONNECTED);
			} else {
				linkLost(gatt);
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			IResultCallback<Integer> cb = mMtuCallback;
			mMtuCallback = null;
			if (cb != null) {
				CallbackData<Integer> cd = new CallbackData<Integer>();
				// Status 0 only for GATT success; the mtu is passed as the result either way.
				cd.setStatus(status == BluetoothGatt.GATT_SUCCESS ? (short) 0 : (short) -3);
				cd.setResult(mtu);
				// The callback gets the master of the link at reply time.
				cb.onResultCallback(mMaster, cd);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Releases on every status, so a failed write also ends sendData's wait.
			mWriteDone.release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value) {
			// Newer platforms call this overload with the value; the deprecated one below serves
			// older platforms, and both feed handleData.
			handleData(gatt, value);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			handleData(gatt, characteristic.getValue());
		}
	};

	@SuppressWarnings("deprecation")
	private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Local delivery is switched on first; without it no onCharacteristicChanged arrives.
		if (!gatt.setCharacteristicNotification(characteristic, true)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The write's completion is not awaited, and a missing descriptor or a failed write
			// still returns true, so CONNECTED can be reported before the device has switched
			// notifications on.
			gatt.writeDescriptor(descriptor);
		}
		return true;
	}
}
