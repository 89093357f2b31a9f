/*
 * Drives one Wi-Fi clock-and-light device type through the socket link it inherits, and uses a BLE
 * link only while the device is being put on a network. Authentication gets a host, port and sid
 * from the Wi-Fi SDK helper and connects; onStateChanged then logs in and reports the outcome
 * once. Network setup runs in a fixed order: the public bleWiFiConfig checks input and scans,
 * scanCallback connects, the BLE callbacks start the private bleWiFiConfig, and that method sends
 * the settings, polls Wi-Fi status, moves to TCP and waits for the device to come online. The
 * shared fields mConnectType and actionWifiConfig decide which link isConnected and sendFrameList
 * use and whether the BLE callbacks react. Device commands are sent as binary frames, alarm and
 * clock-sleep settings go through the helper's config calls, and every result reaches callers
 * through dataCallback with a numeric callback type.
 */
package com.pelrerex.sdk.core.nox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrerex.sdk.core.nox.domain.AlarmConfig;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.ClockDormancyBean;
import com.pelrerex.sdk.core.nox.domain.ClockSleepConfig;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;
import com.pelrerex.sdk.core.nox.domain.SystemSetting;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.wifidevice.util.NetUtils;
import com.pelrerex.sdk.domain.Device;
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
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.wifidevice.WiFiDeviceSdkHelper;
import com.pelrerex.sdk.wifidevice.bean.IdentificationBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EW202WManager extends SocketManager implements INoxManager, IBaseCallback {
	/**
	 * Single instance: getInstance creates it and release clears it.
	 */
	private static EW202WManager sManager;
	/**
	 * Cleared at the start of each setup run and set true either by the Wi-Fi status poll or by a
	 * 5381 response whose status byte is 2. The last stage of setup waits on it.
	 */
	private boolean isOnLine = false;
	private BleHelper mBleHelper;
	private Nox2BManager noxManager;
	private String pwd;
	private String serverIP;
	private int serverPort;
	/**
	 * Set true only by the Wi-Fi status poll in the setup run, once the device reports status 2.
	 */
	private boolean wifiConnectResult;
	/**
	 * Pause in milliseconds between polls in the setup loops. For example, a 30000 ms loop that
	 * sleeps 400 ms per pass makes at most about 75 passes.
	 */
	private int mConfigStep = 400;
	/**
	 * Server address that getSocketAddress reads from a 1028 response. The setup run and
	 * connectDevice() connect to it.
	 */
	private String mRealIP;
	/**
	 * Port from the same 1028 response, kept as a signed short.
	 */
	private short mRealPort;
	
	private String serverAddress;// 配网的时候设置的wifi地址 192.168.0.5
	/**
	 * SSID bytes stored by the public bleWiFiConfig after a check that they fit in 32 bytes.
	 * setWifi copies them into the 33-byte SSID field.
	 */
	private byte[] ssidRaw;
	private int userId;
	/**
	 * Session id returned by authorization. onStateChanged uses it to log in once the socket
	 * connects.
	 */
	private String sid;
	private WiFiDeviceSdkHelper wiFiDeviceSdkHelper;
	private Gson gson;
	
	/**
	 * Alarms with useFlag 1 from the latest alarmGet. Each call replaces the list.
	 */
	private List<BleNoxAlarmInfo> list;
	/**
	 * Every alarm from the latest alarmGet, including unused slots. getUnUserFulClockSeqid picks a
	 * free alarm id from it.
	 */
	private List<BleNoxAlarmInfo> allAlarmList = new ArrayList<BleNoxAlarmInfo>();
	
	
	
	/**
	 * Single work-mode listener. A later registration replaces it, and it is called only for posts
	 * of type 5424.
	 */
	private WokeModeListener mListenerCallBack;
	/**
	 * Pending result for authentication. It is cleared once the connect or disconnect outcome has
	 * been reported, so that outcome is delivered a single time.
	 */
	private IResultCallback authenticationCallback;
	
	/**
	 * Copy-on-write lists let listeners be added or removed while a dispatch loop is iterating,
	 * without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<OnlineStateListener>();

	private CopyOnWriteArrayList<WiFiSignalListener> mWiFiSignalListeners = new CopyOnWriteArrayList<EW202WManager.WiFiSignalListener>();
	
	/**
	 * Receives server posts of type 1025 with the device id, device type and online-state byte.
	 */
	public interface OnlineStateListener{
		void onlineStateChanged(short deviceType, String deviceId, byte onlineState);
	}
	
	/**
	 * Receives server posts of type 1188 with the device id and signal byte.
	 */
	public interface WiFiSignalListener {
		public void onWiFiSignalChanged(String deviceId, byte signal);
	}
	
	/**
	 * Three registrations are made: bleCallback with BleHelper, noxDeviceCallback with
	 * Nox2BManager, and this manager as its own base callback, which is how onResultCallback sees
	 * 5031 results. release undoes all three.
	 */
	protected EW202WManager(Context activity) {
		mBleHelper = BleHelper.getInstance(activity);
		mBleHelper.registListener(bleCallback);
		noxManager = Nox2BManager.getInstance(activity);
		noxManager.registCallBack(noxDeviceCallback);
		registCallBack(this);
		wiFiDeviceSdkHelper = WiFiDeviceSdkHelper.getInstance(activity);
		gson = new Gson();
		
	}
	
	
	/**
	 * Synchronized lazy singleton. Only the context from the call that creates the instance is
	 * used, and later contexts are ignored until release clears it.
	 */
	public static synchronized EW202WManager getInstance(Context content) {
		if (sManager == null) {
			sManager = new EW202WManager(content);
		}
		return sManager;
	}
	
	// 注册工作状态回调监听
	public void registWokeModeCb(WokeModeListener listener) {
		// Replaces any earlier listener instead of adding to a list.
		mListenerCallBack = listener;
	}
		
	public interface WokeModeListener {
		public void onWorkModeStatus(BleNoxWorkStatus workMode);
	}

	public void registOnlineStateListener(OnlineStateListener onlineStateListener) {
		// Null listeners and listeners already registered are ignored.
		if(onlineStateListener != null && !mOnlineStateListeners.contains(onlineStateListener)){
			mOnlineStateListeners.add(onlineStateListener);
		}
	}
	
	public void unregistOnlineStateListener(OnlineStateListener onlineStateListener) {
		mOnlineStateListeners.remove(onlineStateListener);
	}

	public void registWiFiSignalListener(WiFiSignalListener wiFiSignalListener) {
		// A listener that is already registered is not added again.
		if(mWiFiSignalListeners != null && !mWiFiSignalListeners.contains(wiFiSignalListener)){
			mWiFiSignalListeners.add(wiFiSignalListener);
		}
	}

	public void unregistWiFiSignalListener(WiFiSignalListener wiFiSignalListener) {
		mWiFiSignalListeners.remove(wiFiSignalListener);
	}


	/**
	 * Asks the server for a device's Wi-Fi signal and reports it as callback type 1022. An empty
	 * id reports status -5 through parameterErr. If checkSocketConnectState returns false, the
	 * method stops there. The request itself runs on the shared executor because requestServer
	 * blocks.
	 */
	public void getWiFiSignalInfo(final short deviceType, final String deviceId){
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short) 1022);
			return ;
		}
		if(!checkSocketConnectState((short) 1022)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Payload for message 1188 is 16 bytes: the id bytes from offset 0 and the device
				// type in bytes 14 and 15.
				byte[] deviceIdArr = new byte[16];
				byte[] bid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(bid, 0, deviceIdArr, 0, bid.length);
				// The type is written after the id, so it overwrites any id bytes at 14 and 15;
				// the id therefore uses at most 14 bytes.
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, deviceIdArr, 14, 2);
				// parseRespone case 1188 turns the reply into the signal byte.
				CallbackData callbackData = requestServer(deviceIdArr, (short) 1188, deviceId);
				callbackData.setCallbackType((short) 1022);
				dataCallback(callbackData);
			}

		});
	}

 
	/*****************************************authentication******************************************/
    public void authentication(final String token,final String channelId,final String  serverHost,final IResultCallback callback) {
    	// Stored before authorization starts. onStateChanged reads it to report the login result
    	// after the socket connects.
    	authenticationCallback=  callback;
        // The server host is set globally on the helper before authorize uses it.
        WiFiDeviceSdkHelper.initServerHost(serverHost);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("channelId", channelId);
        wiFiDeviceSdkHelper.authorize(params, new IResultCallback() {

            @Override
            public void onResultCallback(CallbackData cd) {
            	SdkLog.log(TAG+" authentication res----------"+cd);
                cd.setCallbackType((short) 1021);
				if (cd.isSuccess()) {
					IdentificationBean bean = (IdentificationBean) cd.getResult();
					String ip = bean.getIp();
					int port = bean.getPort();
					// Kept in a field because the login happens later, on the executor thread
					// started by onStateChanged.
					sid = bean.getSid();
					// 连接设备
					EW202WManager.this.deviceType = DeviceType.DEVICE_TYPE_EW202W;
					connectDevice(ip, port);
					// 连接设备完成的回调在 onStateChanged 方法中

				} else {
                	// Failed authorization is reported as 1021/-3 right away. No socket connection
                	// is attempted.
                	cd.setStatus((short) -3);
                	if(callback!=null){
						callback.onResultCallback(cd);
					}
				}
            }


        });
    }
    /*****************************************authentication end******************************************/
    
 
    public void getDeviceList(IResultCallback callback) {
    	// Passes the callback straight to the helper, so callers get the helper's result
    	// unchanged.
    	wiFiDeviceSdkHelper.getBindedDevice(callback);
	}
    
	public void bindDevice(String deviceId) {
        // leftRight is always sent as 0. The helper's result is relabelled with callback type 1014
        // and sent through dataCallback.
        HashMap<String,Object> map = new HashMap<>();
        map.put("deviceId",deviceId);
        map.put("leftRight",0);
        wiFiDeviceSdkHelper.bindDevice(map, new IResultCallback() {
            @Override
            public void onResultCallback(CallbackData cd) {
            	cd.setCallbackType((short) 1014);
            	cd.setStatus(cd.getStatus());
            	dataCallback(cd);
            }

        });
    }
    

	public void unBindDevice(String deviceId) {
        // Same request shape as bindDevice, reported as callback type 1015.
        HashMap<String,Object> map = new HashMap<>();
        map.put("deviceId",deviceId);
        map.put("leftRight",0);
        wiFiDeviceSdkHelper.unbindDevice(map, new IResultCallback() {

            @Override
            public void onResultCallback(CallbackData cd) {
            	cd.setCallbackType((short) 1015);
            	cd.setStatus(cd.getStatus());
            	dataCallback(cd);
            }

        });

    }
    
    
	@Override
	public void release() {
		// The socket layer is released first. Clearing sManager then makes the next getInstance
		// build a fresh manager, and the three callbacks registered in the constructor are
		// removed.
		super.release();
		sManager = null;
		mBleHelper.unRegistListener(bleCallback);
		noxManager.unRegistCallBack(noxDeviceCallback);
		unRegistCallBack(this);
	}


	/**
	 * 扫描蓝牙设备，间接配网
	 * 
	 * @param deviceType
	 *            配网设备的类型
	 * @param address
	 *            指定的需要连接的蓝牙地址
	 * @param serverAddress
	 *            配网的时候设置的wifi地址 192.168.0.5
	 * @param serverPort
	 *            192.168.0.5:8001,8001为wifi地址的端口
	 * @param ssid
	 *            wifi名称
	 * @param pwd
	 *            wifi密码
	 */
    public void bleWiFiConfig(short deviceType, String address, String serverAddress, int serverPort, String ssid, String pwd) {
		// The SSID is converted before any check. A null result or more than 32 bytes is rejected
		// below with 5031/-5.
		byte[] ssidRaw = ByteUtil.str2Byte(ssid);
    	// Raised before validation. The scan callbacks, bleCallback and noxDeviceCallback act only
    	// while this flag is true.
    	actionWifiConfig = true;
    	this.serverIP = serverAddress;
    	this.serverPort = serverPort;
    	// While the type is BLE, isConnected and sendFrameList use the Bluetooth link. The setup
    	// run switches back to TCP.
    	mConnectType = ConnectType.BLE;
    	this.address = address;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.ssidRaw = ssidRaw;
        this.pwd = pwd;
        // Bluetooth switched off is reported as 5031/-4 before the address or device type is
        // checked.
        if (!mBleHelper.isBluetoothOpen()) {
			resultCallback((short) 5031, (short) -4, null);
			return;
		}
        // DeviceType.getDeviceType gives null for an unknown code, and that case fails the check
        // below.
        this.deviceType = DeviceType.getDeviceType(deviceType);
        // Invalid input (a malformed MAC address, an empty server address, an unknown type, or an
        // SSID that is missing or over 32 bytes) is reported as 5031/-5.
        if(!BluetoothAdapter.checkBluetoothAddress(address) 
        		|| TextUtils.isEmpty(serverAddress) || this.deviceType == null 
						|| ssidRaw == null || ssidRaw.length > 32) {
        	 resultCallback((short) 5031, (short) -5, null);;
             return;
		}
        // A null password becomes empty, so setWifi can take its bytes and write password flag 0.
        if (this.pwd == null) {
            this.pwd = "";
		}
		String serviceUUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
		String serviceUUIDW = "0000ffe5-0000-1000-8000-00805f9b34fb";
		String characterUUID = "0000ffe4-0000-1000-8000-00805f9b34fb";
		String characterUUIDW = "0000ffe9-0000-1000-8000-00805f9b34fb";
		// The read-side and write-side service and characteristic UUIDs are given to BleHelper
		// before the scan, so the connection made from scanCallback uses them.
		mBleHelper.initUUID(serviceUUID, characterUUID, serviceUUIDW, characterUUIDW);
		SdkLog.log(TAG + " config start scan-------");
		// scanCallback connects when it sees the target address. bleCallback then starts the
		// private setup run.
		mBleHelper.scanBleDevice(scanCallback);
    }
	
    
    /**
     * Reacts to the socket's connection state after the base class has handled it. It does
     * anything only while an authentication result is pending. On connect it logs in on the
     * executor and reports 1021 with status 0 or -3. On disconnect it reports 1021/-3 at once.
     */
    @Override
	public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
    	super.onStateChanged(manager, state);
    	SdkLog.log(TAG + " onStateChanged-----state:" + state);
    	if (state == CONNECTION_STATE.CONNECTED) {
    		if (authenticationCallback!= null) {
				sTheadExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						// Waits 100 ms after the connected event before the login frame is sent.
						SystemClock.sleep(100);
						// Login
						boolean res = loginBySid(sid);
						CallbackData cd = new CallbackData();
						cd.setCallbackType((short) 1021);
						cd.setStatus(res ? (short) 0 : (short) -3);
						// Checked again because the disconnect branch may already have reported
						// and cleared the callback on another thread.
						if (authenticationCallback != null) {
							authenticationCallback.onResultCallback(cd);
							authenticationCallback = null;
						}
					}
				});
			}
    		
		} else if (state == CONNECTION_STATE.DISCONNECT) {
			if (authenticationCallback != null) {
				CallbackData cd = new CallbackData();
				cd.setCallbackType((short) 1021);
				cd.setStatus((short) -3);
				if (authenticationCallback != null) {
					authenticationCallback.onResultCallback(cd);
					authenticationCallback = null;
				}
			}
		}
    }

	/**
	 * Returns this manager, so bleCallback and the socket layer both refer to the same manager.
	 */
	public IDeviceManager getMaster() {
		return this;
	}

	@Override
	public void handleData(byte[] data) {
		super.handleData(data);
	}
    
	@Override
	public void onResultCallback(CallbackData data) {
		// Any 5031 result, success or failure, ends the setup flow, drops the BLE link and hands
		// isConnected and the jobs back to the TCP link.
		if (data.getCallbackType() == 5031) {
			actionWifiConfig = false;
			mBleHelper.disconnect(mBleHelper.getMaster(), false);
			mConnectType = ConnectType.TCP;
		}
	}
	
	/**
	 * Builds and dispatches a result with no extra data. Setup uses it for every 5031 outcome.
	 */
	private void resultCallback(short callbackType, short status, Object result) {
		CallbackData data = new CallbackData();
		data.setCallbackType(callbackType);
		data.setStatus(status);
		data.setResult(result);
		dataCallback(data);
	}
	
	/**
	 * Listens to the BLE link. A connection made during setup starts the setup run, and a drop
	 * during setup reports 5031/-1. Outside setup, state changes are only logged.
	 */
	private final IDeviceCallback bleCallback = new IDeviceCallback() {
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " onStateChanged state:" + state);
			if (state == CONNECTION_STATE.CONNECTED) {
				if (actionWifiConfig) {
					bleWiFiConfig();
				}
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				if (actionWifiConfig) {
					resultCallback((short) 5031, (short) -1, null);
				}
			}
		}
		
		@Override
		public void handleData(byte[] data) {
			// Incoming BLE bytes go into the same handleData path as socket data.
			EW202WManager.this.handleData(data);
		}
		
		@Override
		public DeviceManager getMaster() {
			return EW202WManager.this;
		}
	};

	/**
	 * Same setup reaction as bleCallback, for state changes reported by Nox2BManager. Results from
	 * that manager are ignored.
	 */
	private final IBaseCallback noxDeviceCallback=new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			SdkLog.log(TAG + " heartbreath onStateChanged state:" + state);
			if (state == CONNECTION_STATE.CONNECTED) {
				if (actionWifiConfig) {
					bleWiFiConfig();
				}
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				if (actionWifiConfig) {
					resultCallback((short) 5031, (short) -1, null);
				}
			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			
		}
	};
	
	/**
	 * True from the start of the public bleWiFiConfig until a 5031 result reaches
	 * onResultCallback.
	 */
	private boolean actionWifiConfig = false;
	private final IBleScanCallback scanCallback = new IBleScanCallback() {

		@Override
		public void onStartScan() {

		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, final byte[] scanRecord) {
			// Scan results that arrive outside a setup run are ignored.
			if(!actionWifiConfig){
				return;
			}
			// The address is matched with String.equals, so it must match exactly, including
			// letter case. On a match the scan stops and a connection is made with this manager as
			// its callback.
			if (device.getAddress().equals(getAddress())) {
				SdkLog.log(TAG + " config scan-------ok：" + getDeviceType());
				mBleHelper.stopScan(false);
				mBleHelper.connectDevice(getAddress(), EW202WManager.this);
			}
		}

		@Override
		public void onStopScan() {
			// When the scan ends during setup, a direct connection to the stored address is still
			// tried.
			SdkLog.log(TAG + " config scan-------fail：" + getDeviceType());
			if(!actionWifiConfig){
				return;
			}
			mBleHelper.connectDevice(getAddress(), EW202WManager.this);
		}
	};

	/**
	 * 蓝牙连接成功后下发网络和wifi配置，并等待设备通过服务器上线
	 */
	private void bleWiFiConfig() {
		// Runs on the executor because each step blocks on requests and sleeps. The order is: read
		// device info, send the network and Wi-Fi settings, poll Wi-Fi status over BLE, move to
		// TCP, fetch the server address, log in, and wait for the device to be online. Every
		// failure ends with a 5031 result.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Resetting both flags keeps a previous run from ending the loops below early.
				wifiConnectResult = false;
				isOnLine = false;
				SystemClock.sleep(200);
				// For EW202W the three message types are 518, 5378 and 5376. For any other type
				// the array stays all zeros.
				short[] msgTypes = getMsgType(getDeviceType());
				// getDeviceInfo always requests 518 and does not use the value passed to it.
				CallbackData cd = getDeviceInfo(msgTypes[0]);
				if (!cd.isSuccess()) {
					resultCallback((short) 5031, (short) -3, null);
					return;
				}
				BleNoxDeviceInfo device = (BleNoxDeviceInfo) cd.getResult();
				// Sends the server address from bleWiFiConfig using the layout chosen by device
				// type.
				cd = setNet(msgTypes[1]);
				SdkLog.log(TAG + " setNet:" + cd);
				if (!cd.isSuccess()) {
					resultCallback((short) 5031, (short) -3, null);
					return;
				}
				// If sending the Wi-Fi settings fails, the device info read earlier is still
				// returned with status -3.
				cd = setWifi(msgTypes[2]);
				SdkLog.log(TAG + " setWiFi:" + cd + ",ssid:" + Arrays.toString(ssidRaw));
				if (!cd.isSuccess()) {
					resultCallback((short) 5031, (short) -3, device);
					return;
				}
				SdkLog.log(TAG + "配网成功,断开蓝牙连接");
				long startTime = System.currentTimeMillis();
				long tempTime = startTime;
				// wifiConnectResult is set only by the poll below, so this loop works as a fixed
				// pause of about 5 seconds.
				while (tempTime - startTime < 5000 && !wifiConnectResult) {
					SystemClock.sleep(mConfigStep);
					tempTime = System.currentTimeMillis();
				}
				// 轮询设备的wifi连接状态
				startTime = System.currentTimeMillis();
				tempTime = startTime;
				// Polls Wi-Fi status (message 5381 over BLE) for up to 30 seconds. A successful
				// reply with status byte 2 sets both flags and ends the loop.
				while (tempTime - startTime < 30000 && !wifiConnectResult) {
					CallbackData data = wifiStatusGet();
					if (data.getResult() != null) {
						// parseRespone stores the 5381 status byte as a Byte, so this unboxing
						// matches its type.
						byte status = (Byte) data.getResult();
						if (data.isSuccess() && status == 2) {
							wifiConnectResult = true;
							isOnLine = true;
							break;
						}
					}
					SystemClock.sleep(mConfigStep);
					tempTime = System.currentTimeMillis();
				}
				SdkLog.log(TAG + " wifiConnectResult:" + wifiConnectResult + ",isOnLine:" + isOnLine);
				// No status 2 within the polling window is reported as 5031/-2.
				if (!wifiConnectResult) {
					SdkLog.log(TAG + "wifi連接超時");
					resultCallback((short) 5031, (short) -2, null);
					return;
				}
				// The BLE link is dropped and the connect type is moved to TCP. The first
				// connection to the configured server is made with login turned off.
				mBleHelper.disconnect(mBleHelper.getMaster(), false);
				mConnectType = ConnectType.TCP;
				setNeedLogin(false);
				// Uses the address and port passed to the public bleWiFiConfig.
				connectDevice(serverIP, serverPort);
				// A second connect attempt is made when the first one has not taken. After that,
				// the wait is up to 5000 ms like the first one; if the socket is still not
				// connected, 5031/-1 is reported.
				if (!isConnected()) {
					connectDevice(serverIP, serverPort);
					startTime = System.currentTimeMillis();
					tempTime = startTime;
					while (tempTime - startTime < 5000 && !isConnected()) {
						SystemClock.sleep(mConfigStep);
						tempTime = System.currentTimeMillis();
					}
					if (!isConnected()) {
						resultCallback((short) 5031, (short) -1, null);
						return;
					}
				}
				// A fixed 5-second pause before the server is asked for the real address.
				SystemClock.sleep(5000);
				// The result is only logged. The connect below uses whatever mRealIP and mRealPort
				// hold.
				boolean bSuccess = getSocketAddress();
				SdkLog.log(TAG + " connectDevice isConnected:" + isConnected() + ",getAddress:" + bSuccess + "==userId==:" + userId);
				// Login is turned back on before connecting to the real address. The session login
				// there uses NetUtils.SID, not the sid from authentication.
				setNeedLogin(true);
				connectDevice(mRealIP, mRealPort);
				loginBySid(NetUtils.SID);
				// Sends the 0x42 network notice. The device type code is passed as the deviceState
				// argument.
				attendDeviceNetWork(device.getDeviceID(), getDeviceType().getType());
				// 等待服务器通知设备上线
				startTime = System.currentTimeMillis();
				tempTime = startTime;
				// The successful Wi-Fi poll already set isOnLine, so after that poll this loop
				// ends at once and setup reports 0 with the device info.
				while (tempTime - startTime < 30000 && !isOnLine) {
					SystemClock.sleep(mConfigStep);
					tempTime = System.currentTimeMillis();
				}
				if (isOnLine) {
					resultCallback((short) 5031, (short) 0, device);
					return;
				}
				SdkLog.log(TAG + "   未收到服务器通知设备上线");
				resultCallback((short) 5031, (short) -3, device);
			}
		});
	}
	
	
	/**
	 * Over BLE, each frame is encoded with frame2Byte and written in pieces of at most 20 bytes.
	 * For example, a 45-byte frame goes out as 20, 20 and 5 bytes. Over TCP, the base class sends
	 * the list.
	 */
	protected void sendFrameList(List<SocketFrame> sendList) {
		SdkLog.log(TAG + " sendFrameList----mConnectType:" + mConnectType + ",size:" + sendList.size());
		if (mConnectType == ConnectType.BLE) {
			for (SocketFrame socketFrame : sendList) {
				byte[] data = SocketFrame.frame2Byte(socketFrame);// 封装SOCKET协议
				SdkLog.log(TAG + " sendFrameList--------data:" + Arrays.toString(data));
				int offset = 0;
				byte[] sendBuff;
				int length = data.length - offset;
				int temp = 0;
				// 直接写数据
				do {
					if (length < 20) {
						temp = length;
					} else {
						temp = 20;
					}
					sendBuff = new byte[temp];
					System.arraycopy(data, offset, sendBuff, 0, temp);
					mBleHelper.sendData(sendBuff, this);
					offset += temp;
					length = length - temp;
				} while (length > 0);
			}
		} else {
			super.sendFrameList(sendList);
		}
	}
	
	
	
	public boolean getSocketAddress() {
		boolean result = false;
		ByteBuffer param = ByteBuffer.allocate(19);
		// Payload: one type byte, then a fixed 14-byte identifier field filled by toNBytes.
		param.put((byte) 0x1);//设备类型
		param.put(ByteUtil.toNBytes(14, "EW22W20C00001".getBytes()));
		for(int i = 0; i< 3;i++) {
			CallbackData<?> callback = requestServer(toArray(param), (short)1028);						
			SdkLog.log(TAG + "  获得服务地址：" + callback);			
			if (callback.isSuccess()) {
				byte[] data = (byte[]) callback.getResult();
				// From here param reads the reply, and the first short is the reply's result code.
				param = ByteBuffer.wrap(data);				
				short result_type = param.getShort();
				
				if (result_type == 0) {
					StringBuffer IP = new StringBuffer();
					// Each octet is masked with 0xFF so values above 127 print as 128 to 255, not
					// as negative numbers.
					int d = param.get() & 0xFF;
					IP.append(d);
					IP.append(".");
					d  = param.get() & 0xFF;
					IP.append(d);
					IP.append(".");
					d  = param.get() & 0xFF;
					IP.append(d);
					IP.append(".");
					d  = param.get() & 0xFF;
					IP.append(d);
					
					mRealIP = IP.toString();
					short  port = param.getShort();
					mRealPort = port;
					result = true;
					SdkLog.log(TAG + "  获得服务IP地址：" + mRealIP + "   真实端口：" + mRealPort);						
					break;
				}	
			} else {
				SdkLog.log(TAG + "  获得服务地址失败");
				}			
			}
		return result;			
		}

	/**
	 * Builds the server-address payload in one of three layouts chosen by device type. For NoxSA
	 * devices it is 129 bytes: flag 1, then up to 128 address bytes, sent through Nox2BManager
	 * with a 3000 ms timeout. For the listed Wi-Fi types it is 162 bytes: a 32-byte IP field, a
	 * 2-byte port and a 128-byte URL field. Any other type gets 34 bytes: the IP field and the
	 * port.
	 */
	private CallbackData setNet(short msgType) {
		if(DeviceType.isNoxSA(getDeviceType())){
			byte[] data = new byte[129];
			int offset = 0;
			data[offset++] = 1;
			byte[] httpbytes = serverAddress.getBytes();
			// Truncates the address to 128 bytes so it fits after the leading flag byte.
			int len = httpbytes.length > (data.length - 1) ? (data.length - 1) : httpbytes.length;
			System.arraycopy(httpbytes, 0, data, offset, len);
			return noxManager.deviceOper((byte) 2, (byte)msgType, data, 3000);
		}else if(DeviceType.isZ4TW(getDeviceType()) || DeviceType.isM600(getDeviceType()) || DeviceType.isM800(getDeviceType()) ||
				 DeviceType.isBG001A(getDeviceType()) || DeviceType.isSN913E(getDeviceType()) || DeviceType.isBM8701(getDeviceType()) || DeviceType.isBM8701_2(getDeviceType()) ||
				 DeviceType.isM8701W(getDeviceType()) || DeviceType.isFH601W(getDeviceType()) ||DeviceType.isEW202W(getDeviceType())) {
			int offset = 0;
			byte[] data = new byte[162];
			
			String ip = "";
			short port = 0;
			String httpUrl = "";
			
			// Z4TWB devices get the address in the URL field, with an empty IP and port 0. The
			// other listed types get IP and port, and the URL field stays empty.
			if(DeviceType.isZ4TWB(getDeviceType())) {
				httpUrl = serverAddress;
			}else {
				ip = serverAddress;
				port = (short) serverPort;
			}
			
			byte[] ipbytes = ip.getBytes();
			byte[] httpbytes = httpUrl.getBytes();
			System.arraycopy(ipbytes, 0, data, offset, ipbytes.length);
			offset += 32;
			System.arraycopy(ByteUtil.short2byte(port), 0, data, offset, 2);
			offset += 2;
			System.arraycopy(httpbytes, 0, data, offset, httpbytes.length);
			return requestServer(data, msgType);
		}else {
			int offset = 0;
			byte[] data = new byte[34];
			byte[] ipbytes = serverAddress.getBytes();
			System.arraycopy(ipbytes, 0, data, offset, ipbytes.length);
			offset += 32;
			System.arraycopy(ByteUtil.short2byte((short)serverPort), 0, data, offset, 2);
			return requestServer(data, msgType);
		}
	}

	/**
	 * 获取设备ID
	 */
	private CallbackData getDeviceInfo(short msgType) {
		// Requests the device record (518) up to three times and decodes it when the reply's first
		// short is 0. Callback 1003 is dispatched on every successful request; if the code is
		// nonzero, the result stays the raw frame. The same CallbackData is returned for the setup
		// run.
		CallbackData data = new CallbackData();
		for (int i = 0; i < 3; i++) {
			data = requestServer((short) 518);// 设备信息
			if (data.isSuccess()) {
				break;
			}
		}
		if (data.isSuccess()) {
			SocketFrame socketFrame = (SocketFrame) data.getResult();
			int result = ByteUtil.byte2short(socketFrame.getMsgContent(), 0);
			int offset = 2;
			if (result == 0) {
				BleNoxDeviceInfo device = new BleNoxDeviceInfo();
				// Name and id each sit in a 14-byte field, of which the first 13 bytes are read.
				// Name is at offsets 2 to 14 and id at 16 to 28; the battery short is at 30 and
				// the version short at 32.
				String name = new String(socketFrame.getMsgContent(), offset, 13);
				offset += 14;
				device.setDeviceName(name);
				
				String id = new String(socketFrame.getMsgContent(), offset, 13);
				offset += 14;
				device.setDeviceID(id);
				
				short battery = ByteUtil.byte2short(socketFrame.getMsgContent(), offset);
				offset += 2;
				
				short version = ByteUtil.byte2short(socketFrame.getMsgContent(), offset);
				// The version is stored in hundredths. For example, 123 becomes "1.23".
				float fver = version*0.01f;
				device.setFirmwareVersion(String.format("%.2f", fver));
				data.setResult(device);
			}
			data.setCallbackType((short) 1003); 
			dataCallback(data);
		}
		return data;
	}

	/**
	 * wif配置
	 */
	private CallbackData setWifi(short msgType) {
		// Builds the 120-byte Wi-Fi payload: SSID in a 33-byte field (0 to 32), a password flag at
		// 33, the password in a 65-byte field (34 to 98), a zero byte at 99, then five 4-byte zero
		// blocks (100 to 119).
		byte zero = 0;
		byte[] reserved = new byte[]{zero,zero,zero,zero};
		byte[] data = new byte[120];
		int offset = 0;
		System.arraycopy(ssidRaw, 0, data, offset, ssidRaw.length);
		offset += 33;
		// Flag is 1 only for a non-empty password. bleWiFiConfig has already turned null into
		// empty.
		data[offset++] = (byte)(TextUtils.isEmpty(pwd) ? 0 : 1);
		System.arraycopy(pwd.getBytes(), 0, data, offset, pwd.getBytes().length);
		offset += 65;		
		data[offset++] = zero;
		
		System.arraycopy(reserved, 0, data, offset, reserved.length);
		offset += reserved.length;
		System.arraycopy(reserved, 0, data, offset, reserved.length);
		offset += reserved.length;
		System.arraycopy(reserved, 0, data, offset, reserved.length);
		offset += reserved.length;
		System.arraycopy(reserved, 0, data, offset, reserved.length);
		offset += reserved.length;
		System.arraycopy(reserved, 0, data, offset, reserved.length);
		offset += reserved.length;
		return requestServer(data, msgType, (short)0);
	}

	/**
	 * 获取wifi连接状态
	 */
	private CallbackData wifiStatusGet() {
		// 获取蓝牙连接状态
		mConnectType = ConnectType.BLE;
		// Before the status query, the connect type is forced to BLE. If the link is down, it
		// reconnects and waits up to 10 seconds in 1-second steps. If still not connected, 1001/-3
		// is reported, but the 5381 request is still sent.
		SdkLog.log(TAG + "wifiStatusGet 获取蓝牙设备连接状态:" + isConnected());
		if (!isConnected()) {
			// 重新连接蓝牙设备
			mBleHelper.connectDevice(getAddress(), this);
			long tempTime = System.currentTimeMillis();
			long startTime = tempTime;
			while (tempTime - startTime < 10 * 1000 && !isConnected()) {
				SystemClock.sleep(1000);
				tempTime = System.currentTimeMillis();
			}
			if (!isConnected()) {
				SdkLog.log(TAG + "   设备未连接上");
				resultCallback((short) 1001, (short) -3, null);
			}
		}

		// parseRespone case 5381 returns the status byte and also sets isOnLine when that byte is
		// 2.
		CallbackData callback = requestServer((short) 5381);
		SdkLog.log(TAG + "   查询设备wifi状态结果：" + callback.getStatus() + "===查询连接状态===:" + callback.getResult());
		return callback;
	}


	/**
	 * Fills a response result from its frame. Status is 0 when the frame status is 0 and -3
	 * otherwise. Most payloads start with a 2-byte result, so fields are read from offset 2. Cases
	 * 5393, 5396, 5401, 5403 and 5424 also dispatch the decoded value themselves under their own
	 * callback types.
	 */
	protected void parseRespone(CallbackData data, SocketFrame socketFrame) {
		ByteBuffer param = ByteBuffer.wrap(socketFrame.getMsgContent());
		short result = socketFrame.getMsgStatus();
		if(result == 0){
			data.setStatus((short) 0);
		}else{
			data.setStatus((short) -3);
		}
		switch (socketFrame.getMsgType()) {

			case 512:
			case 517:
				// Stores the frame's gallery value in the static SocketFrame.ChannelID, which the
				// whole SocketFrame class shares.
				SocketFrame.ChannelID = socketFrame.getGallery();
				data.setResult(result);
				break;

			case 1025:
				// Layout after the result: a 14-byte id, a 2-byte device type and a 1-byte online
				// state. Only the state byte becomes the result.
				int offset = 2;
				param.position(offset);
				byte[] deviceIdBytes = new byte[14];
				param.get(deviceIdBytes,0, deviceIdBytes.length);
				String deviceId = new String(deviceIdBytes).trim();
				short deviceType = param.getShort();
				byte lineState = param.get();
				data.setResult(lineState);
				SdkLog.log(TAG + " parse response online deviceId:" + deviceId + ",dType:" + deviceType + ",lineState:" + lineState);
				break;

				case 1188:
					// Same layout as 1025, but the last byte is the Wi-Fi signal, which becomes
					// the result.
					offset = 2;
					param.position(offset);
					deviceIdBytes = new byte[14];
					param.get(deviceIdBytes,0, deviceIdBytes.length);
					deviceId = new String(deviceIdBytes).trim();
					offset += deviceIdBytes.length;
					param.position(offset);
					deviceType = param.getShort();
					offset += 2;
					param.position(offset);
					byte signal = param.get();
					data.setResult(signal);
					SdkLog.log(TAG + " parse response wifi signal deviceId:" + deviceId + ",dType:" + deviceType + ",signal:" + signal);
					break;
			case 5381:
				SdkLog.log(TAG + "查询wifi解析结果");
				// The single status byte after the result. Value 2 is the state the setup poll
				// waits for.
				param.position(2);
				byte statusOnline = param.get();
				if (statusOnline == 2) {
					isOnLine = true;
				}
				data.setResult(statusOnline);
				break;
			case 5379:
				byte[] content = socketFrame.getMsgContent();
				data.setResult(content);
				break;
			case 518:
				// The whole frame is kept, because getDeviceInfo parses its content itself.
				data.setResult(socketFrame);
				break;
			case 1028:
				// Raw bytes, because getSocketAddress reads the result, IP and port itself.
				data.setResult(socketFrame.getMsgContent());
				break;
			case 5393:
				// Reads 14 bytes in the same order sleepAidConfig writes them: music flag, music
				// id (short), volume, loop mode, light flag, brightness, RGBW, smart flag, stop
				// duration (short). It is dispatched as 5038.
				BleNoxAidInfo config=new BleNoxAidInfo();
				param.position(2);
				config.setMusicOpenFlag(param.get());
				config.setMusicId(param.getShort());
				config.setVolume(param.get());
				config.setCircleMode(param.get());
				config.setLightOpenFlag(param.get());
				config.setBrightness(param.get());
				SPLight spLight=new SPLight();
				spLight.setR(param.get());
				spLight.setG(param.get());
				spLight.setB(param.get());
				spLight.setW(param.get());
				config.setLight(spLight);
				config.setSmartFlag(param.get());
				config.setAidStopDuration(param.getShort());
				data.setCallbackType((short) 5038);
				data.setResult(config);
				dataCallback(data);
				break;
			case 5396:
				SdkLog.log(TAG,"获取闹钟列表成功:" + Arrays.toString(socketFrame.getMsgContent()));
				// A separate local list; the field with the same name is filled only by alarmGet.
				// Five 18-byte records follow the result, and only records whose last byte is 1
				// are kept. The list is dispatched as 3000.
				List<BleNoxAlarmInfo> list=new ArrayList<BleNoxAlarmInfo>();
				list.clear();
				param.position(2);
				for (int i = 0; i < 5; i++) {
					BleNoxAlarmInfo alarm=new BleNoxAlarmInfo();
					alarm.setAlarmID(param.get());//alarmID
					alarm.setOpen(param.get()==1);//开关
					param.get();//保留1
					param.get();//保留2
					alarm.setHour(param.get());//小时
					alarm.setMinute(param.get());//分钟
					alarm.setRepeat(param.get());//重复阶
					alarm.setSnoozeCount(param.get());//贪睡次数
					alarm.setSnoozeLength(param.get());//贪睡间隔
					alarm.setVolume(param.get());//volume
					alarm.setBrightness(param.get());//brightness
					alarm.setMusicID(param.getShort());//musicID
					alarm.setTimestamp(param.getInt());//所设时间戳
					alarm.setUserFul(param.get());//是否有用
					if (alarm.getUserFul() == 1){//有用则添加
						list.add(alarm);
					}
				}
				data.setCallbackType((short) 3000);
				data.setResult(list);
				dataCallback(data);
				break;

			case 5401:
				param.position(2);
				//时间展示风格
				SystemSetting systemSetting = new SystemSetting();
				// Four setting bytes in the same order systemSetting writes them, then the 16-byte
				// PIN field.
				systemSetting.setTimeStyle(param.get());
				systemSetting.setSyncNetTiemSwitch(param.get());
				systemSetting.setBleSwitch(param.get());
				systemSetting.setPinSwitch(param.get());
				// PIN is a fixed 16-byte field; its padding is trimmed like the device ids'.
				byte[] pinCodeRaw = new byte[16];
				param.get(pinCodeRaw);
				String pincode = new String(pinCodeRaw).trim();
				systemSetting.setPinCode(pincode);
				data.setResult(systemSetting);
				data.setCallbackType((short) 5041);
				dataCallback(data);
				break;
			case 5403:
				param.position(2);
				// Five bytes: flag, start hour, start minute, end hour, end minute. It is
				// dispatched as 5036, the same type clockSleepGet reports.
				ClockDormancyBean clockDormancyBean = new ClockDormancyBean();
				clockDormancyBean.setFlag(param.get());
				clockDormancyBean.setStartHour(param.get());
				clockDormancyBean.setStartMin(param.get());
				clockDormancyBean.setEndHour(param.get());
				clockDormancyBean.setEndMin(param.get());
				data.setResult(clockDormancyBean);
				data.setCallbackType((short) 5036);
				dataCallback(data);
				break;
			case 5424:
				param.position(2);
				// A response to workModeGet is dispatched as 5024, while a server post of the same
				// message is dispatched as 5025 by parsePost.
				BleNoxWorkStatus workMode = parseWorkStatus(param);
				data.setCallbackType((short) 5024);
				data.setResult(workMode);
				dataCallback(data);
				break;
			default:
				// Any other message type returns the frame status widened to int.
				data.setResult((int)result);
				break;
		}
	}

	/**
	 * 应答处理
	 */
	protected void parseAck(CallbackData data, SocketFrame socketFrame) {
		// Fills the result for an acknowledgement frame. Status follows the frame status as in
		// parseRespone, and in every branch the result is that status value.
		short msgType=socketFrame.getMsgType();
		ByteBuffer param = ByteBuffer.wrap(socketFrame.getMsgContent());
		short result = socketFrame.getMsgStatus();
		if(result == 0){
			data.setStatus((short) 0);
		}else{
			data.setStatus((short) -3);
		}
		SdkLog.log(TAG+" parseAck msgType:"+msgType+",status:"+result+",notifyType:"+data.getNotifyType());
		switch (msgType) {

			case 256:
				short notifyType = data.getNotifyType();
				data.setResult(result);
				break;
			default:
				data.setResult(result);
				break;
		}
	}

	/**
	 * Handles frames the server sends on its own. Each starts as a status-0 CallbackData with the
	 * message type as callback type and notify type 1. Post payloads have no leading result field,
	 * so device ids are read from offset 0. Most branches end with one dataCallback at the bottom.
	 * The 0x0100 branch dispatches and returns early.
	 */
	public void parsePost(SocketFrame socketFrameBean) {
		short msgType=socketFrameBean.getMsgType();
		ByteBuffer param = ByteBuffer.wrap(socketFrameBean.getMsgContent());
		int offset = 0;
		CallbackData data=new CallbackData();
		data.setStatus((short) 0);
		data.setCallbackType(msgType);      
		data.setNotifyType((short) 1);
		SdkLog.log(TAG+" parsePost msgType:"+msgType);
		switch (msgType) {
			case 0x0100:
				// The first short of a 0x0100 post is the notification type.
				int notifyType = ByteUtil.byte2short(socketFrameBean.getMsgContent(), offset);
				switch (notifyType) {
					case 0x0021:
						offset += 2;//notifyType
						// Upgrade progress layout: the 2-byte type, a 14-byte id, a 2-byte
						// firmware version, a state byte and a progress byte. Only the progress is
						// reported, as 5039.
						String devId = new String(socketFrameBean.getMsgContent(), offset, 14).trim();
						offset += 14;//devID

						short firmwareVersion = ByteUtil.byte2short(socketFrameBean.getMsgContent(), offset);
						offset += 2;//firmwareVersion

						byte state = socketFrameBean.getMsgContent()[offset++];
						int progress = socketFrameBean.getMsgContent()[offset++];

						data.setCallbackType((short) 5039);
						data.setResult(progress);
						dataCallback(data);
						return;

					default:
						// Other notification types are dispatched with no result.
						dataCallback(data);
						return;

				}
			case 1025:
				// Layout: a 14-byte id, a 2-byte device type and an online-state byte. Listeners
				// are told first, then the post is dispatched as 1025 with no result.
				byte[] deviceIdBytes = new byte[14];
				param.get(deviceIdBytes,0, deviceIdBytes.length);
				String deviceId = new String(deviceIdBytes).trim();
				param.position(deviceIdBytes.length);
				short deviceType = param.getShort();
				byte lineState = param.get();
				SdkLog.log(TAG + " parse parsePost deviceId:" + deviceId + ",dType:" + deviceType + ",online:" + lineState);
				onlineStateChanged(deviceType, deviceId, lineState);
				break;

			case 1188:
				// Same layout as 1025, with a signal byte that goes to the Wi-Fi signal listeners.
				deviceIdBytes = new byte[14];
				param.get(deviceIdBytes,0, deviceIdBytes.length);
				deviceId = new String(deviceIdBytes).trim();
				param.position(deviceIdBytes.length);
				deviceType = param.getShort();
				byte signal = param.get();
				SdkLog.log(TAG + " parse post wifi signal:" + signal + ",deviceId:" + deviceId);
				callbackWiFiSignal(deviceId, signal);
				break;



			case 5424:
				// Decodes from offset 0, notifies the single work-mode listener, and is dispatched
				// as 5025.
				BleNoxWorkStatus workMode = parseWorkStatus(param);
				data.setCallbackType((short) 5025);
				data.setResult(workMode);
				if (mListenerCallBack != null) {
					mListenerCallBack.onWorkModeStatus(workMode);
				}
				break;
			default:
				// Any other post is dispatched with the raw frame as its result.
				data.setResult(socketFrameBean);
				break;
		}
   		dataCallback(data);
	}
	
	/**
	 * Reads 24 bytes from the buffer's current position: four status and light bytes, RGBW, nine
	 * setting and status bytes, the music id short, the remaining sleep-aid time byte and a 4-byte
	 * channel. Callers position the buffer at 2 for responses and at 0 for posts.
	 */
	private BleNoxWorkStatus parseWorkStatus(ByteBuffer param) {
		BleNoxWorkStatus workMode = new BleNoxWorkStatus();
		workMode.setDeviceStatus(param.get());
		workMode.setLightStatus(param.get());
		workMode.setBrightness(param.get());
		workMode.setLightMode(param.get());
		SPLight lightColor = new SPLight();
		lightColor.setR(param.get());
		lightColor.setG(param.get());
		lightColor.setB(param.get());
		lightColor.setW(param.get());
		workMode.setLight(lightColor);
		workMode.setAlarmStatus(param.get());
		workMode.setLocalAlarmSwitch(param.get());
		workMode.setTimeFormat(param.get());
		workMode.setSystemBluetoothPinSwitch(param.get());
		workMode.setSystemBluetoothSwitch(param.get());
		workMode.setClockSynSwitch(param.get());
		workMode.setSleepAidStatus(param.get());
		workMode.setSleepAidLightStatus(param.get());
		workMode.setMusicStatus(param.get());
		workMode.setMusicID(param.getShort());
		workMode.setSleepAidLeftTime(param.get());
		workMode.setChannel(param.getInt());
		return workMode;
	}
		
	
	/**
	 * Null entries in the listener list are skipped.
	 */
	private void onlineStateChanged(short deviceType, String deviceId, byte onlineState) {
		for (OnlineStateListener l : mOnlineStateListeners) {
			if(l != null){
				l.onlineStateChanged(deviceType, deviceId, onlineState);
			}
		}
	}

	/**
	 * Resends only the Wi-Fi settings, on the executor, using the same 120-byte layout as the
	 * private setWifi and message 5376. The result carries type 5031, which is the type
	 * onResultCallback reacts to.
	 */
	public void setWifi(final String ssid, final String psw) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String SSID = ssid;
				// A null password is sent as empty, with flag 0.
				String PSW = psw == null ? "" : psw;
				byte[] ssidRaw = ByteUtil.str2Byte(SSID);
				byte zero = 0;
				byte[] reserved = new byte[]{zero, zero, zero, zero};
				byte[] data = new byte[120];
				int offset = 0;
				System.arraycopy(ssidRaw, 0, data, offset, ssidRaw.length);
				offset += 33;
				data[offset++] = (byte) (TextUtils.isEmpty(PSW) ? 0 : 1);
				System.arraycopy(PSW.getBytes(), 0, data, offset, PSW.getBytes().length);
				offset += 65;
				data[offset++] = zero;

				System.arraycopy(reserved, 0, data, offset, reserved.length);
				offset += reserved.length;
				System.arraycopy(reserved, 0, data, offset, reserved.length);
				offset += reserved.length;
				System.arraycopy(reserved, 0, data, offset, reserved.length);
				offset += reserved.length;
				System.arraycopy(reserved, 0, data, offset, reserved.length);
				offset += reserved.length;
				System.arraycopy(reserved, 0, data, offset, reserved.length);
				offset += reserved.length;
				CallbackData cdData = requestServer(data, (short) 5376, (short) 0);
				cdData.setCallbackType((short) 5031);
				dataCallback(cdData);
			}
		});
	}

	public void setLanguage(final String language) {
		// The language text is copied to the start of a fixed 16-byte field; unused bytes stay
		// zero. The request is sent with requestServerAync as message 515, and no result is
		// dispatched here.
		byte[] data = new byte[16];
		int offset = 0;
		byte[] languages = ByteUtil.str2Byte(language);
		System.arraycopy(languages, 0, data, offset, languages.length);
		offset += 16;
		requestServerAync(data, (short) 515);
	}

	public void syncTime(final String deviceId, final SPTimeInfo sleep) {

		// Payload is 14 bytes: timestamp (int, cut from the long value), timezone (int), season
		// (byte), offset (int) and time style (byte). It is reported as 1007.
		if (!checkSocketConnectState((short) 1007)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(14);
				param.putInt((int) sleep.getTimestamp());
				param.putInt(sleep.getTimezone());
				byte season = sleep.getSeason();
				param.put(season);
				param.putInt(sleep.getOffset());
				param.put(sleep.getTimeStyle());
				// a post of message type 513 (postMsg's short is a device type)
				CallbackData callData = sendMsg2Server(toArray(param), (byte) 1, (short) 513, (short) 0, (short) 0, (byte) 3, deviceId);
				callData.setCallbackType((short) 1007);
				dataCallback(callData);
			}
		});
	}
	/**
	 * Copies the five sleep-window values and narrows each to a byte for the stored config.
	 */
	private ClockSleepConfig initClockSleepConfig(ClockDormancyBean clockDormancyBean){
		ClockSleepConfig clockSleepConfig = new ClockSleepConfig();
		clockSleepConfig.setSleepFlag((byte)clockDormancyBean.getFlag());
		clockSleepConfig.setStartHour((byte)clockDormancyBean.getStartHour());
		clockSleepConfig.setStartMin((byte)clockDormancyBean.getStartMin());
		clockSleepConfig.setEndHour((byte)clockDormancyBean.getEndHour());
		clockSleepConfig.setEndMin((byte)clockDormancyBean.getEndMin());
		return clockSleepConfig;
	}
	/**
	 * 时钟化设置
	 */
	public void clockSleepSet(String deviceId, final ClockDormancyBean clockDormancyBean) {
		// Stored through the helper's config service under message type 5402, not over the socket.
		// The helper's result is relabelled 5035.
		final ClockSleepConfig sleepConfig = initClockSleepConfig(clockDormancyBean);
		HashMap<String,Object> map = new HashMap<>();
		map.put("deviceId",deviceId);
		map.put("deviceType", DeviceType.DEVICE_TYPE_EW202W.getType());
		map.put("leftRight",0);
		map.put("messageType",(short) 5402);  //配置消息类型
		map.put("configJson",sleepConfig);  //配置
		wiFiDeviceSdkHelper.commonConfigSet(map, new IResultCallback() {

			@Override
			public void onResultCallback(CallbackData cd) {
				cd.setCallbackType((short) 5035);
				dataCallback(cd);
			}

		});
	}

	/**
	 * 时钟化获取
	 */
	public void clockSleepGet(String deviceId) {
		// Reads the stored 5402 config. An empty string gives the default window 22:00 to 07:00
		// with flag 0; otherwise the JSON is parsed by Gson into ClockSleepConfig. The result is
		// set only on success and is reported as 5036 with status 0 or -3.
		HashMap<String,Object> map = new HashMap<>();
		map.put("deviceId",deviceId);
		map.put("deviceType", DeviceType.DEVICE_TYPE_EW202W.getType());
		map.put("leftRight",0);
		map.put("messageType",(short) 5402); //配置消息类型
		wiFiDeviceSdkHelper.commonConfigGet(map, new IResultCallback() {

			@Override
			public void onResultCallback(CallbackData cd) {
				CallbackData callbackData = new CallbackData();
				if (cd.isSuccess()) {
					String str=(String) cd.getResult();
					ClockDormancyBean clockDormancyBean = new ClockDormancyBean();
					if(TextUtils.isEmpty(str)){
						clockDormancyBean.setStartHour(22);
						clockDormancyBean.setStartMin(0);
						clockDormancyBean.setEndHour(7);
						clockDormancyBean.setEndMin(0);
						clockDormancyBean.setFlag(0);
					}else{
						ClockSleepConfig cbClockSleepConfig = gson.fromJson(str,ClockSleepConfig.class);
						clockDormancyBean.setFlag(cbClockSleepConfig.getSleepFlag());
						clockDormancyBean.setStartHour(cbClockSleepConfig.getStartHour());
						clockDormancyBean.setStartMin(cbClockSleepConfig.getStartMin());
						clockDormancyBean.setEndHour(cbClockSleepConfig.getEndHour());
						clockDormancyBean.setEndMin(cbClockSleepConfig.getEndMin());
					}
					callbackData.setResult(clockDormancyBean);
				}
				callbackData.setStatus(cd.isSuccess() ? (short) 0 : (short) -3);
				callbackData.setCallbackType((short) 5036);
				dataCallback(callbackData);
			}

		});
	}
	
	/**
	 * 查询工作模式
	 */
	public void workModeGet(final String deviceId) {
		// Requests message 5424 and dispatches the reply as 5024. parseRespone dispatches its
		// decoded work status as 5024 as well.
		if(!checkSocketConnectState((short) 5024)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData callbackData = requestServer((short) 5424, deviceId);
				callbackData.setCallbackType((short) 5024);
				dataCallback(callbackData);
			}
		});
	}


	/***
	 *  APP固件升级通知
	 */
	public void updateFireware(final String deviceId, final short deviceVer,final short deviceType,final int appStatus) {

		// The notice payload is 21 bytes. Only the first 7 are written: notify type 0x0504, device
		// type, the boot or app status byte, and the firmware version. The device id goes to
		// postNotice separately, and the result is reported as 5039.
		if(!checkSocketConnectState((short) 5039)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				byte[] param = new byte[21];
				int offset = 0;
				System.arraycopy(ByteUtil.short2byte((short) 0x0504), 0, param, offset, 2);
				offset += 2;//Notify type
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, param, offset, 2);
				offset += 2;
				param[offset++] = (byte)appStatus;//boot,app
				System.arraycopy(ByteUtil.short2byte(deviceVer), 0, param, offset, 2);
				offset += 2;
				CallbackData cdData = postNotice(param, deviceId);
				cdData.setCallbackType((short) 5039);
				dataCallback(cdData);
			}
		});
	}

	/**
	 * 配网通知
	 */
	public void attendDeviceNetWork(String deviceId, short deviceState) {

		// Runs on the calling thread, and the setup run calls it directly. The payload is the 0x42
		// notify type, the id bytes and a 2-byte state; with a 14-byte id that fills all 18 bytes.
		// No result is dispatched.
		if (!checkSocketConnectState((short) 256, (short) 66)) {
			return;
		}
		byte[] param = new byte[18];
		byte[] bid = ByteUtil.str2Byte(deviceId);
		int offset = 0;
		System.arraycopy(ByteUtil.short2byte((short)0x42), 0, param, offset, 2);
		offset += 2;
		System.arraycopy(bid, 0, param, offset, bid.length);
		offset += bid.length;
		System.arraycopy(ByteUtil.short2byte(deviceState), 0, param, offset, 2);
		postNotice(param);
	}

	/***************************/


	/**
	 * 睡眠助手相关
	 */

	/**
	 * 设置睡眠助手参数
	 */
	public void sleepAidConfig(final String deviceId, final BleNoxAidInfo config, int timeout) {
		// Writes the 14-byte layout that parseRespone case 5393 reads back and sends it as message
		// 5392, reported as 6000.
		if(!checkSocketConnectState((short) 6000)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(14);
				param.put(config.getMusicOpenFlag());
				param.putShort(config.getMusicId());
				param.put(config.getVolume());
				param.put(config.getCircleMode());
				param.put(config.getLightOpenFlag());
				param.put(config.getBrightness());
				param.put(config.getLight().getR());
				param.put(config.getLight().getG());
				param.put(config.getLight().getB());
				param.put(config.getLight().getW());
				param.put(config.getSmartFlag());
				param.putShort(config.getAidStopDuration());
				CallbackData callData = requestServer(toArray(param), (short) 5392, deviceId);
				callData.setCallbackType((short) 6000);
				dataCallback(callData);
			}
		});
	}

	/**
	 * 获取睡眠助手参数
	 */
	public void sleepAidConfigGet(String deviceId) {
		// Requests message 5393 and reports the reply as 5038, the same type parseRespone uses
		// when it decodes it.
		if(!checkSocketConnectState((short) 5038)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData callData = requestServer((short) 5393, deviceId);  
				callData.setCallbackType((short) 5038);
				dataCallback(callData);
			}
		});
		
	}

 
	@Override
	public void sleepAidLightOpen(SPLight light, byte brightness, int timeout) {
	}
	/**
	 * 睡眠助手开启音乐
	 */
	public void sleepAidMusicStart(final String deviceId, final int musicID, final byte volume, final byte playMode, int timeout) {
		// The frame is built in a job that the first executor job queues. It uses the same 5392
		// message and 14-byte size as sleepAidConfig, with music flag 1, song, volume and play
		// mode, and zeros after. It is reported as 6004.
		if(!checkSocketConnectState((short) 6004)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				sTheadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ByteBuffer param = ByteBuffer.allocate(14);
						param.put((byte) 1);//MusicCtrl
						param.putShort((short) musicID);//SongNo
						param.put(volume);//E_Volume
						param.put(playMode);//PlayingMode
						param.put((byte) 0);//FadeIn
						param.put((byte) 0);//FadeOut
						param.put((byte) 0);//AutoStop
						param.put((byte) 0);//flag
						param.put((byte) 0);//E_Class
						param.put((byte) 0);//Play_hour
						param.put((byte) 0);//Play_min
						param.putShort((short) 0);   //播放时长
						CallbackData callData = requestServer(toArray(param), (short) 5392, deviceId);
						callData.setCallbackType((short) 6004);
						dataCallback(callData);
					}
				});
			}
		});
	}
	

	/**
	 * 睡眠助手关闭音乐
	 */
	public void sleepAidMusicStop(final String deviceId, int timeout) {
		// Same 5392 layout with music flag 0, song number 31001 and all other fields zero. It is
		// reported as 6005.
		if(!checkSocketConnectState((short) 6005)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(14);
				param.put((byte) 0);//MusicCtrl
				param.putShort((short) 31001);//SongNo
				param.put((byte) 0);//E_Volume
				param.put((byte) 0);//PlayingMode
				param.put((byte) 0);//FadeIn
				param.put((byte) 0);//FadeOut
				param.put((byte) 0);//AutoStop
				param.put((byte) 0);//flag
				param.put((byte) 0);//E_Class
				param.put((byte) 0);//Play_hour
				param.put((byte) 0);//Play_min
				param.putShort((short) 0);   //播放时长
				CallbackData callData = requestServer(toArray(param), (short) 5392, deviceId);
				callData.setCallbackType((short) 6005);
				dataCallback(callData);
			}
		});
	}
	
	@Override
	public void sleepAidBrightnessSet(byte brightness, int timeout) {
	}

	@Override
	public void sleepAidVolumeSet(byte volume, int timeout) {
	}

	@Override
	public void sleepAidStop(boolean fadeOut) {
	}

	@Override
	public void sleepAidPause() {
	}

	@Override
	public void sleepAidResume() {
	}

	@Override
	public void sleepAidIsRunning() {

	}

	/*************************睡眠助手结束*******************************/

	@Override
	public boolean sleepAidIsRunningSync() {
		return false;
	}

	@Override
	public boolean sleepAidIsSmartStop() {
		return false;
	}

	/**
	 * 响应助手启动
	 */
	@Override
	public void sleepAidControl(byte musicCtrlFlag, byte mbSmart, byte sleepAidLight, byte sleepAidMusic, int timeout) {

	}

	/***************************闹钟开始*******************************/
	/**
	 * 闹钟查询
	 */
	public void alarmGet(String deviceId,int timeout) {
		// Loads alarms from the helper's 5395 config. The JSON holds a "list" array. Every entry
		// goes into allAlarmList, and entries with useFlag 1 go into list, which becomes the
		// result. An empty string or a JSON error gives a null result. It is reported as 3000 with
		// status 0 or -3.
		HashMap<String,Object> map = new HashMap<>();
		map.put("deviceId",deviceId);
		map.put("deviceType", DeviceType.DEVICE_TYPE_EW202W.getType());
		map.put("leftRight",0);
		map.put("messageType",(short) 5395); //配置消息类型
		wiFiDeviceSdkHelper.commonConfigGet(map, new IResultCallback() {

			@Override
			public void onResultCallback(CallbackData cd) {
				CallbackData callbackData = new CallbackData();
				// Both lists are reset before parsing, so after a failed call list is empty and
				// getUnUserFulClockSeqid falls back to id 1.
				list = new ArrayList<BleNoxAlarmInfo>();
				list.clear();
				allAlarmList.clear();
				if (cd.isSuccess()) {
					String str=(String) cd.getResult();
					if(TextUtils.isEmpty(str)){
						callbackData.setResult(null);
					}else{
						try {
							JSONObject json = new JSONObject(str);
							int num = json.optInt("num");
							JSONArray jsonArr = json.optJSONArray("list");
							int size = jsonArr != null?jsonArr.length():0;
							for(int i=0;i<size;i++){
								BleNoxAlarmInfo alarm=new BleNoxAlarmInfo();
								json = jsonArr.optJSONObject(i);
								// 设置提醒开关
								int alarmFlag = json.optInt("alarmFlag");
								alarm.setOpen(alarmFlag == 1);
								alarm.setAlarmID(Integer.valueOf(json.optString("alarmId")));
								alarm.setHour((byte) json.optInt("hour"));
								alarm.setMinute((byte) json.optInt("min"));
								alarm.setRepeat((byte) json.optInt("week"));
								alarm.setSnoozeCount((byte) json.optInt("lazyTimes"));
								alarm.setSnoozeLength((byte) json.optInt("lazyTime"));
								alarm.setVolume((byte) json.optInt("volum"));
								alarm.setBrightness((byte) json.optInt("lightStrength"));
								alarm.setMusicID(json.optInt("musicId"));
								alarm.setTimestamp(json.optInt("timeStamp"));
								alarm.setUserFul((byte) json.optInt("useFlag"));
								alarm.setSmartFlag((byte) json.optInt("smartFlag"));
								alarm.setSmartOffset((byte) json.optInt("smartOffset"));
								if (alarm.getUserFul() == 1){//有用则添加
									list.add(alarm);
								}
								allAlarmList.add(alarm);
							}
							callbackData.setResult(list);

						} catch (JSONException e) {
							e.printStackTrace();
							callbackData.setResult(null);
						}
					}
				}
				callbackData.setStatus(cd.isSuccess() ? (short) 0 : (short) -3);
				callbackData.setCallbackType((short) 3000);
				dataCallback(callbackData);
			}

		});
	}


	/**
	 * 添加闹钟
	 */
	public void alarmAdd(String deviceId, BleNoxAlarmInfo alarm) {
		// The id is set on the caller's object and comes from the last alarmGet. It is stored
		// under message 5395 and reported as 3001.
		alarm.setAlarmID(getUnUserFulClockSeqid());
		AlarmConfig alarmConfig = initAlarmConfig(alarm);
		HashMap<String,Object> map = new HashMap<>();
		map.put("deviceId",deviceId);
		map.put("deviceType", DeviceType.DEVICE_TYPE_EW202W.getType());
		map.put("leftRight",0);
		map.put("messageType",(short) 5395);//配置消息类型
		map.put("configJson",alarmConfig);//配置
		wiFiDeviceSdkHelper.commonConfigSet(map, new IResultCallback() {

			@Override
			public void onResultCallback(CallbackData cd) {
				cd.setCallbackType((short) 3001);
				dataCallback(cd);
			}

		});
	}

	/**
	 * 更新闹钟
	 */
	public void alarmUpdate(String deviceId, BleNoxAlarmInfo alarm, int timeout) {
		// Keeps the alarm's own id, so it replaces the stored alarm with that id. It is reported
		// as 3002.
		AlarmConfig alarmConfig = initAlarmConfig(alarm);
		HashMap<String,Object> map = new HashMap<>();
		map.put("deviceId",deviceId);
		map.put("deviceType", DeviceType.DEVICE_TYPE_EW202W.getType());
		map.put("leftRight",0);
		map.put("messageType",(short) 5395);  //配置消息类型
		map.put("configJson",alarmConfig);  //配置
		wiFiDeviceSdkHelper.commonConfigSet(map, new IResultCallback() {

			@Override
			public void onResultCallback(CallbackData cd) {
				cd.setCallbackType((short) 3002);
				dataCallback(cd);
			}

		});
	}

	/**
	 * Maps alarm fields to config names. The open state becomes alarmFlag 1 or 0, snooze maps to
	 * lazyTimes and lazyTime, and the music id is narrowed to a short.
	 */
	private AlarmConfig initAlarmConfig(BleNoxAlarmInfo alarm){
		AlarmConfig alarmConfig = new AlarmConfig();
		alarmConfig.setAlarmId(alarm.getAlarmID());
		alarmConfig.setAlarmFlag((byte)(alarm.isOpen()?1:0));
		alarmConfig.setSmartFlag(alarm.getSmartFlag());
		alarmConfig.setSmartOffset(alarm.getSmartOffset());
		alarmConfig.setHour(alarm.getHour());
		alarmConfig.setMin(alarm.getMinute());
		alarmConfig.setWeek(alarm.getRepeat());
		alarmConfig.setLazyTimes(alarm.getSnoozeCount());
		alarmConfig.setLazyTime(alarm.getSnoozeLength());
		alarmConfig.setVolum(alarm.getVolume());
		alarmConfig.setLightStrength(alarm.getBrightness());
		alarmConfig.setMusicId((short)alarm.getMusicID());
		alarmConfig.setTimeStamp(alarm.getTimestamp());
		alarmConfig.setUseFlag(alarm.getUserFul());
		return alarmConfig;
	}

	/**
	 * Returns the id of the first alarm in allAlarmList whose useFlag is 0. For example, ids 1 to
	 * 5 with flags 1, 1, 0, 0, 0 give 3. If the list is empty or every alarm is in use, it returns
	 * 1.
	 */
	private long getUnUserFulClockSeqid(){
		if(allAlarmList.size()>0){
			for (int i = 0;i<allAlarmList.size();i++){
				int userFul = allAlarmList.get(i).getUserFul();
				if(userFul == 0){
					SdkLog.log(TAG,"===无用闹钟id==："+allAlarmList.get(i).getAlarmID());
					return allAlarmList.get(i).getAlarmID();
				}
			}
			return 1;
		}
		return 1;
	}

	@Override
	public void alarmUpdate(List<BleNoxAlarmInfo> alarmList) {
	}

	/**
	 * 闹钟播放开始
	 */
	public void alarmPreviewStart(final String deviceId, final byte volume, final byte brightness, final  int musicID, int timeout) {
		// Payload is 5 bytes: enable 1, brightness, music id (short) and volume, sent as message
		// 5397 and reported as 3006.
		if(!checkSocketConnectState((short) 3006)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(5);
				param.put((byte)0x1);//Enable previewing
				param.put(brightness);
				param.putShort((short)musicID);
				param.put(volume);
				CallbackData cbData = requestServer(toArray(param), (short) 5397, deviceId);//预览闹钟
				cbData.setCallbackType((short) 3006);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmDelete(long alarmID, int timeout) {

	}

	@Override
	public void alarmStart(long nAlarmID, int timeout) {

	}

	@Override
	public void alarmStop(long nAlarmID, int timeout) {

	}


	/**
	 * 闹钟播放停止
	 */
	public void alarmPreviewStop(String deviceId,int timeout) {
		// Same 5397 layout with every byte zero, which turns preview off. It is reported as 3007.
		if(!checkSocketConnectState((short) 3007)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(5);
				param.put((byte) 0x00);//Disable previewing
				param.put((byte) 0x00);//Brightness value ,00b-ffb
				param.putShort((short) 0);//MusicNumber
				param.put((byte) 0);//Muic volume,0-100%
				CallbackData cbData = requestServer(toArray(param), (short) 5397, deviceId);
				cbData.setCallbackType((short) 3007);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmEnable(long alarmID, int timeout) {
	}

	@Override
	public void alarmDiable(long alarmID, int timeout) {
	}
	/**********************************闹钟结束***************************************************/

	/**
	 * 音乐相关
	 */
	@Override
	public boolean musicIsPlaying() {
		return false;
	}

	/**
	 * 音乐开始播放
	 */
	public void musicStart(final String deviceId, final byte id, final int mID, final byte volume, final byte musicClassify, int timeout) {
		// Payload is 4 bytes: command 1, music id (short) and volume, sent as message 5398 and
		// reported as 4000.
		if(!checkSocketConnectState((short) 4000)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(4);
				param.put((byte) 1);
				param.putShort((short) mID);
				param.put(volume);
				CallbackData cbData = requestServer(toArray(param), (short) 5398, deviceId);
				cbData.setCallbackType((short) 4000);
				dataCallback(cbData);
			}
		});

	}

	/**
	 * 音量设置
	 */
	public void musicVolumeSet(final String deviceId, final byte id, final byte volume, int timeout) {
		// Command 2 with music id 0 changes only the volume. It is reported as 4002.
		if(!checkSocketConnectState((short) 4002)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(4);
				param.put((byte) 2);
				param.putShort((short) 0);
				param.put(volume);
				CallbackData cbData = requestServer(toArray(param), (short) 5398, deviceId);
				cbData.setCallbackType((short) 4002);
				dataCallback(cbData);
			}
		});
	}

	/**
	 * 音乐停止
	 */
	public void musicStop(final String deviceId, final byte operationCmd, int timeout) {
		// Command 0 with zero id and volume. It is reported as 4001.
		if(!checkSocketConnectState((short) 4001)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(4);
				param.put((byte) 0);
				param.putShort((short) 0);
				param.put((byte) 0);
				CallbackData cbData = requestServer(toArray(param), (short) 5398, deviceId);
				cbData.setCallbackType((short) 4001);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void musicPause(byte operationCmd, int timeout) {
	}

	@Override
	public void musicDelete(SPMusic musicList) {
	}

	@Override
	public void musicListSet(SPAlbum albumMusic) {
	}

	@Override
	public void musicPlayModeSet(byte playMode, int musicID, byte volume, int timeout) {
	}

	@Override
	public void musicPlayNext() {
	}

	@Override
	public void musicPlayPre() {
	}

	@Override
	public void musicStateGet() {
	}
	/**************************音乐相关结束*********************************/

	public void
	connectDevice(String address, DeviceType type, int timeout) {
	}

	/**
	 * Connects to mRealIP and mRealPort even when the address lookup fails, in which case it uses
	 * whatever values are already stored.
	 */
	public void connectDevice() {
		boolean bSuccess =  getSocketAddress();
		SdkLog.log(TAG + " connectDevice isConnected:" + isConnected() + ",getAddress:" + bSuccess);
		connectDevice(mRealIP, mRealPort);
	}

	public void deviceOper(byte devState, byte devName, byte[] pData, int timeout, IResultCallback callback) {
	}

	public CallbackData deviceOper(byte devState, byte devName, byte[] pData, int timeout) {
		return null;
	}

	public void getDeviceVersion(int timeout) {
	}

	/**
	 * Blocks the calling thread, using the same three-try 518 request and the same field offsets
	 * as the private getDeviceInfo. It dispatches 1003 and returns nothing.
	 */
	public void getDeviceInfo(int timeout) {
		CallbackData data = new CallbackData();
		for (int i = 0; i < 3; i++) {
			data = requestServer((short) 518);// 设备信息
			if (data.isSuccess()) {
				break;
			}
		}
		if (data.isSuccess()) {
			BleNoxDeviceInfo device = new BleNoxDeviceInfo();
			int offset = 0;
			SocketFrame socketFrame = (SocketFrame) data.getResult();
			int result = ByteUtil.byte2short(socketFrame.getMsgContent(), 0);
			offset = 2;
			if (result == 0) {
				String name = new String(socketFrame.getMsgContent(), offset, 13);
				offset += 14;
				device.setDeviceName(name);

				String id = new String(socketFrame.getMsgContent(), offset, 13);
				offset += 14;
				device.setDeviceID(id);

				short battery = ByteUtil.byte2short(socketFrame.getMsgContent(), offset);
				offset += 2;

				short version = ByteUtil.byte2short(socketFrame.getMsgContent(), offset);
				float fver = version*0.01f;
				device.setFirmwareVersion(String.format("%.2f", fver));
				data.setResult(device);
			}
			data.setCallbackType((short) 1003);
			dataCallback(data);
		}
	}
	
	@Override
	public void preview(byte operFlag, byte exitFlag, byte reboot) {
	}

	/**
	 * 打开灯
	 */
	public void lightOpen(final String deviceId, final byte lightMode, final byte brightness, final SPLight light, int timeout) {
		// Payload is 9 bytes: operation 1, brightness, light mode, RGBW and a zero short, sent as
		// message 5394 and reported as 5037.
		if(!checkSocketConnectState((short) 5037)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(9);
				param.put((byte) 1);
				param.put(brightness);
				param.put(lightMode);
				param.put(light.getR());
				param.put(light.getG());
				param.put(light.getB());
				param.put(light.getW());
				param.putShort((short) 0);
				CallbackData data = requestServer(toArray(param), (short) 5394, deviceId);
				data.setCallbackType((short) 5037);
				dataCallback(data);
			}
		});

	}

	/**
	 * 关闭灯
	 */
	public void lightClose(final String deviceId, int timeout) {
		// Same 5394 layout with every byte zero, reported as 5004.
		if(!checkSocketConnectState((short) 5004)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(9);
				param.put((byte) 0);
				param.put((byte) 0);
				param.put((byte) 0);
				param.put((byte) 0);
				param.put((byte) 0);
				param.put((byte) 0);
				param.put((byte) 0);
				param.putShort((short) 0); 
				CallbackData data = requestServer(toArray(param), (short) 5394, deviceId);
				data.setCallbackType((short) 5004);
				dataCallback(data);
			}
		});
	}

	/***
	 * 灯亮度调整
	 */
	@Override
	public void lightBrightness(byte brightness, int timeout) {

	}

	/**
	 * Operation 2 in the same 5394 layout sets brightness together with mode and colour. It is
	 * reported as 5005.
	 */
	public void lightBrightness(final String deviceId, final byte lightMode, final byte nBright,final SPLight light, int timeout) {
		if(!checkSocketConnectState((short) 5005)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ByteBuffer param = ByteBuffer.allocate(9);
				param.put((byte) 2);
				param.put(nBright);
				param.put(lightMode);
				param.put(light.getR());
				param.put(light.getG());
				param.put(light.getB());
				param.put(light.getW());
				param.putShort((short) 0); 
				CallbackData callBackdData = requestServer(toArray(param), (short) 5394, deviceId);
				callBackdData.setCallbackType((short) 5005);
				dataCallback(callBackdData);
			}
		});
	}
	
	/**
	 * 蓝牙系统设置
	 */
	public void systemSetting(final String deviceId, final byte timeStyle, final byte syncNetTiemSwitch, final byte bleSwitch, final byte pinSwitch, String pinCode) {
		if (!checkSocketConnectState((short) 5040)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 20 bytes: four setting bytes, then a 16-byte PIN. The PIN is written whenever it
				// is non-empty; otherwise only the four setting bytes are sent.
				ByteBuffer param = ByteBuffer.allocate(20);
				param.put(timeStyle);
				param.put(syncNetTiemSwitch);
				param.put(bleSwitch);
				param.put(pinSwitch);
				if (!TextUtils.isEmpty(pinCode)) {
					param.put(ByteUtil.toNBytes(16, pinCode.getBytes()));
				}
				// parseRespone case 5401 reads back the same field order.
				CallbackData cbData = requestServer(toArray(param), (short) 5400, deviceId);// 对应socket协议
				cbData.setCallbackType((short) 5040);
				dataCallback(cbData);
			}
		});

	}
	public void systemSettingSet(String deviceId,final byte timeStyle,final byte syncNetTiemSwitch,final byte bleSwitch,final byte pinSwitch,final String pinCode){
		// Forwards every argument unchanged to systemSetting.
		systemSetting(deviceId, timeStyle, syncNetTiemSwitch, bleSwitch, pinSwitch, pinCode);
	}

	public void systemSettingGet(final String deviceId) {
		if (!checkSocketConnectState((short) 5041)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {


			@Override
			public void run() {
				// The reply is decoded by parseRespone case 5401 into SystemSetting.
				CallbackData cbData = requestServer((short) 5401, deviceId);
				cbData.setCallbackType((short) 5041);
				dataCallback(cbData);
			}
		});
	}
	/**
	 * 监护设备设置接口
	 */
	@Override
	public void setMonitorDevice(Device serviceDevice) {

	}

	
	@Override
	public void gestrureSet(byte gesture, byte oper, int timeout) {
	}

	/**
	 * 删除快捷手势接口
	 */
	@Override
	public void gestrureDelete(byte nGestureIndex, int timeout) {
	}
	
	@Override
	public void bluthoothPlayModeCtrl(boolean bMB) {
	}
	
	/**
	 * 夜灯设置接口
	 */
	@Override
	public void nightLightSet(BleNoxNightLightInfo devInfo, int timeout){
		
	}
	
	//app固件升级
	@Override
	public CallbackData upgradeStatusGet() {
		return null;
	}

	@Override
	public void courseSet(String address) {
	}
	
	@Override
	public void centerKeySet(boolean bLight, boolean bMusic, boolean bScent, int timeout) {

	}

	@Override
	public void getCenterKey(int timeout) {

	}

	/**
	 * 设备网络地址设置
	 */
	@Override
	public void netSet(NetType type, String ip, int port, String httpUrl) {
		// Builds the same 162-byte layout as setNet: a 32-byte IP field, the port and a 128-byte
		// URL field. The type argument is not read. The request runs on the calling thread with no
		// connection check, and 5378 is both the message and the callback type.
		int offset = 0;
		byte[] data = new byte[162];
		byte[] ipbytes = ip.getBytes();
		byte[] httpbytes = httpUrl.getBytes();
		System.arraycopy(ipbytes, 0, data, offset, ipbytes.length);
		offset += 32;
		System.arraycopy(ByteUtil.short2byte((short) port), 0, data, offset, 2);
		offset += 2;
		System.arraycopy(httpbytes, 0, data, offset, httpbytes.length);
		CallbackData callbackData = requestServer(data, (short) 5378);
		callbackData.setCallbackType((short) 5378);
		dataCallback(callbackData);
	}

	/**
	 * 恢复默认设置
	 *
	 */
	public void restoreDefaultSetting(final String deviceId, final RecoveryMode mode, int timeout) {
		if(!checkSocketConnectState((short) 5027)){
			return ;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Sends message 5399 with no payload; the mode argument is not sent. It is
				// reported as 5027.
				CallbackData data = requestServer((short) 5399, deviceId);
				data.setCallbackType((short) 5027);
				dataCallback(data);
			}
		});
	}

	/**
	 * The answer follows mConnectType: the socket state for TCP and the BleHelper link otherwise.
	 * During setup it therefore reports the BLE link.
	 */
	@Override
	public boolean isConnected() {
		if (mConnectType == ConnectType.TCP) {
			return super.isConnected();
		} else {
			return mBleHelper.isConnected();
		}
	}

	@Override
	public void logGet(int timeout) {

	}

	@Override
	public void workModeGet(int timeout) {

	}

	@Override
	public void configurePIN(boolean enable, int timeout) {
	}

	@Override
	public void getPINStatus(int timeout) {
	}

	public byte[] getHeartbeatData() {
		return null;
	}

	private short[] getMsgType(DeviceType deviceType) {
		// Only DEVICE_TYPE_EW202W fills the three message types used by the setup run. Every other
		// type gets zeros.
		short[] result = new short[3];
		switch (deviceType) {
			case DEVICE_TYPE_EW202W:
				result[0] = 518;
				result[1] = 5378;
				result[2] = 5376;
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	public void sleepAidMusicStart(int musicID, byte volume, byte playMode, int timeout) {
	}

	@Override
	public void sleepAidMusicStop(int timeout) {
	}

	@Override
	public void alarmGet(int timeout) {
	}

	@Override
	public void alarmAdd(BleNoxAlarmInfo alarm) {
	}

	@Override
	public void alarmUpdate(BleNoxAlarmInfo alarm, int timeout) {
	}

	@Override
	public void alarmPreviewStop(int timeout) {
	}

	@Override
	public void musicStart(byte operationCmd, int musicID, byte volume, byte playMode, int timeout) {
	}

	@Override
	public void musicVolumeSet(byte operationCmd, byte volume, int timeout) {
	}

	@Override
	public void musicStop(byte operationCmd, int timeout) {
	}

	@Override
	public void lightOpen(byte lightMode, byte brightness, SPLight light, int timeout) {
	}

	@Override
	public void lightClose(int timeout) {
	}

	@Override
	public void restoreDefaultSetting(RecoveryMode mode, int timeout) {
	}


	/**
	 * Same 16-byte id-and-type payload as getWiFiSignalInfo, sent as message 1025 and reported as
	 * 1016. parseRespone returns the online-state byte.
	 */
	public void queryDeviceOnlineState(final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1016);
			return;
		}
		if (!checkSocketConnectState((short) 1016)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] deviceIdArr = new byte[16];
				byte[] bid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(bid, 0, deviceIdArr, 0, bid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, deviceIdArr, 14, 2);
				CallbackData callbackData = requestServer(deviceIdArr, (short) 1025);
				callbackData.setCallbackType((short) 1016);
				dataCallback(callbackData);
			}

		});
	}

	private void callbackWiFiSignal(String deviceId, byte signal) {
		// Unlike onlineStateChanged, entries are not checked for null before they are called.
		for (WiFiSignalListener l : mWiFiSignalListeners) {
			l.onWiFiSignalChanged(deviceId, signal);
		}
	}

	/**
	 * Reports status -5, the same code the setup entry uses for invalid input.
	 */
	private void parameterErr(short callbackType) {
		CallbackData data = new CallbackData();
		data.setCallbackType(callbackType);
		data.setStatus((short) -5);
		dataCallback(data);
	}
}
