/*
 * Drives a socket-connected device by turning public query and control calls into binary frames,
 * and incoming frames back into results and listener events. Each public request checks the device
 * id and the socket state. On the shared executor it then builds a payload around a 14-byte id and
 * a 2-byte device type, sends it with requestServer or postNotice, and hands the CallbackData to
 * dataCallback tagged with a public callback code. Answers are decoded by parseRespone according
 * to message type, while pushed frames go through parsePost to the five listener lists. The single
 * instance registers itself as callback in its constructor and removes itself in release.
 */
package com.pelrerex.sdk.z400twp;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts both as the socket manager and as its own result callback; getMaster returns this same
 * object.
 */
public class Z400TWPManager extends SocketManager implements IBaseCallback {

	/**
	 * Created lazily by getInstance and keeps the Context from the first call only.
	 */
	private static Z400TWPManager instance;
	/**
	 * Zero-length array used only as the monitor that guards creation of the instance.
	 */
	private static final byte[] mLock = new byte[0];

	/**
	 * The lists are copy-on-write, so a thread parsing frames can iterate them while other threads
	 * add or remove listeners; the regist methods skip entries already present by equals.
	 */
	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<OnlineStateListener>();
	private CopyOnWriteArrayList<SleepReportUploadStateListener> mSleepReportStateListeners = new CopyOnWriteArrayList<SleepReportUploadStateListener>();
	private CopyOnWriteArrayList<RealtimeDataListener> mRealtimeDataListeners = new CopyOnWriteArrayList<RealtimeDataListener>();
	private CopyOnWriteArrayList<RealtimeSleepStateListener> mRealtimeSleepStateListeners = new CopyOnWriteArrayList<RealtimeSleepStateListener>();
	private CopyOnWriteArrayList<WiFiSignalListener> mWiFiSignalListeners = new CopyOnWriteArrayList<WiFiSignalListener>();

	/**
	 * Passed to checkSocketConnectState before every request is queued.
	 */
	private Context mContext;

	private Z400TWPManager(Context context) {
		mContext = context;
		// Registers this manager for callbacks; release unregisters it, so the two calls pair up.
		registCallBack(this);
	}

