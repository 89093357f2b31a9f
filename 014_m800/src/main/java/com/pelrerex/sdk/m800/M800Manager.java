/*
 * Wraps a socket link to sleep-monitoring devices. The public query and command methods check
 * their input and the connection, then build fixed-layout byte payloads on the shared executor.
 * Each payload goes out either as a request with a message type or as a notice, and the result is
 * tagged with a callback-type string before it is passed to dataCallback. Replies come back
 * through parseRespone, which decodes the payload by message type into the CallbackData result.
 * Unsolicited pushes go through parsePost, which decodes them and fans them out to six
 * copy-on-write listener lists held by the one shared instance from getInstance.
 */
package com.pelrerex.sdk.m800;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as a socket callback in the constructor and undoes that in release; getMaster
 * exposes the same object as its IDeviceManager.
 */
public class M800Manager extends SocketManager implements IBaseCallback {

	private static M800Manager instance;
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];
	/**
	 * Context from the first getInstance call; every request passes it to checkSocketConnectState.
	 */
	private Context mContext;
	/**
	 * One list per push kind, read by the callback helpers at the bottom; copy-on-write lets those
	 * loops run while other threads add or remove listeners.
	 */
	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<M800Manager.OnlineStateListener>();
	private CopyOnWriteArrayList<SleepReportUploadStateListener> mSleepReportStateListeners = new CopyOnWriteArrayList<M800Manager.SleepReportUploadStateListener>();
	private CopyOnWriteArrayList<RealtimeDataListener> mRealtimeDataListeners = new CopyOnWriteArrayList<M800Manager.RealtimeDataListener>();
	private CopyOnWriteArrayList<RawDataListener> mRawDataListeners = new CopyOnWriteArrayList<M800Manager.RawDataListener>();
	private CopyOnWriteArrayList<RealtimeSleepStateListener> mRealtimeSleepStateListeners = new CopyOnWriteArrayList<M800Manager.RealtimeSleepStateListener>();
	private CopyOnWriteArrayList<WiFiSignalListener> mWiFiSignalListeners = new CopyOnWriteArrayList<M800Manager.WiFiSignalListener>();

	private M800Manager(Context context) {
		mContext = context;
		// Self-registration ties this object to the socket callback list until release calls
		// unRegistCallBack.
		registCallBack(this);
	}

	/**
	 * Double-checked creation takes the lock only while no instance exists. The context given on
	 * later calls is ignored, so the first caller's context stays for the life of the instance.
	 */
	public static M800Manager getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new M800Manager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns this object, whose IDeviceManager methods are the ones at the end of the class.
	 */
	public IDeviceManager getMaster() {
		return this;
	}

	/***********************************************************
	 * 
	 * listener
	 * 
	 ***********************************************************/
	public static interface OnlineStateListener {
		/**
		 * Called from parsePost for a 1025 push, with the type, id and state read from payload
		 * bytes 14-15, 0-13 and 16.
		 */
		void onlineStateChanged(short deviceType, String deviceId, byte onlineState);
	}

	public static interface SleepReportUploadStateListener {
		/**
		 * Receives the single state byte of a 256 push whose sub-type is 0x50.
		 */
		void onStateChanged(byte state);
	}

	public static interface RealtimeDataListener {
		/**
		 * Gets only the first record of a 1536 push, even when the push holds several.
		 */
		void onReceive(RealTimeData realTimeData);
	}

	public static interface RawDataListener {
		/**
		 * Gets the 16-bit samples of a 1286 push, widened to ints from 0 to 65535.
		 */
		void onReceive(OriginalData rawData);
	}

	public static interface RealtimeSleepStateListener {
		void onReceive(SleepState sleepStateData);
	}

	public static interface WiFiSignalListener {
		/**
		 * Receives the signal byte from offset 16 of a 1188 push, along with the trimmed device
		 * id.
		 */
		void onWiFiSignalChanged(String deviceId, byte wifiSignalValue);
	}

	public void registOnlineStateListener(OnlineStateListener onlineState) {
		if (onlineState != null) {
			// This list holds a lock across contains and add, so two threads registering the same
			// listener cannot both add it; a null listener or a repeat is ignored.
			synchronized (mOnlineStateListeners) {
				if (!mOnlineStateListeners.contains(onlineState)) {
					mOnlineStateListeners.add(onlineState);
				}
			}
		}
	}

	public void unregistOnlineStateListener(OnlineStateListener onlineState) {
		synchronized (mOnlineStateListeners) {
			mOnlineStateListeners.remove(onlineState);
		}
	}

	public void registSleepReportUploadStateListener(SleepReportUploadStateListener onlineState) {
		// A null listener, or one already present, is skipped, so each listener is called once per
		// push.
		if (onlineState != null && mSleepReportStateListeners != null) {
			if (!mSleepReportStateListeners.contains(onlineState)) {
				mSleepReportStateListeners.add(onlineState);
			}
		}
	}

	public void unregistSleepReportUploadStateListener(SleepReportUploadStateListener onlineState) {
		// Removing a listener that is absent, or null, leaves the list unchanged.
		mSleepReportStateListeners.remove(onlineState);
	}

	public void registRealtimeDataListener(RealtimeDataListener callback) {
		if (callback != null && mRealtimeDataListeners != null) {
			if (!mRealtimeDataListeners.contains(callback)) {
				mRealtimeDataListeners.add(callback);
			}
		}
	}

	public void unregistRealtimeDataListener(RealtimeDataListener callback) {
		mRealtimeDataListeners.remove(callback);
	}

	public void registRawDataListener(RawDataListener callback) {
		if (callback != null && mRawDataListeners != null) {
			if (!mRawDataListeners.contains(callback)) {
				mRawDataListeners.add(callback);
			}
		}
	}

	public void unregistRawDataListener(RawDataListener callback) {
		mRawDataListeners.remove(callback);
	}

	public void registRealtimeSleepStateListener(RealtimeSleepStateListener callback) {
		if (callback != null && mRealtimeSleepStateListeners != null) {
			if (!mRealtimeSleepStateListeners.contains(callback)) {
				mRealtimeSleepStateListeners.add(callback);
			}
		}
	}

	public void unregistRealtimeSleepStateListener(RealtimeSleepStateListener callback) {
		mRealtimeSleepStateListeners.remove(callback);
	}

	public void registWiFiSignalListener(WiFiSignalListener callback) {
		if (callback != null && mWiFiSignalListeners != null) {
			if (!mWiFiSignalListeners.contains(callback)) {
				mWiFiSignalListeners.add(callback);
			}
		}
	}

	public void unregistWiFiSignalListener(WiFiSignalListener callback) {
		mWiFiSignalListeners.remove(callback);
	}

	/**
	 * 查询设备在线状态
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void queryDeviceOnlineState(final short deviceType, final String deviceId) {
		// An empty or null id is reported as status -5 through parameterErr, and nothing is sent.
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("online_state_get");
			return;
		}
		// If checkSocketConnectState returns false, the call ends here, before any work is queued.
		if (!checkSocketConnectState(mContext, "online_state_get", (short) 0, null)) {
			return;
		}

		// The payload is built and sent on the shared executor, so the method returns at once and
		// callers see the result only through dataCallback.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Layout of the 16 bytes: device id from offset 0 (14 bytes reserved) and device
				// type at 14-15; unused id bytes stay zero.
				byte[] buf = new byte[16];
				byte[] dbuf = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
				// Sent as a request with message type 1025; parseRespone puts the reply's
				// online-state byte into the result.
				CallbackData data = requestServer(buf, (short) 1025, deviceId);
				data.setCallbackType("online_state_get");
				dataCallback(data);
			}
		});
	}

	/**
	 * 查询单个设备睡眠采集状态
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void queryCollectState(final short deviceType, final String deviceId, final int mode) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("collect_status_get");
			return;
		}
		if (!checkSocketConnectState(mContext, "collect_status_get", (short) 0, null)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Same layout as the online query, plus the mode byte at offset 16, giving 17
				// bytes.
				byte[] buf = new byte[17];
				byte[] dbuf = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
				buf[buf.length - 1] = (byte) mode;
				// Message type 1026; the reply's state byte at offset 19 and start time at 20-23
				// come back as a CollectState.
				CallbackData data = requestServer(buf, (short) 1026, deviceId);
				data.setCallbackType("collect_status_get");
				dataCallback(data);
			}
		});
	}

	/**
	 * 查询单个设备睡眠状态
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void querySleepState(final short deviceType, final String deviceId, final int mode) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("sleep_state_get");
			return;
		}
		if (!checkSocketConnectState(mContext, "sleep_state_get", (short) 0, null)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[17];
				byte[] dbuf = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
				buf[buf.length - 1] = (byte) mode;
				// Message type 1030; the reply's flag bytes become a SleepState.
				CallbackData data = requestServer(buf, (short) 1030, deviceId);
				data.setCallbackType("sleep_state_get");
				dataCallback(data);
			}
		});
	}

	/**
	 * 查询环境检测数据
	 * 
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void queryEnvironmentData(final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("environment_data_get");
			return;
		}
		if (!checkSocketConnectState(mContext, "environment_data_get", (short) 0, null)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Only the id goes with message type 1031; the reply yields temperature from
				// offset 2 and humidity from offset 3 as EnvironmentData.
				CallbackData data = requestServer((short) 1031, deviceId);
				data.setCallbackType("environment_data_get");
				dataCallback(data);
			}
		});
	}

	/**
	 * 开始设备实时数据传输
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void startRealTimeData(final short deviceType, final String deviceId, final int mode) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("realtime_data_start");
			return;
		}
		if (!checkSocketConnectState(mContext, "realtime_data_start", (short) 0, null)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Notice layout of 19 bytes: sub-command 7 at 0-1, device id from 2 (14 bytes
				// reserved), type at 16-17 and mode at 18. Stop uses the same layout with
				// sub-command 8.
				byte[] buf = new byte[19];
				byte[] dbuf = ByteUtil.short2byte((short) 7);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				byte[] dbuf2 = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf2, 0, buf, 2, dbuf2.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length - 1] = (byte) mode;
				// Sent as a notice rather than a request; the data then arrives as 1536 pushes
				// handled in parsePost.
				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType("realtime_data_start");
				dataCallback(data);
			}
		});
	}

	/**
	 * 结束设备实时数据传输
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void stopRealTimeData(final short deviceType, final String deviceId, final int mode) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("realtime_data_stop");
			return;
		}

		if (!checkSocketConnectState(mContext, "realtime_data_stop", (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[19];
				byte[] dbuf = ByteUtil.short2byte((short) 8);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				byte[] dbuf2 = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf2, 0, buf, 2, dbuf2.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length - 1] = (byte) mode;
				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType("realtime_data_stop");
				dataCallback(data);
			}
		});
	}

	/**
	 * 开始原始数据传输
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void startSeeRawData(final short deviceType, final String deviceId, final int mode) {
		if (!checkSocketConnectState(mContext, "raw_data_start", (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[19];
				// Sub-command 15 in the same 19-byte layout; samples then arrive as 1286 pushes
				// for RawDataListener.
				byte[] dbuf = ByteUtil.short2byte((short) 15);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				byte[] dbuf2 = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf2, 0, buf, 2, dbuf2.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length - 1] = (byte) mode;
				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType("raw_data_start");
				dataCallback(data);
			}
		});
	}

	/**
	 * 结束原始数据传输
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            要查询的设备ID
	 */
	public void stopSeeRawData(final short deviceType, final String deviceId, final int mode) {
		if (!checkSocketConnectState(mContext, "raw_data_stop", (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[19];
				// Sub-command 16 ends the raw stream started with 15.
				byte[] dbuf = ByteUtil.short2byte((short) 16);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				byte[] dbuf2 = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf2, 0, buf, 2, dbuf2.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length - 1] = (byte) mode;
				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType("raw_data_stop");
				dataCallback(data);
			}
		});
	}

	/**
	 * 停止采集
	 * 
	 * @param userId
	 *            用户ID
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            设备ID
	 * @param timestamp
	 *            时间戳
	 */
	public void stopCollection(final int userId, final short deviceType, final String deviceId, final int mode,
			final int timestamp) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr("collect_stop");
			return;
		}

		if (!checkSocketConnectState(mContext, "collect_stop", (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// 27 bytes: sub-command 10 at 0-1, id from 2, type at 16-17, mode at 18, user id
				// at 19-22 and timestamp at 23-26.
				byte[] buf = new byte[27];
				byte[] dbuf = ByteUtil.short2byte((short) 10);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				byte[] dbuf2 = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf2, 0, buf, 2, dbuf2.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[18] = (byte) mode;
				System.arraycopy(ByteUtil.int2byte(userId), 0, buf, 19, 4);
				System.arraycopy(ByteUtil.int2byte(timestamp), 0, buf, 23, 4);

				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType("collect_stop");
				dataCallback(data);

			}
		});

	}

	/**
	 * 设备升级
	 * 
	 * @param deviceType
	 *            设备类型
	 * @param deviceId
	 *            设备ID
	 */
	public void upgradeDevice(final float deviceVersion, final short deviceType, final String deviceId) {
		// A negative version or an empty id is rejected with status -5; zero is accepted.
		if (deviceVersion < 0 || TextUtils.isEmpty(deviceId)) {
			parameterErr("device_upgrade");
			return;
		}

		if (!checkSocketConnectState(mContext, "device_upgrade", (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 21 bytes: sub-command 32 at 0-1, id from 2, type at 16-17, a fixed 3 at 18 and
				// the scaled version at 19-20.
				byte[] buf = new byte[21];
				byte[] dbuf = ByteUtil.short2byte((short) 32);
				System.arraycopy(dbuf, 0, buf, 0, dbuf.length);
				byte[] dbuf2 = ByteUtil.str2Byte(deviceId);
				System.arraycopy(dbuf2, 0, buf, 2, dbuf2.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[18] = (byte) 3;
				// Scales the version by 100 to fit a short, rounded, for example 1.5 becomes 150.
				short version = (short) Math.round(deviceVersion * 100);
				byte[] bb = ByteUtil.short2byte(version);
				System.arraycopy(bb, 0, buf, 19, 2);

				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType("device_upgrade");
				// The result is set to 0 over whatever postNotice returned. Progress follows as
				// 256 pushes with sub-type 0x21, under the same device_upgrade callback type.
				data.setResult(0);
				dataCallback(data);
			}
		});
	}

	/**
	 * Builds a CallbackData with only a type and status -5, and no result. It is delivered on the
	 * caller's thread, unlike the queued requests.
	 */
	private void parameterErr(String callBackType) {
		CallbackData data = new CallbackData();
		data.setCallbackType(callBackType);
		data.setStatus((short) -5);
		dataCallback(data);
	}

	/**
	 * 
	 * Socket回调统一处理接口
	 */
	public void onResultCallback(CallbackData callbackData) {
	}

	@Override
	public void release() {
		super.release();
		unRegistCallBack(this);
	}

	// 解析返回数据
	protected void parseRespone(CallbackData callbackData, SocketFrame frame) {

		// Reply payloads start their fields at offset 2, and ByteBuffer reads are big-endian. The
		// frame status becomes the result only for 517 and for unknown types.
		ByteBuffer bb = ByteBuffer.wrap(frame.getMsgContent());
		short errTYpe = frame.getMsgStatus();
		int msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:" + errTYpe + ",data:"
				+ Arrays.toString(frame.getMsgContent()));
		int index = 0;
		switch (msgType) {
		case 517:
			// A 517 reply stores the frame's gallery value in the static SocketFrame.ChannelID.
			SocketFrame.ChannelID = frame.getGallery();
			callbackData.setResult(errTYpe);
			break;
		case 1025:
			// Layout: id at 2-15, trimmed of padding, type at 16-17 and online state at 18. Only
			// the state becomes the result; id and type are just logged.
			index = 2;
			bb.position(index);
			byte[] bb_deviceId = new byte[14];
			bb.get(bb_deviceId, 0, bb_deviceId.length);
			String deviceId = new String(bb_deviceId).trim();
			index += bb_deviceId.length;

			bb.position(index);
			short deviceType = bb.getShort();
			index += 2;

			bb.position(index);
			byte onlineState = bb.get();

			callbackData.setResult(onlineState);

			SdkLog.log(TAG + " parse response online deviceId:" + deviceId + ",dType:" + deviceType + ",lineState:"
					+ onlineState);
			break;
		case 1026:
			index = 2;
			bb.position(index);

			// 跳过设备ID、设备类型等字段
			index += 14;
			// Skipping id, type and one more byte gives 2 + 14 + 2 + 1 = 19, so the state is read
			// at 19 and the start time as an int at 20-23.
			index += 2;
			index += 1;
			bb.position(index);
			byte state = bb.get();
			int startTime = bb.getInt();

			CollectState collectState = new CollectState();
			collectState.setState(state);
			collectState.setStartTime(startTime);

			callbackData.setResult(collectState);
			break;
		case 1030:
			index = 2;
			bb.position(index);

			// 跳过设备ID、设备类型等字段
			index += 14;
			index += 2;
			index += 1;
			// Flags are read at 19, 20 and 21 and byte 22 is skipped. The sit-up flag at 23 is
			// read only if present, so a 23-byte payload still decodes without setting it.
			bb.position(index);

			SleepState sleepState = new SleepState();
			sleepState.setAsleepFlag(bb.get());
			sleepState.setWakeupFlag(bb.get());
			sleepState.setOutOfBedFlag(bb.get());
			bb.get();// 放过一个字节
			if (bb.hasRemaining()) {
				sleepState.setSitupFlag(bb.get());
			}

			callbackData.setResult(sleepState);
			break;
		case 1031:
			index = 2;
			bb.position(index);

			EnvironmentData envirData = new EnvironmentData();
			// Bytes 2 and 3 go to the setters as raw byte values.
			envirData.setTemperature(bb.get());
			envirData.setHumidity(bb.get());

			callbackData.setResult(envirData);
			break;

		case 1188:
			index = 2;
			bb.position(index);

			// Same layout as the 1025 reply: id at 2-15, type at 16-17, and the signal byte at 18
			// becomes the result.
			byte[] bb_deviceId2 = new byte[14];
			bb.get(bb_deviceId2, 0, bb_deviceId2.length);
			String deviceId2 = new String(bb_deviceId2).trim();

			index += bb_deviceId2.length;

			bb.position(index);
			short deviceType2 = bb.getShort();
			index += 2;

			bb.position(index);
			byte wifiSignal = bb.get();

			callbackData.setResult(wifiSignal);

			SdkLog.log(TAG + " parse response wifi signal deviceId:" + deviceId2 + ",dType:" + deviceType2
					+ ",signal:" + wifiSignal);

			break;
		default:
			// Other types carry no decoded payload, so the frame status is passed back as the
			// result.
			callbackData.setResult(errTYpe);
			break;
		}
	}

	/**
	 * Push payloads start the device id at offset 0, unlike replies. Message types and 256
	 * sub-types not listed here are dropped without any callback.
	 */
	protected void parsePost(SocketFrame frame) {
		int index = 0;
		ByteBuffer bb = ByteBuffer.wrap(frame.getMsgContent());
		short errType = frame.getMsgStatus();
		short msgType = frame.getMsgType();

		SdkLog.log(TAG + " parse post msgType:" + msgType + ",status:" + errType);

		switch (msgType) {
		case 1030:
			byte[] bb_deviceId = new byte[14];
			bb.get(bb_deviceId, 0, bb_deviceId.length);
			String deviceId = new String(bb_deviceId).trim();

			index = bb_deviceId.length;
			// Sets position to 14, the same place the 14-byte get already left it.
			bb.position(index);
			bb.getShort();// 放过两个子节 devicetype
			// Offsets: type at 14-15, skipped byte at 16, flags at 17, 18 and 19, skip at 20 and
			// the optional sit-up flag at 21.
			bb.get();// 放过1个字节 dtype

			SleepState sleepState = new SleepState();
			sleepState.setAsleepFlag(bb.get());
			sleepState.setWakeupFlag(bb.get());
			sleepState.setOutOfBedFlag(bb.get());
			bb.get();// 放过一个字节
			// As in the response form, the sit-up flag is read only when the push carries it.
			if (bb.hasRemaining()) {
				sleepState.setSitupFlag(bb.get());
			}

			callbackRealtimeSleepState(sleepState);
			break;
		case 1536:
			byte[] bb_deviceId1 = new byte[14];
			bb.get(bb_deviceId1, 0, bb_deviceId1.length);
			String deviceId1 = new String(bb_deviceId1).trim();

			index = bb_deviceId1.length;
			bb.position(index);
			bb.getShort();
			bb.get();

			// The count is at offset 17 and records start at 18. The loop stops at the count or
			// when the buffer runs out, and relies on byteBuffer2RealTimeData to advance past one
			// record per call. A count byte above 127 reads as negative, so no records are read.
			byte count = bb.get();

			ArrayList<RealTimeData> realTimeDataList = new ArrayList<RealTimeData>();
			for (int i = 0; i < count && bb.hasRemaining(); i++) {
				RealTimeData realTimeBean = RealTimeData.byteBuffer2RealTimeData(bb);
				realTimeDataList.add(realTimeBean);
			}

			// Only the first decoded record reaches RealtimeDataListener; an empty list sends
			// nothing.
			if (!realTimeDataList.isEmpty()) {
				callbackRealtimeData(realTimeDataList.get(0));
			}
			break;
		case 1286:
			byte[] bb_deviceId2 = new byte[14];
			bb.get(bb_deviceId2, 0, bb_deviceId2.length);
			String deviceId2 = new String(bb_deviceId2).trim();

			index = bb_deviceId2.length;
			bb.position(index);
			bb.getShort();
			bb.get();

			// After id and type, the byte at 16, an int at 17-20 and a short at 21-22 are skipped.
			// The sample count is at 23-24 and samples start at 25; for example, a count of 100
			// with 10 bytes left yields 5 samples.
			bb.getInt();
			bb.getShort();
			// The count is capped to the whole shorts still left, so a short payload cannot cause
			// reading past the end.
			int dataLen = bb.getShort() & 0xFFFF;
			dataLen = Math.min(dataLen, bb.remaining() / 2);
			int[] rawData = new int[dataLen];
			for (int i = 0; i < dataLen; i++) {
				rawData[i] = bb.getShort() & 0xFFFF;
			}
			OriginalData originalData = new OriginalData();
			originalData.setRawData(rawData);

			callbackRawData(originalData);
			break;

		case 1025:
			// Reuses the variables from the 1030 branch; id at 0-13, type at 14-15 and state at 16
			// go to onlineStateChanged.
			bb_deviceId = new byte[14];
			bb.get(bb_deviceId, 0, bb_deviceId.length);
			deviceId = new String(bb_deviceId).trim();
			index = bb_deviceId.length;

			bb.position(index);
			short deviceType = bb.getShort();
			byte onlineState = bb.get();

			SdkLog.log(TAG + " parse parsePost deviceId:" + deviceId + ",dType:" + deviceType + ",online:"
					+ onlineState);
			onlineStateChanged(deviceType, deviceId, onlineState);
			break;
		case 256:
			// The sub-type at 0-1 picks the form: 0x21 is upgrade progress, 0x22 reads and drops
			// an int, and 0x50 is the sleep report state at offset 2.
			short upgradeDataType = bb.getShort();
			switch (upgradeDataType) {
			case 0x21:
				// 升级进度
				byte[] bb_device = new byte[14];
				bb.get(bb_device, 0, bb_device.length);

				bb.getShort();
				// Status is at offset 18 and percent at 19, with the short at 16-17 skipped.
				// Status 0x02 maps to -3 and anything else to 0; a percent byte above 127 widens
				// to a negative int.
				byte status = bb.get();
				int percent = bb.get();

				CallbackData data = new CallbackData();
				data.setStatus(status == 0x02 ? (short) -3 : (short) 0);
				data.setCallbackType("device_upgrade");
				data.setResult(percent);
				dataCallback(data);
				break;
			case 0x22:
				bb.getInt();
				break;
			case 0x50:
				// 睡眠报告上传状态
				byte uploadState = bb.get();
				sleepReportUploadStateChanged(uploadState);
				break;
			}
			break;

		case 1188:
			// Id at 0-13, type skipped at 14-15 and signal at 16; the 1188 reply form puts the
			// same fields two bytes later.
			bb_deviceId = new byte[14];
			bb.get(bb_deviceId, 0, bb_deviceId.length);
			deviceId = new String(bb_deviceId).trim();

			index = bb_deviceId.length;
			bb.position(index);
			bb.getShort();// 放过两个子节 devicetype

			byte wifiSignal = bb.get();
			SdkLog.log(TAG + " parse post wifi signal:" + wifiSignal + ",deviceId:" + deviceId);

			callbackWiFiSignal(deviceId, wifiSignal);
			break;
		}
	}

	private void onlineStateChanged(short deviceType, String deviceId, byte onlineState) {
		// The list is copy-on-write, so a listener may register or unregister during the callback.
		for (OnlineStateListener l : mOnlineStateListeners) {
			l.onlineStateChanged(deviceType, deviceId, onlineState);
		}
	}

	private void sleepReportUploadStateChanged(byte status) {
		// Same copy-on-write loop as for online state; a listener that throws stops the later ones
		// from being called.
		for (SleepReportUploadStateListener l : mSleepReportStateListeners) {
			l.onStateChanged(status);
		}
	}

	private void callbackRealtimeData(RealTimeData realTimeData) {
		for (RealtimeDataListener l : mRealtimeDataListeners) {
			l.onReceive(realTimeData);
		}
	}
	
	private void callbackRawData(OriginalData rawData) {
		for (RawDataListener l : mRawDataListeners) {
			l.onReceive(rawData);
		}
	}

	private void callbackWiFiSignal(String deviceId, byte wifiSignalValue) {
		for (WiFiSignalListener l : mWiFiSignalListeners) {
			l.onWiFiSignalChanged(deviceId, wifiSignalValue);
		}
	}

	private void callbackRealtimeSleepState(SleepState sleepState) {
		for (RealtimeSleepStateListener l : mRealtimeSleepStateListeners) {
			l.onReceive(sleepState);
		}
	}

	//********************************** IDeviceManager *************************************//
	
	@Override
	public void deviceOper(byte cmdMain, byte cmdChild, byte[] data, int timeout,
			IResultCallback callback) {
		

	}

	@Override
	public CallbackData deviceOper(byte cmdMain, byte cmdChild, byte[] data,
			int timeout) {
		
		return null;
	}

	@Override
	public void getDeviceVersion(int timeout) {
		

	}

	@Override
	public void getDeviceInfo(int timeout) {
		

	}

	@Override
	public void connectDevice(String deviceId, DeviceType deviceType, int timeout) {
		
	}

	@Override
	public byte[] getHeartbeatData() {
		// The heartbeat is a frame built from an empty payload with a fresh serial code; only the
		// first frame returned by createFrames is serialized and returned.
		List<SocketFrame> packets = SocketFrame.createFrames(new byte[0],
				(byte) 1, (short) 0,
				(short) 0, SocketFrame.createNewSerialCode(), "");
		SocketFrame packet = packets.get(0);
		byte[] data = SocketFrame.frame2Byte(packet);
		return data;
	}
	
	
}
