/*
 * Configures a device's Wi-Fi network and server address, and sets or reads an APN, over either a
 * TCP socket to the phone's Wi-Fi gateway or a BLE link, reusing SocketManager's request and reply
 * handling for both. Each public entry point checks its input, records its IResultCallback under
 * an operation name in callbacks, picks the transport and starts a connection. The
 * connection-state callback then runs the matching blocking request sequence on sTheadExecutor,
 * and the final result passes through onResultCallback, which removes the pending callback and
 * drops the link. BLE replies from three device families arrive as BlePacket frames that are
 * parsed into SocketFrames for the same receive queue, while other devices exchange socket frames
 * over BLE in 20-byte writes. Request parameters sit in fields shared by the caller's thread and
 * the worker, and a repeated request of a kind already pending is ignored.
 */
package com.pelrerex.sdk.wificonfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class WiFiConfigHelper extends SocketManager implements IBaseCallback {

	private static WiFiConfigHelper instance;
	private String serverAddress;
	private int serverPort;
	/**
	 * Raw SSID bytes, copied into the 33-byte SSID field by setWifi; null is accepted only for
	 * M901L over BLE, where the Wi-Fi step is skipped.
	 */
	private byte[] ssidRaw;
	/**
	 * Set by the public entry points and read later on the worker thread; a null pwd is replaced
	 * by an empty string so setWifi can call getBytes on it.
	 */
	private String pwd, apn;
	private final HashMap<String, String> deviceCache = new HashMap<String, String>();
	/**
	 * Keyed by operation name; a present key means that operation is in flight, and a repeated
	 * request of the same kind returns without calling its callback. Synchronized because the
	 * caller, worker threads and BLE callbacks all touch it.
	 */
	private Map<String, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<String, IResultCallback>());
	private BleHelper mBleHelper;
	private Context mContext;

	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];

	/**
	 * Port opened on the gateway address for AP-mode configuration.
	 */
	private static final int WIFI_CONFIG_PORT = 65532;

	/**
	 * Socket message types for APN set and get; setAPN builds the set request and parseRespone
	 * decodes the get reply.
	 */
	private static final short MSG_TYPE_APN_SET = 0x1013;
	private static final short MSG_TYPE_APN_GET = 0x1014;

	/**
	 * Operation names, used both as keys in callbacks and as the callback type of the result data.
	 */
	public static final String CALLBACK_TYPE_CONFIG_WIFI_AP = "config_wifi_ap";
	public static final String CALLBACK_TYPE_CONFIG_WIFI_BLE = "config_wifi_ble";
	public static final String CALLBACK_TYPE_APN_SET = "apn_set";
	public static final String CALLBACK_TYPE_APN_GET = "apn_get";

	/**
	 * Registers bleCallback with the shared BleHelper so BLE data and link-state changes reach
	 * this helper, then registers the helper as its own IBaseCallback for results.
	 */
	private WiFiConfigHelper(Context context) {
		mContext = context;
		mBleHelper = BleHelper.getInstance(context);
		mBleHelper.registListener(bleCallback);
		registCallBack(this);
	}

	/**
	 * Double-checked creation: the first context given is kept for the life of the instance and
	 * later contexts are ignored.
	 */
	public static WiFiConfigHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new WiFiConfigHelper(context);
				}
			}
		}

		return instance;
	}

	@Override
	public boolean isConnected() {
		// Reports the link the current operation uses: the TCP socket for AP config, the BLE link
		// otherwise.
		if (mConnectType == DeviceManager.ConnectType.TCP) {
			return super.isConnected();
		} else {
			return mBleHelper.isConnected();
		}
	}

	@Override
	public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
		// TCP state changes drive AP configuration: once connected the request sequence starts,
		// and a disconnect while AP config is pending fails it with -1. A disconnect made by
		// onResultCallback finds no pending key, so nothing is reported twice.
		super.onStateChanged(deviceManager, state);
		SdkLog.log(TAG + " onStateChanged-----state:" + state);
		if (state == CONNECTION_STATE.CONNECTED) {
			if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_AP)) {
				apWiFiConfig();
			}
		} else if (state == CONNECTION_STATE.DISCONNECT) {
			if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_AP)) {
				resultCallback(CALLBACK_TYPE_CONFIG_WIFI_AP, (short) -1, null);
			}
		}
	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	/**
	 * The callback is removed before it runs, so each request reports exactly once. BLE-based
	 * operations drop the BLE link, AP config closes the socket, before the app gets the result,
	 * so an operation the app starts on it keeps its own link.
	 */
	@Override
	public void onResultCallback(CallbackData data) {
		IResultCallback resultCallback = callbacks.remove(data.getCallbackTypeName());
		if (resultCallback != null) {
			// The operation name chooses the link to drop; anything other than the three BLE
			// operations is treated as AP config and closes the socket.
			if (data.getCallbackTypeName() == CALLBACK_TYPE_CONFIG_WIFI_BLE || data.getCallbackTypeName() == CALLBACK_TYPE_APN_SET
					|| data.getCallbackTypeName() == CALLBACK_TYPE_APN_GET) {
				mBleHelper.disconnect(mBleHelper.getMaster(), false);
			} else {
				disconnect();
			}
			resultCallback.onResultCallback(data);
		}
	}

	/**
	 * True for the three device families that use BlePacket framing over BLE; the others exchange
	 * socket frames through SocketManager over either link.
	 */
	private boolean isBleProtocol() {
		return DeviceType.isEW201W(getDeviceType()) ||
				DeviceType.isNox2W(getDeviceType()) ||
				DeviceType.isNoxSAW(getDeviceType());
	}

	/**
	 * Reassembly buffer for BlePacket frames, filled one byte at a time across BLE notifications,
	 * since a frame can span several of them.
	 */
	private BlePacket mReceivePack = new BlePacket();
	private void handleBleData(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (!mReceivePack.buffer.hasRemaining()) {
				// no tail within the buffer capacity, drop the partial packet
				mReceivePack = new BlePacket();
				mReceivePack.head = new BlePacket.BlePacketHead();
			}
			mReceivePack.buffer.put(data[i]);
			// The tail is tested after every byte by reading the last four bytes as a big-endian
			// int.
			if (mReceivePack.buffer.position() >= 4) {
				int end = mReceivePack.buffer.getInt(mReceivePack.buffer.position() - 4);
				// packet tail "$_@-"
				if (end == 0x245f402d) {
					// Limiting to the tail lets check find the CRC at limit minus 8 and lets
					// parsing stop at the frame's end.
					mReceivePack.buffer.limit(mReceivePack.buffer.position());
					if (mReceivePack.check() && mReceivePack.parse(mReceivePack.buffer)) {
						// Only response frames (type 3) are passed on; they become SocketFrames
						// offered to the receive queue keyed by the sequence number the request
						// was built with.
						if (mReceivePack.head.frameType == 3) {
							SocketFrame frame = mReceivePack.socketFrame();
							mReceiveQueue.offer(frame, frame.getFrameSeq());
						}
					}

					// A fresh packet follows every tail whether or not the frame passed its
					// checks, so a frame that fails is simply dropped.
					mReceivePack = new BlePacket();
					mReceivePack.head = new BlePacket.BlePacketHead();
				}
			}
		}
	}

	@Override
	public void release() {
		super.release();
		mBleHelper.unRegistListener(bleCallback);
		unRegistCallBack(this);
		// a released helper has no receive queue, so the next getInstance makes a new one
		instance = null;
	}

	/**
	 * Configures a device reached through its own access point: address and port are the server
	 * written into the device, while the socket goes to the phone's Wi-Fi gateway on
	 * WIFI_CONFIG_PORT. Status -1 means the phone has no Wi-Fi, -5 means bad input.
	 */
	public void apWiFiConfig(short deviceType, String address, int port, byte[] ssidRaw, String pwd, IResultCallback resultCallback) {
		if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_AP)) {
			return;
		}

		// Registered before any check so resultCallback, which reports only pending operations,
		// can deliver the early failures.
		callbacks.put(CALLBACK_TYPE_CONFIG_WIFI_AP, resultCallback);
		if (!isWifiConnected(mContext)) {
			resultCallback(CALLBACK_TYPE_CONFIG_WIFI_AP, (short) -1, null);
			return;
		}

		this.deviceType = DeviceType.getDeviceType(deviceType);
		// Input needs a non-empty address, a known device type and an SSID of at most 32 bytes; a
		// null or 33-byte SSID fails with -5.
		if (!TextUtils.isEmpty(address) &&
				this.deviceType != null
				&& ssidRaw != null && ssidRaw.length <= 32
				) {
			mConnectType = ConnectType.TCP;
			serverAddress = address;
			serverPort = port;
			this.ssidRaw = ssidRaw;
			this.pwd = pwd;

			SdkLog.log(TAG + " apWiFiConfig dType:" + deviceType + ",ip:" + address + ",port:" + port + ",ssid:" + Arrays.toString(ssidRaw));
			if (this.pwd == null) {
				this.pwd = "";
			}

			String gatewayIP = getGatewayIP(mContext);
			// The config port is used without the login step; the sequence continues in
			// onStateChanged once the socket connects.
			setNeedLogin(false);
			connectDevice(gatewayIP, WIFI_CONFIG_PORT);
		} else {
			resultCallback(CALLBACK_TYPE_CONFIG_WIFI_AP, (short) -5, null);
		}
	}

	public void bleWiFiConfig(short deviceType, String btAddress, String ip, int port, byte[] ssidRaw, String pwd, IResultCallback resultCallback) {
		// BLE variant: -4 when Bluetooth is off, -5 for a malformed Bluetooth address, an empty
		// server ip, an unknown type or, except for M901L, a missing or over-32-byte SSID. M901L
		// may pass a null SSID, which sets only the server.
		SdkLog.log(TAG + " bleWiFiConfig deviceType:" + deviceType + ",ip:" + ip + ",port:" + port + ",ssidRaw:" + Arrays.toString(ssidRaw));
		if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_BLE)) {
			SdkLog.log(TAG + " config repeat-------");
			return;
		}

		callbacks.put(CALLBACK_TYPE_CONFIG_WIFI_BLE, resultCallback);

		if (!mBleHelper.isBluetoothOpen()) {
			resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -4, null);
			return;
		}

		this.deviceType = DeviceType.getDeviceType(deviceType);

		if (!BluetoothAdapter.checkBluetoothAddress(btAddress)
				|| TextUtils.isEmpty(ip)
				|| this.deviceType == null
				) {
			resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -5, null);
			return;
		}
		if (!DeviceType.isM901L(this.deviceType) && (ssidRaw == null || ssidRaw.length > 32)) {
			resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -5, null);
			return;
		}

		mConnectType = ConnectType.BLE;
		// address is the inherited field that scanCallback reads back through getAddress to find
		// and connect the device.
		address = btAddress;
		serverAddress = ip;
		serverPort = port;
		this.ssidRaw = ssidRaw;
		this.pwd = pwd;

		if (this.pwd == null) {
			this.pwd = "";
		}

		String BLE_RECV_SERVICE_UUID;
		String BLE_RECV_NOTIFY_CHARACTER_UUID;
		String BLE_SEND_SERVICE_UUID;
		String BLE_SEND_WRITE_CHARACTER_UUID;
		// EW201W uses the single service 0000AE00 for both directions, writing to AE01 and
		// listening on AE02; every other device uses separate send and receive services.
		if (DeviceType.isEW201W(getDeviceType())) {
			BLE_RECV_SERVICE_UUID = "0000AE00-0000-1000-8000-00805f9b34fb";
			BLE_RECV_NOTIFY_CHARACTER_UUID = "0000AE01-0000-1000-8000-00805f9b34fb";

			BLE_SEND_SERVICE_UUID = BLE_RECV_SERVICE_UUID;
			BLE_SEND_WRITE_CHARACTER_UUID = BLE_RECV_NOTIFY_CHARACTER_UUID;
			BLE_RECV_NOTIFY_CHARACTER_UUID = "0000AE02-0000-1000-8000-00805f9b34fb";
			mBleHelper.initUUID(BLE_RECV_SERVICE_UUID, BLE_RECV_NOTIFY_CHARACTER_UUID,
					BLE_SEND_SERVICE_UUID, BLE_SEND_WRITE_CHARACTER_UUID);
		} else {
			BLE_RECV_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
			BLE_RECV_NOTIFY_CHARACTER_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";

			BLE_SEND_SERVICE_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb";
			BLE_SEND_WRITE_CHARACTER_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";

			mBleHelper.initUUID(BLE_RECV_SERVICE_UUID, BLE_RECV_NOTIFY_CHARACTER_UUID,
					BLE_SEND_SERVICE_UUID, BLE_SEND_WRITE_CHARACTER_UUID);
		}

		// The device is looked for by scan first; scanCallback connects when it is seen or when
		// the scan stops, and bleCallback then starts the request sequence.
		mBleHelper.scanBleDevice(scanCallback);

	}

	public void apnSet(short deviceType, String btAddress, String apn, IResultCallback resultCallback) {
		// Sets the APN on an M901L over BLE; any other type gets -5, and unlike bleWiFiConfig it
		// connects straight away without a scan. A null apn makes setAPN throw
		// NullPointerException on the worker thread.
		SdkLog.log(TAG + " apnSet deviceType:" + deviceType + ",btAddress:" + btAddress + ",apn:" + apn);
		if (callbacks.containsKey(CALLBACK_TYPE_APN_SET)) {
			SdkLog.log(TAG + " apnSet repeat-------");
			return;
		}

		callbacks.put(CALLBACK_TYPE_APN_SET, resultCallback);
		if (!mBleHelper.isBluetoothOpen()) {
			resultCallback(CALLBACK_TYPE_APN_SET, (short) -4, null);
			return;
		}

		this.deviceType = DeviceType.getDeviceType(deviceType);

		if (!BluetoothAdapter.checkBluetoothAddress(btAddress)
				|| this.deviceType == null
				|| !DeviceType.isM901L(this.deviceType)) {
			resultCallback(CALLBACK_TYPE_APN_SET, (short) -5, null);
			return;
		}

		mConnectType = ConnectType.BLE;
		address = btAddress;
		this.apn = apn;

		String BLE_RECV_SERVICE_UUID;
		String BLE_RECV_NOTIFY_CHARACTER_UUID;
		String BLE_SEND_SERVICE_UUID;
		String BLE_SEND_WRITE_CHARACTER_UUID;

		BLE_RECV_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
		BLE_RECV_NOTIFY_CHARACTER_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";

		BLE_SEND_SERVICE_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb";
		BLE_SEND_WRITE_CHARACTER_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";

		mBleHelper.initUUID(BLE_RECV_SERVICE_UUID, BLE_RECV_NOTIFY_CHARACTER_UUID,
				BLE_SEND_SERVICE_UUID, BLE_SEND_WRITE_CHARACTER_UUID);

		mBleHelper.connectDevice(btAddress, this);
	}

	public void apnGet(short deviceType, String btAddress, IResultCallback resultCallback) {
		// Reads the APN from an M901L over BLE with the same checks and connection path as apnSet;
		// the result is the APNBean built in parseRespone.
		SdkLog.log(TAG + " apnGet deviceType:" + deviceType + ",btAddress:" + btAddress);
		if (callbacks.containsKey(CALLBACK_TYPE_APN_GET)) {
			SdkLog.log(TAG + " apnSet repeat-------");
			return;
		}

		callbacks.put(CALLBACK_TYPE_APN_GET, resultCallback);
		if (!mBleHelper.isBluetoothOpen()) {
			resultCallback(CALLBACK_TYPE_APN_GET, (short) -4, null);
			return;
		}

		this.deviceType = DeviceType.getDeviceType(deviceType);
		if (!BluetoothAdapter.checkBluetoothAddress(btAddress)
				|| this.deviceType == null
				|| !DeviceType.isM901L(this.deviceType)) {
			resultCallback(CALLBACK_TYPE_APN_GET, (short) -5, null);
			return;
		}

		mConnectType = ConnectType.BLE;
		address = btAddress;

		String BLE_RECV_SERVICE_UUID;
		String BLE_RECV_NOTIFY_CHARACTER_UUID;
		String BLE_SEND_SERVICE_UUID;
		String BLE_SEND_WRITE_CHARACTER_UUID;

		BLE_RECV_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
		BLE_RECV_NOTIFY_CHARACTER_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";

		BLE_SEND_SERVICE_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb";
		BLE_SEND_WRITE_CHARACTER_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";

		mBleHelper.initUUID(BLE_RECV_SERVICE_UUID, BLE_RECV_NOTIFY_CHARACTER_UUID,
				BLE_SEND_SERVICE_UUID, BLE_SEND_WRITE_CHARACTER_UUID);

		mBleHelper.connectDevice(btAddress, this);
	}

	private short[] getMsgType(DeviceType deviceType) {
		// Returns the message types for one device: index 0 queries device info, 1 sets the
		// server, 2 sets Wi-Fi. A type not listed gets three zeros.
		short[] msgTypes = new short[3];
		switch (deviceType) {
		case DEVICE_TYPE_Z3:
		case DEVICE_TYPE_Z4_TWB:
		case DEVICE_TYPE_Z4_TWP:
		case DEVICE_TYPE_Z400TWP_2:
		case DEVICE_TYPE_Z400TWP_3:
			msgTypes[0] = 0x0206;
			msgTypes[1] = 0x03a2;
			msgTypes[2] = 0x03a0;
			break;
		case DEVICE_TYPE_M600:
		case DEVICE_TYPE_M800:
		case DEVICE_TYPE_BM8701_2:
		case DEVICE_TYPE_BG001A:
		case DEVICE_TYPE_M8701W:
		case DEVICE_TYPE_SDC100:
		case DEVICE_TYPE_M901L:
		case DEVICE_TYPE_BM8701:
		case DEVICE_TYPE_FH601W:
		case DEVICE_TYPE_SM100:
		case DEVICE_TYPE_SM200:
		case DEVICE_TYPE_SM300:
			msgTypes[0] = 0x0202;
			msgTypes[1] = 0x03a2;
			msgTypes[2] = 0x03a0;
			break;
		case DEVICE_TYPE_NOX_2W:
			msgTypes[0] = 0x0011;
			msgTypes[1] = 0x0000;
			msgTypes[2] = 0x0025;
			break;
		case DEVICE_TYPE_NOX_SAW:
			msgTypes[0] = 0x0011;
			msgTypes[1] = 0x002E;
			msgTypes[2] = 0x0025;
			break;
		case DEVICE_TYPE_EW201W:
			msgTypes[0] = 0x0011;
			msgTypes[1] = 0x0023;
			msgTypes[2] = 0x0021;
			break;
		case DEVICE_TYPE_SN913E:
			msgTypes[0] = 0x0206;
			msgTypes[1] = 0x1402;
			msgTypes[2] = 0x1400;
			break;
		case DEVICE_TYPE_EW202W:
			msgTypes[0] = 0x0206;
			msgTypes[1] = 0x1502;
			msgTypes[2] = 0x1500;
			break;
		case DEVICE_TYPE_BG002:
			msgTypes[0] = 0x0206;
			msgTypes[1] = 0x1633;
			msgTypes[2] = 0x1630;
			break;
		default:
			break;
		}
		return msgTypes;
	}

	/**
	 * 
	 * ap配网
	 */
	private void apWiFiConfig() {
		// Runs on the executor because each request blocks until its reply or timeout. A failed
		// step reports -3; success reports the setWifi reply with its result replaced by the
		// DeviceInfo from the first step.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				CallbackData callbackData = null;
				short[] msgTypes = getMsgType(getDeviceType());

				callbackData = getDeviceInfo(msgTypes[0]);
				SdkLog.log(TAG + " apWiFiConfig device info:" + callbackData);
				if (!callbackData.isSuccess()) {
					resultCallback(CALLBACK_TYPE_CONFIG_WIFI_AP, (short) -3, null);
					return;
				}

				DeviceInfo deviceInfo = (DeviceInfo) callbackData.getResult();
				// Nox 2W skips the server setup
				if (!DeviceType.isNox2W(getDeviceType())) {
					callbackData = setNet(msgTypes[1]);
					SdkLog.log(TAG + " apWiFiConfig set net:" + callbackData);

					if (!callbackData.isSuccess()) {
						resultCallback(CALLBACK_TYPE_CONFIG_WIFI_AP, (short) -3, null);
						return;
					}
				}

				callbackData = setWifi(msgTypes[2]);
				SdkLog.log(TAG + " apWiFiConfig set wifi:" + callbackData);
				if (callbackData.isSuccess()) {
					callbackData.setCallbackType(CALLBACK_TYPE_CONFIG_WIFI_AP);
					callbackData.setResult(deviceInfo);
					dataCallback(callbackData);
				} else {
					resultCallback(CALLBACK_TYPE_CONFIG_WIFI_AP, (short) -3, null);
				}
			}
		});

	}

	private void bleWiFiConfig() {
		// Same order as the AP sequence after a 500 ms pause following the BLE connect; with no
		// SSID it stops after the server step and reports that reply carrying the DeviceInfo.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData callbackData = null;
				SystemClock.sleep(500);

				DeviceInfo deviceInfo;
				short[] msgTypes = getMsgType(getDeviceType());
				SdkLog.log(TAG + " bleWiFiConfig----------msgTypes:" + Arrays.toString(msgTypes));

				callbackData = getDeviceInfo(msgTypes[0]);
				SdkLog.log(TAG + " device info:" + callbackData);
				if (!callbackData.isSuccess()) {
					resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -3, null);
					return;
				}
				deviceInfo = (DeviceInfo) callbackData.getResult();

				if (DeviceType.isNox2W(getDeviceType())) {
					// Nox 2W skips the server setup
				} else {
					callbackData = setNet(msgTypes[1]);
					SdkLog.log(TAG + " setNet:" + callbackData);
					if (!callbackData.isSuccess()) {
						resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -3, null);
						return;
					}
				}

				// ssidRaw can be null here only for M901L, which bleWiFiConfig exempts from the
				// SSID check.
				if (ssidRaw == null) {
					callbackData.setCallbackType(CALLBACK_TYPE_CONFIG_WIFI_BLE);
					callbackData.setResult(deviceInfo);
					dataCallback(callbackData);
				} else {
					callbackData = setWifi(msgTypes[2]);
					SdkLog.log(TAG + " setWiFi:" + callbackData + ",ssid:" + Arrays.toString(ssidRaw));
					if (callbackData.isSuccess()) {
						callbackData.setCallbackType(CALLBACK_TYPE_CONFIG_WIFI_BLE);
						callbackData.setResult(deviceInfo);
						dataCallback(callbackData);
					} else {
						resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -3, null);
					}
				}
			}
		});

	}
	
	private void apnSet() {
		// Waits 200 ms after the BLE connect, then sends the APN with empty username and password;
		// only the reply status is reported.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(200);
				CallbackData callbackData = setAPN(apn, null, null);
				resultCallback(CALLBACK_TYPE_APN_SET, callbackData.getStatus(), null);
			}
			
		});
		
	}
	
	private void apnGet() {
		// Waits 200 ms after the BLE connect; both the status and the APNBean result come from the
		// reply.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(200);
				CallbackData callbackData = getAPN();
				resultCallback(CALLBACK_TYPE_APN_GET, callbackData.getStatus(), callbackData.getResult());
			}
			
		});
		
	}

	
	private CallbackData setAPN(String apn, String username, String password) {
		// Builds a 320-byte request: APN in a 64-byte field at 0, username in 128 bytes at 64,
		// password in 128 bytes at 192, each zero-padded. A null or empty username or password
		// leaves its field all zero.
		byte[] content = new byte[320];
		byte[] temp;
		int pos = 0;
		temp = apn.getBytes();
		System.arraycopy(temp, 0, content, pos, temp.length);
		pos += 64;
		temp = new byte[128];
		if (!TextUtils.isEmpty(username)) {
			temp = username.getBytes();
		}
		System.arraycopy(temp, 0, content, pos, temp.length);
		pos += 128;
		temp = new byte[128];
		if (!TextUtils.isEmpty(password)) {
			temp = password.getBytes();
		}
		System.arraycopy(temp, 0, content, pos, temp.length);
		
		// The same 64/128/128 layout, after a 2-byte code, is what parseRespone reads back for an
		// APN get.
		return requestServer(content, MSG_TYPE_APN_SET, (short) 0);
	}
	
	private CallbackData getAPN() {
		
		return requestServer(MSG_TYPE_APN_GET);
	}

	private CallbackData setWifi(short msgType) {
		// Builds the 120-byte Wi-Fi request: SSID in a 33-byte field at 0, a byte at 33 that is 1
		// when a password is set, the password in a 65-byte field at 34, a zero byte at 99, then
		// five 4-byte zero fields from 100 to 119.
		byte[] content = new byte[120];
		int pos = 0;

		byte[] temp = new byte[] { 0, 0, 0, 0 };
		byte[] temp1 = new byte[] { 0, 0, 0, 0 };
		byte[] temp2 = new byte[] { 0, 0, 0, 0 };
		byte[] temp3 = new byte[] { 0, 0, 0, 0 };
		byte[] temp4 = new byte[] { 0, 0, 0, 0 };

		// An SSID shorter than 33 bytes keeps a zero after it; apart from M901L the callers reject
		// anything longer than 32.
		System.arraycopy(ssidRaw, 0, content, pos, ssidRaw.length);
		pos += 33;

		// pwd is never null here because the entry points replace null with an empty string.
		content[pos++] = TextUtils.isEmpty(pwd) ? (byte) 0 : (byte) 1;
		System.arraycopy(pwd.getBytes(), 0, content, pos, pwd.getBytes().length);
		pos += 65;
		content[pos++] = 0;
		System.arraycopy(temp, 0, content, pos, temp.length);
		pos += temp.length;
		System.arraycopy(temp1, 0, content, pos, temp2.length);
		pos += temp1.length;
		System.arraycopy(temp2, 0, content, pos, temp2.length);
		pos += temp2.length;
		System.arraycopy(temp3, 0, content, pos, temp3.length);
		pos += temp3.length;
		System.arraycopy(temp4, 0, content, pos, temp4.length);
		pos += temp4.length;

		// BLE-framed devices get the content wrapped in a request frame (type 2) with a fresh
		// sequence number: 120 bytes become 7 head + 1 type + 120 + 4 CRC + 4 tail = 136, or 137
		// for the Nox devices.
		if (isBleProtocol()) {
			SdkLog.log(TAG + " setWifi msgType:" + msgType + ",dType:" + getDeviceType());
			byte[] newContent;
			if (DeviceType.isNox2W(getDeviceType()) || DeviceType.isNoxSAW(getDeviceType())) {
				// Nox 2W/SAW expect an extra leading byte
				newContent = new byte[content.length + 1];
				newContent[0] = 1;
				System.arraycopy(content, 0, newContent, 1, content.length);
				content = newContent;
			}
			
			byte msgSeq = DataPacket.BasePacketHead.getSenquence();

			DataPacket.CommonReq packet = new DataPacket.CommonReq(content);
			byte[] packData = BlePacket.buildPacket((byte) 2, msgSeq, msgType, packet);

			return sendMsg2Server(packData, msgSeq);
		}

		return requestServer(content, msgType, (short) 0);
	}

	private CallbackData setNet(short msgType) {
		// Builds the request that points the device at serverAddress and serverPort; the layout
		// differs by family, but the host always sits in a zero-padded 32-byte field followed by a
		// 2-byte port.
		int pos = 0;
		byte[] content;
		byte[] temp;

		// Nox SAW: 100 bytes, leading bytes 1 and 0, host at 2, port at 34; always sent as a
		// BlePacket.
		if (DeviceType.isNoxSAW(getDeviceType())) {
			content = new byte[100];
			content[pos++] = 1;
			content[pos++] = 0;
			temp = serverAddress.getBytes();
			System.arraycopy(temp, 0, content, pos, temp.length);
			pos += 32;

			// The port is cast to short, so ports above 32767 keep their 16 bits: 65532 becomes -4
			// but its two bytes are unchanged.
			temp = ByteUtil.short2byte((short)serverPort);
			System.arraycopy(temp, 0, content, pos, temp.length);
			pos += 2;

			byte msgSeq = DataPacket.BasePacketHead.getSenquence();

			DataPacket.CommonReq packet = new DataPacket.CommonReq(content);
			byte[] packData = BlePacket.buildPacket((byte) 2, msgSeq, msgType, packet);

			return sendMsg2Server(packData, msgSeq);
		} else {

			// These families take 162 bytes: host at 0, port at 32, and a backup host from 34
			// onward.
			if (DeviceType.isZ4TW(getDeviceType()) || DeviceType.isM600(getDeviceType()) || DeviceType.isM800(getDeviceType())
					|| DeviceType.isBG001A(getDeviceType()) || DeviceType.isSN913E(getDeviceType())
					|| DeviceType.isBM8701(getDeviceType())|| DeviceType.isBM8701_2(getDeviceType())|| DeviceType.isM8701W(getDeviceType())
					 || DeviceType.isFH601W(getDeviceType()) 
					|| DeviceType.isEW202W(getDeviceType())
					) {
				content = new byte[162];
				String host = "";
				String bakHost = "";
				short port = 0;
				// Z4TWB puts the server in the backup host only, leaving the main host empty and
				// the port 0.
				if (DeviceType.isZ4TWB(getDeviceType())) {
					bakHost = serverAddress;
				} else {
					host = serverAddress;
					port = (short)serverPort;
				}

				byte[] hostBuf = host.getBytes();
				byte[] bakHostBuf = bakHost.getBytes();

				System.arraycopy(hostBuf, 0, content, pos, hostBuf.length);
				pos += 32;

				System.arraycopy(ByteUtil.short2byte(port), 0, content, pos, 2);
				pos += 2;

				System.arraycopy(bakHostBuf, 0, content, pos, bakHostBuf.length);
			} else {
				// Every other family takes 34 bytes: host at 0, port at 32.
				content = new byte[34];
				temp = serverAddress.getBytes();
				System.arraycopy(temp, 0, content, pos, temp.length);
				pos += 32;

				temp = ByteUtil.short2byte((short)serverPort);
				System.arraycopy(temp, 0, content, pos, temp.length);
			}

			// Of these, only EW201W uses BlePacket framing; Nox 2W never reaches this method
			// because its sequences skip the server step.
			if (DeviceType.isEW201W(getDeviceType())) {
				byte msgSeq = DataPacket.BasePacketHead.getSenquence();

				DataPacket.CommonReq packet = new DataPacket.CommonReq(content);
				byte[] packData = BlePacket.buildPacket((byte) 2, msgSeq, msgType, packet);

				return sendMsg2Server(packData, msgSeq);
			} else {
				return requestServer(content, msgType);
			}

		}
	}

	/**
	 * Tries up to 3 times, 100 ms apart, and returns the last attempt. On success the result is
	 * replaced by a DeviceInfo. A socket reply's error code is the status already checked, so it
	 * is 0 here.
	 */
	private CallbackData getDeviceInfo(short msgType) {
		// callbackData is set on every pass, so the loop always leaves a result to check.
		CallbackData callbackData = null;
		for (int i = 0; i < 3; i++) {
			if (isBleProtocol()) {
				byte msgSeq = DataPacket.BasePacketHead.getSenquence();
				byte[] packData = BlePacket.buildPacket((byte) 2, msgSeq, msgType);
				callbackData = sendMsg2Server(packData, msgSeq);
			} else {
				callbackData = requestServer(msgType);
			}

			if (callbackData.isSuccess()) {
				break;
			}
			SystemClock.sleep(100);
		}

		if (callbackData.isSuccess()) {
			DeviceInfo deviceInfo = new DeviceInfo();
			if (isBleProtocol()) {
				// The reply's result is expected to be the DeviceInfoRsp parsed from the
				// BlePacket; its id and version text are copied into a DeviceInfo.
				BlePacket.DeviceInfoRsp rsp = (BlePacket.DeviceInfoRsp) callbackData.getResult();
				deviceInfo.setDeviceId(rsp.deviceId);
				deviceInfo.setVersion(rsp.versionName);

				callbackData.setResult(deviceInfo);
			} else {
				// Socket reply layout: 2-byte code, then, for some families, a 14-byte product id,
				// a 13-character device id in a 14-byte field, a 2-byte PCB code and a 2-byte
				// version.
				int pos = 0;
				SocketFrame socketFrame = (SocketFrame) callbackData.getResult();
				byte[] content = socketFrame.getMsgContent();
				int errorCode = ByteUtil.byte2short(content, 0);
				pos += 2;
				if (errorCode == 0) {
					// With the product id the device id starts at 16 and the version at 32;
					// without it, at 2 and 18.
					if (DeviceType.isZ4TW(getDeviceType()) || DeviceType.isSN913E(getDeviceType())
							|| DeviceType.isEW202W(getDeviceType()) || DeviceType.isBG002(getDeviceType())
							|| DeviceType.isZ400TWP3(getDeviceType())) {
						pos += 14;// 产品ID
					}

					String deviceId = new String(content, pos, 13);
					deviceInfo.setDeviceId(deviceId);
					pos += 14;

					int pcbCode = ByteUtil.byte2short(content, pos);
					pos += 2;
					int version = ByteUtil.byte2short(content, pos);
					// The version is in hundredths: a raw 123 becomes 1.23 and is stored as the
					// text "1.23".
					float deviceVersion = version * 0.01f;
					deviceInfo.setVersion(String.format("%.2f", deviceVersion));
					callbackData.setResult(deviceInfo);
				}
			}
		}

		return callbackData;
	}

	private CallbackData getWiFiStatus() {
		// Sends a bare request of type 1184; parseRespone returns the single byte after the 2-byte
		// code as the result.
		CallbackData callbackData = requestServer((short) 1184);
		return callbackData;
	}

	@Override
	protected void sendData(byte[] data) {
		SdkLog.log(TAG + " sendData:" + Arrays.toString(data));
		if (mConnectType == ConnectType.BLE) {

			// BLE writes are split into chunks of at most 20 bytes
			int start = 0;
			byte[] tempArray = null;
			int size = data.length - start;
			// Example: 136 bytes go out as six 20-byte writes and one of 16; a 20-byte frame is a
			// single write, and empty data becomes one zero-length write.
			while (true) {
				if (size <= 20) {
					tempArray = new byte[size];
					System.arraycopy(data, start, tempArray, 0, size);
					mBleHelper.sendData(tempArray, this);
					break;
				}
				tempArray = new byte[20];
				System.arraycopy(data, start, tempArray, 0, tempArray.length);
				mBleHelper.sendData(tempArray, this);
				start += 20;
				size -= 20;
			}
		} else {
			super.sendData(data);
		}

	}

	@Override
	protected void parseRespone(CallbackData callbackData, SocketFrame respFrame) {
		// Fills callbackData for the waiting request: status 0 when the frame status is 0,
		// otherwise -3, with a result shaped by message type.
		ByteBuffer byteBuffer = ByteBuffer.wrap(respFrame.getMsgContent());
		short error = respFrame.getMsgStatus();
		if (error == 0) {
			callbackData.setStatus((short) 0);
		} else {
			callbackData.setStatus((short) -3);
		}

		switch (respFrame.getMsgType()) {
		// 514 and 518 are 0x0202 and 0x0206, the device-info types from getMsgType; getDeviceInfo
		// decodes the whole frame itself.
		case 514:
		case 518: {
			callbackData.setResult(respFrame);
			break;
		}
		case 929: {
			callbackData.setResult(respFrame);
			break;
		}
		case 1028: {
			callbackData.setResult(respFrame.getMsgContent());
			break;
		}
		case 1184: {
			// Skips the 2-byte code; the result is the next byte.
			byteBuffer.position(2);
			byte res = byteBuffer.get();
			callbackData.setResult(res);
			break;
		}
		case MSG_TYPE_APN_GET: {
			// Reads the 64/128/128 fields written by setAPN, and trim drops the zero padding
			// because it strips characters up to U+0020. A body shorter than 322 bytes makes
			// ByteBuffer.get throw BufferUnderflowException.
			byteBuffer.position(2);
			byte[] temp = new byte[64];
			byteBuffer.get(temp, 0, temp.length);
			APNBean apnBean = new APNBean();
			apnBean.setApn(new String(temp).trim());
			
			temp = new byte[128];
			byteBuffer.get(temp, 0, temp.length);
			apnBean.setUsername(new String(temp).trim());
			
			temp = new byte[128];
			byteBuffer.get(temp, 0, temp.length);
			apnBean.setPassword(new String(temp).trim());
			
			callbackData.setResult(apnBean);
			break;
		}
		case MSG_TYPE_APN_SET:
		default:
			// APN set and any unlisted type give the raw frame status as the result.
			callbackData.setResult(error);
			break;
		}
	}

	private void resultCallback(String callbackType, short status, Object result) {
		// Reports only while the operation is still pending, so failures arriving after the
		// result, such as the disconnect that follows it, are dropped. The CallbackData has the
		// same shape as on the success paths and goes to dataCallback.
		if (callbacks.containsKey(callbackType)) {
			CallbackData callbackData = new CallbackData();
			callbackData.setCallbackType(callbackType);
			callbackData.setStatus(status);
			callbackData.setResult(result);
			dataCallback(callbackData);
		}
	}

	/**
	 * These IDeviceManager members are empty or return null; the configuration flows call
	 * requestServer and sendMsg2Server directly.
	 */
	@Override
	public void deviceOper(byte operType, byte operId, byte[] content,
			int timeout, IResultCallback callback) {

	}

	@Override
	public CallbackData deviceOper(byte operType, byte operId, byte[] content,
			int timeout) {
		return null;
	}

	@Override
	public byte[] getHeartbeatData() {
		return null;
	}

	@Override
	public void getDeviceInfo(int timeout) {

	}

	@Override
	public void getDeviceVersion(int timeout) {

	}

	@Override
	public void connectDevice(String address, DeviceType deviceType,
			int timeout) {

	}

	/**
	 * 获取局域网的网关地址
	 */
	private static String getGatewayIP(Context context) {
		// Reads the DHCP gateway of the current Wi-Fi as an int and converts it with
		// StringUtil.int2IP; apWiFiConfig opens the config socket to this address.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		int gateway = dhcp.gateway;
		String str = StringUtil.int2IP(gateway);

		return str;
	}

	/**
	 * 判断wifi网络是否连接上
	 */
	private static boolean isWifiConnected(Context context) {
		// True only when the Wi-Fi NetworkInfo exists and reports connected; apWiFiConfig fails
		// with -1 otherwise.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the target device during the scan started by bleWiFiConfig.
	 */
	private final IBleScanCallback scanCallback = new IBleScanCallback() {

		@Override
		public void onStartScan() {
		}

		@Override
		public void onStopScan() {
			// When the scan stops, the device is connected by its stored address whether or not it
			// was seen.
			SdkLog.log(TAG + " config scan-------fail");
			mBleHelper.connectDevice(getAddress(), WiFiConfigHelper.this);
		}

		@Override
		public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
			// Acts only while a BLE Wi-Fi config is pending and the advertised address equals the
			// stored one, so other devices are ignored.
			if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_BLE) && bluetoothDevice.getAddress().equals(getAddress())) {
				SdkLog.log(TAG + " config scan-------ok");
				mBleHelper.stopScan(false);
				mBleHelper.connectDevice(getAddress(), WiFiConfigHelper.this);
			}

		}
	};

	private final IDeviceCallback bleCallback = new IDeviceCallback() {

		@Override
		public void handleData(byte[] data) {
			// BlePacket-framed devices go through handleBleData; others reach SocketManager's
			// frame handling.
			if (isBleProtocol()) {
				handleBleData(data);
			} else {
				WiFiConfigHelper.this.handleData(data);
			}
		}

		@Override
		public void onStateChanged(IDeviceManager synManager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " onStateChanged state:" + state);
			// At most one operation is started or failed per state change, in the order Wi-Fi
			// config, APN set, APN get; a lower one is not started while a higher one is pending.
			if (state == CONNECTION_STATE.CONNECTED) {
				if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_BLE)) {
					bleWiFiConfig();
				} else if (callbacks.containsKey(CALLBACK_TYPE_APN_SET)) {
					apnSet();
				} else if (callbacks.containsKey(CALLBACK_TYPE_APN_GET)) {
					apnGet();
				}
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				// A drop while an operation is pending fails it with -1; once onResultCallback has
				// removed it, the drop reports nothing.
				if (callbacks.containsKey(CALLBACK_TYPE_CONFIG_WIFI_BLE)) {
					resultCallback(CALLBACK_TYPE_CONFIG_WIFI_BLE, (short) -1, null);
				} else if (callbacks.containsKey(CALLBACK_TYPE_APN_SET)) {
					resultCallback(CALLBACK_TYPE_APN_SET, (short) -1, null);
				} else if (callbacks.containsKey(CALLBACK_TYPE_APN_GET)) {
					resultCallback(CALLBACK_TYPE_APN_GET, (short) -1, null);
				}

			}
		}

		@Override
		public DeviceManager getMaster() {
			return WiFiConfigHelper.this;
		}
	};

	/**
	 * Wire layout, big-endian: 7-byte head, 1-byte message type, body, a 4-byte CRC32 of
	 * everything before it, then the 4-byte tail.
	 */
	static class BlePacket extends DataPacket {

		public static class PacketMsgType {
			public static final byte DEVICE_INFO = 0x11; // 查询设备信息
		}

		public static class ErrType {
			public static final byte ERR_CODE_OK = 0x00; // 正常应答
		}

		public BlePacket() {
			// 1024 bytes is the largest frame this class reassembles or builds.
			this(1024);
		}

		public BlePacket(int size) {
			buffer = ByteBuffer.allocate(size);
			buffer.order(ByteOrder.BIG_ENDIAN);
		}

		/**
		 * 创建数据包内容
		 */
		public static byte[] buildPacket(byte frameType, byte msgSeq, short msgType) {
			// Builds a request with an empty body, as used for the device-info query.
			return buildPacket(frameType, msgSeq, msgType, new DataPacket.BasePacket());
		}

		/**
		 * 创建数据包内容
		 */
		public static byte[] buildPacket(byte frameType, byte msgSeq, short msgType, BasePacket msgBody) {
			BlePacket packet = new BlePacket();
			// The message type is cut to one byte, so 0x0011 becomes 0x11; every BLE type in
			// getMsgType fits in a byte.
			packet.msg = new BlePacketBody((byte) msgType, msgBody);
			packet.fill(frameType, msgSeq);
			// fill leaves the position at the end of the tail, so exactly one frame is copied out.
			int length = packet.buffer.position();
			byte[] buffer = new byte[length];
			System.arraycopy(packet.buffer.array(), 0, buffer, 0, length);
			return buffer;
		}

		public boolean check() {
			return check(buffer);
		}

		/**
		 * 校验
		 */
		public boolean check(ByteBuffer buffer) {
			// Needs at least the 8 bytes of CRC and tail; the CRC covers bytes 0 to limit minus 9
			// and is compared with the int at limit minus 8.
			if (buffer != null && buffer.limit() >= 8) {
				// crc32 of everything before the checksum and the 4-byte tail
				CRC32 crc32 = new CRC32();
				crc32.update(buffer.array(), 0, buffer.limit() - 8);
				long temp = crc32.getValue();
				// The mask keeps the low 32 bits so the unsigned CRC compares equal to the signed
				// int read from the frame.
				int crc = (int) (temp & 0xFFFFFFFFL);
				int crc32_value = buffer.getInt(buffer.limit() - 8);

				if (crc == crc32_value) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		public boolean parse(ByteBuffer buf) {
			if (buf != null) {
				parseBuffer(buf);
				return true;
			}
			return false;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Head and body are rebuilt on each parse; body content is decoded only for response
			// frames.
			head = new BlePacketHead();
			msg = new BlePacketBody();
			// 先解析数据包头
			head.parseBuffer(buffer);
			// 根据包头中的帧类型判断是否解析数据包内容
			if (msg.parseBuffer(head, buffer) == null) {
				return null;
			}
			// 读取数据包尾部数据
			crc32 = buffer.getInt(buffer.limit() - 4);
			return buffer;
		}

		/**
		 * 创建数据包
		 * 
		 * @param frameType
		 * @param msgSeq
		 * @return
		 */
		public boolean fill(byte frameType, byte msgSeq) {
			// 数据包头
			head = new BlePacketHead(frameType, msgSeq);
			// Writes head and body from position 0, then a CRC32 over those bytes and the tail,
			// and limits the buffer to the frame.
			buffer.position(0);
			fillBuffer(buffer);

			CRC32 crc32 = new CRC32();
			crc32.update(buffer.array(), 0, buffer.position());
			long temp = crc32.getValue();
			int crc = (int) (temp & 0xFFFFFFFFL);

			this.crc32 = crc;
			buffer.putInt(crc);

			// 4字节包尾 "$_@-"
			buffer.put(new byte[] { 0x24, 0x5f, 0x40, 0x2d });
			buffer.limit(buffer.position());
			return true;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.position(0);
			head.fillBuffer(buffer);
			msg.fillBuffer(head, buffer);
			return buffer;
		}

		/**
		 * 数据包头部
		 */
		public static class BlePacketHead extends DataPacket.BasePacketHead {
			/**
			 * Bytes written by fillBuffer: version, frame type, frame count, frame number,
			 * sequence and a 2-byte device type.
			 */
			public static final int SIZE = 7;

			public BlePacketHead() {
			}

			public BlePacketHead(byte frameType, byte msgSeq) {
				init(frameType, msgSeq);
			}

			public void init(byte frameType, byte msgSeq) {
				// A built frame always has version 0 and stands alone: count 1, number 0.
				version = 0;
				this.frameType = frameType;
				frameCount = 1;
				frameNum = 0;
				this.msgSeq = msgSeq;
				// deviceType由外部根据实际情况进行设置
			}

			@Override
			public ByteBuffer parseBuffer(ByteBuffer buffer) {
				buffer.position(0);
				version = buffer.get();
				frameType = buffer.get();
				frameCount = buffer.get();
				frameNum = buffer.get();
				msgSeq = buffer.get();
				deviceType = buffer.getShort();
				return buffer;
			}

			@Override
			public ByteBuffer fillBuffer(ByteBuffer buffer) {
				buffer.position(0);
				buffer.put((byte) 0);// 必须等于0
				buffer.put(frameType);// 广播1,请求2,应答3,上传4
				buffer.put((byte) frameCount);
				buffer.put((byte) frameNum);
				buffer.put(msgSeq);// 流水号
				buffer.putShort(deviceType);// 2字节，设备类型
				return buffer;
			}
		}

		public static class BlePacketBody extends DataPacket.BasePacketBody {

			public BlePacketBody() {
			}

			public BlePacketBody(byte type, BasePacket obj) {
				super(type, obj);
			}

			@Override
			public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
				// The type byte right after the head picks the decoder: 0x11 gets DeviceInfoRsp,
				// any other type an RspPacket carrying one status byte. A decoding exception is
				// printed and yields null.
				type = buffer.get();
				// 如果是响应包，那么需要根据查询的msgType,来解析响应包的包内容
				if (head.frameType == 3) {
					switch (type) {
					case PacketMsgType.DEVICE_INFO: // msgType= 0X11 读取信息
						content = new DeviceInfoRsp();
						break;
					default:
						content = new RspPacket();
						break;
					}
					try {
						content.parseBuffer(buffer);
						return buffer;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				return null;
			}

			@Override
			public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
				buffer.put(type);
				content.fillBuffer(buffer);
				return buffer;
			}

		}


		/**
		 * 公用的请求数据包
		 */
		public final static class CommonReq extends BasePacket {
			/**
			 * Raw bytes written as the body with no length prefix; the receiver finds the frame's
			 * end by its tail.
			 */
			private byte[] data;

			public CommonReq() {

			}

			public CommonReq(byte[] data) {
				this.data = data;
			}

			@Override
			public ByteBuffer fillBuffer(ByteBuffer buffer) {
				buffer.put(data);
				return buffer;
			}

		}

		/**
		 * 公用的响应数据包<br>
		 * 用于简单的只需要返回单个应答状态值的请求包
		 */

		public static class RspPacket extends BaseRspPacket {

			public RspPacket() {

			}

			@Override
			public ByteBuffer parseBuffer(ByteBuffer buffer) {
				// The body is one status byte; socketFrame copies it as the frame status.
				rspCode = buffer.get();
				return buffer;
			}

			@Override
			public ByteBuffer fillBuffer(ByteBuffer buffer) {
				buffer.put((byte) rspCode);
				return buffer;
			}

		}

		/**
		 * 设备信息应答包
		 */

		public static class DeviceInfoRsp extends RspPacket {
			/**
			 * Reply body after the status byte: 14-byte name, 14-byte id, three shorts (usModel,
			 * usVerCode, usFactoryVerCode), a 4-byte factory time, three shorts (usFactoryNum,
			 * usCoopNum, pcbCode) and a 6-byte address, 51 bytes in all.
			 */
			public byte[] xDeviceName = new byte[14];
			public byte[] xDeviceId = new byte[14];
			public short usModel;
			public short usVerCode;
			public short usFactoryVerCode;
			public int ulFactoryTime;
			public short usFactoryNum;
			public short usCoopNum;
			public short pcbCode;// pcb版本字段
			public byte[] addr = new byte[6];
			
			public String deviceName;
			public String deviceId;
			public String versionName;
			public String btAddress;

			public DeviceInfoRsp() {

			}

			@Override
			public ByteBuffer parseBuffer(ByteBuffer buffer) {
				rspCode = buffer.get();
				// Fields are read only for a status of 0; otherwise they keep their defaults and
				// no obj is set.
				if (rspCode == ErrType.ERR_CODE_OK) {
					buffer.get(xDeviceName);
					buffer.get(xDeviceId);
					usModel = buffer.getShort();
					usVerCode = buffer.getShort();
					usFactoryVerCode = buffer.getShort();
					ulFactoryTime = buffer.getInt();
					usFactoryNum = buffer.getShort();
					usCoopNum = buffer.getShort();
					pcbCode = buffer.getShort();
					buffer.get(addr);
					
					
					deviceName = new String(xDeviceName).trim();
					deviceId = new String(xDeviceId).trim();
					// usVerCode is in hundredths: 105 gives "1.05" and 230 gives "2.30".
					versionName = String.format("%d.%02d", usVerCode / 100, usVerCode % 100);
					// The address bytes arrive least significant first, so they are printed from
					// addr[5] down.
					btAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", (addr[5] & 0xff), (addr[4] & 0xff), (addr[3] & 0xff), (addr[2] & 0xff), (addr[1] & 0xff), (addr[0] & 0xff));
					// Sets itself as the obj that socketFrame passes on as the frame's result
					// object.
					setObj(this);
				}
				return buffer;
			}

			@Override
			public String toString() {
				return "DeviceInfo{" + "xDeviceName=" + Arrays.toString(xDeviceName) + ", xDeviceId=" + Arrays.toString(xDeviceId) + ", deviceType=" + usModel
						+ ", usVerCode=" + usVerCode + ", usFactoryVerCode=" + usFactoryVerCode + ", ulFactoryTime=" + ulFactoryTime + ", usFactoryNum="
						+ usFactoryNum + ", usCoopNum=" + usCoopNum + ", pcbCode=" + pcbCode + ", addr=" + Arrays.toString(addr) + ", deviceName='" + deviceName
						+ '\'' + ", deviceId='" + deviceId + '\'' + ", versionName='" + versionName + '\'' + ", btAddress='" + btAddress + '\'' + '}';
			}
		}
		
		@Override
		public Object buildCallbackKey() {
			return null;
		}
		
		public SocketFrame socketFrame() {
			// Turns a parsed response into a SocketFrame so it is handled like a socket reply; the
			// cast holds because both body decoders extend RspPacket.
			SocketFrame frame = new SocketFrame();
			frame.setDeviceType(head.deviceType);
			frame.setFrameSeq(head.msgSeq);
			frame.setMsgType(msg.type);
			frame.setMsgStatus(((RspPacket) msg.content).rspCode);
			frame.setResObj(msg.content.getObj());
			return frame;
		}

	}

	

}