	/**
	 * Double-checked creation: the outer test avoids locking once the instance exists, and the
	 * inner test stops two racing threads from both constructing it. A Context passed after the
	 * first call is ignored.
	 */
	public static Z400TWPManager getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new Z400TWPManager(context);
				}
			}
		}
		return instance;
	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	/**
	 * Null and already registered listeners are ignored, so registering twice still gives one
	 * notification per event.
	 */
	public void registOnlineStateListener(OnlineStateListener onlineState) {
		if (onlineState != null && !mOnlineStateListeners.contains(onlineState)) {
			mOnlineStateListeners.add(onlineState);
		}
	}

	public void unregistOnlineStateListener(OnlineStateListener onlineState) {
		// Removing a listener that was never registered has no effect.
		mOnlineStateListeners.remove(onlineState);
	}

	public void registSleepReportUploadStateListener(SleepReportUploadStateListener sleepReportUploadState) {
		if (mSleepReportStateListeners != null && !mSleepReportStateListeners.contains(sleepReportUploadState)) {
			mSleepReportStateListeners.add(sleepReportUploadState);
		}
	}

	public void unregistSleepReportUploadStateListener(SleepReportUploadStateListener onlineState) {
		mSleepReportStateListeners.remove(onlineState);
	}

	public void registRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		if (mRealtimeDataListeners != null && !mRealtimeDataListeners.contains(realtimeDataListener)) {
			mRealtimeDataListeners.add(realtimeDataListener);
		}
	}

	public void unregistRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		mRealtimeDataListeners.remove(realtimeDataListener);
	}

	public void registRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
		if (mRealtimeSleepStateListeners != null && !mRealtimeSleepStateListeners.contains(realtimeSleepStateListener)) {
			mRealtimeSleepStateListeners.add(realtimeSleepStateListener);
		}
	}

	public void unregistRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
		mRealtimeSleepStateListeners.remove(realtimeSleepStateListener);
	}

	public void registWiFiSignalListener(WiFiSignalListener wiFiSignalListener) {
		if (mWiFiSignalListeners != null && !mWiFiSignalListeners.contains(wiFiSignalListener)) {
			mWiFiSignalListeners.add(wiFiSignalListener);
		}
	}

	public void unregistWiFiSignalListener(WiFiSignalListener wiFiSignalListener) {
		mWiFiSignalListeners.remove(wiFiSignalListener);
	}

	/** 查询WiFi信号强度 */
	public void getWiFiSignalInfo(final short deviceType, final String deviceId) {
		// A null or empty id is reported at once through dataCallback with status -5 under this
		// request's code 1022, and nothing is sent.
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1022);
			return;
		}
		// When the socket check fails, the method returns without queuing work; the check gets the
		// same callback code.
		if (!checkSocketConnectState(mContext, (short) 1022, (short) 0, null)) {
			return;
		}
		// Building and sending run on the shared executor, so the caller does not wait on the
		// socket.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Payload layout: bytes 0–13 hold the id bytes, with trailing zeros left for
				// shorter ids, and bytes 14–15 hold the device type.
				int len = 16;
				byte[] buf = new byte[len];

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, 0, id.length);
				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);
				System.arraycopy(deviceTypeBuf, 0, buf, 14, 2);

				// 1188 is 0x04A4, the case parseRespone decodes into the signal byte; the result
				// is then relabelled with the public code 1022 before delivery.
				CallbackData<?> data = requestServer(buf, (short) 1188, deviceId);
				data.setCallbackType((short) 1022);
				dataCallback(data);
			}
		});
	}

	public void queryDeviceOnlineState(final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1016);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 1016, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				int len = 16;
				byte[] buf = new byte[len];

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, 0, id.length);
				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);

				System.arraycopy(deviceTypeBuf, 0, buf, 14, 2);

				// 1025 is 0x0401, so parseRespone puts the online-state byte into the result,
				// which is then delivered under code 1016.
				CallbackData<?> data = requestServer(buf, (short) 1025, deviceId);
				data.setCallbackType((short) 1016);
				dataCallback(data);
			}
		});
	}

	/** 查询采集状态 */
	public void queryCollectState(final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 2003);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 2003, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// One byte longer than the WiFi and online queries: byte 16 is a zero after the
				// type.
				int len = 17;
				byte[] buf = new byte[len];

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, 0, id.length);
				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);

				System.arraycopy(deviceTypeBuf, 0, buf, 14, 2);
				buf[buf.length - 1] = (byte) 0;
				// 1026 is 0x0402, which parseRespone decodes into a CollectState holding a state
				// byte and an int start time.
				CallbackData<?> data = requestServer(buf, (short) 1026, deviceId);
				data.setCallbackType((short) 2003);
				dataCallback(data);
			}
		});
	}

	/** 查询睡眠状态 */
	public void querySleepState(final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1017);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 1017, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				int len = 17;
				byte[] buf = new byte[len];

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, 0, id.length);
				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);

				System.arraycopy(deviceTypeBuf, 0, buf, 14, 2);
				buf[buf.length - 1] = (byte) 0;

				// 1030 is 0x0406, which parseRespone decodes into a SleepState of flag bytes.
				CallbackData<?> data = requestServer(buf, (short) 1030, deviceId);
				data.setCallbackType((short) 1017);
				dataCallback(data);
			}
		});
	}

	public void queryEnvironmentData(final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1018);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 1018, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// No payload buffer is built; only the id goes with message type 1031, which is
				// 0x0407 and yields temperature and humidity.
				CallbackData<?> data = requestServer((short) 1031, deviceId);
				data.setCallbackType((short) 1018);
				dataCallback(data);
			}
		});
	}

	public void startRealTimeData(final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 2006);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 2006, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Notice layout: a 2-byte command (7 here), a 14-byte id, a 2-byte type and a zero
				// byte, 2+14+2+1 = 19 bytes.
				int len = 2 + 14 + 2 + 1;
				byte[] buf = new byte[len];
				byte[] cmd = ByteUtil.short2byte((short) 7);
				System.arraycopy(cmd, 0, buf, 0, 2);
				int offset = 2;

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, offset, id.length);
				offset += 14;

				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);
				System.arraycopy(deviceTypeBuf, 0, buf, offset, 2);
				offset += 2;
				buf[offset] = (byte) 0;

				// Sent with postNotice instead of requestServer; the returned CallbackData is
				// tagged 2006 and passed on.
				CallbackData<?> data = postNotice(buf, deviceId);
				data.setCallbackType((short) 2006);
				dataCallback(data);
			}
		});
	}

	public void stopRealTimeData(final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 2007);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 2007, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				int len = 2 + 14 + 2 + 1;
				byte[] buf = new byte[len];
				// Same 19-byte layout as startRealTimeData, with command 8.
				byte[] cmd = ByteUtil.short2byte((short) 8);
				System.arraycopy(cmd, 0, buf, 0, 2);
				int offset = 2;

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, offset, id.length);
				offset += 14;

				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);
				System.arraycopy(deviceTypeBuf, 0, buf, offset, 2);
				offset += 2;
				buf[offset] = (byte) 0;

				CallbackData<?> data = postNotice(buf, deviceId);
				data.setCallbackType((short) 2007);
				dataCallback(data);
			}
		});
	}

	public void stopCollection(final int userId, final short deviceType, final String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 2005);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 2005, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Command 10 appends a 4-byte user id and a 4-byte timestamp to the 19-byte head,
				// 19+4+4 = 27 bytes.
				int len = 2 + 14 + 2 + 1 + 4 + 4;
				byte[] buf = new byte[len];
				byte[] cmd = ByteUtil.short2byte((short) 10);
				System.arraycopy(cmd, 0, buf, 0, 2);
				int offset = 2;

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, offset, id.length);
				offset += 14;

				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);
				System.arraycopy(deviceTypeBuf, 0, buf, offset, 2);
				offset += 2;
				buf[offset] = (byte) 0;
				offset++;

				System.arraycopy(ByteUtil.int2byte(userId), 0, buf, offset, 4);
				offset += 4;

				// Seconds since the epoch, cut to int; for example 12,345,678 ms becomes 12,345.
				int time = (int) (System.currentTimeMillis() / 1000);
				System.arraycopy(ByteUtil.int2byte(time), 0, buf, offset, 4);

				CallbackData<?> data = postNotice(buf, deviceId);
				data.setCallbackType((short) 2005);
				dataCallback(data);
			}
		});
	}

	@Override
	public void onResultCallback(CallbackData data) {

	}

	// 升级版本
	public void upgradeDevice(final float deviceVersion, final short deviceType, final String deviceId) {
		// A negative version or an empty id fails with status -5 under code 1004.
		if (deviceVersion < 0 || TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1004);
			return;
		}
		if (!checkSocketConnectState(mContext, (short) 1004, (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Command 32, then a fixed byte 3 after the type, then the 2-byte version:
				// 2+14+2+1+2 = 21 bytes.
				int len = 2 + 14 + 2 + 1 + 2;
				byte[] buf = new byte[len];
				byte[] cmd = ByteUtil.short2byte((short) 32);
				System.arraycopy(cmd, 0, buf, 0, 2);
				int offset = 2;

				byte[] id = ByteUtil.str2Byte(deviceId);
				System.arraycopy(id, 0, buf, offset, id.length);
				offset += 14;

				byte[] deviceTypeBuf = ByteUtil.short2byte(deviceType);
				System.arraycopy(deviceTypeBuf, 0, buf, offset, 2);
				offset += 2;
				buf[offset] = (byte) 3;
				offset += 1;

				// The float version is scaled by 100 and rounded to a short, so 1.23 is sent as
				// 123.
				short version = (short) Math.round(deviceVersion * 100);// 硬件版本号去掉小数点
				System.arraycopy(ByteUtil.short2byte(version), 0, buf, offset, 2);

				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType((short) 1004);
				// Result 0 is delivered right after sending; progress then arrives in pushed
				// 0x0100/0x0021 frames, which parsePost reports under the same code 1004.
				data.setResult(0);
				dataCallback(data);
			}
		});
	}

	/**
	 * Shared rejection path: a new CallbackData carrying only the callback code and status -5,
	 * sent through the usual dataCallback route.
	 */
	private void parameterErr(short cbType) {
		CallbackData data = new CallbackData();
		data.setCallbackType(cbType);
		data.setStatus((short) -5);
		dataCallback(data);
	}

	@Override
	public void release() {
		// The superclass release runs first, then this manager stops receiving callbacks; the
		// listener lists keep their entries.
		super.release();
		unRegistCallBack(this);
	}

	public void deviceOper(byte destAddr, byte sourAddr, byte[] data, int msgtype, IResultCallback callback) {

	}

	public CallbackData deviceOper(byte destAddr, byte sourAddr, byte[] data, int msgtype) {
		return null;
	}

	public void getDeviceVersion(int timeout) {
	}

	public void getDeviceInfo(int timeout) {

	}

	public void connectDevice(String address, DeviceType deviceType, int timeout) {
	}

	@Override
	protected void parseRespone(CallbackData data, SocketFrame frame) {
		// ByteBuffer reads big-endian by default, so getShort and getInt here expect the high byte
		// first.
		ByteBuffer buf = ByteBuffer.wrap(frame.getMsgContent());
		short status = frame.getMsgStatus();
		int msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:" + status + ",data:"
				+ Arrays.toString(frame.getMsgContent()));
		switch (msgType) {
		// Stores the frame's gallery value in the static SocketFrame.ChannelID, replacing any
		// earlier value, and uses the status as result.
		case 0x0205: // channel id
			SocketFrame.ChannelID = frame.getGallery();
			data.setResult(status);
			break;
		case 0x0401: // device online state
			// Response bodies start with 2 skipped bytes, then a 14-byte id, a 2-byte type and the
			// state byte at index 18; trim strips the zero padding from the id.
			byte offset = 2;
			buf.position(offset);
			byte[] did = new byte[14];
			buf.get(did, 0, did.length);
			String deviceId = new String(did).trim();
			offset += did.length;
			buf.position(offset);

			short dType = buf.getShort();
			offset += 2;
			buf.position(offset);

			// Only this byte becomes the result; id and type are only logged.
			byte lineState = buf.get();

			data.setResult(lineState);
			SdkLog.log(TAG + " parse response online deviceId:" + deviceId + ",dType:" + dType + ",lineState:"
					+ lineState);
			break;
		case 0x04A4: // wifi signal
			offset = 2;
			buf.position(offset);
			did = new byte[14];
			buf.get(did, 0, did.length);
			deviceId = new String(did).trim();
			offset += did.length;
			buf.position(offset);

			dType = buf.getShort();
			offset += 2;
			buf.position(offset);

			// Same layout as the online answer, with the signal byte at index 18 as result.
			byte signal = buf.get();

			data.setResult(signal);
			SdkLog.log(TAG + " parse response wifi signal deviceId:" + deviceId + ",dType:" + dType + ",signal:"
					+ signal);
			break;
		case 0x0402: // collect state
			// Skips 2+14+2+1 = 19 bytes of prefix, id, type and zero byte; state is byte 19 and
			// the start time an int in bytes 20–23.
			offset = 2 + 14 + 2 + 1;
			buf.position(offset);
			byte state = buf.get();
			int startTime = buf.getInt();
			CollectState collectState = new CollectState();
			collectState.setState(state);
			collectState.setStartTime(startTime);

			data.setResult(collectState);
			break;
		case 0x0406: // sleep state
			offset = 2 + 14 + 2 + 1;
			buf.position(offset);
			SleepState sleepState = new SleepState();
			sleepState.setAsleepFlag(buf.get());
			sleepState.setWakeupFlag(buf.get());
			sleepState.setOutOfBedFlag(buf.get());
			// Byte 22 is read and discarded; the sit-up flag at byte 23 is optional and stays
			// unset when the body ends after byte 22.
			buf.get();
			if (buf.hasRemaining()) {
				sleepState.setSitupFlag(buf.get());
			}

			data.setResult(sleepState);
			break;
		case 0x0407: // environment data
			// Temperature and humidity are single signed bytes at indexes 2 and 3, so raw values
			// above 127 read as negative.
			offset = 2;
			buf.position(offset);
			EnvironmentData envirData = new EnvironmentData();

			byte temperature = buf.get();
			byte humidity = buf.get();
			envirData.setTemperature(temperature);
			envirData.setHumidity(humidity);
			data.setResult(envirData);
			break;
		default:
			// Any other message type yields the frame status as result.
			data.setResult(status);
			break;
		}
	}

	@Override
	protected void parsePost(SocketFrame frame) {
		ByteBuffer buf = ByteBuffer.wrap(frame.getMsgContent());
		short status = frame.getMsgStatus();
		short msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse post msgType:" + msgType + ",status:" + status);
		switch (msgType) {
		case 0x0100:
			// Type 0x0100 begins with a 2-byte sub-command, which the inner switch selects on.
			short sb = buf.getShort();
			switch (sb) {
			case 0x0021:
				byte offset = 0;
				byte deviceBuf[] = new byte[14];
				// Upgrade progress layout: 14-byte id, 2-byte type, state byte, progress byte.
				buf.get(deviceBuf, offset, deviceBuf.length);

				short dType = buf.getShort();
				byte upgradeState = buf.get();
				// Progress is a signed byte widened to int, so values 0–127 arrive unchanged.
				int upgradeProgress = buf.get();
				CallbackData<Integer> data = new CallbackData<Integer>();
				// State 2 maps to status -3 and any other state to 0; both go out under code 1004
				// with the progress as result.
				if (upgradeState == 2) {
					data.setStatus((short) -3);
				} else {
					data.setStatus((short) 0);
				}
				data.setCallbackType((short) 1004);
				data.setResult(upgradeProgress);
				dataCallback(data);
				break;
			case 0x0022:
				// The int is consumed and nothing is reported.
				buf.getInt();
				break;
			case 0x0050:
				// A single state byte, passed unchanged to the upload-state listeners.
				byte state = buf.get();
				sleepReportUploadStateChanged(state);
				break;
			default:
				break;
			}
			break;
		case 0x0401:
			// Pushed bodies have no 2-byte prefix: the id is at 0–13, the type at 14–15 and the
			// state at 16.
			byte offset = 0;
			byte[] deviceBuf = new byte[14];
			buf.get(deviceBuf, offset, deviceBuf.length);

			String deviceId = new String(deviceBuf).trim();
			offset += deviceBuf.length;
			buf.position(offset);
			short dType = buf.getShort();
			offset += 2;
			buf.position(offset);
			byte lineState = buf.get();
			SdkLog.log(TAG + " parse parsePost deviceId:" + deviceId + ",dType:" + dType + ",online:" + lineState);
			onlineStateChanged(dType, deviceId, lineState);
			break;
		case 0x04A4:
			offset = 0;
			byte[] did = new byte[14];
			buf.get(did, offset, did.length);
			deviceId = new String(did).trim();
			offset += did.length;
			buf.position(offset);

			dType = buf.getShort();
			offset += 2;
			buf.position(offset);

			byte signal = buf.get();
			SdkLog.log(TAG + " parse post wifi signal:" + signal + ",deviceId:" + deviceId);
			callbackWiFiSignal(deviceId, signal);
			break;
		case 0x0600:
			offset = 0;
			deviceBuf = new byte[14];
			buf.get(deviceBuf, offset, deviceBuf.length);

			deviceId = new String(deviceBuf).trim();
			offset += deviceBuf.length;
			buf.position(offset);
			dType = buf.getShort();
			offset += 2;
			buf.position(offset);
			// Byte 16 goes into sjFlag; byte 17 is the count of records that follow.
			byte sjFlag = buf.get();
			byte count = buf.get();
			ArrayList<RealTimeData> monitorDataList = new ArrayList<RealTimeData>();
			// Stops at count or when no bytes remain; for example, a count of 3 with nothing left
			// after two records gives two entries.
			for (int i = 0; i < count && buf.hasRemaining(); i++) {
				RealTimeData realTimeBean = RealTimeData.byteBuffer2RealTimeData(buf);
				monitorDataList.add(realTimeBean);
			}
			// Only the first parsed record reaches listeners, and an empty list sends nothing.
			if (!monitorDataList.isEmpty()) {
				callbackRealtimeData(monitorDataList.get(0));
			}
			break;
		case 0x0406:
			offset = 0;
			deviceBuf = new byte[14];
			buf.get(deviceBuf, offset, deviceBuf.length);

			deviceId = new String(deviceBuf).trim();
			offset += deviceBuf.length;
			buf.position(offset);

			dType = buf.getShort();
			// Same flags as the response path but without the 2-byte prefix: byte 16 is sjFlag,
			// flags start at 17, byte 20 is skipped, and sit-up at 21 is read without a remaining
			// check, so the frame must contain it.
			sjFlag = buf.get();

			SleepState sleepState = new SleepState();
			sleepState.setAsleepFlag(buf.get());
			sleepState.setWakeupFlag(buf.get());
			sleepState.setOutOfBedFlag(buf.get());
			buf.get();
			sleepState.setSitupFlag(buf.get());

			callbackRealtimeSleepState(sleepState);
			break;
		default:
			break;
		}
	}

	private void onlineStateChanged(short deviceType, String deviceId, byte lineState) {
		// Listeners are called on the thread that parses incoming frames. The list is
		// copy-on-write, so registering or unregistering during this loop is safe.
		for (OnlineStateListener listener : mOnlineStateListeners) { // 通知外面设备在线状态
			listener.onlineStateChanged(deviceType, deviceId, lineState);
		}
	}

	/**
	 * Like the other dispatch helpers, calls each listener in registration order on the thread
	 * that parses frames.
	 */
	private void sleepReportUploadStateChanged(byte state) {
		for (SleepReportUploadStateListener listener : mSleepReportStateListeners) {
			listener.onStateChanged(state);
		}
	}

	private void callbackRealtimeData(RealTimeData realTimeData) {
		for (RealtimeDataListener listener : mRealtimeDataListeners) {
			listener.onReceive(realTimeData);
		}
	}

	private void callbackWiFiSignal(String deviceId, byte signal) {
		for (WiFiSignalListener l : mWiFiSignalListeners) {
			l.onWiFiSignalChanged(deviceId, signal);
		}
	}

	private void callbackRealtimeSleepState(SleepState sleepState) {
		for (RealtimeSleepStateListener listener : mRealtimeSleepStateListeners) {
			listener.onReceive(sleepState);
		}
	}

	/**
	 * Builds a frame with an empty payload and a new serial code, takes the first frame from
	 * createFrames and returns its bytes, so each call yields a fresh serial.
	 */
	public byte[] getHeartbeatData() {
		List<SocketFrame> slist = SocketFrame.createFrames(new byte[0], (byte) 1, (short) 0, (short) 0,
				SocketFrame.createNewSerialCode(), "");
		SocketFrame f = slist.get(0);
		byte[] buf = SocketFrame.frame2Byte(f);
		return buf;
	}

	/**
	 * Receives pushed 0x0401 frames: the device type, the trimmed id and the raw state byte.
	 */
	public interface OnlineStateListener {

		public void onlineStateChanged(short deviceType, String deviceId, byte state);
	}

	/**
	 * Receives the state byte from pushed 0x0100 frames with sub-command 0x0050.
	 */
	public interface SleepReportUploadStateListener {

		/** 通知上传状态 */
		public void onStateChanged(byte state);
	}

	/**
	 * Receives only the first record of each pushed 0x0600 frame.
	 */
	public interface RealtimeDataListener {

		public void onReceive(RealTimeData realTimeData);
	}

	/**
	 * Receives the trimmed id and the raw signal byte from pushed 0x04A4 frames.
	 */
	public interface WiFiSignalListener {

		/** 通知信号强度 */
		public void onWiFiSignalChanged(String deviceId, byte signal);
	}

	/**
	 * Receives a SleepState built from pushed 0x0406 frames, with all four flags set.
	 */
	public interface RealtimeSleepStateListener {

		public void onReceive(SleepState state);
	}

}
